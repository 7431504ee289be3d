/*
 * Drives the deposit screen end to end against the test backend: each test creates a user, opens
 * home, taps deposit, then walks the game list, the deposit type list and one type's form.
 * openDeposit and chooseType set up that path and store the created user in the user field.
 * deposits() reads that field to fetch the DepositTransaction rows the screen saved, so it only
 * works after one of them, or after a test has set user itself. Gallery is registered as the media
 * content provider, so a pick result built by pickPhoto can point at a file the test wrote.
 */
package com.weltatra.app.ui.deposit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseTestReset;
import com.weltatra.app.AppTest;
import com.weltatra.app.Backend;
import com.weltatra.app.R;
import com.weltatra.app.ui.home.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DepositTest extends AppTest {

    /**
     * Set by openDeposit or directly by a test; deposits() filters on its objectId, so it must be
     * set before that call.
     */
    private JSONObject user;

    /**
     * A fresh user for every call means a lookup by its objectId sees only the deposits made in
     * this test.
     */
    private DepositActivity openDeposit() throws Exception {
        user = Backend.createUser(false, 0);
        HomeActivity home = startHome(user);
        click(home, R.id.home_deposit);
        // The tap only records an intent; start then launches DepositActivity from it, so the test
        // holds the live screen.
        return start(DepositActivity.class, nextStarted(home, DepositActivity.class));
    }

    /**
     * Picks the first game, then the deposit type at typeRow.
     */
    private DepositActivity chooseType(int typeRow) throws Exception {
        DepositActivity deposit = openDeposit();
        row(deposit, 0).performClick();
        // Idling the main looper runs the click's posted work, so the type list is on screen
        // before the second click picks from it.
        shadowOf(Looper.getMainLooper()).idle();
        row(deposit, typeRow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return deposit;
    }

    private TextInputLayout input(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Every DepositTransaction of the current user; tests read index 0 because each of them saves
     * exactly one.
     */
    private JSONArray deposits() throws Exception {
        return Backend.find("DepositTransaction", new JSONObject().put("userId", user.getString("objectId")));
    }

    @Test
    public void depositWaitsForThePendingOneThenListsGamesAndTypes() throws Exception {
        // The user is created by hand here because a pending deposit must exist before home opens.
        user = Backend.createUser(false, 0);
        // With completed false this deposit is still open, and that is what makes the first tap on
        // deposit show the pending dialog instead of the screen.
        String pending = Backend.create("DepositTransaction", new JSONObject()
                .put("userId", user.getString("objectId")).put("completed", false).put("amount", 30));
        HomeActivity home = startHome(user);
        click(home, R.id.home_deposit);
        waitUntil("the pending dialog", () -> app.getString(R.string.dialog_pending_transaction_content).equals(dialogMessage()));

        // Once the backend marks it completed, the same tap opens the deposit screen.
        Backend.update("DepositTransaction", pending, new JSONObject().put("completed", true));
        click(home, R.id.home_deposit);
        DepositActivity deposit = start(DepositActivity.class, nextStarted(home, DepositActivity.class));
        // Four games are listed; after a refresh the first row shows the per-user login, slot-
        // plus the phone-number username.
        assertEquals(4, rowCount(deposit));
        assertEquals("Lucky Slots", text(row(deposit, 0), R.id.game_name));
        pullToRefresh(deposit);
        assertEquals("slot-" + user.getString("username"), text(row(deposit, 0), R.id.game_username));

        // Picking a game turns the same activity into the type list, seen by the deposit_title
        // text, rather than starting another screen.
        row(deposit, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.title_deposit_type), text(deposit.getWindow().getDecorView(), R.id.deposit_title));
        pullToRefresh(deposit);
        assertEquals("Bank Transfer", text(row(deposit, 0), R.id.deposit_type_name));
        assertEquals(4, rowCount(deposit));
    }

    @Test
    public void softPinChecksTheCouponLengthThenSavesTheDeposit() throws Exception {
        // Row 2 is the soft PIN type, as the saved depositType confirms.
        DepositActivity deposit = chooseType(2);
        TextInputLayout coupon = input(deposit, R.id.deposit_coupon_no);

        // Five digits fail the minimum of 10 before anything is sent.
        coupon.getEditText().setText("12345");
        click(deposit, R.id.deposit_btn);
        assertEquals(app.getString(R.string.error_coupon_min_length, 10), String.valueOf(coupon.getError()));

        // Twenty digits are cut to 16, so the field itself caps the length; this value is never
        // submitted.
        coupon.getEditText().setText("12345678901234567890");
        assertEquals(16, coupon.getEditText().length());

        // Exactly 10 digits pass, and the coupon is saved as refNo together with the chosen game's
        // name.
        coupon.getEditText().setText("1234567890");
        click(deposit, R.id.deposit_btn);
        waitUntil("the success dialog", () -> app.getString(R.string.dialog_request_success_content).equals(dialogMessage()));
        JSONObject saved = deposits().getJSONObject(0);
        assertEquals("1234567890", saved.getString("refNo"));
        assertEquals("SOFTPIN", saved.getString("depositType"));
        assertEquals("Lucky Slots", saved.getString("gameName"));
    }

    /**
     * The gallery's answer for one photo: its file path, as MediaStore gives it, or for item 2 no
     * row at all and only the photo's bytes.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Written by the test before the provider is registered; it is static because Robolectric
         * creates the provider instance itself.
         */
        static File photo;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // A one-column cursor on MediaStore's DATA column, the column a path lookup reads; for
            // item 2 it stays empty, so the caller gets zero rows.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            if (!"2".equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {photo.getAbsolutePath()});
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The same file comes back whatever the uri, so the path route and the byte route both
            // end at one photo.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private void pickPhoto(DepositActivity deposit, int item) {
        click(deposit, R.id.select_photo);
        Intent pick = nextStarted(deposit, null);
        // The action check pins the started intent to a gallery pick.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(deposit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/" + item)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bankTopUpNeedsTheLimitAndACashReceiptThenSendsThePhoto() throws Exception {
        // Row 0 is the bank top-up type, which lists two banks.
        DepositActivity deposit = chooseType(0);
        assertEquals(2, rowCount(deposit));
        // A refresh while offline shows a failure dialog but leaves the two rows already shown.
        ParseTestReset.goOffline();
        pullToRefresh(deposit);
        assertNotNull("the failure is shown", dialogMessage());
        ParseTestReset.goOnline();
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(2, rowCount(deposit));
        row(deposit, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking a bank shows its account number on the form.
        assertEquals("5140 1234 5678", text(deposit.getWindow().getDecorView(), R.id.bank_acc_no));

        TextInputLayout amount = input(deposit, R.id.amount_input);
        // 5 is under this form's limit of 20, so the amount field carries the error.
        amount.getEditText().setText("5");
        click(deposit, R.id.deposit_btn);
        assertEquals(app.getString(R.string.error_deposit_limit, 20), String.valueOf(amount.getError()));

        // With the cash method chosen and a valid amount of 50, sending without a photo stops at
        // the image error dialog.
        click(deposit, R.id.method_cash_image);
        assertTrue(deposit.findViewById(R.id.method_cash_image).isSelected());
        amount.getEditText().setText("50");
        click(deposit, R.id.deposit_btn);
        assertEquals(app.getString(R.string.dialog_image_error_content), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // A 2400 by 1600 PNG in the cache folder; Gallery hands it out for every pick.
        Gallery.photo = new File(app.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(Gallery.photo)) {
            Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registering under the authority media makes the uris built in pickPhoto resolve to
        // Gallery; the gallery and camera permissions are granted before either is used.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // For item 2 Gallery returns no row, so the screen must read the photo's bytes through
        // openFile; the preview still becomes visible.
        pickPhoto(deposit, 2);
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.deposit_image).getVisibility());

        // A camera that saved no picture leaves no photo, not even the one before it
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        click(deposit, R.id.select_camera);
        Intent capture = nextStarted(deposit, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // RESULT_OK with no data is a capture that saved nothing.
        shadowOf(deposit).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        click(deposit, R.id.deposit_btn);
        assertEquals(app.getString(R.string.dialog_image_error_content), dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // Item 1 comes back with a path row, and this photo is the one sent with the deposit.
        pickPhoto(deposit, 1);
        click(deposit, R.id.deposit_btn);
        waitUntil("the success dialog", () -> app.getString(R.string.dialog_request_success_content).equals(dialogMessage()));
        // The saved row holds the cash method, the bank's short name, the amount and a stored
        // image with a url.
        JSONObject saved = deposits().getJSONObject(0);
        assertEquals("CASH", saved.getString("depositType"));
        assertEquals("MBB", saved.getString("bankName"));
        assertEquals(50, saved.getInt("amount"));
        assertNotNull(saved.getJSONObject("image").getString("url"));
    }

    @Test
    public void instantDepositOpensThePaymentPageThatClosesOnTheWayBack() throws Exception {
        // Row 1 is the instant type, which offers a single option.
        DepositActivity deposit = chooseType(1);
        assertEquals(1, rowCount(deposit));
        row(deposit, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextInputLayout amount = input(deposit, R.id.amount_input);
        amount.getEditText().setText("5");
        click(deposit, R.id.deposit_btn);
        // The minimum on this form is 10, not the 20 of the bank top-up form.
        assertEquals(app.getString(R.string.error_deposit_limit, 10), String.valueOf(amount.getError()));

        amount.getEditText().setText("30");
        click(deposit, R.id.deposit_btn);
        // A valid amount saves the deposit first and then shows a WebView, which must load exactly
        // the redirectUrl stored on that deposit.
        waitUntil("the payment page", () -> find(deposit.getWindow().getDecorView(), WebView.class) != null);
        WebView page = find(deposit.getWindow().getDecorView(), WebView.class);
        JSONObject saved = deposits().getJSONObject(0);
        assertEquals("INSTANT", saved.getString("depositType"));
        assertEquals(saved.getString("redirectUrl"), shadowOf(page).getLastLoadedUrl());

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://payment/return"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(deposit.isFinishing());
    }
}

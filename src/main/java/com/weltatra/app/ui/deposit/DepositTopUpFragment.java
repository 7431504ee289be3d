/*
 * Collects a top-up deposit for a game. It shows the game's login and the target bank account from
 * JSON arguments, lets the user copy those values, choose online transfer or cash deposit, enter
 * an amount and attach a receipt photo from the camera or gallery. Photo selection first asks
 * Dexter for permissions; selectMenu records which source was tapped so onPermissionsChecked opens
 * the matching picker, and onActivityResult compresses the image and keeps its bytes in stream. On
 * submit, checkInput validates the amount against depositLimit and the photo rule, then ParseApi
 * receives the game, method, bank, optional reference name and optional image, with the outcome
 * arriving later as a DEPOSIT event.
 */
package com.weltatra.app.ui.deposit;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.weltatra.app.ApplicationConstant;
import com.weltatra.app.R;
import com.weltatra.app.bus.EventType;
import com.weltatra.app.model.Bank;
import com.weltatra.app.model.Games;
import com.weltatra.app.prefix.DepositMethod;
import com.weltatra.app.service.ParseApi;
import com.weltatra.app.ui.AbstractFragment;
import com.weltatra.app.utils.FileCompressor;
import com.weltatra.app.utils.Logger;
import com.weltatra.app.utils.preferences.PreferenceStorage;
import com.parse.ParseConfig;
import com.parse.ParseFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DepositTopUpFragment extends AbstractFragment implements
        View.OnClickListener, MultiplePermissionsListener {

    /**
     * Argument keys; each value is a JSON string parsed by the matching fromJson in onViewCreated.
     */
    public final static String EXTRA_GAME = "DepositTopUpFragment.Game";
    public final static String EXTRA_BANK = "DepositTopUpFragment.Bank";

    private Games myGame;
    private Bank myBank;
    /**
     * Starts as ONLINE_TRANSFER in onCreateView and changes with the two method buttons; it
     * decides whether a photo is required and whether a reference name is sent.
     */
    private DepositMethod myDepositMethod;
    private TextInputLayout mDepositAmount;
    private ImageView mGameImageView;
    private TextView mGameName;
    private TextView mGameUserName;
    private TextView mGamePassword;
    private ImageView mBankImageView;
    private TextView mBankName;
    private TextView mAccName;
    private TextView mAccNo;
    private ImageButton mMethodOnline;
    private ImageButton mMethodCash;

    private LottieAnimationView mSelectPhoto;
    private LottieAnimationView mSelectCamera;
    private ImageView mImageView;
    /**
     * For the camera this points to the empty file handed to the camera app, and after a result it
     * points to the compressed copy; null after a failed image.
     */
    private File mPhotoFile;
    private FileCompressor mCompressor;
    /**
     * These codes start the two pickers and also serve as the values of selectMenu.
     */
    private static final int SELECT_CAMERA = 1025;
    private static final int SELECT_PICTURE = 1024;
    // Image source chosen by the user, used once permissions are granted
    private int selectMenu = 0;
    /**
     * Read from the current Parse config when the fragment is constructed, falling back to 20 when
     * the config has no depositLimit key.
     */
    private final int depositLimit = ParseConfig.getCurrentConfig().getInt("depositLimit", 20);
    private String fileName = "UNKNOWN";
    /**
     * Bytes of the processed photo; null means no photo is attached, and a failed image resets it
     * to null.
     */
    private ByteArrayOutputStream stream;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_deposit_topup, container, false);
        rootView.findViewById(R.id.deposit_btn).setOnClickListener(this);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.game_username_copy_btn).setOnClickListener(this);
        rootView.findViewById(R.id.game_password_copy_btn).setOnClickListener(this);
        rootView.findViewById(R.id.bank_acc_name_copy_btn).setOnClickListener(this);
        rootView.findViewById(R.id.bank_acc_no_copy_btn).setOnClickListener(this);
        mGameImageView = rootView.findViewById(R.id.game_image);
        mGameName = rootView.findViewById(R.id.game_name);
        mGameUserName = rootView.findViewById(R.id.game_username);
        mGamePassword = rootView.findViewById(R.id.game_password);
        mBankImageView = rootView.findViewById(R.id.bank_image);
        mBankName = rootView.findViewById(R.id.bank_name);
        mAccName = rootView.findViewById(R.id.bank_acc_name);
        mAccNo = rootView.findViewById(R.id.bank_acc_no);
        mMethodOnline = rootView.findViewById(R.id.method_online_image);
        mMethodOnline.setOnClickListener(this);
        // Online transfer is preselected so the button state matches the default method set on the
        // next line.
        mMethodOnline.setSelected(true);
        myDepositMethod = DepositMethod.ONLINE_TRANSFER;
        mMethodCash = rootView.findViewById(R.id.method_cash_image);
        mMethodCash.setOnClickListener(this);
        mSelectPhoto = rootView.findViewById(R.id.select_photo);
        mSelectPhoto.setOnClickListener(this);
        mSelectCamera = rootView.findViewById(R.id.select_camera);
        mSelectCamera.setOnClickListener(this);
        mImageView = rootView.findViewById(R.id.deposit_image);
        mDepositAmount = rootView.findViewById(R.id.amount_input);
        // Created here because the compressor needs a context, and onActivityResult relies on it.
        mCompressor = new FileCompressor(requireContext());

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // Each missing or unparseable argument finishes the activity and returns, so the views
        // below are filled only from valid models.
        if (bundle == null) {
            requireActivity().finish();
            return;
        }

        myGame = Games.fromJson(bundle.getString(EXTRA_GAME));
        if (myGame == null) {
            requireActivity().finish();
            return;
        }

        myBank = Bank.fromJson(bundle.getString(EXTRA_BANK));
        if (myBank == null) {
            requireActivity().finish();
            return;
        }

        Glide.with(this).load(myGame.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(mGameImageView);
        mGameName.setText(myGame.getGameName());
        mGameUserName.setText(myGame.getUserName());
        mGamePassword.setText(myGame.getPassword());
        Glide.with(this).load(myBank.getIconsUrl())
                .fitCenter()
                .placeholder(R.mipmap.ic_launcher)
                .into(mBankImageView);
        mBankName.setText(myBank.getBankName());
        mAccName.setText(myBank.getAccountName());
        mAccNo.setText(myBank.getAccountNo());
    }

    @Override
    public void onEvent(boolean success, EventType type, long timeLeft, String message) {
        // Only DEPOSIT events are handled; any other type falls through the switch unchanged.
        switch (type) {
            case DEPOSIT: {
                hideAlertDialog();
                if (success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    // The title names the method chosen at submit time, for example the cash
                    // deposit's type name.
                    builder.setTitle(getString(R.string.dialog_deposit_title, myDepositMethod.getTypeName()));
                    builder.setMessage(R.string.dialog_request_success_content);
                    builder.setCancelable(false);
                    // The dialog cannot be cancelled, so this button is the only way out; it
                    // finishes the activity only while the fragment is attached and not being
                    // removed.
                    builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (getActivity() != null && !isRemoving()) {
                            getActivity().finish();
                        }
                    });
                    mAlertDialog = builder.create();
                    mAlertDialog.show();

                } else if (timeLeft == -1) {
                    showMessageDialog(getString(R.string.dialog_error_title), message);
                } else {
                    // Any other value is the remaining wait time in milliseconds
                    hideAlertDialog();
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                    builder.setTitle(R.string.dialog_time_left_title);

                    // Both values are converted from milliseconds and truncated, so a timeLeft of
                    // 45500 shows 45 seconds.
                    builder.setMessage(getString(R.string.dialog_time_left_content,
                            String.valueOf(TimeUnit.MILLISECONDS.toMinutes(ApplicationConstant.DEFAULT_DEPOSIT_ATTEMPT)),
                            String.valueOf(TimeUnit.MILLISECONDS.toSeconds(timeLeft))));
                    builder.setPositiveButton(android.R.string.ok, null);
                    mAlertDialog = builder.create();
                    mAlertDialog.show();
                }
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // text and label stay empty for every button except the four copy buttons, so the
        // clipboard step after the switch runs only for those.
        String text = "";
        String label = "";
        switch (v.getId()) {
            case R.id.back_btn:
                requireActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.deposit_btn:
                if (!checkInput()) {
                    return;
                }
                showProgressDialog(R.string.status_submit);
                // Only online transfer sends the stored reference name; a cash deposit passes
                // null.
                String referenceName = null;
                if (myDepositMethod == DepositMethod.ONLINE_TRANSFER) {
                    referenceName = PreferenceStorage.INSTANCE.getReferenceName();
                }

                // The photo bytes are wrapped as a ParseFile named fileName plus ".jpg"; with no
                // photo null is sent, which checkInput allows only for online transfer.
                ParseApi.INSTANCE.submitDeposit(
                        myGame, myDepositMethod, myBank, referenceName,
                        (stream == null) ? null : new ParseFile(fileName + ".jpg", stream.toByteArray())
                );
                break;
            case R.id.method_cash_image:
                // The two method buttons are toggled together so exactly one of them shows as
                // selected.
                mMethodCash.setSelected(true);
                mMethodOnline.setSelected(false);
                myDepositMethod = DepositMethod.CASH_DEPOSIT;
                break;
            case R.id.method_online_image:
                mMethodCash.setSelected(false);
                mMethodOnline.setSelected(true);
                myDepositMethod = DepositMethod.ONLINE_TRANSFER;
                break;
            case R.id.game_username_copy_btn:
                text = myGame.getUserName();
                label = "User Name "  + myGame.getUserName();
                break;
            case R.id.game_password_copy_btn:
                text = myGame.getPassword();
                label = "Password " + myGame.getPassword();
                break;
            case R.id.bank_acc_name_copy_btn:
                text = myBank.getAccountName();
                label = getResources().getString(R.string.tag_bank_acc_name) + " " + myBank.getAccountName();
                break;
            case R.id.bank_acc_no_copy_btn:
                text = myBank.getAccountNo();
                label = getResources().getString(R.string.tag_bank_acc_no) + " " + myBank.getAccountNo();
                break;
            case R.id.select_camera:
                // selectMenu must be set before the request, because onPermissionsChecked reads it
                // to pick the camera or the gallery.
                selectMenu = SELECT_CAMERA;
                requestStoragePermission();
                break;
            case R.id.select_photo:
                selectMenu = SELECT_PICTURE;
                requestStoragePermission();
                break;
        }
        if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(label)) {
            copyString(text, label);
        }
    }

    /**
     * Checks run in order: fragment still live, photo present for cash, amount present, then
     * amount at least depositLimit; the first failure stops the check.
     */
    private boolean checkInput() {
        if (getActivity() == null || isRemoving()) {
            return false;
        }
        // A cash deposit needs a photo of the receipt
        if (myDepositMethod == DepositMethod.CASH_DEPOSIT && stream == null) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireActivity());
            builder.setTitle(getString(R.string.dialog_image_error_title));
            builder.setMessage(R.string.dialog_image_error_content);
            builder.setCancelable(true);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                // The OK button dismisses the dialog that the next lines store in mAlertDialog.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            });
            mAlertDialog = builder.create();
            mAlertDialog.show();
            return false;
        }
        mDepositAmount.setError(null);
        mDepositAmount.clearFocus();
        if (TextUtils.isEmpty(mDepositAmount.getEditText().getText())) {
            mDepositAmount.setError(getString(R.string.error_amount));
            mDepositAmount.requestFocus();
            return false;
        }
        // With depositLimit 20, entering 15 fails with the limit error while 50 passes.
        int amount = Integer.parseInt(mDepositAmount.getEditText().getText().toString());
        if (amount < depositLimit) {
            mDepositAmount.setError(getString(R.string.error_deposit_limit, depositLimit));
            mDepositAmount.requestFocus();
            return false;
        }
        // The accepted amount is stored on myGame, which is the object passed to submitDeposit.
        myGame.setAmount(amount);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed picker results change nothing, so any earlier photo stays attached.
        if (resultCode == Activity.RESULT_OK) {
            hideAlertDialog();
            try {
                switch (requestCode) {
                    case SELECT_PICTURE:
                        showProgressDialog(R.string.status_process_image);
                        // The gallery returns a content URI, which is turned into a file path
                        // before compression.
                        Uri path = data.getData();
                        try {
                            mPhotoFile = mCompressor.compressToFile(new File(getRealPathFromUri(path)));
                            stream = fileToByteArrayOutputStream(mPhotoFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mPhotoFile = null;
                            stream = null;
                        }
                        break;
                    case SELECT_CAMERA:
                        showProgressDialog(R.string.status_process_image);
                        try {
                            // The camera has already written into the file created in
                            // dispatchTakePictureIntent, which was passed to it as EXTRA_OUTPUT.
                            mPhotoFile = mCompressor.compressToFile(mPhotoFile);
                            stream = fileToByteArrayOutputStream(mPhotoFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            mPhotoFile = null;
                            stream = null;
                        }
                        break;
                }
                // If the photo failed, neither it nor an earlier one is kept: the preview hides and
                // the user is told.
                if (mPhotoFile != null) {
                    Glide.with(this).load(mPhotoFile)
                            .fitCenter()
                            .placeholder(R.mipmap.ic_launcher)
                            .into(mImageView);
                    mImageView.setVisibility(View.VISIBLE);
                } else {
                    mImageView.setVisibility(View.GONE);
                    Toast.makeText(requireActivity(), R.string.dialog_image_error_title, Toast.LENGTH_SHORT).show();
                }
                // Closes the progress dialog shown while the image was processed.
                hideAlertDialog();
            } catch (Exception e) {
                hideAlertDialog();
                Logger.error("DepositTopUpFragment", e.getMessage(), e);
            }
        }
    }

    /**
     * The camera also needs CAMERA; reading images needs READ_EXTERNAL_STORAGE below Android 13
     * and READ_MEDIA_IMAGES from Android 13 on, so the camera on Android 14 requests CAMERA and
     * READ_MEDIA_IMAGES.
     */
    private void requestStoragePermission() {
        List<String> permissionList = new ArrayList<>();
        if (selectMenu == SELECT_CAMERA) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

        // Dexter reports the outcome to onPermissionsChecked on this fragment; a request error
        // only shows a toast.
        Dexter.withContext(getContext())
                .withPermissions(permissionList)
                .withListener(this).withErrorListener(error -> Toast.makeText(requireContext().getApplicationContext(), "Error occurred! ", Toast.LENGTH_SHORT).show())
                .onSameThread()
                .check();
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // selectMenu was set in onClick just before the permission request, and it decides which
        // picker opens.
        if (report.areAllPermissionsGranted()) {
            if (selectMenu == SELECT_CAMERA) dispatchTakePictureIntent();
            else dispatchGalleryIntent();
        }

        // This runs apart from the grant check, so a permanent denial leads to the settings dialog
        // instead of nothing happening.
        if (report.isAnyPermissionPermanentlyDenied()) {
            showSettingsDialog();
        }
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = requireContext().getPackageManager();
        // On a device with no camera the tap does nothing.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (imageFile != null) {
                // The camera app writes through this content URI; mPhotoFile keeps the same file
                // so onActivityResult can compress it afterwards.
                Uri imageUri = FileProvider.getUriForFile(requireContext(), requireActivity().getPackageName() + ".file_provider", imageFile);
                mPhotoFile = imageFile;
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(takePictureIntent, SELECT_CAMERA);
            }
        }
    }

    private void dispatchGalleryIntent() {
        Intent pictureIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Grants read access on any URI the picker returns.
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(pictureIntent, SELECT_PICTURE);
    }

    /**
     * Makes a new empty file in the external cache directory named from a timestamp to the second,
     * with a random part added by createTempFile and a .webp suffix.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String imageFileName = "WEBP_" + timeStamp + "_";
        File storageDir = requireContext().getExternalCacheDir();
        return File.createTempFile(imageFileName, ".webp", storageDir);
    }

    /**
     * Returns the DATA column's file path when the provider supplies one; otherwise copies the
     * image bytes into a new cache file and returns that path. The cursor is closed in both cases.
     */
    public String getRealPathFromUri(Uri contentUri) throws IOException {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = requireContext().getContentResolver().query(contentUri, proj, null, null, null);
            // The index is -1 when the query gives no cursor or the column does not exist, which
            // sends the code to the copy path.
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index != -1 && cursor.moveToFirst() && cursor.getString(column_index) != null) {
                return cursor.getString(column_index);
            }
            // A provider that gives no row or no file path: the image is copied into a file
            File imageFile = createImageFile();
            try (InputStream in = requireContext().getContentResolver().openInputStream(contentUri);
                 FileOutputStream out = new FileOutputStream(imageFile)) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return imageFile.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Offers to open this app's settings page, where permanently denied permissions can still be
     * granted.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", (dialog, which) -> {
            dialog.cancel();
            openSettings();
        });

        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();

    }

    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
        intent.setData(uri);
        // Request code 101 matches no case in onActivityResult, so returning from settings changes
        // nothing here.
        startActivityForResult(intent, 101);
    }

    /**
     * Reads the whole file into memory in 1 KB chunks; the returned stream holds the bytes later
     * uploaded.
     */
    public static ByteArrayOutputStream fileToByteArrayOutputStream(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = fis.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        fis.close();
        return bos;
    }

    /**
     * Builds a content URI through FileProvider from Android 7.0 on, and a plain file URI on older
     * versions.
     */
    private Uri createImageUri(String filename) throws IOException {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = new File(storageDir, filename);
            imageUri = FileProvider.getUriForFile(requireContext(), requireActivity().getPackageName() + ".fileprovider", image);
        } else {
            imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename));
        }
        return imageUri;
    }

    private void copyString(String text, String label) {
        ClipboardManager clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip's label and content are both the copied text; the label argument appears only
        // in the toast.
        ClipData clipData = ClipData.newPlainText(text, text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(requireActivity(), label + " Copied", Toast.LENGTH_SHORT).show();
    }
}

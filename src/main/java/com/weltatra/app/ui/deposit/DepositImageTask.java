/*
 * Loads an image from a content Uri on a background thread and scales it to fit within 600 by 800
 * while keeping its aspect ratio. It redraws the image into a new ARGB_8888 bitmap and
 * JPEG-encodes it at quality 100 into a byte stream. The bitmap and stream fields carry the result
 * from doInBackground to onPostExecute, which hands both to the callback on the main thread. Any
 * exception is logged, and the callback then receives whatever those fields held, possibly null.
 */
package com.weltatra.app.ui.deposit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;

import com.weltatra.app.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DepositImageTask extends AsyncTask<Void, Void, Void> {
    private final static String TAG = DepositImageTask.class.getSimpleName();
    private final static int IMAGE_MAX_SIZE = 384;
    private final static float maxHeight = 800f;
    private final static float maxWidth = 600f;
    private final Uri uri;
    private final Context context;
    private Bitmap bitmap;
    private final IDepositImageCallback callback;
    private ByteArrayOutputStream stream;

    DepositImageTask(Context context, Uri uri, IDepositImageCallback callback) {
        this.context = context;
        this.uri = uri;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            compressWhatsappSize();
        } catch (Exception ex) {
            Logger.error(TAG, ex.getMessage(), ex);
        }
        return null;
    }

    /**
     * Decodes the image twice. The first pass reads only the bounds, which consumes the stream, so
     * a second stream is opened for the full decode.
     */
    private void compressWhatsappSize() throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / actualHeight;
        float originalHeight = actualHeight;
        // Fit into maxWidth x maxHeight, keeping the aspect ratio against the original size
        if (originalHeight > maxHeight || actualWidth > maxWidth) {
            actualHeight = (int) maxHeight;
            if (imgRatio < 0.75f) {
                actualWidth = (int) (maxHeight / originalHeight * actualWidth);
            } else {
                if (imgRatio > 0.75f) {
                    actualHeight = (int) (maxWidth / actualWidth * originalHeight);
                }
                actualWidth = (int) maxWidth;
            }
        }
        // calculateInSampleSize returns 1, so the decode keeps the full source resolution.
        options.inSampleSize = calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];
        InputStream resizeInputStream = context.getContentResolver().openInputStream(uri);
        bitmap = BitmapFactory.decodeStream(resizeInputStream, null, options);
        resizeInputStream.close();
        Bitmap bmp = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        // Scales about the centre of the target while the source is drawn centred on that point.
        // For a 1200-wide source and a 600-wide target, the ratio is 0.5 and the image is drawn
        // from -300 to 900, which scaling maps to 0 to 600.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(bmp);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        // An identity matrix makes this a plain copy of the scaled bitmap.
        bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the main thread. If decoding failed early, both bitmap and stream may still be
        // null here.
        if (callback != null) {
            callback.onImageProcessed(bitmap, stream);
        }
    }

    /**
     * Ignores its arguments and returns 1, meaning no subsampling.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        return 1;
    }

    public interface IDepositImageCallback {
        void onImageProcessed(Bitmap bitmap, ByteArrayOutputStream stream);
    }
}

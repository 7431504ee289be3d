/*
 * Reads the image's size without decoding pixels, picks a power-of-two sample size for a cheap
 * first decode, then scales the bitmap down exactly and saves it as a JPEG in a new temp file
 * under the cache directory. Nothing here deletes the returned file.
 */
package com.weltatra.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Scales a photo down to fit MAX_SIZE pixels and writes it as a JPEG in the app's cache.
 */
public class FileCompressor {

    private static final int MAX_SIZE = 1024;
    private static final int QUALITY = 75;

    private final Context context;

    public FileCompressor(Context context) {
        this.context = context;
    }

    public File compressToFile(File imageFile) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // If this bounds read fails, the sizes stay below MAX_SIZE, so the loop keeps inSampleSize
        // at 1 and the null from the second decode reports the error.
        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size only while the sampled long side would still reach MAX_SIZE. For
        // example, 4000x3000 gives 2 (4000/4 = 1000 is too small), so the decode yields 2000x1500
        // and never drops below the target.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Not an image: " + imageFile);
        }
        // Continuing the example, 1024/2000 gives 0.512, so 2000x1500 becomes 1024x768. A bitmap
        // already within MAX_SIZE keeps scale 1 and is not copied.
        float scale = Math.min(1f, (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }

        // createTempFile adds a unique part to the name, so repeated calls never overwrite each
        // other's output.
        File compressed = File.createTempFile("compressed_", ".jpg", context.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        return compressed;
    }
}

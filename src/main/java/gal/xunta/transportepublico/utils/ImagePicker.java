/*
 * Starts a gallery pick from a fragment and turns the result Intent into a downsampled Bitmap or a
 * cached file copy; scaleDown shrinks a bitmap further. The fragment's onActivityResult must pass
 * its request code, result code and Intent on unchanged, since both readers check them against
 * PICK_IMAGE_ID first. setMinQuality sets static bounds shared by every caller and used by later
 * decodes.
 */
package gal.xunta.transportepublico.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks an image from the gallery for a fragment and reads back the picked image, decoded no
 * smaller than the minimum quality asked for.
 */
public class ImagePicker {

    private static final String TAG = "ImagePicker";
    /**
     * Request code that ties a result back to pickImage; with any other code both readers return
     * null.
     */
    private static final int PICK_IMAGE_ID = 234;

    private static int minWidth = 0;
    private static int minHeight = 0;

    public static void setMinQuality(int width, int height) {
        minWidth = width;
        minHeight = height;
    }

    public static void pickImage(Fragment fragment, String chooserTitle) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        fragment.startActivityForResult(Intent.createChooser(intent, chooserTitle), PICK_IMAGE_ID);
    }

    /**
     * Null unless the result is a picked image of pickImage's request.
     */
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent intent) {
        if (!isPickedImage(requestCode, resultCode, intent)) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, with no pixels. That
            // stream is used up, so a second one is opened for the real decode.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(intent.getData())) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Doubles the sample size while one more halving still meets both minimums. For
            // 4000x3000 with a minimum of 1000x800 the result is 2, because 4000/4 is 1000 but
            // 3000/4 is 750, so the decode comes out about 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= Math.max(minWidth, 1)
                    && options.outHeight / (sampleSize * 2) >= Math.max(minHeight, 1)) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is off and the pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(intent.getData())) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * A copy of the picked image in the app's cache, or null.
     */
    public static File getFileImageFromResult(Context context, int requestCode, int resultCode, Intent intent) {
        if (!isPickedImage(requestCode, resultCode, intent)) {
            return null;
        }
        // The name is fixed, so each call overwrites the previous copy.
        File file = new File(context.getCacheDir(), "picked_image");
        try (InputStream in = context.getContentResolver().openInputStream(intent.getData());
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (Exception e) {
            // A failure partway through the copy leaves a partial file behind, but the method
            // returns null.
            Log.e(TAG, "", e);
            return null;
        }
    }

    /**
     * Scales the bitmap down so that its larger side is at most maxSize, keeping its proportions.
     */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSize, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        // The ratio is capped at 1, so the image is never enlarged. For 4000x3000 with maxSize
        // 1000 the ratio is min(0.25, 0.333) = 0.25, giving 1000x750.
        float ratio = Math.min(1f, Math.min((float) maxSize / bitmap.getWidth(), (float) maxSize / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(ratio * bitmap.getWidth()), Math.round(ratio * bitmap.getHeight()), filter);
    }

    private static boolean isPickedImage(int requestCode, int resultCode, Intent intent) {
        return requestCode == PICK_IMAGE_ID && resultCode == Activity.RESULT_OK && intent != null && intent.getData() != null;
    }
}

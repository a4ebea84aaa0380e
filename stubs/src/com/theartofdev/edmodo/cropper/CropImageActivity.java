/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageActivity (Android-Image-Cropper), which no
 * registry serves. Started by CropImage.ActivityBuilder.start; it crops without showing a crop
 * window and hands the cropped file back at once.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the source image, takes the largest centred part with the requested aspect ratio, scales
 * it down to fit the requested size, writes it to a file in the cache dir and returns its Uri.
 * A failure returns CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with an empty result.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        try {
            Uri result = crop(getIntent());
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(result));
            setResult(RESULT_OK, data);
        } catch (Exception e) {
            Log.e("CropImageActivity", "crop failed", e);
            // The exception is only logged, while the library's error result keeps it for getError
            // to return.
            data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, new CropImage.ActivityResult(null));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        }
        finish();
    }

    private Uri crop(Intent intent) throws IOException {
        Uri source = intent.getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        int aspectX = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_X, 0);
        int aspectY = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_ASPECT_Y, 0);
        int reqWidth = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_WIDTH, 0);
        int reqHeight = intent.getIntExtra(CropImage.CROP_IMAGE_EXTRA_HEIGHT, 0);
        String formatName = intent.getStringExtra(CropImage.CROP_IMAGE_EXTRA_FORMAT);
        Bitmap.CompressFormat format = formatName != null
                ? Bitmap.CompressFormat.valueOf(formatName) : Bitmap.CompressFormat.JPEG;
        if (source == null) {
            throw new IOException("No source image");
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(source, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }

        // Crop window in the source's pixels: the whole image, or the largest centred part with
        // the aspect ratio.
        int cropWidth = bounds.outWidth;
        int cropHeight = bounds.outHeight;
        if (aspectX > 0 && aspectY > 0) {
            if ((long) cropWidth * aspectY > (long) cropHeight * aspectX) {
                cropWidth = (int) ((long) cropHeight * aspectX / aspectY);
            } else {
                cropHeight = (int) ((long) cropWidth * aspectY / aspectX);
            }
        }
        int left = (bounds.outWidth - cropWidth) / 2;
        int top = (bounds.outHeight - cropHeight) / 2;

        // Decodes at the largest power-of-two reduction that keeps the window at least the
        // requested size.
        int sampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (cropWidth / (sampleSize * 2) >= reqWidth && cropHeight / (sampleSize * 2) >= reqHeight) {
                sampleSize *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // No EXIF orientation is read, so a photo stored rotated stays rotated, while the library
        // turns the image by its EXIF tag.
        Bitmap decoded = decode(source, options);
        if (decoded == null) {
            throw new IOException("Can't decode " + source);
        }
        float scale = (float) decoded.getWidth() / bounds.outWidth;
        int x = Math.min(Math.round(left * scale), decoded.getWidth() - 1);
        int y = Math.min(Math.round(top * scale), decoded.getHeight() - 1);
        int width = Math.max(1, Math.min(Math.round(cropWidth * scale), decoded.getWidth() - x));
        int height = Math.max(1, Math.min(Math.round(cropHeight * scale), decoded.getHeight() - y));
        Bitmap cropped = Bitmap.createBitmap(decoded, x, y, width, height);

        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float fit = Math.min((float) reqWidth / width, (float) reqHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped,
                    Math.max(1, Math.round(width * fit)), Math.max(1, Math.round(height * fit)), true);
        }

        String extension = format == Bitmap.CompressFormat.PNG ? ".png"
                : format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".webp";
        File out = File.createTempFile("cropped", extension, getCacheDir());
        FileOutputStream stream = new FileOutputStream(out);
        try {
            if (!cropped.compress(format, 90, stream)) {
                throw new IOException("Can't write " + out);
            }
        } finally {
            stream.close();
        }
        return Uri.fromFile(out);
    }

    private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream stream = getContentResolver().openInputStream(source);
        if (stream == null) {
            throw new IOException("Can't open " + source);
        }
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            stream.close();
        }
    }
}

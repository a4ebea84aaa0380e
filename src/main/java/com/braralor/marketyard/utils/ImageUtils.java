/*
 * Image helpers for views: Glide loading from assets or URLs, cropper screens with fixed output
 * sizes, downsampling and JPEG recompression of photo files, circular cropping, and saving a
 * rendered view as a shareable file. The two compress paths share the same power-of-two sample
 * search, and both write the result back over the source file. toCircleBitmap recycles its input
 * bitmap, so callers must use only the returned one. Several of the file and bitmap methods catch
 * their exceptions, print them, and return null or leave the view unchanged.
 */
package com.braralor.marketyard.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.load.engine.GlideException;
import com.braralor.marketyard.R;
import com.braralor.marketyard.application.AppController;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * The image is expected at assets/<userId>.jpg. When it cannot be loaded, Glide shows the gray
     * leaf error drawable.
     */
    public static void loadImageFromAsset(Context context, String userId, ImageView imageView) {
        String imageNameInDrawable = "file:///android_asset/" + userId + ".jpg";
        AppLogger.debug("ImageUtils", "loadImageFromAsset >> imageNameInDrawable: " + imageNameInDrawable);
        com.bumptech.glide.Glide.with(context)
                .load(Uri.parse(imageNameInDrawable))
                .centerCrop()
                .dontAnimate()
                .error(R.drawable.m_default_gray_leaf_96_np)
                .into(imageView);
    }

    /**
     * Opens the cropper for a square 1:1 crop with a requested output of 250 by 250 pixels, saved
     * as JPEG. The cropper returns its result to the given activity.
     */
    public static void startSquareCrop(Activity activity, Uri sourceUri) {
        com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder activityBuilder = com.theartofdev.edmodo.cropper.CropImage.activity(sourceUri);
        activityBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
        activityBuilder.setRequestedSize(250, 250);
        activityBuilder.setAspectRatio(1, 1);
        activityBuilder.setOutputCompressFormat(Bitmap.CompressFormat.JPEG);
        activityBuilder.start(activity);
    }

    /**
     * Unlike getCompressedBitmap, this runs a single pass whatever the file size and writes at
     * quality 100.
     */
    public static void setCompressedPicture(ImageView imageView, String imgPath) {
        try {
            final File photoFile = new File(imgPath);
            BitmapFactory.Options bmpFac = new BitmapFactory.Options();
            // The first decode reads only the image size, without allocating pixels.
            bmpFac.inJustDecodeBounds = true;
            bmpFac.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(photoFile);
            BitmapFactory.decodeStream(fis, null, bmpFac);
            fis.close();
            // Doubles scale while both sides divided by it still halve to 75 or more. Example:
            // 1200x900 stops at 8, since 900/8/2 is 56, and decodes to about 150x112.
            int scale = 1;
            while ((bmpFac.outWidth / scale / 2) >= 75 && (bmpFac.outHeight / scale / 2) >= 75) {
                scale *= 2;
            }
            BitmapFactory.Options bmpFac2 = new BitmapFactory.Options();
            bmpFac2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(photoFile);
            Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, bmpFac2);
            fis2.close();
            // The downsampled image overwrites the original file at JPEG quality 100 and is then
            // shown.
            photoFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            imageView.setImageBitmap(bitmap);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Loads through the application context from AppController instead of the context argument, so
     * the request follows the application lifetime. Nothing is loaded, and the callback is not
     * called, when imageView or that context is null. The memory cache is always skipped, and disk
     * caching is ALL or NONE depending on the flag.
     */
    public static void downloadImageWithGlide(Context context, final String imageUrl, ImageView imageView,
                                              final int genericError,
                                              boolean diskCachingEnabled,
                                              final ResultCallback callback) {
        Context appContext = AppController.getInstance().getApplicationContext();
        AppLogger.debug("ImageUtils", "downloadImageWithGlide >> imageUrl: " + imageUrl);
        if (imageView != null && appContext != null) {
            final com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy = diskCachingEnabled
                    ? com.bumptech.glide.load.engine.DiskCacheStrategy.ALL
                    : com.bumptech.glide.load.engine.DiskCacheStrategy.NONE;
            com.bumptech.glide.RequestBuilder<Drawable> builder =
                    com.bumptech.glide.Glide.with(appContext).load(imageUrl).centerCrop()
                            .diskCacheStrategy(diskCacheStrategy)
                            .skipMemoryCache(true)
                            .error(genericError);

            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                // Reports only the cause of the failure to Crashlytics, then calls
                // callback(false). Returning false lets Glide still show the error drawable.
                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    AppLogger.debug("ImageUtils", "onException() called with: e = [" + e + "], model = [" + model + "], target = [" + target + "], isFirstResource = [" + isFirstResource + "]");
                    try {
                        if (e!=null && e.getCause()!=null)
                            FirebaseCrashlytics.getInstance().recordException(e.getCause());
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    if (callback!=null) {
                        callback.onResult(false);
                    }
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    AppLogger.debug("ImageUtils", "onResourceReady() called with: resource = [" + resource + "], model = [" + model + "], target = [" + target + "], isFirstResource = [" + isFirstResource + "]");
                    if (callback!=null) {
                        callback.onResult(true);
                    }
                    // Returning false lets Glide set the drawable into the view itself.
                    return false;
                }
            });

            builder.into(imageView);
        }
    }

    public interface ResultCallback {
        void onResult(boolean success);
    }

    /**
     * Same cropper setup as startSquareCrop, but with a 4:3 aspect and a requested output of 430
     * by 310.
     */
    public static void startRectangleCrop(Activity activity, Uri sourceUri) {
        com.theartofdev.edmodo.cropper.CropImage.ActivityBuilder activityBuilder = com.theartofdev.edmodo.cropper.CropImage.activity(sourceUri);
        activityBuilder.setCropShape(CropImageView.CropShape.RECTANGLE);
        activityBuilder.setRequestedSize(430, 310);
        activityBuilder.setAspectRatio(4, 3);
        activityBuilder.setOutputCompressFormat(Bitmap.CompressFormat.JPEG);
        activityBuilder.start(activity);
    }

    public static void setPictureToView(ImageView imageView, String imgPath) {
        try {
            File file = new File(imgPath);
            long fileSize = file.length();
            AppLogger.info("ImageUtils", "setPictureToView >> Compressed FileSize: " + fileSize);
            // Files above 50 KB (51200 bytes) are downsampled and rewritten in place before
            // display; smaller files are decoded at full size.
            if (fileSize > 50 * 1024) {
                AppLogger.info("ImageUtils", "setPictureToView >> Compressing...");
                Bitmap bitmap = getCompressedBitmap(file.getPath());
                imageView.setImageBitmap(bitmap);
            } else {
                Bitmap resizedBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                imageView.setImageBitmap(resizedBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the downsampled bitmap of the first pass, or null on any error; later passes only
     * rewrite the file. Each pass writes JPEG quality 80 over the source file.
     */
    private static Bitmap getCompressedBitmap(String imgPath) {
        try {
            final File photoFile = new File(imgPath);

            BitmapFactory.Options bmpFac = new BitmapFactory.Options();
            bmpFac.inJustDecodeBounds = true;
            bmpFac.inSampleSize = 6;
            FileInputStream fis = new FileInputStream(photoFile);
            BitmapFactory.decodeStream(fis, null, bmpFac);
            fis.close();
            int scale = 1;
            while ((bmpFac.outWidth / scale / 2) >= 75 && (bmpFac.outHeight / scale / 2) >= 75) {
                scale *= 2;
            }
            BitmapFactory.Options bmpFac2 = new BitmapFactory.Options();
            bmpFac2.inSampleSize = scale;
            FileInputStream fis2 = new FileInputStream(photoFile);
            Bitmap bitmap = BitmapFactory.decodeStream(fis2, null, bmpFac2);
            fis2.close();

            // The size is taken before the overwrite so the check below can tell whether this pass
            // shrank the file.
            long originalSize = photoFile.length();
            photoFile.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(photoFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
            outputStream.close();
            long fileSize = (photoFile.length());
            AppLogger.info("ImageUtils", "getCompressedBitmap >> Compressed FileSize: " + fileSize);
            // Another pass runs only while the file is still too large and this pass made it smaller.
            if (fileSize > (50 * 1024) && fileSize < originalSize) { //if fileSize is greater than 50Kb.
                AppLogger.info("ImageUtils", "getCompressedBitmap >> executing loop...");
                getCompressedBitmap(photoFile.getPath());
            }
            AppLogger.info("ImageUtils", "getCompressedBitmap >>compressed...");
            return bitmap;
        } catch (Exception exp) {
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * Scales without filtering to the given size, then cuts a circle. If scaling throws, null is
     * returned; if the circle step throws, the scaled square bitmap is returned.
     */
    public static Bitmap getScaledCircleBitmap(Bitmap bitmap, int scaledWidth, int scaledHeight) {
        Bitmap scaledBitmap = null;
        try {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
            scaledBitmap = toCircleBitmap(scaledBitmap);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /**
     * Paints an opaque oval that fills the bounds on a transparent ARGB_8888 canvas, then draws
     * the source with SRC_IN, so only pixels inside the oval survive. The input bitmap is
     * recycled, so callers must use only the returned one.
     */
    public static Bitmap toCircleBitmap(Bitmap mBitmap) {
        Bitmap output = Bitmap.createBitmap(mBitmap.getWidth(),
                mBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();

        Rect rect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(Color.RED);

        canvas.drawOval(rectF, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(mBitmap, rect, rect, paint);

        mBitmap.recycle();

        return output;

    }

    /**
     * Writes the rendered view as JPEG quality 90 to a timestamped file in the external storage
     * root and returns its FileProvider content Uri as a string. The authority
     * packageName.fileprovider must match a provider declared for the app. Returns null for a null
     * layout or any failure, such as a view with no size.
     */
    public static String getBitmapUri(Context context, View layout) {
        if (layout == null) {
            return null;
        }
        try {
            Bitmap icon = getViewBitmap(layout);
            AppLogger.debug("ImageUtils", "getBitmapUri >> bitmap: " + icon);
            if (icon != null) {
                String fileName = System.currentTimeMillis() + "_temp.jpg";
                File sd = Environment.getExternalStorageDirectory();
                AppLogger.debug("ImageUtils", "getBitmapUri >> sd: " + sd);
                File dest = new File(sd, fileName);
                AppLogger.debug("ImageUtils", "getBitmapUri >> dest: " + dest.getAbsolutePath());

                FileOutputStream out = new FileOutputStream(dest);
                icon.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                out.flush();
                String packageName = context.getApplicationContext().getPackageName();
                Uri apkURI = FileProvider.getUriForFile(context, packageName + ".fileprovider", dest);
                AppLogger.debug("ImageUtils", "getBitmapUri >> apkURI: " + apkURI.toString());
                return apkURI.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the view at its current width and height, so it must already be laid out; a zero size
     * makes createBitmap throw.
     */
    public static Bitmap getViewBitmap(View view) {
        view.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.setDrawingCacheEnabled(false);
        Canvas canvas = new Canvas(b);
        view.draw(canvas);
        return b;
    }
}

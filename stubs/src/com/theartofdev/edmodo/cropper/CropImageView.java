/*
 * Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper), which no
 * registry serves. The app uses only its nested result and shape types.
 */
package com.theartofdev.edmodo.cropper;

import android.net.Uri;

/**
 * Holder of the types that describe a crop.
 */
public class CropImageView {

    private CropImageView() {
    }

    /**
     * Shape of the crop window.
     */
    public enum CropShape {
        /**
         * RECTANGLE is the only shape in this stub, while the library also has OVAL.
         */
        RECTANGLE
    }

    /**
     * Outcome of a crop: the file the cropped image was written to, or null when it failed.
     */
    public static class CropResult {
        private final Uri uri;

        CropResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}

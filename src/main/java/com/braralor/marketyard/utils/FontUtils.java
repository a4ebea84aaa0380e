/*
 * Resolves a Typeface from a view's customFont styled attribute and loads the matching Lato file
 * from assets. A missing or blank attribute falls back to the regular weight.
 */
package com.braralor.marketyard.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.braralor.marketyard.R;

public class FontUtils {

    public static Typeface getFont(Context context, AttributeSet attrs) {

        Typeface tf = null;

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MyCustomView);
        try {

            String customFont = arr.getString(R.styleable.MyCustomView_customFont);
            if (customFont == null || customFont.trim().length() == 0) {
                customFont = "font_regular";
            }
            // Any value other than these three cases leaves tf null, and null is returned.
            switch (customFont) {
                case "font_light":
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
                    break;
                case "font_regular":
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
                    break;
                case "font_bold":
                    tf = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
                    break;
            }

        } finally {
            // Recycling in finally returns the TypedArray even when loading the asset throws.
            arr.recycle();
        }
        return tf;

    }
}

/*
 * Provides a shared InputFilter that rejects any edit whose inserted text contains a surrogate
 * char, which blocks supplementary characters such as most emoji.
 */
package com.braralor.marketyard.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class TextFilters {

    public static InputFilter surrogateFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE) {
                    // An empty result drops the whole insertion; returning null keeps it
                    // unchanged.
                    return "";
                }
            }
            return null;
        }
    };
}

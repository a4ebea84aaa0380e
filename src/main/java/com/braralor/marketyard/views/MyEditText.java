/*
 * EditText that applies a font read from its XML attributes and strips a set of characters from
 * its text after every change. It also puts the surrogate filter ahead of any input filters
 * already installed.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.braralor.marketyard.utils.FontUtils;
import com.braralor.marketyard.utils.TextFilters;

public class MyEditText extends AppCompatEditText {

    public MyEditText(Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs){
        // The font is applied only when XML attributes are given, so the one-argument constructor
        // keeps the default typeface.
        if(attrs!=null)
            setTypeface(FontUtils.getFont(context, attrs));

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Removes newlines, #, double and single quotes, backslashes and semicolons, e.g.
                // "a;b" becomes "ab".
                String toFilterEntry = MyEditText.this.getText().toString().replaceAll("\n", "").replaceAll("#", "")
                        .replaceAll("\\\"", "")
                        .replaceAll("\\'", "")
                        .replaceAll("\\\\", "")
                        .replaceAll(";", "");
                // setText triggers this watcher again, and on that second pass the text already
                // matches, so the check ends the loop.
                if (!MyEditText.this.getText().toString().equals(toFilterEntry)) {
                    MyEditText.this.setText(toFilterEntry);
                    // The cursor goes to the end, since replacing the text would otherwise reset
                    // its position.
                    MyEditText.this.setSelection(toFilterEntry.length());
                }
            }
        });
        // The new array is one slot longer: index 0 holds the surrogate filter and each existing
        // filter moves up by one, so the surrogate filter runs first.
        InputFilter[] filters = new InputFilter[getFilters().length + 1];
        for (int i = 0; i < filters.length; i++) {
            if (i == 0) {
                filters[i] = TextFilters.surrogateFilter;
            } else
                filters[i] = getFilters()[i - 1];
        }
        setFilters(filters);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
}

/*
 * An AppCompatTextView that sends drawing, sizing and touch events through a RippleEffect and
 * takes its font from it. The ripple's constructor picks a typeface from the XML custom font
 * attribute, or the regular one when no attributes are given, and applies it through
 * onTypefaceLoaded. When the ripple reports itself enabled, click listeners are held for ripple
 * completion; otherwise they are set the normal way.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

public class MyTextView extends AppCompatTextView {

    private RippleEffect ripple;
    private OnClickListener clickListener;

    public MyTextView(Context context) {
        super(context);
        initRipple(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if(ripple!=null){
            ripple.drawRipple(canvas);
        }
    }
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(ripple!=null){
            ripple.onSizeChanged(w, h, oldw, oldh);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(ripple!=null){
            // The result comes from TextView.onTouchEvent through the callback, so normal text
            // touch handling still runs.
            return ripple.onTouch(event);
        }else {
            return super.onTouchEvent(event);
        }
    }
    @Override
    public void setOnClickListener(OnClickListener l) {
        if(ripple!=null && ripple.isRippleEnabled()){
            clickListener = l;
        }else {
            super.setOnClickListener(l);
        }
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs);
    }

    public void initRipple(Context context, AttributeSet attrs) {
        ripple = new RippleEffect(context, this, attrs, new RippleEffect.RippleCallback() {
            @Override
            public void onTypefaceLoaded(Typeface typeface) {
                // Runs while the RippleEffect is being constructed, inside this view's
                // constructor.
                setTypeface(typeface);
            }
            @Override
            public void onRippleComplete(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
            @Override
            public boolean superOnTouchEvent(MotionEvent event) {
                return MyTextView.super.onTouchEvent(event);
            }
            @Override
            public boolean superOnInterceptTouchEvent(MotionEvent event) {
                // A text view has no intercept step, so the ripple's intercept path reports no
                // interception.
                return false;
            }
        });
    }
}

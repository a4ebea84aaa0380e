/*
 * Button whose touches, drawing and size changes are routed to a RippleEffect helper. When ripple
 * is enabled, the click listener is kept here and run from the helper's onRippleComplete callback
 * instead of being registered with the view. The helper can also push a typeface, which the button
 * applies.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class MyButton extends androidx.appcompat.widget.AppCompatButton {
    /**
     * Null while the super constructor runs, which is why every override checks it before use.
     */
    private RippleEffect helper;
    /**
     * Held here only when ripple is enabled; the view's own click handling does not see it.
     */
    private OnClickListener clickListener;

    public MyButton(Context context) {
        super(context);
        initHelper(context, null);
    }

    /**
     * The ripple is drawn after the button's own content so it appears on top.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (helper != null) helper.drawRipple(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (helper != null) helper.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every touch goes to the helper, which can reach the normal button handling through
     * superOnTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper != null) {
            return helper.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * With ripple on, the listener is stored and fired through onRippleComplete; with ripple off
     * or no helper yet, it is registered in the usual way.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        if (helper != null && helper.isRippleEnabled()) {
            clickListener = onClickListener;
        } else {
            super.setOnClickListener(onClickListener);
        }
    }

    public MyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(context, attrs);
    }

    public void initHelper(Context context, AttributeSet attrs) {
        helper = new RippleEffect(context, this, attrs, new RippleEffect.RippleCallback() {
            @Override
            public void onTypefaceLoaded(Typeface typeface) {
                setTypeface(typeface);
            }

            @Override
            public void onRippleComplete(View view) {
                if (clickListener != null) clickListener.onClick(view);
            }

            @Override
            public boolean superOnTouchEvent(MotionEvent event) {
                return MyButton.super.onTouchEvent(event);
            }

            // A button is a plain View with no children to intercept from, so this always reports
            // no interception.
            @Override
            public boolean superOnInterceptTouchEvent(MotionEvent event) {
                return false;
            }
        });
    }
}

/*
 * LinearLayout whose touches, intercepts, drawing and size changes are routed to a RippleEffect
 * helper. When ripple is enabled, the click listener is kept here and run from the helper's
 * onRippleComplete callback instead of being registered with the view. Unlike the single-view
 * variants, it passes the layout's own intercept handling to the helper.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MyLinearLayout extends LinearLayout {
    /**
     * Null while the super constructor runs, which is why every override checks it before use.
     */
    private RippleEffect helper;
    private OnClickListener clickListener;

    public MyLinearLayout(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The ripple is drawn after the layout and its children, so it covers them.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (helper != null) helper.drawRipple(canvas);
    }

    /**
     * The helper decides whether touches meant for children are taken by the layout, and can fall
     * back to the normal result through superOnInterceptTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (helper != null) return helper.onInterceptTouch(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (helper != null) helper.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Every touch goes to the helper, which can reach normal layout handling through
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

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public void init(Context context, AttributeSet attrs) {
        helper = new RippleEffect(context, this, attrs, new RippleEffect.RippleCallback() {
            @Override
            public void onRippleComplete(View view) {
                if (clickListener != null) clickListener.onClick(view);
            }

            @Override
            public void onTypefaceLoaded(Typeface typeface) {

            }

            @Override
            public boolean superOnTouchEvent(MotionEvent event) {
                return MyLinearLayout.super.onTouchEvent(event);
            }

            // Gives the helper LinearLayout's default intercept decision.
            @Override
            public boolean superOnInterceptTouchEvent(MotionEvent event) {
                return MyLinearLayout.super.onInterceptTouchEvent(event);
            }
        });
    }
}

/*
 * A RelativeLayout that passes drawing, sizing and touch handling to a RippleEffect created in
 * both constructors. Touch and intercept events go through the ripple, which then calls back into
 * this class's super methods, so the normal RelativeLayout handling still decides the result. When
 * the ripple reports itself enabled, a click listener is held here and fired only from the
 * ripple's completion callback; otherwise it is registered the normal way.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.braralor.marketyard.utils.Logger;

public class MyRelativeLayout extends RelativeLayout {

    private RippleEffect ripple;
    /**
     * Listener held for ripple completion; set only when setOnClickListener finds the ripple
     * enabled.
     */
    private View.OnClickListener clickListener;

    public MyRelativeLayout(Context context) {
        super(context);
        initRipple(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        // The ripple is drawn after the layout and its children, so it appears on top of them.
        super.draw(canvas);
        if(ripple!=null){
            ripple.drawRipple(canvas);
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returns RelativeLayout's own intercept result, which the ripple obtains through
        // superOnInterceptTouchEvent.
        if(ripple!=null){
            return ripple.onInterceptTouch(event);
        }else {
            return super.onInterceptTouchEvent(event);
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
            return ripple.onTouch(event);
        }else {
            return super.onTouchEvent(event);
        }
    }
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        if(ripple!=null && ripple.isRippleEnabled()){
            Logger.log("xxxxxxxxxx","myCustomView.isShowRipple(): "+ripple.isRippleEnabled());
            clickListener = l;
        }else {
            super.setOnClickListener(l);
        }
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRipple(context, attrs);
    }

    public void initRipple(Context context, AttributeSet attrs) {
        // The super-method callbacks let the ripple reach the stock touch handlers directly;
        // calling this view's overridden methods instead would loop back into the ripple.
        ripple = new RippleEffect(context, this, attrs, new RippleEffect.RippleCallback() {
            @Override
            public void onTypefaceLoaded(Typeface typeface) {

            }
            @Override
            public void onRippleComplete(View view) {
                if (clickListener != null) {
                    Logger.log("xxxxxxxxxx","myCustomView onRippleComplete");
                    clickListener.onClick(view);
                }
            }
            @Override
            public boolean superOnTouchEvent(MotionEvent event) {
                return MyRelativeLayout.super.onTouchEvent(event);
            }
            @Override
            public boolean superOnInterceptTouchEvent(MotionEvent event) {
                return MyRelativeLayout.super.onInterceptTouchEvent(event);
            }
        });
    }
}

/*
 * Hides a floating action button while content scrolls one way and shows it again the other way.
 * It reacts to the vertical distance the scrolling view actually consumed, and only takes part in
 * purely vertical nested scrolls.
 */
package com.braralor.marketyard.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FabBehavior extends FloatingActionButton.Behavior {

    /**
     * The Context and AttributeSet signature lets the behavior be declared from layout XML.
     */
    public FabBehavior(Context context, AttributeSet attrs) {

    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
            View target, int dxConsumed, int dyConsumed,
            int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed,
                dxUnconsumed, dyUnconsumed);
        // Only consumed distance counts, so a scroll absorbed elsewhere, or with dyConsumed of 0,
        // leaves the button where it is.
        if (dyConsumed > 0) {
            // Slide the button out below the bottom edge
            int navBarMarginBottom = ((CoordinatorLayout.LayoutParams) child.getLayoutParams()).bottomMargin;
            // Moves by height plus bottom margin so the button clears its margin too, e.g. 56 + 16
            // = 72 pixels.
            child.animate()
                    .translationY(child.getHeight() + navBarMarginBottom)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        } else if (dyConsumed < 0) {
            // Bring the button back into view
            child.animate()
                    .translationY(0)
                    .setInterpolator(new LinearInterpolator())
                    .start();
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, FloatingActionButton child,
            View directTargetChild, View target, int nestedScrollAxes) {
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}

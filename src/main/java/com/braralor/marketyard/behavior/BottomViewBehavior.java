/*
 * Slides a view down or back up in step with vertical nested scrolling, before the scrolling
 * content itself moves.
 */
package com.braralor.marketyard.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public class BottomViewBehavior<V> extends CoordinatorLayout.Behavior<View> {


    public BottomViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(
            CoordinatorLayout coordinatorLayout, View child, View dependency, View target, int axes, int type) {
        // Exact equality, so a request that also carries the horizontal axis is refused.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }

    @Override
    public void onNestedPreScroll(
            CoordinatorLayout coordinatorLayout,
            View child,
            View target,
            int dx,
            int dy,
            int[] consumed,
            int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // Clamps to 0..height, e.g. height 120, translation 100, dy 50 gives 120 (fully down);
        // nothing is marked consumed, so the content still scrolls.
        child.setTranslationY(Math.max(0, Math.min(child.getHeight(), child.getTranslationY() + dy)));
    }
}

/*
 * Draws the theme's list divider drawable along the right side and the bottom of each visible
 * RecyclerView child, and pads each item by dividerSize on all four sides. The constructor reads
 * the drawable once from android.R.attr.listDivider; each onDraw pass then draws the bottom
 * dividers first and the right dividers second, placing both from the child's bounds plus its
 * layout margins and dividerSize.
 */
package com.braralor.marketyard.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * A single-entry attribute array, so the divider drawable is read back at index 0.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    private Drawable divider;
    private int dividerSize = 0;

    public DividerItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        dividerSize = 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Same offset on every side; with dividerSize 0 no extra space is reserved for the
        // dividers.
        outRect.set(dividerSize, dividerSize, dividerSize, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontalDividers(c, parent);
        drawVerticalDividers(c, parent);
    }

    /**
     * A strip of the drawable's intrinsic width just past the child's right margin, spanning the
     * child's height plus its top and bottom margins; e.g. right 200, rightMargin 8 and width 2
     * give left 208 and right 210.
     */
    public void drawVerticalDividers(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin + dividerSize;
            final int right = left + divider.getIntrinsicWidth();
            final int top = child.getTop() - params.topMargin - dividerSize;
            final int bottom = child.getBottom() + params.bottomMargin + dividerSize;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    /**
     * A strip of the drawable's intrinsic height just below the child's bottom margin, spanning
     * its width plus side margins; e.g. bottom 100, bottomMargin 4 and height 1 give top 104 and
     * bottom 105.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        if (parent.getChildCount() == 0)
            return;
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin - dividerSize;
            final int right = child.getRight() + params.rightMargin + dividerSize;
            final int top = child.getBottom() + params.bottomMargin + dividerSize;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}

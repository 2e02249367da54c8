/*
 * getItemOffsets reserves a gap after each child equal to the divider's intrinsic size, and onDraw
 * paints the divider into that gap for each child on screen. Both read the same drawable size, so
 * if one changes, the other must change too, or dividers will overlap the rows.
 */
package com.velvero.ui.deviderDecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 餐厅列表分割线: the theme's list divider after each row, below it for a vertical list (orientation
 * LinearLayoutManager.VERTICAL = 1), to its right for a horizontal one.
 */
public class ResInfoDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDivider;
    private final boolean mVertical;

    public ResInfoDividerItemDecoration(Context context, int orientation) {
        // Requires the context's theme to define android:listDivider.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled right after reading. The Drawable taken from it stays usable.
        a.recycle();
        // Any orientation other than VERTICAL is treated as horizontal.
        mVertical = orientation == LinearLayoutManager.VERTICAL;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mVertical) {
                // Bottom margin and translation are added so the divider follows a row during
                // animation. For example, bottom 200, margin 8 and translationY 3.6 give top 200 +
                // 8 + 4 = 212.
                int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
                // The divider spans the parent's width inside its left and right padding.
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mDivider.getIntrinsicHeight());
            } else {
                // This mirrors the vertical case along x: the right edge plus the right margin
                // plus the rounded translationX.
                int left = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
                mDivider.setBounds(left, parent.getPaddingTop(), left + mDivider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mVertical) {
            // Only the bottom is offset (the right side when horizontal), which matches where
            // onDraw paints, so the last row gets a gap too.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
    }
}

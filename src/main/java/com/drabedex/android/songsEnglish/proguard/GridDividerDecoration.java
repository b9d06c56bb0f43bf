/*
 * Reserves dividerHeight pixels below every child through getItemOffsets, then in onDraw paints a
 * rectangle of that height into each reserved gap. Each rectangle spans the list's padded width,
 * narrowed by the two insets.
 */
package com.drabedex.android.songsEnglish.proguard;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider line of the given colour and height under each row, inset from the left and right.
 */
public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int dividerHeight;
    private final int insetLeft;
    private final int insetRight;

    public GridDividerDecoration(int color, int dividerHeight, int insetLeft, int insetRight) {
        paint.setColor(color);
        this.dividerHeight = dividerHeight;
        this.insetLeft = insetLeft;
        this.insetRight = insetRight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom gets space, so no line sits above the first row, and every child, the
        // last included, gets a gap below it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + insetLeft;
        // Width 400, padding 8 on each side and insets 16 and 0 give left 24 and right 392.
        int right = parent.getWidth() - parent.getPaddingRight() - insetRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Uses each attached child's bottom edge. onDraw paints before the children, so the
            // line lies beneath any child that overlaps the gap.
            canvas.drawRect(left, child.getBottom(), right, child.getBottom() + dividerHeight, paint);
        }
    }
}

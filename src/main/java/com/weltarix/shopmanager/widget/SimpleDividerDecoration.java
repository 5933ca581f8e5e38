package com.weltarix.shopmanager.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gaps between RecyclerView items: verticalSpace (px) below each item and horizontalSpace (px) to
 * its right. The gaps are painted in color; 0 leaves them transparent.
 */
public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {
    private final int color;
    private final int verticalSpace;
    private final int horizontalSpace;
    private final Paint paint = new Paint();

    /** A gap of height below each row. */
    public SimpleDividerDecoration(int color, int height) {
        this(color, height, 0);
    }

    /** A gap of verticalSpace between rows and of horizontalSpace between columns. */
    public SimpleDividerDecoration(int color, int verticalSpace, int horizontalSpace) {
        this.color = color;
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, horizontalSpace, verticalSpace);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (color == Color.TRANSPARENT) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (verticalSpace > 0) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight() + horizontalSpace,
                        child.getBottom() + verticalSpace, paint);
            }
            if (horizontalSpace > 0) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + horizontalSpace,
                        child.getBottom(), paint);
            }
        }
    }
}

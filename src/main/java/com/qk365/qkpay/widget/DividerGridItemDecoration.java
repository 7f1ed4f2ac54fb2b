/*
 * Reserves space around each item in getItemOffsets and paints lines into that space in onDraw.
 * Both rely on the same last-column test: the adapter position modulo the span count. Line colour
 * comes from the w_line colour resource.
 */
package com.qk365.qkpay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qk365.qkpay.R;

/**
 * Draws divider lines of the given width (px) below each item and between the columns of a grid;
 * a LinearLayoutManager counts as one column.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;

    public DividerGridItemDecoration(Context context, int size) {
        this.size = size;
        paint.setColor(context.getResources().getColor(R.color.w_line));
    }

    private int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any manager other than a GridLayoutManager counts as one column, so every item is a last
        // column and gets only a bottom line.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    private boolean isLastColumn(RecyclerView parent, View view) {
        // Assumes each item takes one span. With 3 spans, position 5 gives (5+1)%3=0, a last
        // column; position 4 gives 5%3=2, not.
        return (parent.getChildAdapterPosition(view) + 1) % spanCount(parent) == 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Right gap of size except in the last column; the bottom gap is always size, the last row
        // included.
        outRect.set(0, 0, isLastColumn(parent, view) ? 0 : size, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - lp.leftMargin;
            int right = child.getRight() + lp.rightMargin;
            int top = child.getTop() - lp.topMargin;
            int bottom = child.getBottom() + lp.bottomMargin;
            // The bottom line runs size past the right edge to fill the corner where it meets the
            // vertical line.
            c.drawRect(left, bottom, right + size, bottom + size, paint);
            if (!isLastColumn(parent, child)) {
                // The vertical line fills the right gap reserved in getItemOffsets, as tall as the
                // child with its margins.
                c.drawRect(right, top, right + size, bottom, paint);
            }
        }
    }
}

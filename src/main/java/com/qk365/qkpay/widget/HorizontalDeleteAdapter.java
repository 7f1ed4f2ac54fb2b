package com.qk365.qkpay.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An adapter for a {@link HorizontalDeleteRecycleView}. Its rows hold, side by side in one
 * horizontal LinearLayout, the content (ll_item_horizontal_content, as wide as the row) and the
 * delete button (tv_item_horizontal_delete, of fixed width) that a swipe to the left reveals; the
 * subclass's holder fills the two fields.
 */
public abstract class HorizontalDeleteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout ll_item_horizontal_content;
        public TextView tv_item_horizontal_delete;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}

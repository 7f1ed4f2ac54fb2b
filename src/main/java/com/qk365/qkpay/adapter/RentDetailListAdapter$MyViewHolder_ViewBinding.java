/*
 * Fills the line view and two text views of RentDetailListAdapter.MyViewHolder from a row and
 * nulls them on unbind. The first unbind clears target, so a second one throws
 * IllegalStateException.
 */
package com.qk365.qkpay.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk365.qkpay.R;

public class RentDetailListAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RentDetailListAdapter.MyViewHolder target;

  @UiThread
  public RentDetailListAdapter$MyViewHolder_ViewBinding(RentDetailListAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // The line is fetched as a plain View because only its background colour is set; the other two
    // lookups fail unless the views are TextViews.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RentDetailListAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.line = null;
    target.tvTime = null;
    target.tvContent = null;
  }
}

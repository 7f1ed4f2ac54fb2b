/*
 * Binds the rate and price text fields of RentChooseAdapter.ViewHolder to a row's views and nulls
 * them on unbind. A second unbind throws IllegalStateException.
 */
package com.qk365.qkpay.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk365.qkpay.R;

public class RentChooseAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RentChooseAdapter.ViewHolder target;

  @UiThread
  public RentChooseAdapter$ViewHolder_ViewBinding(RentChooseAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup fails if the row lacks the id or the view there is not a TextView.
    target.tvRate = Utils.findRequiredViewAsType(source, R.id.tv_rate, "field 'tvRate'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RentChooseAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRate = null;
    target.tvPrice = null;
  }
}

/*
 * Connects the money, state and time text fields of RentHistoryAdapter.MyViewHolder to a row's
 * views and clears them on unbind. The first unbind nulls target, so any later unbind throws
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

public class RentHistoryAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RentHistoryAdapter.MyViewHolder target;

  @UiThread
  public RentHistoryAdapter$MyViewHolder_ViewBinding(RentHistoryAdapter.MyViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view there that is not a TextView, makes the lookup fail while the holder
    // is being created.
    target.tvRentMoney = Utils.findRequiredViewAsType(source, R.id.tv_rent_money, "field 'tvRentMoney'", TextView.class);
    target.tvRentState = Utils.findRequiredViewAsType(source, R.id.tv_rent_state, "field 'tvRentState'", TextView.class);
    target.tvRentTime = Utils.findRequiredViewAsType(source, R.id.tv_rent_time, "field 'tvRentTime'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RentHistoryAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvRentMoney = null;
    target.tvRentState = null;
    target.tvRentTime = null;
  }
}

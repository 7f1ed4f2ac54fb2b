/*
 * Fills the RentHistoryActivity view fields from a root view by id, and clears them again on
 * unbind. It wires no listeners, so unbind has nothing else to undo beyond nulling the fields.
 */
package com.qk365.qkpay.activity.rent;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class RentHistoryActivity_ViewBinding implements Unbinder {
  private RentHistoryActivity target;

  @UiThread
  public RentHistoryActivity_ViewBinding(RentHistoryActivity target, View source) {
    this.target = target;

    // A missing id, or a view of another type, raises an exception that names the field, so layout
    // mismatches surface at bind time rather than on later use.
    target.titleAddContact = Utils.findRequiredViewAsType(source, R.id.title_add_contact, "field 'titleAddContact'", TopbarView.class);
    target.promptRent = Utils.findRequiredViewAsType(source, R.id.prompt_rent, "field 'promptRent'", TextView.class);
    target.tvRentCount = Utils.findRequiredViewAsType(source, R.id.tv_rent_count, "field 'tvRentCount'", TextView.class);
    target.tvRentTotal = Utils.findRequiredViewAsType(source, R.id.tv_rent_total, "field 'tvRentTotal'", TextView.class);
    target.titleTradeHistory = Utils.findRequiredViewAsType(source, R.id.title_trade_history, "field 'titleTradeHistory'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mRecyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RentHistoryActivity target = this.target;
    // Calling unbind twice throws, since the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleAddContact = null;
    target.promptRent = null;
    target.tvRentCount = null;
    target.tvRentTotal = null;
    target.titleTradeHistory = null;
    target.mRecyclerView = null;
  }
}

/*
 * Connects three RechargeActivity fields to views found by id in the given source view. unbind
 * sets them back to null so the activity holds no view references after teardown.
 */
package com.qk365.qkpay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class RechargeActivity_ViewBinding implements Unbinder {
  private RechargeActivity target;

  @UiThread
  public RechargeActivity_ViewBinding(RechargeActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // goes into that error message.
    target.mAccountBalance = Utils.findRequiredViewAsType(source, R.id.recharge_account_balance, "field 'mAccountBalance'", TextView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.recharge_top_bar, "field 'mTopBar'", TopbarView.class);
    target.mPayMethodListView = Utils.findRequiredViewAsType(source, R.id.recharge_pay_method_list, "field 'mPayMethodListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RechargeActivity target = this.target;
    // A second unbind call throws. The target is cleared before the fields, so this binding cannot
    // be used again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mAccountBalance = null;
    target.mTopBar = null;
    target.mPayMethodListView = null;
  }
}

/*
 * Connects QkPayAccountActivity's @BindView fields and its onClick method to the inflated layout.
 * The constructor finds each id under source, casts it and assigns it to the activity field, and
 * gives every clickable view a listener that forwards to target.onClick. The clickable views are
 * also kept in private fields so unbind can remove their listeners after clearing the activity's
 * view fields. unbind may run only once.
 */
package com.qk365.qkpay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qk365.qkpay.R;

public class QkPayAccountActivity_ViewBinding implements Unbinder {
  private com.qk365.qkpay.activity.QkPayAccountActivity target;

  private View viewCloseEye;

  private View viewOpenEye;

  private View viewAddBankCard;

  private View viewUnbindBankCard;

  private View viewTopBarBack;

  private View viewMobile;

  @UiThread
  public QkPayAccountActivity_ViewBinding(com.qk365.qkpay.activity.QkPayAccountActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close_eye, "field 'closeEye' and method 'onClick'");
    target.closeEye = Utils.castView(view, R.id.close_eye, "field 'closeEye'", ImageView.class);
    viewCloseEye = view;
    // ButterKnife's debouncing listener ignores rapid repeat clicks, so one quick double tap calls
    // onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.open_eye, "field 'openEye' and method 'onClick'");
    target.openEye = Utils.castView(view, R.id.open_eye, "field 'openEye'", ImageView.class);
    viewOpenEye = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tvPhoneNumber = Utils.findRequiredViewAsType(source, R.id.phone_number, "field 'tvPhoneNumber'", TextView.class);
    target.changeBankView = Utils.findRequiredViewAsType(source, R.id.change_bank_view, "field 'changeBankView'", RecyclerView.class);
    target.mBankCardContainer = Utils.findRequiredViewAsType(source, R.id.bank_card_container, "field 'mBankCardContainer'", LinearLayout.class);
    target.mAddBankCardContainer = Utils.findRequiredViewAsType(source, R.id.add_bank_card_container, "field 'mAddBankCardContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_bank_card, "field 'mAddBankCard' and method 'onClick'");
    target.mAddBankCard = Utils.castView(view, R.id.add_bank_card, "field 'mAddBankCard'", LinearLayout.class);
    viewAddBankCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.unbind_bank_card, "field 'mUnbindBankCard' and method 'onClick'");
    target.mUnbindBankCard = Utils.castView(view, R.id.unbind_bank_card, "field 'mUnbindBankCard'", Button.class);
    viewUnbindBankCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back icon and the mobile row have no field in the activity; they only get a click
    // listener.
    view = Utils.findRequiredView(source, R.id.top_bar_back_iv, "method 'onClick'");
    viewTopBarBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mobile, "method 'onClick'");
    viewMobile = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    com.qk365.qkpay.activity.QkPayAccountActivity target = this.target;
    // A second call finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeEye = null;
    target.openEye = null;
    target.tvPhoneNumber = null;
    target.changeBankView = null;
    target.mBankCardContainer = null;
    target.mAddBankCardContainer = null;
    target.mAddBankCard = null;
    target.mUnbindBankCard = null;

    // Removing the listeners stops these views from holding the activity through their click
    // handlers.
    viewCloseEye.setOnClickListener(null);
    viewCloseEye = null;
    viewOpenEye.setOnClickListener(null);
    viewOpenEye = null;
    viewAddBankCard.setOnClickListener(null);
    viewAddBankCard = null;
    viewUnbindBankCard.setOnClickListener(null);
    viewUnbindBankCard = null;
    viewTopBarBack.setOnClickListener(null);
    viewTopBarBack = null;
    viewMobile.setOnClickListener(null);
    viewMobile = null;
  }
}

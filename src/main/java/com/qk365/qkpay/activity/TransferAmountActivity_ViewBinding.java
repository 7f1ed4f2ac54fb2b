/*
 * Binds TransferAmountActivity's five view fields from the given root view. Clicks on the
 * next-step button are sent to its OnClick through a debouncing listener. unbind clears those
 * fields and the click listener. It may run only once, because a second call finds target already
 * null and throws IllegalStateException.
 */
package com.qk365.qkpay.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

public class TransferAmountActivity_ViewBinding implements Unbinder {
  private TransferAmountActivity target;

  /**
   * Keeps a reference to the next-step button so unbind can remove its click listener.
   */
  private View Doc;

  @UiThread
  public TransferAmountActivity_ViewBinding(final TransferAmountActivity target, View source) {
    this.target = target;

    View view;
    target.mTopbarView = Utils.findRequiredViewAsType(source, R.id.top_bar, "field 'mTopbarView'", TopbarView.class);
    target.mRecycleView = Utils.findRequiredViewAsType(source, R.id.recycleview, "field 'mRecycleView'", RecyclerView.class);
    // A required lookup throws if the layout lacks the id. The description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_next_step, "field 'mNextStepTv' and method 'OnClick'");
    target.mNextStepTv = Utils.castView(view, R.id.tv_next_step, "field 'mNextStepTv'", TextView.class);
    Doc = view;
    // The debouncing listener suppresses quick repeat taps, so one burst of taps triggers OnClick
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    target.mNumbertv = Utils.findRequiredViewAsType(source, R.id.number_tv, "field 'mNumbertv'", TextView.class);
    target.mAmounttv = Utils.findRequiredViewAsType(source, R.id.amount_tv, "field 'mAmounttv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TransferAmountActivity target = this.target;
    // The target is cleared before the fields, so a repeated unbind fails here rather than
    // touching fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopbarView = null;
    target.mRecycleView = null;
    target.mNextStepTv = null;
    target.mNumbertv = null;
    target.mAmounttv = null;

    Doc.setOnClickListener(null);
    Doc = null;
  }
}

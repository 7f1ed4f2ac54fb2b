/*
 * Follows a payer from the main screen through the order list to paying an open order. The list
 * must show the order with its 1500.00 amount. Paying with nothing ticked is refused with a toast;
 * once the order is ticked, paying opens the pay screen, whose top bar leads to the order's
 * detail.
 */
package com.qk365.qkpay.pay;

import android.widget.ListView;

import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MyOrderActivity;
import com.qk365.qkpay.activity.OrderDetailActivity;
import com.qk365.qkpay.activity.RechargeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderTest extends PayScreens {

    @Test
    public void myOrdersListsTheOpenOrderAndPayingItAsksForItsShortfall() {
        payer().balance = 100000; // 1000.00 and 50.00 spend-only against the order's 1500.00
        MainActivity main = logIn(MOBILE, "qk123456");
        waitFor(() -> !PrefsStore.getString2("USER_INFO", main, "10001").isEmpty());
        main.findViewById(R.id.consume_rl).performClick();
        MyOrderActivity orders = host.runUntil(MyOrderActivity.class, 5000);
        ListView list = ((PullToRefreshListView) orders.findViewById(R.id.lv_order)).getRefreshableView();
        // Header views count as children of the list, so a single order row means one more child
        // than there are headers.
        waitFor(() -> list.getChildCount() == 1 + list.getHeaderViewsCount());
        assertEquals("12月房租", text(row(list, 0), R.id.tv_consume_type));
        assertEquals("1500.00", text(row(list, 0), R.id.tv_consume_money));

        orders.findViewById(R.id.btn_consume).performClick();
        assertEquals("您还未选择待支付订单", toast());
        row(list, 0).findViewById(R.id.cb_is_pay).performClick();
        orders.findViewById(R.id.btn_consume).performClick();
        RechargeActivity pay = host.runUntil(RechargeActivity.class, 5000);
        assertEquals("1500.00 元", text(pay, R.id.tv_order_money));
        // 1050.00 is the 1000.00 balance plus the 50.00 spend-only; the shortfall is 1500.00 −
        // 1050.00 = 450.00.
        assertEquals("1050.00", text(pay, R.id.recharge_account_balance));
        assertEquals("450.00", text(pay, R.id.tv_recharge));

        topbarRight(pay, R.id.recharge_top_bar);
        OrderDetailActivity detail = host.runUntil(OrderDetailActivity.class, 5000);
        // The detail loads after the screen opens, so the order number is awaited before the other
        // fields are read.
        waitFor(() -> text(detail, R.id.order_number_value_tv).equals("QK2024120100001"));
        assertEquals("示例公寓", text(detail, R.id.businessman_value_tv));
        assertEquals("1500.00", text(detail, R.id.consume_money_tv));
    }
}

/*
 * Exercises the points screens: the summary with its seven-day chart, exchanging points for cash
 * behind a pay password, and the paged, tabbed points history. openExchange logs in the seeded
 * user and waits for the summary to load. It then opens the exchange screen, leaving mine and user
 * set for the test's later checks. exchange taps a row, confirms the dialog and types the password
 * on the keypad. Results are checked both on screen and in the store's points and balance.
 */
package com.qk365.qkpay.points;

import android.app.Activity;
import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.IntegralExchangeActivity;
import com.qk365.qkpay.activity.IntegralHistoryActivity;
import com.qk365.qkpay.activity.MyIntegralActivity;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PointsTest extends AppTest {

    private Store.User user;
    private MyIntegralActivity mine;

    private IntegralExchangeActivity openExchange() {
        logIn("13800138000", "qk123456");
        user = store.userByLogin("13800138000");
        mine = start(MyIntegralActivity.class);
        waitFor(() -> text(mine, R.id.tv_used_integral).equals("250"));
        mine.findViewById(R.id.btn_go_exchange).performClick();
        IntegralExchangeActivity exchange = host.runUntil(IntegralExchangeActivity.class, 10000);
        // There are three items on the all tab and one on the tab of items the 250 points cover.
        rows(list(exchange, 0, R.id.lv_integral), 3);
        rows(list(exchange, 1, R.id.lv_integral), 1);
        return exchange;
    }

    /** The list of the screen's tab. */
    private static ListView list(Activity screen, int tab, int id) {
        // Fragments are taken by index in the manager's order, so tab numbers follow the order in
        // which the screen adds them.
        View page = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(tab).getView();
        return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
    }

    /** Taps the row's "兑换" on the tab (0 all items, 1 those the points cover), confirms and types the pay password. */
    private void exchange(IntegralExchangeActivity screen, int tab, int i, String payPassword) {
        row(list(screen, tab, R.id.lv_integral), i).findViewById(R.id.btn_exchange).performClick();
        // The confirm button in the alert shares the btn_exchange id with the row's button.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_exchange).performClick();
        keypad(payPassword);
    }

    @Test
    public void pointsChartExchangeAndHistory() {
        long balance = store.userByLogin("13800138000").balance;
        IntegralExchangeActivity exchange = openExchange();
        assertEquals("累计已赚取\t\t350", text(mine, R.id.tv_total_integral));
        ViewGroup chart = (ViewGroup) mine.getSupportFragmentManager().findFragmentById(R.id.fg_chartview).getView();
        XYMultipleSeriesRenderer axes = ReflectionHelpers.getField(chart.getChildAt(0), "renderer");
        SimpleDateFormat day = new SimpleDateFormat("MM-dd");
        // x label 0.0 is six days back and 6.0 is today, giving seven daily points ending today.
        assertEquals(day.format(new Date(System.currentTimeMillis() - 6 * 86400000L)), axes.xTextLabels.get(0.0));
        assertEquals(day.format(new Date()), axes.xTextLabels.get(6.0));

        assertEquals("250", text(exchange, R.id.tv_current_integral));
        exchange.findViewById(R.id.rb_integral_exchange).performClick();
        // Tab 1's first item costs 100 points for 10 yuan: 250 points become 150 and the balance
        // grows by 1000 cents.
        exchange(exchange, 1, 0, "135790");
        waitFor(() -> exchange.getRlExchangeResultVisibility() == View.VISIBLE);
        assertEquals("成功兑换10元现金！", text(exchange, R.id.tv_exchange_result1));
        waitFor(() -> text(exchange, R.id.tv_current_integral).equals("150"));
        assertEquals(150, store.currentPoints(user));
        assertEquals(balance + 1000, user.balance);
        exchange.findViewById(R.id.btn_sure).performClick();
        assertEquals(View.GONE, exchange.getRlExchangeResultVisibility());

        topbarRight(exchange, R.id.tbv_top);
        IntegralHistoryActivity history = host.runUntil(IntegralHistoryActivity.class, 10000);
        // Tab 2 lists exchanges only; the one just made joins the seeded one, giving two rows.
        View exchanged = rows(list(history, 2, R.id.lv_integral_history), 2).get(0); // two exchanges
        assertEquals("兑换-10元现金", text(exchanged, R.id.tv_title));
        // An exchange shows its points cost, 100, as a negative amount.
        assertEquals("-100", text(exchanged, R.id.tv_amount));
    }

    @Test
    public void tooFewPointsAndWrongPayPasswords() {
        IntegralExchangeActivity exchange = openExchange();
        exchange(exchange, 0, 1, "135790"); // 300 points for 30 yuan, with 250 held
        waitFor(() -> exchange.getRlExchangeResultVisibility() == View.VISIBLE);
        assertEquals("兑换失败！", text(exchange, R.id.tv_exchange_result1));
        assertTrue(text(exchange, R.id.tv_exchange_result2).startsWith("积分不足"));
        exchange.findViewById(R.id.btn_sure).performClick();

        // Each wrong password counts one failure in the store, so typing 111111 twice makes 2.
        exchange(exchange, 1, 0, "111111");
        // The negative button retypes, so the keypad comes back for the second try.
        alert("支付密码错误，请重新输入").getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // "重新输入"
        host.run(100);
        keypad("111111");
        waitFor(() -> dialog() instanceof AlertDialog && user.payPasswordFailures == 2);
        exchange(exchange, 1, 0, "222222");
        // The third wrong entry brings the lock message, whose negative button is a cancel.
        assertEquals("取消", alert("支付密码已连续输错3次，请找回支付密码").getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        exchange(exchange, 1, 0, "135790"); // locked: the right one no longer helps
        // Once locked, even the right password counts as the fourth failure and exchanges nothing,
        // leaving 250 points.
        waitFor(() -> user.payPasswordFailures == 4);
        assertEquals(250, store.currentPoints(user));
    }

    @Test
    public void historyPagesOnPullUp() {
        logIn("13800138000", "qk123456");
        // Twelve entries for uid 10001 join the user's three seeded ones, making 15 in all.
        for (int i = 1; i <= 12; i++) {
            Store.PointsEntry p = new Store.PointsEntry();
            p.uid = 10001;
            p.type = 1;
            p.points = i;
            p.time = System.currentTimeMillis() - i * 1000L;
            store.points.add(p);
        }
        IntegralHistoryActivity history = start(IntegralHistoryActivity.class);
        ListView entries = list(history, 0, R.id.lv_integral_history);
        rows(entries, 10); // a page of 10
        // Scrolling to the last row first puts the list at its bottom, where a drag up asks for
        // the next page.
        entries.setSelection(entries.getCount() - 1);
        host.run(100);
        // Dragging from y 450 to y 50 is an upward pull.
        drag(entries, 450, 50); // up: the next page
        // The second page brings the remaining five entries, so the 15th row is the last entry.
        View last = rows(entries, 15).get(14);
        assertEquals("发放积分", text(last, R.id.tv_title));
        assertEquals("+200", text(last, R.id.tv_amount));
    }

    @Test
    public void historyTabsKeepTheirKindWhenTheScreenIsRecreated() {
        logIn("13800138000", "qk123456"); // three entries, one of them an exchange
        // setup runs create through resume, and the 500 ms run lets the first load finish before
        // recreate rebuilds the screen.
        ActivityController<IntegralHistoryActivity> screen = Robolectric.buildActivity(IntegralHistoryActivity.class).setup();
        host.run(500);
        screen.recreate();
        // After recreation the tab at index 2 must still list only exchanges, so its one row is
        // the exchange.
        ListView entries = list(screen.get(), 2, R.id.lv_integral_history);
        assertEquals("兑换-10元现金", text(rows(entries, 1).get(0), R.id.tv_title));
    }
}

/*
 * Drives the account-history screen against the stub wallet server, reading each tab's rows as
 * text lines and checking them against expected lines. Each test logs in and opens the history
 * from a home-grid entry. The list is then checked across both transports: HTTP by default, and
 * gRPC once the enableGrpc setting is on, confirmed through the server's log file. Further tests
 * cover paging by pull-up, the search popup's date and keyword checks, a pull-up that failed
 * offline and is retried online, and a gRPC UNAUTHENTICATED answer that sends the app to login.
 * The static helpers list, lines and serverLog are package-visible so other tests can reuse them.
 */
package com.qk365.qkpay.history;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConsumeDetailActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MineActivity;
import com.qk365.qkpay.fragment.AllFragment;
import com.qk365.qkpay.fragment.ConsumeFragment;
import com.qk365.qkpay.fragment.MakeCollectionsFragment;
import com.qk365.qkpay.fragment.RechargeFragment;
import com.qk365.qkpay.fragment.TransferFragment;
import com.qk365.qkpay.fragment.WithdrawCashFragment;
import com.qk365.qkpay.pay.AppPaths;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account history's tabs over HTTP and gRPC, paging, search and a spending record's detail. */
public class HistoryTest extends AppTest {

    /**
     * The six lines the all-records tab must show, in this order. Each line is built by lines()
     * from type, amount, memo and state. Only the withdrawal row has a visible state text, because
     * lines() drops hidden or empty views.
     */
    private static final List<String> ALL = Arrays.asList("收款 +1000.00 转账收款", "积分兑换 +10.00 积分兑换现金",
            "提交 -200.00 提现到招商银行(0123) 成功", "收款 +50.00 收款", "消费 -250.00 11月物业费", "付款 +1000.00 支付宝充值");

    /**
     * Clears the AppPaths.enabled class field after every test, so a gRPC test cannot leave the
     * next test running over gRPC.
     */
    @After
    public void grpcOff() {
        AppPaths.enabled = false;
    }

    /**
     * The spending entry (grid position 2) must land on pager page 3. Over HTTP the top-up line
     * ends with a state text, which the gRPC variant does not show.
     */
    @Test
    public void tabsListTheRecordsOverHttpAndASpendingRowOpensItsDetail() {
        MineActivity mine = openHistory(2);
        assertEquals(3, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
        assertTabs(mine, "付款 +1000.00 支付宝充值 成功");

        ListView spending = list(mine, ConsumeFragment.class);
        // The spending tab holds one record, so the last attached child is the spending record's
        // row whose memo is checked next.
        View row = spending.getChildAt(spending.getChildCount() - 1);
        assertEquals("11月物业费", text(row, R.id.tv_bank));
        // getPositionForView gives the adapter position, which counts any header view of the list,
        // so the click reaches the right record.
        spending.performItemClick(row, spending.getPositionForView(row), 0);
        ConsumeDetailActivity detail = host.runUntil(ConsumeDetailActivity.class, 5000);
        // Gives the detail screen's request time to fill its fields before they are read.
        host.run(1500);
        assertEquals("250.00", text(detail, R.id.tv_money));
        assertEquals(Arrays.asList("11月物业费", "示例公寓", "QK2024110100001", "13800138000"), Arrays.asList(
                value(detail, R.id.nv_summary), value(detail, R.id.nv_businessman_name),
                value(detail, R.id.nv_order_number), value(detail, R.id.nv_qk_account)));
    }

    /**
     * Entry 1 (top-ups) must select pager page 1. Only log lines written after the count in
     * `logged` are searched. All six history RPCs must be logged as OK, and no HTTP history query
     * (one carrying PageIndex) may appear.
     */
    @Test
    public void tabsListTheRecordsOverGrpcWhenTheSettingIsOn() {
        setting("enableGrpc", "true");
        int logged = serverLog().size();
        MineActivity mine = openHistory(1);
        assertEquals(1, ((ViewPager) mine.findViewById(R.id.pager)).getCurrentItem());
        assertTabs(mine, "付款 +1000.00 支付宝充值");
        String log = String.join("\n", serverLog().subList(logged, serverLog().size()));
        for (String method : new String[]{"Trading", "Deposit", "Withdraw", "Consume", "Receipt", "FundsTransfer"}) {
            assertTrue(method, log.contains("gRPC Get" + method + "History -> OK"));
        }
        assertTrue(log, !log.contains("History?PageIndex"));
    }

    /**
     * Eleven spending records make two pages: the ten new ones and the existing record already in
     * the spending tab.
     */
    @Test
    public void pagesAndSearchesByDatesAndKeyword() {
        Store.User u = store.userByLogin("13800138000");
        for (int i = 1; i <= 10; i++) {
            // Amounts are in cents, so record i shows -(i).00; for example, i = 10 posts 1000 and
            // shows "-10.00". Records 1 to 9 are moved back i minutes, so record 1 is the newest.
            // Record 10 is moved back 40 days, which puts it last, on page 2, and outside the
            // search's default range.
            store.post(u, 3, 100 * i, "水费" + i).time -= i < 10 ? i * 60_000L : 40 * 24 * 3600_000L;
        }
        MineActivity mine = openHistory(2);
        ListView spending = list(mine, ConsumeFragment.class);
        assertEquals(10, rows(spending, 10).size());
        // Scrolls to the end and drags upward to pull up the next page. Row index 10 is then the
        // 40-day-old record.
        spending.setSelection(10);
        host.run(100);
        drag(spending, 400, 100);
        assertEquals("消费 -10.00 水费10 成功", lines(rows(spending, 11)).get(10));
        // Scrolls back until the first row sits fully at the top, so the following downward drag
        // starts a pull-down refresh instead of scrolling.
        while (spending.getFirstVisiblePosition() > 0 || spending.getChildAt(0).getTop() < 0) {
            spending.scrollListBy(-100);
            host.run(50);
        }
        // A refresh reloads only the first page, so the list drops back to ten rows.
        drag(spending, 100, 500);
        assertEquals(10, rows(spending, 10).size());

        // the last 29 days (the popup's default) and a keyword: the 40-day-old and the 物业费 rows go
        search(mine, "水费", 0, 0);
        // Nine rows remain. The first is record 1, because it has the newest time.
        List<String> found = lines(rows(spending, 9));
        assertEquals("消费 -1.00 水费1 成功", found.get(0));
        assertTrue(found.toString(), found.stream().allMatch(r -> r.contains("水费")));

        // A start day one day ahead of the end day is refused, and so is a start 200 days back,
        // which is more than half a year. Neither search runs, so the nine keyword rows stay.
        search(mine, "", 1, 0);
        assertEquals("开始日期不能大于结束日期", toast());
        search(mine, "", -200, 0);
        assertEquals("时间间隔不能相差半年", toast());
        assertEquals(9, rows(spending, 9).size());
    }

    @Test
    public void aPullUpMadeOfflineCanBeMadeAgainOnline() {
        Store.User u = store.userByLogin("13800138000");
        for (int i = 1; i <= 10; i++) {
            store.post(u, 3, 100 * i, "水费" + i).time -= i * 60_000L;
        }
        MineActivity mine = openHistory(2);
        ListView spending = list(mine, ConsumeFragment.class);
        rows(spending, 10);
        ConnectivityManager network = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current NetworkInfo so it can be restored after the offline pull-up.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        spending.setSelection(10);
        host.run(100);
        drag(spending, 400, 100);
        shadowOf(network).setActiveNetworkInfo(online);
        drag(spending, 400, 100);
        assertEquals(11, rows(spending, 11).size()); // page 2, neither skipped nor stuck
    }

    @Test
    public void anEndedSessionAnsweredUnauthenticatedOverGrpcEndsOnLogin() {
        setting("enableGrpc", "true");
        MineActivity mine = openHistory(2);
        ListView spending = list(mine, ConsumeFragment.class);
        rows(spending, 1);
        store.endSessions();
        int logged = serverLog().size();
        drag(spending, 100, 500);
        host.runUntil(LoginActivity.class, 10000);
        assertEquals("登录超时请重新登录", toast());
        List<String> log = serverLog();
        assertTrue(log.subList(logged, log.size()).stream().anyMatch(l -> l.endsWith("GetConsumeHistory -> UNAUTHENTICATED")));
    }

    /**
     * Reads the whole log file on each call, from a path relative to the working directory.
     * Callers compare sizes before and after an action to isolate the new lines. The IOException
     * is rethrown unchecked so the helper can be used inside expressions and lambdas.
     */
    static List<String> serverLog() {
        try {
            return Files.readAllLines(Paths.get("target/wallet-server.log"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Logs in and opens the history from the home grid's entry (1 top-ups, 2 spending). */
    private MineActivity openHistory(int item) {
        MainActivity main = logIn("13800138000", "qk123456");
        GridView grid = (GridView) main.findViewById(R.id.menu_gv);
        // The item id passed is the position itself.
        grid.performItemClick(grid.getChildAt(item), item, item);
        return host.runUntil(MineActivity.class, 5000);
    }

    /**
     * Checks every tab's rows. The argument given to rows is the number of rows expected, and only
     * the top-up line differs between the transports. The withdrawal tab joins type and memo in
     * its memo field instead of in a separate type view.
     */
    private void assertTabs(MineActivity mine, String topUp) {
        assertEquals(ALL, lines(rows(list(mine, AllFragment.class), 6)));
        assertEquals(Arrays.asList(topUp), lines(rows(list(mine, RechargeFragment.class), 1)));
        assertEquals(Arrays.asList("-200.00 提交:提现到招商银行(0123) 成功"), lines(rows(list(mine, WithdrawCashFragment.class), 1)));
        assertEquals(Arrays.asList("消费 -250.00 11月物业费 成功"), lines(rows(list(mine, ConsumeFragment.class), 1)));
        assertEquals(Arrays.asList("收款 +50.00 收款 成功"), lines(rows(list(mine, MakeCollectionsFragment.class), 1)));
        assertEquals(Arrays.asList("转入 1000.00 示例物业管理有限公司 成功"), lines(rows(list(mine, TransferFragment.class), 1)));
    }

    /** Opens the search popup, sets the start day (days from today, 0 keeps it) and searches. */
    private void search(MineActivity mine, String keyword, int startDays, int endDays) {
        // Opens the search popup from the top bar and takes the latest PopupWindow Robolectric
        // recorded.
        topbarRight(mine, R.id.tbv_top);
        PopupWindow popup = shadowOf(host.app()).getLatestPopupWindow();
        View view = popup.getContentView();
        ((TextView) view.findViewById(R.id.key_et)).setText(keyword);
        // The start day is set before the end day; a day offset of 0 leaves the popup's default.
        pickDay(view.findViewById(R.id.tv_start_time), startDays);
        pickDay(view.findViewById(R.id.tv_end_time), endDays);
        view.findViewById(R.id.btn_serch).performClick();
        host.run(200);
    }

    /**
     * Clicks the day field, then sets today plus the given days on the date picker it opened, and
     * confirms. Calendar.add carries over into months and years, so -200 lands roughly six and a
     * half months back. Calendar.MONTH is zero-based, which is also what updateDate expects.
     */
    private void pickDay(View day, int days) {
        if (days == 0) {
            return;
        }
        day.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    static ListView list(FragmentActivity screen, Class<? extends Fragment> tab) {
        // Returns the ListView inside the first fragment of the given class. A tab that is not
        // among the activity's support fragments fails the test with an AssertionError.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_mine)).getRefreshableView();
            }
        }
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    /** The rows' texts: type, amount, memo, state. */
    static List<String> lines(List<View> rows) {
        List<String> lines = new ArrayList<>();
        for (View row : rows) {
            StringBuilder text = new StringBuilder();
            for (int id : new int[]{R.id.tv_type, R.id.tv_pay_money, R.id.tv_bank, R.id.tv_pay_state}) {
                TextView v = (TextView) row.findViewById(id);
                // Skips views that are hidden or empty and separates the rest with one space. A
                // row without a state text therefore gives three words, not four.
                if (v.getVisibility() == View.VISIBLE && v.getText().length() > 0) {
                    text.append(text.length() > 0 ? " " : "").append(v.getText());
                }
            }
            lines.add(text.toString());
        }
        return lines;
    }
}

/*
 * Opens the balance details by tapping the main screen's total, then checks the balance's parts,
 * the income and expenditure totals, and both lists. The first test runs over HTTP; the second
 * turns on the enableGrpc setting. The lists must read the same either way, and server log lines
 * show the gRPC requests. AppPaths.enabled is reset after each test so gRPC does not carry over.
 */
package com.qk365.qkpay.history;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.AmountDetailActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.fragment.AmountExpenditureFragment;
import com.qk365.qkpay.fragment.AmountIncomeFragment;
import com.qk365.qkpay.pay.AppPaths;

import org.junit.After;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The balance's parts and the income and expenditure lists, over HTTP and gRPC. */
public class AmountDetailTest extends AppTest {

    @After
    public void grpcOff() {
        // A static flag, cleared after every test whatever the test set.
        AppPaths.enabled = false;
    }

    @Test
    public void theBalanceOpensItsPartsTotalsAndListsOverHttp() {
        AmountDetailActivity detail = open();
        assertEquals(Arrays.asList("2688.00", "可提交金额:2638.00", "可消费余额:50.00", "¥2060.00", "¥450.00"),
                Arrays.asList(text(detail, R.id.tv_money), text(detail, R.id.account_money_label_tv),
                        text(detail, R.id.forzen_money_label_tv), text(detail, R.id.radio0), text(detail, R.id.radio1)));
        assertLists(detail);
    }

    @Test
    public void theListsComeOverGrpcWhenTheSettingIsOn() {
        setting("enableGrpc", "true");
        assertLists(open());
        // At least two gRPC history calls, one for each list.
        assertTrue(HistoryTest.serverLog().stream().filter(l -> l.endsWith("gRPC GetChangeHistory -> OK")).count() >= 2);
    }

    private AmountDetailActivity open() {
        MainActivity main = logIn("13800138000", "qk123456");
        // Lets the main screen finish loading before its total is tapped.
        host.run(2500);
        main.findViewById(R.id.total_price_tv).performClick();
        AmountDetailActivity detail = host.runUntil(AmountDetailActivity.class, 5000);
        // Until the totals arrive, the first tab's label starts with 收; afterwards it shows the
        // amount.
        waitFor(() -> !text(detail, R.id.radio0).startsWith("收"));
        return detail;
    }

    private void assertLists(AmountDetailActivity detail) {
        // The income list must hold exactly these four rows, in this order, and the expenditure
        // list exactly two.
        assertEquals(Arrays.asList("收款 +1000.00 转账收款 成功", "积分兑换 +10.00 积分兑换现金 成功", "收款 +50.00 收款 成功",
                "付款 +1000.00 支付宝充值 成功"), HistoryTest.lines(rows(HistoryTest.list(detail, AmountIncomeFragment.class), 4)));
        assertEquals(Arrays.asList("提交 -200.00 提现到招商银行(0123) 成功", "消费 -250.00 11月物业费 成功"),
                HistoryTest.lines(rows(HistoryTest.list(detail, AmountExpenditureFragment.class), 2)));
    }
}

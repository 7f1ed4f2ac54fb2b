/*
 * Pays the open order's shortfall through each channel the pay screen offers and checks what
 * reaches the store: the deposit's channel, amount and status, the order's status and the payer's
 * available money. payOrder opens the screen as the order list does and waits for the channel
 * rows. pay picks a row, types an amount and confirms, and deposit reads the newest deposit. The
 * billing SDK classes answer paid or unpaid from static flags. Tests set these flags before
 * paying, and billingAnswersUnpaidAgain clears them after each test so no answer leaks into the
 * next one.
 */
package com.qk365.qkpay.pay;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConsumeOperationStateActivity;
import com.qk365.qkpay.activity.RechargeActivity;
import com.qk365.qkpay.activity.RechargeOperationStateActivity;
import com.qk365.qkpay.activity.WeixinQrCodeActivity;
import com.qk365.qkpay.activity.pay.PaymentAdapter;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@Config(qualifiers = "h800dp") // room for every channel row
public class RechargeTest extends PayScreens {

    @After
    public void billingAnswersUnpaidAgain() {
        PayTask.paid = false;
        WXAPIFactory.paid = false;
        UPPayAssistEx.paid = false;
    }

    /** RechargeActivity as MyOrderActivity opens it for the open order, the payer holding 1050.00 of its 1500.00 and
     *  logged in (a log in keeps the settings with the fee rates). */
    private RechargeActivity payOrder(String orderChannels, int rows) {
        // 100000 is 1000.00; with the 50.00 spend-only the payer holds 1050.00, so the 1500.00
        // order lacks 450.00.
        payer().balance = 100000;
        logIn(MOBILE, "qk123456");
        // child_pay_channel is the comma list of channel codes the order accepts; the rows shown
        // follow it, so "6" gives none.
        RechargeActivity pay = (RechargeActivity) host.start(new Intent(host.app(), RechargeActivity.class)
                .putExtra("recharge_from_source", 4001).putExtra("PayOrderId", ORDER).putExtra("pay_amount", 1500.0)
                .putExtra("need_money", 450.0).putExtra("child_pay_channel", orderChannels));
        // Both the row count and a closed dialog are awaited, so the list is final before a test
        // taps it.
        waitFor(() -> list(pay).getChildCount() == rows && dialog() == null);
        return pay;
    }

    private static ListView list(RechargeActivity pay) {
        return pay.findViewById(R.id.recharge_pay_method_list);
    }

    private static String payType(RechargeActivity pay, int row) {
        return ((PaymentAdapter) list(pay).getAdapter()).getItemAt(row).getPayType();
    }

    private static void pay(RechargeActivity pay, int row, String amount) {
        // The row's own view is passed as the clicked view, so the list's item click handler
        // selects that channel as a tap would.
        list(pay).performItemClick(row(list(pay), row), row, row);
        type(pay, R.id.et_recharge, amount);
        pay.findViewById(R.id.btn_sure).performClick();
    }

    private Store.Deposit deposit() {
        return store.deposits.get(store.deposits.size() - 1);
    }

    @Test
    public void alipayPaidCoversTheShortfallAndThenTheOrderIsPaid() {
        PayTask.paid = true;
        RechargeActivity pay = payOrder("1,2,3,7", 4);
        // PayChannelSort 3,1,2,7: Huarui, Alipay, WeChat, UnionPay
        assertEquals("3127", payType(pay, 0) + payType(pay, 1) + payType(pay, 2) + payType(pay, 3));
        assertEquals("450.00", text(pay, R.id.et_recharge)); // the shortfall is prefilled
        pay(pay, 1, "450");
        // The fee is worked on the typed amount: 0.6% of 450.00 is 2.70, giving 452.70.
        assertEquals("¥452.70", text(pay, R.id.tv_total_money)); // alipayRate 0.6%
        host.runUntil(ConsumeOperationStateActivity.class, 10000);
        assertEquals(1, order(ORDER).status);
        assertEquals('1', deposit().channel);
        // Deposits are kept in cents: the 450 typed becomes 45000.
        assertEquals(45000, deposit().amount);
        // The 1050.00 held plus the 450.00 deposited cover the 1500.00 order, so nothing is left
        // available.
        assertEquals(0, store.available(payer()));
    }

    @Test
    public void aPartnersTopUpShowsTheFeeOfTheRatesItFetches() {
        RechargeActivity pay = (RechargeActivity) host.start(new Intent(host.app(), RechargeActivity.class)
                .putExtra("ISFROMTHIRD", true).putExtra("Token", "bearer " + store.issueToken(payer())).putExtra("RegStatus", 3)
                .putExtra("PayOrderId", ORDER).putExtra("pay_amount", 1500.0).putExtra("need_money", 450.0)
                .putExtra("recharge_from_source", 4003)); // as LoginNavigator opens it: no log in, no kept settings
        // No child_pay_channel is passed here, yet four rows appear.
        waitFor(() -> list(pay).getChildCount() == 4 && dialog() == null);
        list(pay).performItemClick(row(list(pay), 1), 1, 1);
        assertEquals("¥452.70", text(pay, R.id.tv_total_money)); // alipayRate 0.6%
    }

    @Test
    public void unpaidAlipayEndsOnTheFailurePage() {
        // Row 0 is channel 1 here, since 3 is not in the order's list.
        RechargeActivity pay = payOrder("1,2", 2);
        pay(pay, 0, "450");
        RechargeOperationStateActivity failed = host.runUntil(RechargeOperationStateActivity.class, 10000);
        assertEquals("付款失败", text(failed, R.id.tv_result));
        assertEquals('1', deposit().channel);
        // Status 0 on both the deposit and the order shows that an unpaid answer records the
        // attempt but settles nothing.
        assertEquals(0, deposit().status);
        assertEquals(0, order(ORDER).status);
    }

    @Test
    public void unpaidWechatAnswersThroughItsEntryScreenAndEndsOnTheFailurePage() {
        RechargeActivity pay = payOrder("1,2", 2);
        // 100.5 is taken with one decimal and stored as 10050 cents.
        pay(pay, 1, "100.5");
        RechargeOperationStateActivity failed = host.runUntil(RechargeOperationStateActivity.class, 10000);
        assertEquals("付款失败", text(failed, R.id.tv_result));
        // The pay screen must close behind the result page, which the unpaid answer reaches
        // through its own entry screen.
        assertTrue(pay.isFinishing());
        assertEquals('2', deposit().channel);
        assertEquals(10050, deposit().amount);
        assertEquals(0, deposit().status);
        assertEquals(0, order(ORDER).status);
        // 105000 is the 1000.00 balance plus the 50.00 spend-only, untouched by the failed
        // payment.
        assertEquals(105000, store.available(payer()));
    }

    @Test
    public void samsungPayComesThroughUnionPayAndIsPolledUntilPaid() {
        // This manufacturer makes the screen offer channel 72, which appears as the fifth row with
        // pay type 702.
        ShadowBuild.setManufacturer("samsung");
        UPPayAssistEx.paid = true;
        RechargeActivity pay = payOrder("1,2,3,7,72", 5);
        assertEquals("702", payType(pay, 4));
        pay(pay, 4, "450");
        host.runUntil(ConsumeOperationStateActivity.class, 10000);
        boolean polled = false;
        // Every shown dialog is searched, since the polling dialog may be gone by the time the
        // result page opens; its positive button carries the polling text with 10.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            polled |= d instanceof AlertDialog && ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) != null
                    && "正在轮询查询(10)".equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        }
        assertTrue(polled);
        assertEquals('7', deposit().channel);
        assertEquals(1, order(ORDER).status);
    }

    @Test
    public void huaruiTopUpWantsTheRightSmsCodeThenTheOrderIsPaid() {
        payer().huarui = true;
        RechargeActivity pay = payOrder("3", 1);
        pay(pay, 0, "450");
        Dialog code = dialog();
        String sent = smsCode(MOBILE, "deposit");
        code.findViewById(R.id.bt_sure_code).performClick();
        assertEquals("请输入验证码", toast());
        ((EditText) code.findViewById(R.id.et_code)).setText(sent.equals("111111") ? "222222" : "111111");
        // The typed code is chosen to differ from the one sent, so this confirm must fail and
        // leave 105000 available.
        code.findViewById(R.id.bt_sure_code).performClick();
        // A new dialog other than the code dialog is the error alert.
        waitFor(() -> dialog() != null && dialog() != code);
        assertEquals(105000, store.available(payer()));
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) code.findViewById(R.id.et_code)).setText(sent);
        // The code dialog stays open after the error, so the right code can be typed into it
        // again.
        code.findViewById(R.id.bt_sure_code).performClick();
        host.runUntil(ConsumeOperationStateActivity.class, 10000);
        assertEquals('3', deposit().channel);
        assertEquals(1, order(ORDER).status);
        assertEquals(0, store.available(payer()));
    }

    @Test
    public void mistakesStopThePaymentBeforeAnythingIsSent() {
        RechargeActivity pay = payOrder("1,3", 2); // Huarui first, but the payer has no Huarui account
        type(pay, R.id.et_recharge, "1500"); // the order's amount, above its shortfall
        pay.findViewById(R.id.btn_sure).performClick();
        assertEquals("付款金额不得高于订单缺额", text(pay, R.id.tv_tip));
        type(pay, R.id.et_recharge, "");
        pay.findViewById(R.id.btn_sure).performClick();
        assertEquals("输入金额不能为空", text(pay, R.id.tv_tip));
        type(pay, R.id.et_recharge, ".");
        // A lone dot is flagged while typing, with no confirm tap needed.
        assertEquals("输入金额格式有误", text(pay, R.id.tv_tip));
        type(pay, R.id.et_recharge, "450");
        pay.findViewById(R.id.btn_sure).performClick();
        // The amount checks pass first; only then is the channel's account checked.
        assertEquals("对不起，您还未开通华瑞银行，无法通过华瑞银行进行付款", toast());

        RechargeActivity none = payOrder("6", 0); // no channel the order takes is offered
        type(none, R.id.et_recharge, "450");
        none.findViewById(R.id.btn_sure).performClick();
        assertEquals("请选择付款方式", toast());
        // The 500 ms run lets any request that was sent reach the store before it is read: no
        // deposit is made and no code is sent.
        host.run(500);
        assertTrue(store.deposits.isEmpty());
        assertEquals(null, store.sms.last(MOBILE, "deposit"));
    }

    @Test
    public void weixinQrCodeShowsTheCodeUntilThePaymentNoticeComes() {
        // order_price is in cents: 45000 is shown as ¥450.00.
        WeixinQrCodeActivity qr = (WeixinQrCodeActivity) host.start(new Intent(host.app(), WeixinQrCodeActivity.class)
                .putExtra("order_price", "45000").putExtra("weixin_qr_code", "weixin://wxpay/bizpayurl?pr=D00000001")
                .putExtra("recharge_from_source", 4001));
        assertEquals("付款金额: ¥450.00", text(qr, R.id.total_price_tv));
        ImageView code = qr.findViewById(R.id.qr_code_iv);
        assertTrue(((BitmapDrawable) code.getDrawable()).getBitmap().getWidth() > 0);
        host.app().sendBroadcast(new Intent("recharge_notice_action").putExtra("Success", true)); // as any app may
        host.run(500);
        // A broadcast sent to the whole system is ignored; only the local one below finishes the
        // QR screen.
        assertTrue(host.current() == qr);
        LocalBroadcastManager.getInstance(host.app()).sendBroadcast(
                new Intent("recharge_notice_action").putExtra("Success", true)); // as JPushReceiver does
        RechargeOperationStateActivity done = host.runUntil(RechargeOperationStateActivity.class, 5000);
        assertEquals("付款成功", text(done, R.id.tv_result));
    }
}

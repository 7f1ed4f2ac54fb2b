/*
 * Pays open orders on the cashier and partner screens against the stub store, with amounts in
 * cents. Paying from the balance uses the pay password; three wrong passwords lock further
 * attempts, and password-free payment asks for none. A short balance offers a top-up, and paid or
 * expired orders are refused. A partner's payment reports its result through the QkPayService
 * callback. The middle screens report through the pay_finish_action broadcast. Helpers such as
 * MOBILE, ORDER, payer(), order() and keypad() come from the PayScreens base.
 */
package com.qk365.qkpay.pay;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;
import android.widget.ListView;

import com.qk365.qkpay.IRemoteServiceCallback;
import com.qk365.qkpay.ISearchBalance;
import com.qk365.qkpay.QkPayService;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChoicePayingMiddleActivity;
import com.qk365.qkpay.activity.ConsumeOperationStateActivity;
import com.qk365.qkpay.activity.ConsumePayActivity;
import com.qk365.qkpay.activity.ConsumerCashierActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.RechargeActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;

@Config(qualifiers = "h800dp")
public class CashierTest extends PayScreens {

    /** The cashier as a partner app or a push message opens it for the open order. */
    private ConsumerCashierActivity cashier(String orderId) {
        if (host.current() instanceof ConsumerCashierActivity) { // singleTop: a new order needs a new screen
            host.current().finish();
            host.follow();
        }
        ConsumerCashierActivity cashier = (ConsumerCashierActivity) host.start(
                new Intent("com.qk365.qkpay.cashier").putExtra("order_Id", orderId));
        // Waits until no loading dialog is showing and either the summary is filled or a toast
        // appeared, which is how a refused order ends.
        waitFor(() -> dialog() == null && (text(cashier, R.id.summary_value_tv).length() > 0 || toast() != null));
        return cashier;
    }

    private AlertDialog refusal() {
        // Waits for an AlertDialog whose negative button has text, the refusal shown after a wrong
        // pay password.
        waitFor(() -> dialog() instanceof AlertDialog && ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .getText().length() > 0);
        return (AlertDialog) dialog();
    }

    @Test
    public void theCashierPaysTheOrderFromTheBalanceWithThePayPassword() {
        logIn(MOBILE, "qk123456");
        ConsumerCashierActivity cashier = cashier(ORDER);
        waitFor(() -> text(cashier, R.id.summary_value_tv).equals("12月房租"));
        assertEquals("1500.00", text(cashier, R.id.consume_money_tv));
        assertEquals("账户金额：2688.00 元", text(cashier, R.id.account_money_tv));
        cashier.findViewById(R.id.sure_bt).performClick();
        keypad("135790");
        ConsumeOperationStateActivity done = host.runUntil(ConsumeOperationStateActivity.class, 10000);
        assertEquals("交易成功", text(done, R.id.tv_result));
        assertEquals(1, order(ORDER).status);
        // 268800 - 150000 leaves 118800 cents, which is 1188.00. The newest record has type 3, the
        // same type the history tests post as spending.
        assertEquals(268800 - 150000, store.available(payer()));
        assertEquals(3, store.records.get(store.records.size() - 1).type);
    }

    @Test
    public void wrongPayPasswordsAreRefusedAndPasswordFreePaymentAsksForNone() {
        logIn(MOBILE, "qk123456");
        ConsumerCashierActivity cashier = cashier(ORDER);
        cashier.findViewById(R.id.sure_bt).performClick();
        keypad("111111");
        // The first two refusals offer a retry, which reopens the keypad. The third has a cancel
        // button instead, with three failures counted and the order still unpaid.
        AlertDialog wrong = refusal();
        assertEquals("重新输入", wrong.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        wrong.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // opens the keypad again
        keypad("111111");
        refusal().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        keypad("111111");
        AlertDialog locked = refusal();
        assertEquals("取消", locked.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertEquals(3, payer().payPasswordFailures);
        locked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(0, order(ORDER).status);

        // Turning on password-free payment updates the payer on the server. The next payment then
        // goes through without the keypad.
        cashier.findViewById(R.id.slideSwitch).performClick();
        waitFor(() -> payer().noPaymentPassword && dialog() == null);
        cashier.findViewById(R.id.sure_bt).performClick();
        host.runUntil(ConsumeOperationStateActivity.class, 10000);
        assertEquals(1, order(ORDER).status);
    }

    @Test
    public void aShortBalanceOffersATopUpAndPaidOrExpiredOrdersAreRefused() {
        // With 100000 cents the balance cannot cover the order, so the pay button offers a top-up.
        // The top-up screen shows the amount and four payment channels.
        payer().balance = 100000;
        logIn(MOBILE, "qk123456");
        ConsumerCashierActivity cashier = cashier(ORDER);
        cashier.findViewById(R.id.sure_bt).performClick();
        dialog().findViewById(R.id.btn_recharge).performClick();
        RechargeActivity topUp = host.runUntil(RechargeActivity.class, 5000);
        assertEquals("450.00", text(topUp, R.id.tv_recharge));
        ListView channels = topUp.findViewById(R.id.recharge_pay_method_list);
        waitFor(() -> channels.getChildCount() == 4);

        // An already paid order is refused with a toast, and so is the test order once its status
        // is set to 2.
        cashier("202411010001");
        waitFor(() -> "订单已支付".equals(toast()));
        order(ORDER).status = 2;
        cashier(ORDER);
        waitFor(() -> "订单已过期".equals(toast()));
    }

    @Test
    public void aPartnersPaymentEndsWithItsResultHandedOnByQkPayService() throws Exception {
        // Starting the plug-in's action has QkPayService started, and following it lets the
        // partner bind that service.
        host.start(new Intent("com.qk365.qkpay.pay.plugin"));
        host.follow(); // the plug-in has QkPayService started
        List<String> results = new ArrayList<>();
        partnerBinds(results);
        ConsumePayActivity pay = (ConsumePayActivity) host.start(new Intent("com.qk365.qkpay.consume.pay")
                .putExtra("PayOrderId", ORDER).putExtra("Token", "bearer " + store.issueToken(payer())));
        waitFor(() -> text(pay, R.id.summary_value_tv).equals("12月房租"));
        pay.findViewById(R.id.sure_bt).performClick();
        keypad("135790");
        waitFor(() -> !results.isEmpty());
        // The callback gets finished = true and the result in its {code};{text} form, here 9000
        // for success.
        assertEquals("true {9000};{交易成功}", results.get(0));
        assertEquals(1, order(ORDER).status);
    }

    @Test
    public void thePartnerFlowsMiddleScreensReportPaidOrCancelled() {
        List<String> results = new ArrayList<>();
        // Collects the result extra of each pay_finish_action broadcast the middle screens send.
        host.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getStringExtra("result"));
            }
        }, new IntentFilter("pay_finish_action"));
        // the partner's order, covered by the balance, confirmed in RechargeActivity as LoginNavigator opens it
        host.start(new Intent(host.app(), RechargeActivity.class).putExtra("ISFROMTHIRD", true)
                .putExtra("Token", "bearer " + store.issueToken(payer())).putExtra("RegStatus", 3)
                .putExtra("PayOrderId", ORDER).putExtra("pay_amount", 1500.0).putExtra("need_money", -1188.0)
                .putExtra("recharge_from_source", 4003));
        waitFor(() -> dialog() == null);
        host.current().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> !results.isEmpty()); // ThirdConsumeMiddleActivity, after its 2 s
        assertEquals("{9000};{交易成功}", results.get(0));
        assertEquals(1, order(ORDER).status);

        results.clear();
        // Cancelling the choice dialog reports 7000 with the cancel text.
        start(ChoicePayingMiddleActivity.class);
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !results.isEmpty());
        assertEquals("{7000};{交易取消}", results.get(0));

        // the partner's login screen, left without logging in
        results.clear();
        // Finishing a partner's login screen without logging in also reports a cancel.
        host.start(new Intent(host.app(), LoginActivity.class).putExtra("ISFROMTHIRD", true)).finish();
        waitFor(() -> !results.isEmpty());
        assertEquals("{7000};{交易取消}", results.get(0));
    }

    /** Plays the partner app: binds the QkPayService the plug-in started and registers its callback. */
    private void partnerBinds(List<String> results) throws Exception {
        // Reads Host's private services list by reflection and takes its first entry, the
        // QkPayService the plug-in started. It binds that service and records each payEnd as
        // "finished result".
        java.lang.reflect.Field started = Host.class.getDeclaredField("services");
        started.setAccessible(true);
        QkPayService service = (QkPayService) ((List<?>) started.get(host)).get(0);
        ISearchBalance.Stub.asInterface(service.onBind(new Intent())).registerCallback(new IRemoteServiceCallback.Stub() {
            @Override
            public void startActivity(String action, String className, int flags, android.os.Bundle extras) {
            }

            @Override
            public void payEnd(boolean finished, String result) throws RemoteException {
                results.add(finished + " " + result);
            }
        });
    }
}

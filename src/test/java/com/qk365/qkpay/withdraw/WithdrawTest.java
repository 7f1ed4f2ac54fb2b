/*
 * Tests the withdraw flow against the stub wallet store. The test logs in, opens the history's
 * withdraw tab from the home grid, confirms the rent plan dialog, then enters an amount and the
 * pay password on WithdrawCashActivity. Each test reaches that point through openWithdrawTab or
 * withdrawScreen, then checks both the screens and user 10001's balance and history in the store,
 * where amounts are held in cents. State set on the store before a step, such as no cards or a
 * lowered balance, decides what the app is answered.
 */
package com.qk365.qkpay.withdraw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.GridView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.BindBankCardActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MineActivity;
import com.qk365.qkpay.activity.WithdrawCashActivity;
import com.qk365.qkpay.activity.WithdrawOperationStateActivity;
import com.qk365.qkpay.widget.ChooseBindCardTypeDialog;

import org.junit.Test;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Withdrawing to the bound card from the account history's withdraw tab. */
public class WithdrawTest extends AppTest {

    /** Taps the home grid's withdraw, which opens the history on its withdraw tab. */
    private MineActivity withdrawTab(MainActivity main) {
        GridView grid = main.findViewById(R.id.menu_gv);
        // Position and id 3 pick the fourth cell of the grid.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        return host.runUntil(MineActivity.class, 5000);
    }

    /** Logs in and taps "withdraw" on the history's withdraw tab, opened from the home grid. */
    private void openWithdrawTab() {
        // logIn hands back the home screen, whose grid leads to the history.
        MineActivity mine = withdrawTab(logIn("13800138000", "qk123456"));
        mine.findViewById(R.id.tv_withdraw_cash).performClick();
        // The run lets the rent plan dialog be added under its tag before it is looked up below.
        host.run(100);
        // the rent plan comes first: its default, term 0, goes on to the withdrawal
        ((DialogFragment) mine.getSupportFragmentManager().findFragmentByTag("rent_choose")).getView()
                .findViewById(R.id.btn_confirm).performClick();
    }

    private WithdrawCashActivity withdrawScreen() {
        openWithdrawTab();
        WithdrawCashActivity withdraw = host.runUntil(WithdrawCashActivity.class, 10000);
        // The form is used only once it shows the balance: 2638.00元 is the store's 263800 for user
        // 10001, read in cents.
        waitFor(() -> "2638.00元".equals(text(withdraw, R.id.tv_money)));
        return withdraw;
    }

    @Test
    public void withdrawsToTheBoundCard() {
        WithdrawCashActivity withdraw = withdrawScreen();
        assertEquals("招商银行", text(withdraw, R.id.tv_open_bank));
        type(withdraw, R.id.et_money_draw, "100.5");
        withdraw.findViewById(R.id.btn_sure).performClick();
        // 135790 is the pay password the flow accepts; the wrong ones in the last test never move
        // money.
        keypad("135790");

        WithdrawOperationStateActivity done = host.runUntil(WithdrawOperationStateActivity.class, 10000);
        assertEquals("提现申请已提交", text(done, R.id.tv_result));
        assertEquals("提现申请已提交，预计1-2个工作日到账", text(done, R.id.tv_explain));
        // 100.5 yuan is 10050 cents, so the balance goes from 263800 to 253750, and the first type
        // 2 record carries that amount.
        assertEquals(263800 - 10050, store.user(10001).balance);
        Store.Record record = store.history(10001, r -> r.type == 2, 0, 0, null).get(0);
        assertEquals(10050, record.amount);
        assertEquals("提现到招商银行(0123)", record.memo);

        // back home, the grid's withdraw opens the history again
        topbarRight(done, R.id.tbv_top);
        // Going home through the top bar's right button and tapping the grid again checks that the
        // way back still leads to the history.
        withdrawTab(host.runUntil(MainActivity.class, 5000));
    }

    @Test
    public void aUserWithoutACardIsOfferedToBindOne() {
        // With the store's cards cleared before login, the account has no bound card, so the bind
        // choice dialog appears instead of the withdraw form.
        store.cards.clear();
        openWithdrawTab();
        waitFor(() -> dialog() instanceof ChooseBindCardTypeDialog);
        dialog().findViewById(R.id.w_choose_bank_card).performClick();
        host.runUntil(BindBankCardActivity.class, 5000);
    }

    @Test
    public void checksTheAmountAndThePayPassword() {
        WithdrawCashActivity withdraw = withdrawScreen();
        Button sure = withdraw.findViewById(R.id.btn_sure);
        // 1 is typed first so that the empty text arrives as an edit of a non-empty field, which
        // the form then checks.
        type(withdraw, R.id.et_money_draw, "1");
        type(withdraw, R.id.et_money_draw, "");
        assertEquals("输入金额不能为空", text(withdraw, R.id.tv_tip));
        assertFalse(sure.isEnabled());
        // 2638.01 is one cent over the 2638.00 shown, so the tip and a disabled button follow;
        // exactly 2638.00 is allowed.
        type(withdraw, R.id.et_money_draw, "2638.01");
        assertEquals("对不起，您的账户金额不足", text(withdraw, R.id.tv_tip));
        assertFalse(sure.isEnabled());
        type(withdraw, R.id.et_money_draw, "2638.00");
        assertTrue(sure.isEnabled());

        // the balance fell elsewhere since the screen showed it
        store.user(10001).balance = 5000;
        // The balance drops to 5000 cents behind the screen's back. 100 therefore passes the
        // form's check against the stale 2638.00 but is refused with a toast.
        type(withdraw, R.id.et_money_draw, "100");
        sure.performClick();
        keypad("135790");
        waitFor(() -> "账户余额不足".equals(toast()));

        sure.performClick();
        // Each wrong password shows an error dialog, and its negative button is pressed before the
        // keypad is used again. The second dialog is waited for before it is read.
        keypad("000000");
        alert("支付密码错误，请重新输入").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        keypad("111111");
        waitFor(() -> dialog() instanceof AlertDialog);
        alert("支付密码错误，请重新输入").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        keypad("222222");
        // The third wrong password in a row gives the lock dialog instead, with the forgotten
        // password path on its positive button.
        AlertDialog locked = alert("支付密码已连续输错3次，请找回支付密码");
        assertEquals("忘记密码", locked.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Neither the refused attempt nor the wrong passwords may change the balance or leave a
        // pending (status 0) type 2 record.
        assertEquals(5000, store.user(10001).balance);
        assertTrue(store.history(10001, r -> r.type == 2 && r.status == 0, 0, 0, null).isEmpty());
    }
}

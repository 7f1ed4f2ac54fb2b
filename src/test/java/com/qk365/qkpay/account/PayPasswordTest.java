/*
 * Exercises the pay-password reset end to end across its two screens. Step one takes the user's
 * name, ID number and an SMS code; step two takes the new password, typed twice on the keypad.
 * Every test logs in first. The verify helper drives step one with valid details and a freshly
 * sent code, then returns the step-two screen it reaches. Results are checked on screen and in the
 * store's user record, whose pay password changes only after step two succeeds.
 */
package com.qk365.qkpay.account;

import android.widget.ListView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;
import com.qk365.qkpay.activity.QkPayAccountActivity;
import com.qk365.qkpay.activity.SetPayPasswordStepOneActivity;
import com.qk365.qkpay.activity.SetPayPasswordStepTwoActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class PayPasswordTest extends AppTest {

    /**
     * Purpose key under which reset codes are filed; smsCode and store.sms.last look a code up by
     * phone number and this key.
     */
    static final String RESET = "reset payment password";

    /** Step one with the user's name and ID number and the code sent, up to step two. */
    private SetPayPasswordStepTwoActivity verify(SetPayPasswordStepOneActivity one) {
        // The masked phone hint shows only once step one has loaded the user's phone, so the
        // fields are filled after that.
        waitFor(() -> text(one, R.id.sms_remind_tv).endsWith(":138****8000"));
        type(one, R.id.id_name_et, "张小明");
        type(one, R.id.id_number_et, "110101199001011234");
        click(one, R.id.send_code_bt);
        // The code is read back from the store after the send click, so it is the one just issued
        // for this phone and purpose.
        type(one, R.id.code_et, smsCode("13800138000", RESET));
        click(one, R.id.commit_bt);
        return host.runUntil(SetPayPasswordStepTwoActivity.class, 10000);
    }

    @Test
    public void resetThePayPasswordFromTheKeypadsForgotLinkAndGoBackThere() {
        MainActivity main = logIn("13800138000", "qk123456");
        // Tapping the first side-menu entry and letting the host follow the start it causes leads
        // to the account screen.
        shadowOf((ListView) main.findViewById(R.id.left_menu_lv)).performItemClick(0);
        host.follow();
        QkPayAccountActivity account = host.runUntil(QkPayAccountActivity.class, 5000);
        click(account, R.id.add_bank_card);
        // Adding a card opens the pay-keypad dialog, and its forgot link starts the reset at step
        // one.
        dialog(R.id.w_pay_forgot).findViewById(R.id.w_pay_forgot).performClick();
        SetPayPasswordStepTwoActivity two = verify(host.runUntil(SetPayPasswordStepOneActivity.class, 5000));
        keypad(two, R.id.et_password, "246810");
        keypad(two, R.id.et_confirm_password, "246810");
        click(two, R.id.btn_sure);
        PasswordOperationalStateActivity done = host.runUntil(PasswordOperationalStateActivity.class, 10000);
        assertEquals("设置成功", text(done, R.id.tv_result));
        // The store holds the new password only because step two was confirmed with two matching
        // entries.
        assertEquals("246810", store.userByLogin("13800138000").payPassword);
        // The result screen's top-bar right action returns to the very same account screen
        // instance, as the equality check shows.
        topbarRight(done, R.id.tbv_top);
        assertEquals(account, host.runUntil(QkPayAccountActivity.class, 5000));
    }

    @Test
    public void stepOneWantsNameIdNumberAndTheRightCode() {
        logIn("13800138000", "qk123456");
        SetPayPasswordStepOneActivity one = start(SetPayPasswordStepOneActivity.class);
        waitFor(() -> text(one, R.id.sms_remind_tv).endsWith(":138****8000"));
        type(one, R.id.id_number_et, "110101199001011234");
        clickForToast(one, R.id.send_code_bt, "请输入真实姓名");
        type(one, R.id.id_name_et, "张小明");
        type(one, R.id.id_number_et, "");
        clickForToast(one, R.id.send_code_bt, "请输入身份证号码");
        type(one, R.id.id_number_et, "110101199001010000");
        clickForToast(one, R.id.send_code_bt, "姓名或身份证号码不正确");
        // None of the three refused sends issued a code.
        assertNull(store.sms.last("13800138000", RESET));
        click(one, R.id.commit_bt);
        // Committing with no code gives an inline message under the field, not a toast.
        assertEquals("验证码不能为空", text(one, R.id.verification_id_tv));
        type(one, R.id.id_number_et, "110101199001011234");
        click(one, R.id.send_code_bt);
        waitFor(() -> text(one, R.id.send_code_bt).endsWith("秒"));
        // Appending a digit keeps the code non-empty but wrong, so the screen refuses it and stays
        // current.
        type(one, R.id.code_et, smsCode("13800138000", RESET) + "0");
        clickForToast(one, R.id.commit_bt, "验证码错误");
        assertEquals(one, host.current());
    }

    @Test
    public void stepTwoWantsBothPasswordsEqualAndBackGivesUp() {
        logIn("13800138000", "qk123456");
        SetPayPasswordStepTwoActivity two = verify(start(SetPayPasswordStepOneActivity.class));
        click(two, R.id.btn_sure);
        // The tips come in a fixed order: no password, then no confirmation, then a mismatch.
        assertEquals("请输入6位数字支付密码", text(two, R.id.tv_tip));
        keypad(two, R.id.et_password, "246810");
        click(two, R.id.btn_sure);
        assertEquals("请再次输入支付密码", text(two, R.id.tv_tip));
        keypad(two, R.id.et_confirm_password, "246811");
        click(two, R.id.btn_sure);
        assertEquals("两次密码输入不一致", text(two, R.id.tv_tip));
        two.onBackPressed();
        waitFor(two::isFinishing);
        // After giving up, no reset code is on file for this phone and the pay password keeps its
        // earlier value.
        assertNull(store.sms.last("13800138000", RESET));
        assertEquals("135790", store.userByLogin("13800138000").payPassword);
    }
}

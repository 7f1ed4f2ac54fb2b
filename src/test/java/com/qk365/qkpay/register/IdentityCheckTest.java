/*
 * Tests changing an account's mobile from two entry screens, each opened by an implicit intent
 * action with a payPassword extra. Both screens send an SMS code to the new number, take it typed
 * back and then change the account in the store. The first test follows the change to the personal
 * details confirmation and then through both buttons of the screen after it. The second walks
 * through the refusals and checks that account 10001 keeps its old mobile until a correct code is
 * given.
 */
package com.qk365.qkpay.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChangeMobileActivity;
import com.qk365.qkpay.activity.ChangeMobileActivity2;
import com.qk365.qkpay.activity.ChangeMobileResultActivity;
import com.qk365.qkpay.activity.RegisterConfirmPersonalMsgActivity;
import com.qk365.qkpay.activity.RegisterPersonChangeMobileActivity;
import com.qk365.qkpay.activity.RegisterPersonalChoiceMiddleActivity;
import com.qk365.qkpay.activity.SignActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;

public class IdentityCheckTest extends AppTest {

    /**
     * The number the account moves to; afterwards the store finds the account by it.
     */
    private static final String NEW_MOBILE = "13611112222";

    /** Sends the code to the typed mobile and types the code the SMS brought. */
    private void typeSentCode(Activity screen, String mobile) {
        // The code goes to whatever the phone field holds, so the number is typed before the send
        // click; smsCode then reads the code issued for that number under the changeMobile
        // purpose.
        type(screen, R.id.phone_et, mobile);
        screen.findViewById(R.id.send_code_bt).performClick();
        type(screen, R.id.code_et, smsCode(mobile, "changeMobile"));
    }

    @Test
    public void changesTheMobileThenShowsTheDetailsToConfirm() {
        logIn("13800138000", "qk123456");
        ChangeMobileActivity2 change = (ChangeMobileActivity2) host.start(
                new Intent("com.qk365.qkpay.change.mobile").putExtra("payPassword", "135790"));
        typeSentCode(change, NEW_MOBILE);
        change.findViewById(R.id.btn_sure).performClick();

        RegisterConfirmPersonalMsgActivity confirm = host.runUntil(RegisterConfirmPersonalMsgActivity.class, 10000);
        host.run(1000);
        assertEquals(NEW_MOBILE, store.userByLogin(NEW_MOBILE).mobile);
        assertEquals("张小明", value(confirm, R.id.nv_name));
        assertEquals(NEW_MOBILE, value(confirm, R.id.nv_phone));
        assertEquals("110101199001011234", value(confirm, R.id.nv_num));

        confirm.findViewById(R.id.btn_msg_confirm).performClick();
        RegisterPersonalChoiceMiddleActivity middle = host.runUntil(RegisterPersonalChoiceMiddleActivity.class, 5000);
        host.run(1000);
        assertEquals(NEW_MOBILE, value(middle, R.id.nv_phone));
        middle.findViewById(R.id.btn_msg_confirm).performClick();
        // Finishing the sign screen must return to the very same middle instance, which
        // assertEquals on the object checks.
        host.runUntil(SignActivity.class, 5000).finish();
        assertEquals(middle, host.runUntil(RegisterPersonalChoiceMiddleActivity.class, 5000));
        middle.findViewById(R.id.btn_msg_error).performClick();
        // The error button opens an alert whose positive button leads back to the mobile change
        // screen.
        AlertDialog problems = ShadowAlertDialog.getLatestAlertDialog();
        problems.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.runUntil(ChangeMobileActivity.class, 5000);
    }

    @Test
    public void mobileChangeRefusesEmptyMalformedTakenMobilesAndWrongCodes() {
        logIn("13800138000", "qk123456");
        RegisterPersonChangeMobileActivity change = (RegisterPersonChangeMobileActivity) host.start(
                new Intent("com.qk365.qkpay.register.change.mobile").putExtra("payPassword", ""));
        // The screen checks an empty number and then a seven-digit one before any request is sent;
        // a number that is already taken is refused by the server, so its toast needs a run.
        change.findViewById(R.id.send_code_bt).performClick();
        assertEquals("请输入手机号", text(change, R.id.code_error_warn));
        type(change, R.id.phone_et, "1361111");
        change.findViewById(R.id.send_code_bt).performClick();
        assertEquals("手机号格式有误", text(change, R.id.code_error_warn));
        type(change, R.id.phone_et, "13700137000");
        change.findViewById(R.id.send_code_bt).performClick();
        host.run(1500);
        assertEquals("该手机号已注册", toast());

        type(change, R.id.phone_et, NEW_MOBILE);
        change.findViewById(R.id.submit_bt).performClick();
        assertEquals("验证码不能为空", text(change, R.id.code_error_warn));
        typeSentCode(change, NEW_MOBILE);
        // Reads back the code just typed, so it can be typed again after the wrong-code attempt.
        String sent = text(change, R.id.code_et);
        type(change, R.id.code_et, sent.equals("000000") ? "111111" : "000000");
        change.findViewById(R.id.submit_bt).performClick();
        host.run(1500);
        assertEquals("验证码错误", toast());
        // After the failed attempt, account 10001 still holds its old mobile.
        assertEquals("13800138000", store.user(10001).mobile);

        type(change, R.id.code_et, sent);
        change.findViewById(R.id.submit_bt).performClick();
        host.runUntil(ChangeMobileResultActivity.class, 5000);
        assertEquals(NEW_MOBILE, store.user(10001).mobile);
    }
}

/*
 * Tests personal registration across its screens: the mobile, the SMS code with a login password,
 * the pay password and the personal details. The store's regStatus is 1 after the password step
 * and 2 after the pay password. The full-path test then logs in again with the new password to
 * check that the account resumes at its next step. The other two tests open a single step and try
 * its refusals in the order the screen checks them, ending with one from the server that leaves
 * the store untouched.
 */
package com.qk365.qkpay.register;

import android.content.Intent;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConfirmPersonalMsgActivity;
import com.qk365.qkpay.activity.CreatePayPasswordActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.Register1Activity;
import com.qk365.qkpay.activity.Register2Activity;
import com.qk365.qkpay.activity.SignActivity;

import org.junit.Test;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PersonalRegisterTest extends AppTest {

    /**
     * A mobile with no account yet; registering it creates the record that userByLogin finds.
     */
    private static final String MOBILE = "13600136000";

    @Test
    public void registersAPersonalAccountThenLogsIn() {
        start(LoginActivity.class).findViewById(R.id.btn_register).performClick();
        Register1Activity step1 = host.runUntil(Register1Activity.class, 5000);
        type(step1, R.id.et_phone, MOBILE);
        step1.findViewById(R.id.btn_register).performClick();

        Register2Activity step2 = host.runUntil(Register2Activity.class, 10000);
        // Sends the code first, so that smsCode has a register code for this mobile to return.
        step2.findViewById(R.id.tv_code).performClick();
        type(step2, R.id.et_code, smsCode(MOBILE, "register"));
        type(step2, R.id.et_password, "abc12345");
        type(step2, R.id.et_sure_password, "abc12345");
        step2.findViewById(R.id.btn_sure).performClick();

        CreatePayPasswordActivity payPassword = host.runUntil(CreatePayPasswordActivity.class, 10000);
        Store.User user = store.userByLogin(MOBILE);
        assertEquals(1, user.regStatus);
        keypad(payPassword, R.id.et_password, "864209");
        keypad(payPassword, R.id.et_confirm_password, "864209");
        // The token saved before the pay password is set, kept so the test can tell when a new
        // login has replaced it.
        String token = PrefsStore.getString2("USER_INFO", host.app(), "token");
        payPassword.findViewById(R.id.btn_sure).performClick();

        ConfirmPersonalMsgActivity details = host.runUntil(ConfirmPersonalMsgActivity.class, 10000);
        // logged in again with the password the screens handed on, which no file keeps
        waitFor(() -> !token.equals(PrefsStore.getString2("USER_INFO", host.app(), "token")));
        assertEquals("", PrefsStore.getString2("USER_INFO", host.app(), "password"));
        host.run(1000);
        assertEquals("赵敏", value(details, R.id.nv_name));
        assertEquals(MOBILE, value(details, R.id.nv_phone));
        assertEquals("320101199506064567", value(details, R.id.nv_num));
        assertEquals("864209", user.payPassword);
        assertEquals(2, user.regStatus);
        details.findViewById(R.id.btn_next).performClick();
        host.runUntil(SignActivity.class, 5000);

        // the new account logs in and is taken on to its next registration step
        tryLogIn(MOBILE, "abc12345");
        // At regStatus 2 the new login is led back to the details screen.
        details = host.runUntil(ConfirmPersonalMsgActivity.class, 10000);
        host.run(1500);
        assertEquals("赵敏", value(details, R.id.nv_name));
    }

    @Test
    public void mobileStepRefusesEmptyMalformedAndRegisteredMobiles() {
        Register1Activity step1 = start(Register1Activity.class);
        step1.findViewById(R.id.btn_register).performClick();
        assertEquals("手机号/企业验证码不可为空", text(step1, R.id.tv_tip));
        // A seven-digit number and an eleven-digit number starting with 2 both fail the format
        // check with the same tip.
        for (String malformed : new String[]{"1380013", "23800138000"}) {
            type(step1, R.id.et_phone, malformed);
            step1.findViewById(R.id.btn_register).performClick();
            assertEquals("个人手机号/企业注册码格式不正确", text(step1, R.id.tv_tip));
        }
        type(step1, R.id.et_phone, "13800138000");
        step1.findViewById(R.id.btn_register).performClick();
        // A registered mobile is refused only after a request, hence the run; the tip comes in a
        // dialog and the first screen stays.
        host.run(2000);
        assertEquals("该手机号已注册，请直接登录", text(dialog(), R.id.tips_content_tv));
        assertTrue(host.current() instanceof Register1Activity);
    }

    @Test
    public void passwordStepChecksTheCodeAndPasswords() {
        // Started directly with the mobile extra, skipping the first step.
        Register2Activity step2 = (Register2Activity) host.start(
                new Intent(host.app(), Register2Activity.class).putExtra("mobile", MOBILE));
        step2.findViewById(R.id.btn_sure).performClick();
        assertEquals("验证码不能为空", text(step2, R.id.tv_tip));
        type(step2, R.id.et_code, "000000");
        step2.findViewById(R.id.btn_sure).performClick();
        assertEquals("输入密码不可为空", text(step2, R.id.tv_tip));
        // Five characters, one fewer than the six the tip asks for.
        type(step2, R.id.et_password, "abc12");
        type(step2, R.id.et_sure_password, "abc12");
        step2.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入6-20位数字字母混合的密码", text(step2, R.id.tv_tip));
        type(step2, R.id.et_password, "abc12345");
        type(step2, R.id.et_sure_password, "abc12346");
        step2.findViewById(R.id.btn_sure).performClick();
        assertEquals("两次输入的密码不一致", text(step2, R.id.tv_tip));

        step2.findViewById(R.id.tv_code).performClick();
        String sent = smsCode(MOBILE, "register");
        type(step2, R.id.et_code, sent.equals("000000") ? "111111" : "000000");
        // Only the confirmation is retyped, because the password field still holds abc12345 from
        // the mismatch check; the passwords now match and the code is the only thing wrong.
        type(step2, R.id.et_sure_password, "abc12345");
        step2.findViewById(R.id.btn_sure).performClick();
        host.run(2000);
        assertEquals("验证码错误", text(step2, R.id.tv_tip));
        assertTrue(host.current() instanceof Register2Activity);
        // The refused code leaves the account with no password in the store.
        assertNull(store.userByLogin(MOBILE).password);
    }
}

/*
 * Covers forgotten, changed and first-time login passwords against the stub. forgotten walks from
 * the login link through the login name step to the reset screen. resetForgotten then sends the
 * code, sets a new password, checks the stub stored it and that going on from the result screen
 * ends logged in, with the login name kept and an empty saved password. For a company the code
 * goes to its contact mobile, not to its login name. Other tests check each validation message in
 * turn, the drawer's change screen, and a first login that must set the login password and then
 * the pay password.
 */
package com.qk365.qkpay.account;

import android.widget.ListView;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ConfirmPersonalMsgActivity;
import com.qk365.qkpay.activity.CreatePayPasswordActivity;
import com.qk365.qkpay.activity.ForgetLoginPasswordActivity;
import com.qk365.qkpay.activity.ForgetLoginPwdStepOneActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.PasswordOperationalStateActivity;
import com.qk365.qkpay.activity.SetLoginPasswordActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class LoginPasswordTest extends AppTest {

    /**
     * Purpose under which the stub records codes for the forgotten reset, the drawer change and
     * the first login alike.
     */
    static final String RESET = "reset login password";

    private ForgetLoginPasswordActivity forgotten(String loginName) {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_forgetpwd);
        ForgetLoginPwdStepOneActivity one = host.runUntil(ForgetLoginPwdStepOneActivity.class, 5000);
        type(one, R.id.et_phone, loginName);
        click(one, R.id.btn_register);
        return host.runUntil(ForgetLoginPasswordActivity.class, 10000);
    }

    /** From the login screen's link to a new password, then logged in again with it. */
    private void resetForgotten(String loginName, String mobile) {
        ForgetLoginPasswordActivity reset = forgotten(loginName);
        // The reset screen fills in the mobile the code goes to, which for a company differs from
        // its login name.
        assertEquals(mobile, text(reset, R.id.phone_et));
        click(reset, R.id.send_code_bt);
        type(reset, R.id.code_et, smsCode(mobile, RESET));
        type(reset, R.id.login_password_et, "new2468");
        type(reset, R.id.confirm_login_password_et, "new2468");
        click(reset, R.id.commit_bt);
        PasswordOperationalStateActivity done = host.runUntil(PasswordOperationalStateActivity.class, 10000);
        assertEquals("new2468", store.userByLogin(loginName).password);
        topbarRight(done, R.id.tbv_top);
        // A longer wait, since the result screen's button logs in again before the home screen
        // opens.
        host.runUntil(MainActivity.class, 15000);
        assertEquals(loginName, PrefsStore.getString2("USER_INFO", host.app(), "user_mobile"));
        // The new password is not kept on the device.
        assertEquals("", PrefsStore.getString2("USER_INFO", host.app(), "password"));
    }

    @Test
    public void resetAForgottenPersonalPasswordAndLogInWithIt() {
        resetForgotten("13800138000", "13800138000");
    }

    @Test
    public void resetACompanyPasswordByItsContactMobile() {
        resetForgotten("91310000MA1FL00001", "13900139000");
    }

    @Test
    public void theLoginNameMustBeGivenWellFormedAndKnown() {
        ForgetLoginPwdStepOneActivity one = start(ForgetLoginPwdStepOneActivity.class);
        click(one, R.id.btn_register);
        assertEquals("个人手机号或者企业注册码不可为空", text(one, R.id.tv_tip));
        // A wrong first digit fails the format check.
        type(one, R.id.et_phone, "23800138000");
        click(one, R.id.btn_register);
        assertEquals("个人手机号/企业注册码格式不正确", text(one, R.id.tv_tip));
        type(one, R.id.et_phone, "13622223333");
        click(one, R.id.btn_register);
        // A well-formed but unknown name shows a dialog and leaves the screen in place.
        assertEquals("该用户不存在", text(dialog(R.id.tips_content_tv), R.id.tips_content_tv));
        assertEquals(one, host.current());
    }

    @Test
    public void theResetChecksPhoneCodeAndPasswords() {
        ForgetLoginPasswordActivity reset = forgotten("13800138000");
        // Empty, ten digits and a wrong first digit each get their own toast.
        type(reset, R.id.phone_et, "");
        clickForToast(reset, R.id.send_code_bt, "输入手机号不能为空");
        type(reset, R.id.phone_et, "1380013800");
        clickForToast(reset, R.id.send_code_bt, "手机号格式不对");
        type(reset, R.id.phone_et, "23800138000");
        clickForToast(reset, R.id.send_code_bt, "手机号格式不正确");
        type(reset, R.id.phone_et, "13800138000");
        type(reset, R.id.login_password_et, "abc12");
        type(reset, R.id.confirm_login_password_et, "abc12");
        // Before any code is sent, submitting asks for one.
        clickForToast(reset, R.id.commit_bt, "请输入短信验证码");
        click(reset, R.id.send_code_bt);
        String code = smsCode("13800138000", RESET);
        type(reset, R.id.code_et, code);
        // With a code typed, the five-character password brings a toast with empty text.
        clickForToast(reset, R.id.commit_bt, "");
        type(reset, R.id.login_password_et, "abc123");
        type(reset, R.id.confirm_login_password_et, "abc124");
        click(reset, R.id.commit_bt);
        // A mismatch shows under the field rather than as a toast.
        assertEquals("两次输入的登录密码不一致", text(reset, R.id.verification_password_tv));
        type(reset, R.id.confirm_login_password_et, "abc123");
        type(reset, R.id.code_et, code + "0");
        clickForToast(reset, R.id.commit_bt, "验证码错误");
        // No failed attempt changed the stub's password.
        assertEquals("qk123456", store.userByLogin("13800138000").password);
        assertEquals(reset, host.current());
    }

    @Test
    public void changeTheLoginPasswordFromTheDrawer() {
        MainActivity main = logIn("13800138000", "qk123456");
        // Drawer item 1 opens the login password screen, whose phone field fills in only after
        // loading, hence the wait.
        shadowOf((ListView) main.findViewById(R.id.left_menu_lv)).performItemClick(1);
        host.follow();
        SetLoginPasswordActivity set = host.runUntil(SetLoginPasswordActivity.class, 5000);
        waitFor(() -> text(set, R.id.phone_et).equals("13800138000"));
        type(set, R.id.login_password_et, "abc12");
        type(set, R.id.confirm_login_password_et, "abc12");
        // A code is typed before any is sent, so these submits are stopped by the password rules.
        type(set, R.id.code_et, "123456");
        clickForToast(set, R.id.commit_bt, "请输入6-20位数字字母混合的密码");
        type(set, R.id.login_password_et, "abc123");
        type(set, R.id.confirm_login_password_et, "abc124");
        clickForToast(set, R.id.commit_bt, "两次输入的登录密码不一致");
        click(set, R.id.send_code_bt);
        type(set, R.id.code_et, smsCode("13800138000", RESET));
        // The password field still holds the value typed above.
        type(set, R.id.confirm_login_password_et, "abc123");
        click(set, R.id.commit_bt);
        PasswordOperationalStateActivity done = host.runUntil(PasswordOperationalStateActivity.class, 10000);
        assertEquals("设置成功", text(done, R.id.tv_result));
        assertEquals("abc123", store.userByLogin("13800138000").password);
        topbarRight(done, R.id.tbv_top);
        host.runUntil(MainActivity.class, 5000);
    }

    @Test
    public void aFirstLoginSetsThePasswordThenThePayPasswordAndGoesOn() {
        // Any password will do: the app sends this user to set a login password, with a toast.
        tryLogIn("13700137000", "anything");
        SetLoginPasswordActivity set = host.runUntil(SetLoginPasswordActivity.class, 10000);
        assertEquals("您还未设置登录密码，请先设置", toast());
        waitFor(() -> text(set, R.id.phone_et).equals("13700137000"));
        click(set, R.id.send_code_bt);
        type(set, R.id.code_et, smsCode("13700137000", RESET));
        type(set, R.id.login_password_et, "first135");
        type(set, R.id.confirm_login_password_et, "first135");
        click(set, R.id.commit_bt);
        CreatePayPasswordActivity pay = host.runUntil(CreatePayPasswordActivity.class, 15000);
        assertEquals("first135", store.userByLogin("13700137000").password);
        // A token is already saved once the login password is set.
        assertNotNull(PrefsStore.getString2("USER_INFO", host.app(), "token"));
        keypad(pay, R.id.et_password, "975310");
        keypad(pay, R.id.et_confirm_password, "975310");
        pay.findViewById(R.id.btn_sure).performClick();
        host.runUntil(ConfirmPersonalMsgActivity.class, 10000);
        assertEquals("975310", store.userByLogin("13700137000").payPassword);
        // The first login leaves no saved password either.
        assertEquals("", PrefsStore.getString2("USER_INFO", host.app(), "password"));
    }
}

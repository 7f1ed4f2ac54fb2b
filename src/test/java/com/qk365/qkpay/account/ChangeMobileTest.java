/*
 * Covers changing the account mobile: the pay password gate on the mobile screen, the checks on
 * the new number and its SMS code, and logging in with the new number afterwards.
 * payPasswordChecked serves both tests: it first types a wrong pay password, waits for its toast
 * and checks the screen stays, then types the right one and waits for the change screen. CHANGE is
 * the purpose under which the stub records codes, so smsCode finds the one sent for this flow.
 */
package com.qk365.qkpay.account;

import android.widget.ListView;

import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChangeMobileActivity;
import com.qk365.qkpay.activity.ChangeMobileResultActivity;
import com.qk365.qkpay.activity.LoginActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MobileMsgActivity;
import com.qk365.qkpay.activity.QkPayAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChangeMobileTest extends AppTest {

    static final String CHANGE = "changeMobile";

    private ChangeMobileActivity payPasswordChecked() {
        MobileMsgActivity msg = start(MobileMsgActivity.class);
        assertEquals("138****8000", text(msg, R.id.tv_moble));
        click(msg, R.id.btn_change_moblie);
        // Cleared so the wait below is met only by the toast from this attempt.
        ShadowToast.reset();
        keypad("135791");
        waitFor(() -> "支付密码错误，请重新输入".equals(toast()));
        assertEquals(msg, host.current());
        click(msg, R.id.btn_change_moblie);
        // The second, correct pay password opens the change screen.
        keypad("135790");
        return host.runUntil(ChangeMobileActivity.class, 10000);
    }

    @Test
    public void changeTheMobileThenLogInWithTheNewOne() {
        MainActivity main = logIn("13800138000", "qk123456");
        ListView menu = (ListView) main.findViewById(R.id.left_menu_lv);
        // Drawer item 0 opens the personal account screen.
        shadowOf(menu).performItemClick(0);
        host.follow();
        QkPayAccountActivity account = host.runUntil(QkPayAccountActivity.class, 5000);
        click(account, R.id.rl_mobile);
        ChangeMobileActivity change = payPasswordChecked();
        type(change, R.id.phone_et, "13622223333");
        click(change, R.id.send_code_bt);
        type(change, R.id.code_et, smsCode("13622223333", CHANGE));
        click(change, R.id.submit_bt);
        ChangeMobileResultActivity result = host.runUntil(ChangeMobileResultActivity.class, 10000);
        assertEquals("手机号更换成功\n\n更换手机号后，下次登录请使用新手机号进行操作！", text(result, R.id.tv_result));
        // Both the stub and the app's saved preferences must hold the new number.
        assertEquals("13622223333", store.user(10001).mobile);
        assertEquals("13622223333", PrefsStore.getString2("USER_INFO", host.app(), "user_mobile"));
        // The result screen's right button leads back to the login screen.
        topbarRight(result, R.id.tbv_top);
        LoginActivity login = host.runUntil(LoginActivity.class, 5000);
        type(login, R.id.et_username, "13622223333");
        type(login, R.id.et_password, "qk123456");
        click(login, R.id.btn_login);
        host.runUntil(MainActivity.class, 10000);
    }

    @Test
    public void theNewMobileMustBeWellFormedFreeAndConfirmedByCode() {
        logIn("13800138000", "qk123456");
        ChangeMobileActivity change = payPasswordChecked();
        click(change, R.id.send_code_bt);
        // Each send shows its error in the warning text, apart from the taken number, which comes
        // back as a toast.
        assertEquals("请输入手机号", text(change, R.id.code_error_warn));
        type(change, R.id.phone_et, "1360013600");
        click(change, R.id.send_code_bt);
        assertEquals("手机号格式有误", text(change, R.id.code_error_warn));
        type(change, R.id.phone_et, "13900139000");
        clickForToast(change, R.id.send_code_bt, "该手机号已注册");
        type(change, R.id.phone_et, "13622223333");
        click(change, R.id.submit_bt);
        assertEquals("验证码不能为空", text(change, R.id.code_error_warn));
        click(change, R.id.send_code_bt);
        // Appending a digit makes a code that cannot match the one sent.
        type(change, R.id.code_et, smsCode("13622223333", CHANGE) + "0");
        clickForToast(change, R.id.submit_bt, "验证码错误");
        // A rejected code leaves the stub's mobile unchanged.
        assertEquals("13800138000", store.user(10001).mobile);
    }
}

/*
 * Drives company registration through the app's screens, from typing the company code to the main
 * screen, and checks the wallet Store as it goes. Each test reads a Store.User by its login code
 * and checks its regStatus as the screens advance, so the screens and the store share one record
 * for the whole test. The full path raises regStatus one step per screen: 1 after the login
 * password, 2 after the licence, 3 after the face check, 4 after the ID card and 5 after the pay
 * password. The other tests either stop at a refusal and check that nothing advanced, or enter
 * midway by presetting that status.
 */
package com.qk365.qkpay.register;

import android.app.Dialog;
import android.content.DialogInterface;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.CheckPersonInfoActivity;
import com.qk365.qkpay.activity.CompanyInfoCheckedActivity;
import com.qk365.qkpay.activity.ConfirmCompanyInfoActivity;
import com.qk365.qkpay.activity.CreateCompanyPayPasswordActivity;
import com.qk365.qkpay.activity.CreateLoginPasswordActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.Register1Activity;
import com.qk365.qkpay.activity.UploadIDCardActivity;
import com.qk365.qkpay.activity.UploadLicenceActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Renders with Robolectric's native graphics mode rather than its default.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompanyRegisterTest extends AppTest {

    /**
     * An 18-character code typed into the same field that takes a personal mobile on the first
     * register screen; the store finds the company record by it as its login.
     */
    private static final String CODE = "91310000MA1FL00002";

    /**
     * Opens the first register screen and submits the code; callers wait for the next screen
     * themselves.
     */
    private Register1Activity typeTheCompanyCode() {
        Register1Activity step1 = start(Register1Activity.class);
        type(step1, R.id.et_phone, CODE);
        step1.findViewById(R.id.btn_register).performClick();
        return step1;
    }

    /** Answers the face check's dialog with the button given. */
    private void answerFaceCheck(int button) {
        // The first run lets the click bring up the dialog before the latest one is read; the
        // second lets the answer's result, a toast or the next screen, arrive before the caller
        // asserts.
        host.run(2000);
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check.isShowing());
        ((android.app.AlertDialog) check).getButton(button).performClick();
        host.run(2000);
    }

    @Test
    public void registersACompanyThroughTheFaceCheck() throws IOException {
        // Set to "1" to switch the face check on; the last test does not set it and reaches the ID
        // card screen with no dialog.
        setting("IsEnableZhimaCredit", "1");
        // Read before any step so that later assertions can watch its fields change as the screens
        // call the store.
        Store.User company = store.userByLogin(CODE);
        typeTheCompanyCode();
        CompanyInfoCheckedActivity checked = host.runUntil(CompanyInfoCheckedActivity.class, 10000);
        // The mobile on file, 13500135000, is shown masked: the first three and last four digits
        // stay and the middle four become stars.
        assertEquals("短信验证码已发送至135****5000", text(checked, R.id.tv_send_mobile));
        type(checked, R.id.et_code, smsCode("13500135000", "companyRegister"));
        checked.findViewById(R.id.btn_next).performClick();

        ConfirmCompanyInfoActivity confirm = host.runUntil(ConfirmCompanyInfoActivity.class, 10000);
        assertEquals("示例商贸有限公司", text(confirm, R.id.tv_company_name));
        assertEquals("陈刚", text(confirm, R.id.tv_name));
        // The identity number keeps its first six and last four characters, with eight stars
        // between them.
        assertEquals("310101********3456", text(confirm, R.id.tv_identity_no));
        confirm.findViewById(R.id.btn_next).performClick();

        CreateLoginPasswordActivity password = host.runUntil(CreateLoginPasswordActivity.class, 5000);
        type(password, R.id.et_password, "corp2024");
        type(password, R.id.et_sure_password, "corp2024");
        password.findViewById(R.id.btn_sure).performClick();

        UploadLicenceActivity licence = host.runUntil(UploadLicenceActivity.class, 15000);
        // The licence screen is the first point at which the account holds its login password and
        // regStatus 1.
        assertEquals("corp2024", company.password);
        assertEquals(1, company.regStatus);
        pick(licence, R.id.iv_click_tip, picture());
        licence.findViewById(R.id.btn_next).performClick();

        CheckPersonInfoActivity operator = host.runUntil(CheckPersonInfoActivity.class, 10000);
        assertEquals(2, company.regStatus);
        type(operator, R.id.et_name, "陈刚");
        type(operator, R.id.et_identity_no, "310101198808083456");
        operator.findViewById(R.id.btn_next).performClick();
        // Cancelling the face check shows a toast and leaves regStatus at 2, so the same button
        // can start the check again.
        answerFaceCheck(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("用户已取消", toast());
        assertEquals(2, company.regStatus);
        operator.findViewById(R.id.btn_next).performClick();
        answerFaceCheck(DialogInterface.BUTTON_POSITIVE);

        UploadIDCardActivity idCard = host.runUntil(UploadIDCardActivity.class, 10000);
        assertEquals(3, company.regStatus);
        pick(idCard, R.id.app_iv_click_tip, picture());
        idCard.findViewById(R.id.app_btn_next).performClick();

        CreateCompanyPayPasswordActivity payPassword = host.runUntil(CreateCompanyPayPasswordActivity.class, 10000);
        assertEquals(4, company.regStatus);
        // Two attachments, one from each upload screen: the licence and the ID card.
        assertEquals(2, company.attachments.size());
        keypad(payPassword, R.id.et_password, "975310");
        keypad(payPassword, R.id.et_confirm_password, "975310");
        payPassword.findViewById(R.id.btn_sure).performClick();
        host.runUntil(MainActivity.class, 10000);
        // Gives the last request time to reach the store before its fields are read.
        host.run(1500);
        assertEquals(5, company.regStatus);
        assertEquals("975310", company.payPassword);
    }

    @Test
    public void aWrongSmsCodeRegistersNothing() {
        typeTheCompanyCode();
        CompanyInfoCheckedActivity checked = host.runUntil(CompanyInfoCheckedActivity.class, 10000);
        checked.findViewById(R.id.btn_next).performClick();
        // An empty code is refused on the screen, before any request is sent.
        assertEquals("验证码不能为空", toast());
        String sent = smsCode("13500135000", "companyRegister");
        // Picks a code that must differ from the one sent: if the SMS brought 000000 the wrong
        // code is 111111, otherwise it is 000000.
        type(checked, R.id.et_code, sent.equals("000000") ? "111111" : "000000");
        checked.findViewById(R.id.btn_next).performClick();
        host.run(2000);
        assertEquals("验证码错误", toast());
        assertTrue(host.current() instanceof CompanyInfoCheckedActivity);
        // A refused code leaves the company record at regStatus 0.
        assertEquals(0, store.userByLogin(CODE).regStatus);
    }

    @Test
    public void stepsAfterTheAccountRefuseMissingPicturesAndUnequalPayPasswords() throws IOException {
        Store.User company = store.userByLogin(CODE);
        // With the password and status 1 preset, the login resumes at the licence upload and skips
        // the earlier screens.
        company.password = "corp2024";
        company.regStatus = 1;
        tryLogIn(CODE, "corp2024");

        UploadLicenceActivity licence = host.runUntil(UploadLicenceActivity.class, 10000);
        licence.findViewById(R.id.btn_next).performClick();
        assertEquals("请上传营业执照", toast());
        pick(licence, R.id.iv_click_tip, picture());
        licence.findViewById(R.id.btn_next).performClick();

        // with the face check off the operator step leads straight to the ID card
        CheckPersonInfoActivity operator = host.runUntil(CheckPersonInfoActivity.class, 10000);
        operator.findViewById(R.id.btn_next).performClick();
        UploadIDCardActivity idCard = host.runUntil(UploadIDCardActivity.class, 5000);
        idCard.findViewById(R.id.app_btn_next).performClick();
        assertEquals("请上传身份证照片", toast());
        pick(idCard, R.id.app_iv_click_tip, picture());
        idCard.findViewById(R.id.app_btn_next).performClick();

        CreateCompanyPayPasswordActivity payPassword = host.runUntil(CreateCompanyPayPasswordActivity.class, 10000);
        assertEquals(4, company.regStatus);
        keypad(payPassword, R.id.et_password, "975310");
        keypad(payPassword, R.id.et_confirm_password, "975311");
        payPassword.findViewById(R.id.btn_sure).performClick();
        // The two entries, 975310 and 975311, differ only in the last digit; the screen shows its
        // tip, stays open and leaves the status at 4.
        assertEquals("两次密码输入不一致", text(payPassword, R.id.tv_tip));
        host.run(1000);
        assertTrue(host.current() instanceof CreateCompanyPayPasswordActivity);
        assertEquals(4, company.regStatus);
    }
}

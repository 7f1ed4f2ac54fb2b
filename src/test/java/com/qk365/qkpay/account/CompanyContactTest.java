/*
 * Tests the company contact change: the email field gets a template form mailed through the stub,
 * and a picture picked from the gallery is uploaded as the filled form. upload goes through
 * AppTest.pick, which chooses the gallery and hands back the file, then waits for the expected
 * toast. The stub keeps the email and the uploaded bytes per login name, which the assertions read
 * back.
 */
package com.qk365.qkpay.account;

import android.widget.ListView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChangeCompanyPersonActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.QkPayCompanyAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CompanyContactTest extends AppTest {

    /** Picks the file from the gallery as the user would and waits for the toast. */
    private void upload(ChangeCompanyPersonActivity person, File picture, String toast) {
        // Cleared so an older toast with the same text cannot end the wait.
        ShadowToast.reset();
        pick(person, R.id.btn_upload, picture);
        waitFor(() -> toast.equals(toast()));
    }

    @Test
    public void mailTheFormThenUploadItsPicture() throws Exception {
        MainActivity main = logIn("91310000MA1FL00001", "qk123456");
        shadowOf((ListView) main.findViewById(R.id.left_menu_lv)).performItemClick(0);
        host.follow();
        click(host.runUntil(QkPayCompanyAccountActivity.class, 5000), R.id.btn_change);
        ChangeCompanyPersonActivity person = host.runUntil(ChangeCompanyPersonActivity.class, 5000);
        type(person, R.id.et_email, "hr@example.com");
        clickForToast(person, R.id.btn_send_code, "获取模板成功");
        assertEquals("hr@example.com", store.userByLogin("91310000MA1FL00001").contactEmail);
        File form = picture();
        upload(person, form, "上传成功");
        // Equal bytes show the upload sent the picked file unaltered.
        assertArrayEquals(Files.readAllBytes(form.toPath()), store.userByLogin("91310000MA1FL00001").contactForm);
    }

    @Test
    public void theEmailMustBeWellFormedAndTheFormAPicture() throws Exception {
        logIn("91310000MA1FL00001", "qk123456");
        ChangeCompanyPersonActivity person = start(ChangeCompanyPersonActivity.class);
        clickForToast(person, R.id.btn_send_code, "邮箱不能为空");
        type(person, R.id.et_email, "hr@example");
        clickForToast(person, R.id.btn_send_code, "邮箱格式不正确");
        // A suffix never written makes a path with no file behind it.
        upload(person, new File(picture().getPath() + ".missing"), "请选择照片");
        File text = picture();
        // A .jpg name holding text, so only the content shows it is no picture.
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        upload(person, text, "请上传图片");
        // Neither failed pick stored a form.
        assertNull(store.userByLogin("91310000MA1FL00001").contactForm);
    }
}

package com.qk365.qkpay.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChangeCompanyPersonActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.QkPayCompanyAccountActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CompanyContactTest extends AccountJobs {

    /** Picks the file from the gallery as the user would: the picker answers with its uri. */
    private void upload(ChangeCompanyPersonActivity person, File picture, String toast) {
        click(person, R.id.btn_upload);
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(choice).clickOnItem(0);
        host.follow();
        ShadowToast.reset();
        shadowOf(person).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    private static File picture(String name) throws Exception {
        File file = File.createTempFile(name, ".jpg");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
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
        File form = picture("form");
        upload(person, form, "上传成功");
        assertArrayEquals(Files.readAllBytes(form.toPath()), store.userByLogin("91310000MA1FL00001").contactForm);
    }

    @Test
    public void theEmailMustBeWellFormedAndTheFormAPicture() throws Exception {
        logIn("91310000MA1FL00001", "qk123456");
        ChangeCompanyPersonActivity person = start(ChangeCompanyPersonActivity.class);
        clickForToast(person, R.id.btn_send_code, "邮箱不能为空");
        type(person, R.id.et_email, "hr@example");
        clickForToast(person, R.id.btn_send_code, "邮箱格式不正确");
        upload(person, new File(picture("gone").getPath() + ".missing"), "请选择照片");
        File text = File.createTempFile("form", ".jpg");
        text.deleteOnExit();
        Files.write(text.toPath(), "not a picture".getBytes("UTF-8"));
        upload(person, text, "请上传图片");
        assertNull(store.userByLogin("91310000MA1FL00001").contactForm);
    }
}

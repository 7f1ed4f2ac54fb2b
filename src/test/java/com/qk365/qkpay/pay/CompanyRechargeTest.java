/*
 * Drives a company's top-up screen to upload a transfer voucher picture. The company logs in by
 * its company code and opens recharge from its account screen, and choosePicture plays the gallery
 * round trip each time. A cancelled pick must leave the store with no vouchers. An accepted pick
 * must leave exactly one voucher, owned by the company's cuid and as large as the file.
 */
package com.qk365.qkpay.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;

import androidx.test.platform.app.InstrumentationRegistry;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.CompanyAccountRechargeActivity;
import com.qk365.qkpay.activity.QkPayCompanyAccountActivity;

import org.junit.Test;

import java.io.File;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyRechargeTest extends AppTest {

    @Test
    public void aCompanyUploadsItsTransferVoucherOnceForReview() throws Exception {
        Store.User company = store.userByLogin("91310000MA1FL00001");
        logIn(company.companyCode, "qk123456");
        start(QkPayCompanyAccountActivity.class).findViewById(R.id.btn_recharge).performClick();
        CompanyAccountRechargeActivity recharge = host.runUntil(CompanyAccountRechargeActivity.class, 5000);

        // A cancelled result with no data intent must start no upload; the 500 ms run gives any
        // upload time to show up in the store.
        choosePicture(recharge, Activity.RESULT_CANCELED, null); // no picture chosen
        host.run(500);
        assertTrue(store.vouchers.isEmpty());

        File voucher = picture();
        choosePicture(recharge, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(voucher)));
        waitFor(() -> "上传成功".equals(toast()));
        host.run(500);
        assertEquals(1, store.vouchers.size());
        assertEquals(company.cuid, store.vouchers.get(0).cuid);
        // A size equal to the file's length shows the whole picture went up.
        assertEquals(voucher.length(), store.vouchers.get(0).size);
    }

    /** Picks from the gallery as a user does: the picker covers the screen, answers, and the screen resumes. */
    private void choosePicture(Activity screen, int result, Intent picked) {
        screen.findViewById(R.id.company_upload_voucher).performClick();
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        host.follow();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.callActivityOnPause(screen);
        // Robolectric finds the request by the intent the screen started, so the action and type
        // here must be those of the picker.
        shadowOf(screen).receiveResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), result, picked);
        system.callActivityOnResume(screen);
    }
}

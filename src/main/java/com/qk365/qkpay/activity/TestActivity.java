/*
 * Test screen with a polling demo and archive extraction. show opens a TimerDialog and starts an
 * RxJava interval that ticks every 2 seconds. On each tick while RequestCount is at most
 * ReloadPayingCounts, it posts a UI step that may reshow the dialog, logs the time and calls
 * executRequest, which increments RequestCount and updates the dialog. The zip buttons check for a
 * file under path and extract it with ZipExtractor; the static unzip does the same directly with
 * zip4j. The shared disposable lets a new run or onDestroy cancel the previous one.
 */
package com.qk365.qkpay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.ZipExtractor;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.TimerDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

public class TestActivity extends Activity {
    TimerDialog dialog;
    String path = AppPaths.rootDir + "/file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running interval so no tick touches the dialog after the activity is gone.
        if (disposable != null) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    public void show(View view) {
        // Resetting the count lets a second show run the full polling cycle again.
        RequestCount = 0;
        if (dialog != null) {
            // Any previous dialog is hidden before a new one replaces the reference.
            dialog.hide();
        }
        dialog = new TimerDialog(this);
        dialog.setTitle("请稍等正在等待订单支付结果...");
        dialog.setPositiveButton("正在轮询查询", null, ReloadPayingCounts);
        dialog.show();
        dialog.setButtonType(DialogInterface.BUTTON_POSITIVE, true);
        RetryRequest(this, "1", "2", "");

    }

    int ReloadPayingCounts = 10;

    int RequestCount = 0;
    Disposable disposable;

    void RetryRequest(final Context context, final String orderId, final String accountNumber, final String amount) {
        // Disposing first keeps only one interval alive when show is pressed again.
        if (disposable != null) {
            disposable.dispose();
        }
        // The first tick fires immediately; take(35) caps the run at 35 ticks, about 68 seconds.
        Observable.interval(0, 2, TimeUnit.SECONDS)
                .take(35).subscribe(new Observer<Long>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onSubscribe(Disposable d) {
                // Kept so stop, a new run or onDestroy can cancel this subscription.
                disposable = d;
            }

            @Override
            public void onNext(Long value) {
                // interval emits on an RxJava background scheduler, so showing the dialog and the
                // request step are posted to the UI thread.
                if (RequestCount <= ReloadPayingCounts) {
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (dialog != null) {
                                // The dialog is only reshown while fewer than ten requests have
                                // run and only if it is not already showing.
                                if (RequestCount < 10 && !dialog.getmDialog().isShowing()) {
                                    dialog.show();
                                }
                            }
                            Log.e("tester", simpleDateFormat.format(new Date()) + "");
                            executRequest(TestActivity.this, "", "", "");
                        }
                    });
                } else {
                    // Assuming each posted step runs before the next tick, ten steps bring the
                    // count to 10 and hide the dialog. An eleventh step raises it to 11 without
                    // reshowing, and the following tick stops the run.
                    stop();
                }
            }
        });
    }

    void stop() {
        if (disposable != null) {
            disposable.dispose();
        }
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * hh gives a 12-hour clock with no AM/PM marker, and EEEE gives the full weekday name.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss EEEE");

    public void executRequest(Context context, String orderId, String accountNumber, String amount) {
        RequestCount++;
        // The tenth call hides the dialog; later calls still update its counter.
        if (RequestCount == 10) {
            dialog.hide();
        }
        dialog.updateTimeTv(RequestCount);
    }

    String url = "https://zmopenapi.caldavik.com.cn/sandbox.do?method=zhima.customer.certification.certify&version=1.0&app_id=YOUR_APP_ID&channel=apppc&platform=zmop&charset=UTF-8&params=G%2ff1xdJeq3zEW0fYEEV9xVvughwKa3nCAoz8qOoNbRX%2benoTzFY91PK5LvYbGCjyhWgCIBzW7NVUMfJY6byqBpy0w3wTG%2fFTpHdVlqW%2fxlhTSPwZXG%2fm43azitiMDZABaiH5hKa%2bH09n%2fqH87Hakj%2b%2fPpiF1kNqp07hw1CSIltk%3d&sign=Pop%2bjMbRKbXW7YBvZczzCbKd%2bodFxz6HgSSFaGFFERIQibiAAtxCEHGYo8yzR%2bnsdw0GlOdukf3dZkMEl7xZLFoyx7yE1fpJ%2fYGlV5kXt%2bTlEZKB0q6ifYCLlqbrO75hpdx1DWyjY5NRZ4ZjAF%2fqdJqAijN6geh%2bLllVpCCQBUE%3d";

    public void toUnCompressZip(View view) {
        String fileName = "2018.zip";
        unzipArchive(fileName);
    }

    public void toUnCompressRar(View view) {
        String fileName = "2018.rar";
        unzipArchive(fileName);
    }

    private void unzipArchive(String fileName) {
        // A missing archive ends the method quietly, with no toast.
        boolean fileIsExists = fileIsExists(path + "/" + fileName);
        if (!fileIsExists) {
            return;
        }
        File file = new File(path + "/2018.zip");
        try {
            long start = System.currentTimeMillis();
            ZipExtractor.extractZip(file, path, "123456");
            // The elapsed time is the difference of two currentTimeMillis readings.
            CommonUtil.showToast(this, "解压成功,解压密码:123456,消耗时间:" + (System.currentTimeMillis() - start) + "微秒");
        } catch (ZipException e) {
            e.printStackTrace();
            CommonUtil.showToast(this, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry names are decoded as GBK. An invalid archive throws before anything is created. mkdir
     * makes only the last directory level, and the password is applied only when the archive is
     * encrypted.
     */
    public static void unzip(File file, String path, String password) throws ZipException {
        ZipFile zFile = new ZipFile(file);
        zFile.setFileNameCharset("GBK");  // 解决中文乱码
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File dest = new File(path);
        if (!dest.exists()) {
            dest.mkdir();
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(password.toCharArray());
        }
        zFile.extractAll(path);
    }


    /**
     * Returns true only when File.exists reports the path; any exception while checking also
     * yields false.
     */
    public boolean fileIsExists(String strFile) {
        boolean isexists = false;
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        isexists = true;
        return isexists;
    }
}

/*
 * Collects a handwritten signature and an agreement tick before moving on to the rent detail
 * screen. initViews looks the views up, initData sizes the drawing pad and asks for storage
 * permission, and addListeners wires the buttons and the checkbox. hideText serves as the pad's
 * empty marker: the pad's move callback hides it, the delete button shows it again, and
 * validateSignature rejects the signature while it is visible. A valid signature is written as a
 * PNG, and the launching intent is reused to open RentDetailActivity.
 */
package com.qk365.qkpay.activity.rent;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SignRentActivity extends QkActivity implements View.OnClickListener {
    private TopbarView topbar;
    private Button backButton, nextButton;
    private ImageView deleteImage;
    private TextView tvText, tipText, hideText;
    private PaintView signPad;
    /**
     * Set in initData before requestPermissions reads it, so that call must stay after the
     * assignment.
     */
    private Context context;

    private CheckBox agreeCheckBox;

    @Override
    public int getLayoutId() {
        return R.layout.activity_sign_rent;
    }

    @Override
    public void initViews() {
        topbar = (TopbarView) findViewById(R.id.tbv_top);
        tvText = (TextView) findViewById(R.id.tvText);
        backButton = (Button) findViewById(R.id.btn_back);
        nextButton = (Button) findViewById(R.id.btn_next);
        signPad = (PaintView) findViewById(R.id.pv_sign);
        agreeCheckBox = (CheckBox) findViewById(R.id.cbIsFinish);
        deleteImage = (ImageView) findViewById(R.id.ivDelete);
        hideText = (TextView) findViewById(R.id.tv_hide);
        tipText = (TextView) findViewById(R.id.tv_tip);
    }

    @Override
    public void initData() {
        context = this;
        topbar.setTopbarTitle(getString(R.string.title_join_rent_sign));

        // The pad size comes from dimension resources in pixels, truncated to int.
        int w = (int) getResources().getDimension(R.dimen.dimen_290_dip);
        int h = (int) getResources().getDimension(R.dimen.dimen_150_dip);

        // The listener passed here is how the pad reports drawing back to this screen; see lisener
        // below.
        signPad.setSize(w, h, lisener);

        requestPermissions();
    }

    @Override
    public void addListeners() {
        topbar.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        deleteImage.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Any change to the box clears the last validation message.
                tipText.setText("");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                if (validateSignature()) {
                    // Reusing the incoming intent carries its extras, such as the refund flag that
                    // RentDetailActivity reads, on to the next screen.
                    Intent intent = getIntent();
                    intent.setClass(SignRentActivity.this, RentDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.ivDelete:
                // Clearing the pad and showing hideText together restore the empty state, so next
                // is refused until a new stroke hides hideText again.
                signPad.clear();
                hideText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Checks the agreement first and then that the pad is not empty; on failure it writes the
     * reason to tipText and returns false. A save failure is only printed, so an agreed, drawn
     * signature still returns true.
     */
    private boolean validateSignature() {
        if (!agreeCheckBox.isChecked()) {
            tipText.setText("必须同意补偿计划协议");
            return false;
        }

        Bitmap bt = signPad.getCachebBitmap();
        if (hideText.getVisibility() == View.VISIBLE || bt == null) {
            tipText.setText("签名不可为空");
            return false;
        } else {
            // 保存文件
            try {
                saveFile(bt, "signature.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    private File signFile;

    /**
     * Without external storage it returns without writing and without error. Otherwise it creates
     * the directory if needed and writes the bitmap as PNG, where the quality argument has no
     * effect. The finally block closes the stream even if compress or flush throws.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        if (!CommonUtil.hasSdCard()) {
            return;
        }

        AppPaths.Picture picture = null;
        String pictureDir = picture.pictureDir;
        File dirFile = new File(pictureDir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        // signFile keeps the last written file; an existing file with the same name is
        // overwritten.
        signFile = new File(pictureDir, fileName);
        FileOutputStream out = new FileOutputStream(signFile);
        try {
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    public void requestPermissions() {
        // Runtime permission requests apply only from API level M upward; below that, the manifest
        // declaration alone governs access.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            ActivityCompat.requestPermissions(this, permission, 0);
        }
    }

    /**
     * Called by the pad when the user draws; hiding hideText marks the pad as non-empty for
     * validateSignature, and clearing tipText drops any stale message.
     */
    PaintView.OnMoveLisener lisener = new PaintView.OnMoveLisener() {

        @Override
        public void hideWords() {
            hideText.setVisibility(View.GONE);
            tipText.setText("");
        }
    };
}

/*
 * Shows the company registration details held in the static
 * CompanyInfoCheckedActivity.companyRegInfo so the user can confirm them, with part of the
 * identity number masked. The next button forwards the intent this screen received to
 * CreateLoginPasswordActivity. The back key does nothing and the top-bar back icon is hidden, so
 * the next button is the only way forward. Tapping the contact line requests the call permission
 * and offers to dial the service number.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.pay.PermissionUtil;
import com.qk365.qkpay.entity.CompanyRegInfo;

/**
 * -确认企业信息
 */
public class ConfirmCompanyInfoActivity extends QkActivity {

    /**
     * Assigned in initData and captured by the click listeners, so those listeners rely on
     * initData having run first.
     */
    private Context mContext;
    private TopbarView topBar;
    private TextView nameTv;
    private TextView mobileTv;
    private TextView identityNoTv;
    private TextView companyNameTv;
    private TextView bankNoTv;
    private Button nextBt;
    private TextView callTv;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.tbv_top);
        nextBt = (Button) findViewById(R.id.btn_next);
        nameTv = (TextView) findViewById(R.id.tv_name);
        mobileTv = (TextView) findViewById(R.id.tv_mobile);
        identityNoTv = (TextView) findViewById(R.id.tv_identity_no);
        companyNameTv = (TextView) findViewById(R.id.tv_company_name);
        bankNoTv = (TextView) findViewById(R.id.tv_bank_no);
        callTv = (TextView) findViewById(R.id.tv_call);
    }

    @Override
    public void initData() {
        mContext=this;
        topBar.setTopbarTitle("企业信息确认");
        // INVISIBLE rather than GONE hides the back icon but keeps its space in the top bar.
        // Together with the empty onBackPressed, this leaves no way back from this screen.
        topBar.getTopbarBackIv().setVisibility(View.INVISIBLE);
        callTv.setText(Html.fromHtml("如有信息有误，请联系：<font color='blue'>400-000-0000<font>"));
        // Reads the static field that CompanyInfoCheckedActivity shares. When it is null, every
        // text view keeps its layout default.
        if(CompanyInfoCheckedActivity.companyRegInfo!=null){
            CompanyRegInfo companyRegInfo= CompanyInfoCheckedActivity.companyRegInfo;
            nameTv.setText(companyRegInfo.getName());
            mobileTv.setText(companyRegInfo.getMobile());
            String original=companyRegInfo.getIdentityNo();
            // Takes the eight characters at indexes 6 to 13 and replaces each occurrence of that
            // exact text with eight asterisks. For an 18-character number, the first six and last
            // four characters stay visible. The number needs at least 14 characters, or substring
            // throws StringIndexOutOfBoundsException.
            String identityNo= original.replace(original.substring(6,14),"********");
            identityNoTv.setText(identityNo);
            companyNameTv.setText(companyRegInfo.getCompanyName());
            bankNoTv.setText(companyRegInfo.getBankAccountNumber());
        }
    }

    /**
     * The empty body discards back presses.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_confirm_company_info;
    }

    @Override
    public void addListeners() {
        nextBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the incoming intent and changes only its target class, so every extra it
                // carried reaches CreateLoginPasswordActivity.
                Intent intent=getIntent();
                intent.setClass(mContext,CreateLoginPasswordActivity.class);
                startActivity(intent);
            }
        });
        callTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens whether or not the permission is granted. Without CALL_PHONE,
                // ACTION_CALL throws SecurityException, which is caught below, and the dialer opens
                // with the number instead.
                PermissionUtil.requestPermissions(ConfirmCompanyInfoActivity.this, new String[] { Manifest.permission.CALL_PHONE });
                new AlertDialog.Builder(mContext).setMessage("400-000-0000")
                        .setNegativeButton("取消", null).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            // ACTION_CALL places the call directly instead of opening the dialer
                            // first.
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            Uri data = Uri.parse("tel:4000000000");
                            intent.setData(data);
                            startActivity(intent);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000")));
                        }
                    }
                }).show();
            }
        });
    }
}

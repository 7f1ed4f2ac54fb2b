/*
 * Shows the signed-in company account: holder name, company name, bank name, and the mobile, bank
 * account and identity numbers, which start out masked. initData caches the saved token and calls
 * loadAccountInfo. The request's callback stores the three raw numbers in fields and fills the
 * views. The two eye icons then switch those three views between masked and plain text using the
 * cached fields, so they have nothing to show until a successful response has arrived. The change
 * and payment buttons only start other activities and pass no data.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.CompanyAccountEntity;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;

/**
 * 企业账户信息页
 *
 */
public class QkPayCompanyAccountActivity extends QkActivity {

    private ImageView closeEyeButton;
    private ImageView openEyeButton;
    private RelativeLayout mobileLayout;
    private RelativeLayout bankCardLayout;
    private Button changeButton;
    private Button rechargeButton;
    private ImageView backButton;
    private Context context;
    /**
     * Raw values from the last successful response. They stay null until then, and both eye
     * listeners read them directly.
     */
    private String mobile;
    private String bankAccount;
    private String identityNo;
    private String token;
    private TextView nameView;
    private TextView mobileView;
    private TextView identityNoView;
    private TextView companyNameView;
    private TextView bankNoView;
    private TextView bankNameView;

    @Override
    public void initViews() {
        super.initViews();

        backButton = (ImageView) findViewById(R.id.top_bar_back_iv);
        closeEyeButton = (ImageView) findViewById(R.id.close_eye);
        openEyeButton = (ImageView) findViewById(R.id.open_eye);
        mobileLayout = (RelativeLayout) findViewById(R.id.rl_mobile);
        bankCardLayout = (RelativeLayout) findViewById(R.id.rl_bankcard);
        nameView = (TextView) findViewById(R.id.tv_name);
        mobileView = (TextView) findViewById(R.id.tv_mobile);
        identityNoView = (TextView) findViewById(R.id.tv_identity_no);
        companyNameView = (TextView) findViewById(R.id.tv_company_name);
        bankNoView = (TextView) findViewById(R.id.tv_bank_no);
        bankNameView = (TextView) findViewById(R.id.tv_bank);
        changeButton = (Button) findViewById(R.id.btn_change);
        rechargeButton = (Button) findViewById(R.id.btn_recharge);
        // Replaces whatever label the layout gives this button; tapping it opens
        // CompanyAccountRechargeActivity.
        rechargeButton.setText("账户付款");
    }

    @Override
    public void initData() {
        super.initData();
        // Must be set before loadAccountInfo, because the response callback passes it to the
        // failure toast; the click listeners also start activities from it.
        context = this;
        token = PrefsStore.getString2("USER_INFO", context, "token");
        loadAccountInfo();
    }

    @Override
    public void addListeners() {
        super.addListeners();
        openEyeButton.setOnClickListener(openEyeListener);
        closeEyeButton.setOnClickListener(closeEyeListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ChangeCompanyPersonActivity.class);
                startActivity(intent);
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,CompanyAccountRechargeActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qkpay_company_account;
    }

    /**
     * Tapping the open-eye icon hides it, shows the closed-eye icon and masks the three numbers
     * again, reversing closeEyeListener.
     */
    View.OnClickListener openEyeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeEyeButton.setVisibility(View.VISIBLE);
            openEyeButton.setVisibility(View.GONE);
            // One try covers all three masks. If the mobile is null or shorter than 11 characters,
            // the exception also skips the bank and identity masking, and those views keep their
            // current text.
            try {
                // Keeps the first three and the last four characters of an 11-digit number:
                // 13812345678 becomes 138 + **** + 5678, giving 138****5678.
                String mobileEncrypt = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                mobileView.setText(mobileEncrypt);
                // Replaces everything except the last four characters: 6222021234567890 has the
                // prefix 622202123456, giving **** **** **** 7890. An account shorter than four
                // characters throws on the negative index.
                String accountEncrypt = bankAccount.replace(bankAccount.substring(0, bankAccount.length() - 4), "**** **** **** ");
                bankNoView.setText(accountEncrypt);
                // Stars out characters 6 to 13: 110101199001011234 becomes 110101********1234. A
                // value with fewer than 14 characters throws.
                String identityEncrypt = identityNo.replace(identityNo.substring(6, 14), "********");
                identityNoView.setText(identityEncrypt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Tapping the closed-eye icon shows the open-eye icon and the unmasked cached values.
     */
    View.OnClickListener closeEyeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            closeEyeButton.setVisibility(View.GONE);
            openEyeButton.setVisibility(View.VISIBLE);
            mobileView.setText(mobile);
            bankNoView.setText(bankAccount);
            identityNoView.setText(identityNo);
        }
    };

    /**
     * 请求企业账户信息
     */
    private void loadAccountInfo() {
        // With no network nothing is sent and no message is shown, so the views keep their layout
        // content.
        if (CommonUtil.isNetworkAvailable(this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            RequestSender sender = new RequestSender(this);
            // The body is empty; the company is identified only by the Authorization header.
            String apiUrl = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetInfos";
            HashMap<String, Object> params = new HashMap<String, Object>();
            HashMap<String, Object> hashHeader = new HashMap<String, Object>();
            // The token is read from the USER_INFO preferences at the time of the request.
            hashHeader.put("Authorization", PrefsStore.getString2("USER_INFO", this, "token"));
            hashHeader.put("Host", "");
            sender.post(AppPaths.Logs.logDir,
                    "qk_api_log.txt", apiUrl, params,
                    hashHeader, new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult response) {
                            // The dialog is dismissed before the code is checked, so it closes on
                            // success and on failure alike.
                            dissmissProgressDialog();
                            if (response.code == ResponseResult.SUCESS_CODE) {
                                CompanyAccountEntity accountEntity = JSON.parseObject(response.data, CompanyAccountEntity.class);
                                // A null parse result skips every view update and leaves the bank
                                // card row's visibility unchanged.
                                if (accountEntity != null) {
                                    bankAccount = accountEntity.getBankAccount();
                                    mobile = accountEntity.getMobile();
                                    identityNo = accountEntity.getIdentityNo();
                                    // Each number is masked in its own try, using the same rules
                                    // as openEyeListener. A malformed value therefore leaves only
                                    // its own view unset, while the other numbers and the three
                                    // name fields still fill in.
                                    try {
                                        String accountEncrypt = bankAccount.replace(bankAccount.substring(0, bankAccount.length() - 4), "**** **** **** ");
                                        bankNoView.setText(accountEncrypt);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String mobileEncrypt = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                                        mobileView.setText(mobileEncrypt);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        String identityEncrypt = identityNo.replace(identityNo.substring(6, 14), "********");
                                        identityNoView.setText(identityEncrypt);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    nameView.setText(accountEntity.getName());
                                    companyNameView.setText(accountEntity.getCompanyName());
                                    bankNameView.setText(accountEntity.getBankName());
                                    // The bank card row is shown only after a successful load and
                                    // is hidden on a server error.
                                    bankCardLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Shows the server's message in a toast; context is this activity,
                                // set in initData.
                                CommonUtil.showToast(context, response.message);
                                bankCardLayout.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }
}

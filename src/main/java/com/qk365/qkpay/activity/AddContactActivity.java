/*
 * Collects a payee's mobile number and name, checks them locally, and posts them to the server to
 * create a frequent transfer contact. A valid entry becomes a TransferContact that submitContact
 * sends with the stored token. On success the server's Uid is copied into that contact, which goes
 * back to the calling activity as the transferContact extra with RESULT_OK before this screen
 * finishes. Validation failures, duplicate contacts and server errors are shown as toasts and keep
 * the screen open.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;
import java.util.Map;

public class AddContactActivity extends QkActivity implements View.OnClickListener {
    TopbarView title_add_contact;
    EditText et_add_contact_phone;
    EditText et_add_contact_name;

    TextView tv_add_contact_add;

    /**
     * Auth token, read from USER_INFO on the first submit and reused on later submits in this
     * screen.
     */
    String token;

    Context mContext;

    /**
     * Contact being submitted; the response callback writes the Uid into this same object and
     * returns it to the caller.
     */
    TransferContact transferContact;


    @Override
    public int getLayoutId() {
        return R.layout.activity_add_contact;
    }

    @Override
    public void initData() {
        title_add_contact.setTopbarTitle("添加收款人");
    }

    @Override
    public void initViews() {
        mContext = this;
        title_add_contact = (TopbarView) findViewById(R.id.title_add_contact);
        et_add_contact_phone = (EditText) findViewById(R.id.et_add_contact_phone);
        et_add_contact_name = (EditText) findViewById(R.id.et_add_contact_name);
        tv_add_contact_add = (TextView) findViewById(R.id.tv_add_contact_add);
    }

    @Override
    public void addListeners() {
        tv_add_contact_add.setOnClickListener(this);
        title_add_contact.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                AddContactActivity.this.finish();
            }

            @Override
            public void rightButtonClick() {

            }
        });

    }


    @Override
    public void onClick(View v) {
        // Checks run in order: empty phone, empty name, then phone format. The first failure shows
        // its toast and stops the submit.
        if (CommonUtil.isEmpty(et_add_contact_phone.getText().toString())) {
            showToast("请输入收款人手机号码");
            return;
        }

        if (CommonUtil.isEmpty(et_add_contact_name.getText().toString())) {
            showToast("请输入收款人姓名");
            return;
        }

        // Accepts only an 11-character entry that starts with 1; a 10-character entry, or one
        // starting with 2, shows the format toast. Other characters are not checked here.
        if (et_add_contact_phone.getText().toString().length() == 11 && et_add_contact_phone.getText().toString().startsWith("1")) {
            //请求接口，创建常用收款人
            transferContact = new TransferContact();

            transferContact.setMobile(et_add_contact_phone.getText().toString());

            transferContact.setName(et_add_contact_name.getText().toString());

            submitContact(transferContact);
        } else {
            showToast("手机号格式不正确");
        }


    }


    /**
     * 新增常用收款账号
     */
    private void submitContact(final TransferContact transferContact) {
        // Without a network connection nothing is sent and no message is shown.
        if (CommonUtil.isNetworkAvailable(mContext)) {
            // The progress dialog stays up until the callback dismisses it as its first step, on
            // success and on failure alike.
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.addFundsTransferContactPath;
            RequestSender requestSender = new RequestSender(mContext);
            Map<String, Object> params = new HashMap<>();
            Map<String, Object> headers = new HashMap<>();
            if (CommonUtil.isEmpty(token)) {
                token = PrefsStore.getString2("USER_INFO", mContext, "token");
            }
            params.put("Mobile", transferContact.getMobile());
            params.put("Name", transferContact.getName());
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult result) {
                    dissmissProgressDialog();
                    if (result.code == ResponseResult.SUCESS_CODE) {

                        Map<String, Object> map = JSON.parseObject(result.data, Map.class);
                        // A Result value of fail, in any letter case, means the payee already
                        // exists, so a duplicate toast is shown and the screen stays open.
                        if (map.containsKey("Result") && map.get("Result") != null && ((String) map.get("Result")).toString() != null && ((String) map.get("Result")).toString().equalsIgnoreCase("fail")) {
                            showToast("该用户已存在，无需重复添加");
                        } else {
                            // Uid is optional; when present it arrives as a string and is parsed
                            // to an int, e.g. "25" becomes 25, before the contact is returned.
                            if (map.containsKey("Uid") && map.get("Uid") != null && ((String) map.get("Uid")).toString() != null) {
                                AddContactActivity.this.transferContact.setUid(Integer.parseInt((String) map.get("Uid")));
                            }
                            Intent intent = new Intent();
                            // Returns the same object that was submitted, now carrying the Uid
                            // when the server sent one.
                            intent.putExtra("transferContact", AddContactActivity.this.transferContact);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        showToast(result.message);
                    }
                }
            });
        }
    }


    /**
     * Ignores a null context and empty messages, so callers can pass result.message without
     * checking it first.
     */
    public void showToast(String msg) {
        if (mContext == null || CommonUtil.isEmpty(msg)) {
            return;
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }
}

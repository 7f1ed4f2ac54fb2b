/*
 * Shows the account holder's details so they can confirm them before signing. initData takes the
 * token from the "Token" extra and saves it, or falls back to the saved one, then loads user info
 * with it into four name/value rows. Both buttons reuse this activity's own intent, so its extras
 * reach SignActivity or ChangeMobileActivity. Back and the top-bar left button both only finish
 * the page.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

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
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.widget.NameValeLayout;

import java.util.HashMap;

/**
 * Shows the user's name, mobile and identity details fetched with the token. The error button
 * offers a way to change the mobile; the confirm button goes on to signing, as
 * ConfirmPersonalMsgActivity's next button does.
 */
public class RegisterPersonalChoiceMiddleActivity extends QkActivity implements View.OnClickListener {
	
	private TopbarView topBar;
	private NameValeLayout nameLayout;
	private NameValeLayout phoneLayout;
	private NameValeLayout typeLayout;
	private NameValeLayout numberLayout;
	private Button errorButton;
	private Button confirmButton;
	private String token;
	private Context context;
	private CheckBox finishCheckBox;
	@Override
	public void initViews() {
		// Set here because the click handlers and the dialog builder use this field.
		context=this;
		this.topBar = (TopbarView)findViewById(R.id.tbv_top_2);
		this.nameLayout = (NameValeLayout)findViewById(R.id.nv_name);
		this.phoneLayout = (NameValeLayout)findViewById(R.id.nv_phone);
		this.typeLayout = (NameValeLayout)findViewById(R.id.nv_type);
		this.numberLayout = (NameValeLayout)findViewById(R.id.nv_num);
		this.errorButton = (Button)findViewById(R.id.btn_msg_error);
		this.confirmButton = (Button)findViewById(R.id.btn_msg_confirm);
		this.finishCheckBox = (CheckBox)findViewById(R.id.cbIsFinish);
		
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		this.topBar.setTopbarTitle("确认个人信息");
		// With no extras the token stays null and the stored one is used below.
		if (this.getIntent().getExtras() != null) {
			this.token = this.getIntent().getExtras().getString("Token","");
		}
		// Fall back to the stored token, otherwise store the one passed in
		if (CommonUtil.isEmpty(this.token)) {
			this.token = PrefsStore.getString2("USER_INFO",this,"token");
		}else {
			PrefsStore.putString("USER_INFO", this,"token",this.token);
		}
		// Runs after the token is settled, because the request sends it as the Authorization
		// header.
		loadPersonalInfo();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register_confirm_msg;
	}

	@Override
	public void onBackPressed() {
		// Routes hardware back through the same exit as the top-bar left button.
		exitPage();
	}
	@Override
	public void addListeners() {
		this.errorButton.setOnClickListener(this);
		this.confirmButton.setOnClickListener(this);
		this.topBar.setTopBarClickListener(new ButtonClickListener() {
			
			@Override
			public void rightButtonClick() {
				
			}
			
			@Override
			public void leftButtonClick() {
				exitPage();
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_msg_error:
			showErrorDialog();
			break;
		case R.id.btn_msg_confirm:
			// Retargets this activity's own intent rather than a new one, so every extra it
			// arrived with, such as "Token", goes on to SignActivity.
			Intent intent = getIntent();
			intent.setClass(context, SignActivity.class);
			startActivity(intent);
			break;
		}
		
	}
	private void showErrorDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(context); 
		// Not cancelable, so the dialog closes only through a button. The neutral choice just
		// dismisses it.
		builder.setMessage("选择您所遇到的问题")
		       .setCancelable(false)
		       .setPositiveButton("我需要修改手机号码! ", new DialogInterface.OnClickListener()
		       {
		    	   @Override
		           public void onClick(DialogInterface dialog, int id)
		           {
		    		   dialog.dismiss();
		    		   // Same reuse of the incoming intent, now pointed at ChangeMobileActivity.
		    		   Intent intent = getIntent();
		    		   intent.setClass(context, ChangeMobileActivity.class);
		    		   startActivity(intent);
		           }
		       })
		       .setNeutralButton("我的身份信息有误! ", new DialogInterface.OnClickListener() {
		       	@Override
		       	public void onClick(DialogInterface dialog, int which) {
		       		dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * 加载个人信息
	 */
	private void loadPersonalInfo(){
		// With no network, no progress dialog is shown and the rows keep their layout values.
		if (CommonUtil.isNetworkAvailable(this)) {
			this.showProgressDialog(null, "服务正在玩命加载中");
			RequestSender sender = new RequestSender(this);
			String url = ServerConfig.getInstance().getApiUrl()+ApiPaths.userInfoPath;
			// The body is empty; the request identifies the user only through the Authorization
			// header.
			HashMap<String, Object> map = new HashMap<>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Authorization", this.token);
			headers.put("Host", "");
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt",url, map, headers, new ResponseCallback() {
				
				@Override
				public void onResult(ResponseResult rs) {
					// The progress dialog is dismissed before either outcome is handled.
					RegisterPersonalChoiceMiddleActivity.this.dissmissProgressDialog();
					if (rs.code==ResponseResult.SUCESS_CODE) {
						// rs.data is parsed with fastjson into PersonalMsg, and each field is
						// written into the value view of its row.
						PersonalMsg msg = JSON.parseObject(rs.data, PersonalMsg.class);
						nameLayout.getValue().setText(msg.getName());
						phoneLayout.getValue().setText(msg.getMobile());
						typeLayout.getValue().setText(msg.getIdentityType());
						numberLayout.getValue().setText(msg.getIdentityNumber());
					}else {
						CommonUtil.showToast(RegisterPersonalChoiceMiddleActivity.this, rs.message);
					}
				}
			});
			
		}
		
		
	}
	private void exitPage(){
		this.finish();
	}
}

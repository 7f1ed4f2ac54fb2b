/*
 * Loads the signed-in user's personal details from the server and shows them for confirmation
 * during identity verification. The token comes from the "Token" extra, or from the "USER_INFO"
 * prefs key "token" when that is empty. It is sent as the Authorization header to fill the name,
 * phone, ID type and ID number rows. Confirm forwards the same intent to
 * RegisterPersonalChoiceMiddleActivity. The error button offers two choices: changing the mobile
 * number, or a support dialog whose phone number can start a call. Back and the top bar's left
 * button both just finish the page.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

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
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.PermissionUtil;
import com.qk365.qkpay.widget.NameValeLayout;

import java.util.HashMap;

/**
 * 获取个人信息确认实名认证
 * 
 */
public class RegisterConfirmPersonalMsgActivity extends QkActivity implements
		View.OnClickListener {

	private TopbarView topbar;
	private NameValeLayout nameView, phoneView, typeView, numberView;
	private Button errorButton, confirmButton;
	private CheckBox finishCheckBox;
	private Context mContext;

	/**
	 * Authorization header value for loadPersonalMsg; passed in as the "Token" extra by the
	 * previous registration step.
	 */
	private String token;

	@Override
	public void initViews() {
		mContext = this;
		topbar = (TopbarView) findViewById(R.id.tbv_top_2);
		nameView = (NameValeLayout) findViewById(R.id.nv_name);
		phoneView = (NameValeLayout) findViewById(R.id.nv_phone);
		typeView = (NameValeLayout) findViewById(R.id.nv_type);
		numberView = (NameValeLayout) findViewById(R.id.nv_num);
		errorButton = (Button) findViewById(R.id.btn_msg_error);
		confirmButton = (Button) findViewById(R.id.btn_msg_confirm);
		finishCheckBox = (CheckBox) findViewById(R.id.cbIsFinish);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		topbar.setTopbarTitle("确认个人信息");
		if (getIntent().getExtras() != null){
			// A missing key yields "" through the default, so the prefs fallback below also covers
			// that case.
			token = getIntent().getExtras().getString("Token", "");
		}

		if (CommonUtil.isEmpty(token))
			token = PrefsStore.getString2("USER_INFO", this,
					"token");
		// Called only after token is resolved, because the request header needs it.
		loadPersonalMsg();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_register_confirm_msg;
	}

	@Override
	public void onBackPressed() {
		finishPage();
	}

	@Override
	public void addListeners() {
		errorButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		topbar.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonClick() {
			}

			@Override
			public void leftButtonClick() {
				finishPage();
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
			// Forwarding getIntent() keeps the Token extra and any others for the next screen.
			Intent intent = getIntent();
			intent.setClass(mContext, RegisterPersonalChoiceMiddleActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 展示错误的操作对应的dialog
	 */
	private void showErrorDialog() {
		// Not cancelable, so the user must choose one of the two buttons to close it.
		new AlertDialog.Builder(mContext)
				.setMessage("选择您所遇到的问题")
				.setCancelable(false)
				.setPositiveButton("我需要修改手机号码! ",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = getIntent();
								intent.setClass(mContext,
										ChangeMobileActivity.class);
								startActivity(intent);
							}
						})
				.setNeutralButton("我的身份信息有误! ",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								showServiceDialog();
							}
						}).create().show();
	}

	/**
	 * 加载个人资料
	 */
	private void loadPersonalMsg() {
		// When offline nothing is requested and the rows keep whatever the layout shows.
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(
					null,
					"服务正在玩命加载中");
			RequestSender manager = new RequestSender(this);
			String url = ServerConfig.getInstance().getApiUrl()
					+ ApiPaths.userInfoPath;
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Authorization", token);
			headers.put("Host", "");
			manager.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					// On success the four rows are filled from PersonalMsg parsed from
					// result.data. On failure a toast shows the server message and the page stays
					// open.
					if (result.code == ResponseResult.SUCESS_CODE) {
						PersonalMsg msg = JSON.parseObject(result.data, PersonalMsg.class);
						nameView.getValue().setText(msg.getName());
						phoneView.getValue().setText(msg.getMobile());
						typeView.getValue().setText(msg.getIdentityType());
						numberView.getValue().setText(msg.getIdentityNumber());
					} else {
						CommonUtil.showToast(RegisterConfirmPersonalMsgActivity.this,
								result.message);
					}
				}
			});
		}
	}

	private void finishPage() {
		finish();
	}

	private void showServiceDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		//动态加载自定义layout到试图上面
		View serviceMsgView = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_tip_2,null);
		builder.setView(serviceMsgView);
		TextView phoneTV = (TextView) serviceMsgView.findViewById(R.id.tv_phone);
		phoneTV.setText(Html.fromHtml("客服电话："+"<font color='blue'>400-123-4567</font>"));
		AlertDialog dialog = builder.create();
		// Not cancelable by back or outside taps, and the builder adds no buttons, so any way out
		// comes from the inflated layout.
		dialog.setCancelable(false);
		dialog.show();
		phoneTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The permission request is followed at once by the confirm dialog without waiting
				// for its result. If ACTION_CALL then throws SecurityException, ACTION_DIAL opens
				// the dialer with the number filled in instead.
				PermissionUtil.requestPermissions(RegisterConfirmPersonalMsgActivity.this, new String[]{android.Manifest.permission.CALL_PHONE});
				new AlertDialog.Builder(RegisterConfirmPersonalMsgActivity.this).setMessage("400-123-4567").setNegativeButton("取消", null).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + "4001234567");
						intent.setData(data);
						try {
							startActivity(intent);
						} catch (SecurityException e) {
							startActivity(new Intent(Intent.ACTION_DIAL, data));
						}

					}
				}).show();
			}
		});

	}
}

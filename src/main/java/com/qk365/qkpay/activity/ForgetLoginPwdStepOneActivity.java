/*
 * Runs the first step of resetting a login password: the user types a personal phone number or an
 * enterprise registration code, it is checked locally, then posted to the user-type check API.
 * Pressing the next button calls validateInput and, only if that returns true, checkUserType. A
 * successful reply is parsed into a RegNoEntity and forwarded, with the typed text as loginName,
 * to ForgetLoginPasswordActivity, and this screen finishes. The shared tipText holds validation
 * errors and is cleared by the text watcher on every edit.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.RegNoEntity;
import com.qk365.qkpay.widget.TipDialog;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForgetLoginPwdStepOneActivity extends QkActivity implements View.OnClickListener{

	private TopbarView topbar;
	private EditText phoneEdit;					//手机号码
	private TextView tipText;					//输入提示
	private Button registerButton;				//下一步

	private Context context ;
	private TextView protocolText ;
	/**
	 * Reuses the launching intent instead of a new one, so any extras it already carries travel
	 * with web_url to MyWebActivity.
	 */
	private View.OnClickListener protocolClickListener = v-> {
			Intent intent = getIntent();
			intent.setClass(ForgetLoginPwdStepOneActivity.this, MyWebActivity.class);
			intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl()+ "/home/contract?from=app") ;
			startActivity(intent);
	};



	@Override
	public void initViews() {
		topbar = (TopbarView)findViewById(R.id.tbv_top);
		phoneEdit = (EditText)findViewById(R.id.et_phone);
		tipText = (TextView)findViewById(R.id.tv_tip);
		registerButton = (Button)findViewById(R.id.btn_register);
		protocolText = (TextView) findViewById(R.id.qk_pay_service_protocol_tv) ;
	}

	@Override
	public void initData() {
		// checkUserType builds its RequestSender and TipDialog from this field, so it depends on
		// initData having run first.
		context = this;
		topbar.setTopbarTitle("登录密码设置");
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	public void addListeners() {
		protocolText.setOnClickListener(protocolClickListener);

		registerButton.setOnClickListener(this);
		topbar.setTopBarClickListener(new ButtonClickListener() {

			@Override
			public void rightButtonClick() {
			}

			@Override
			public void leftButtonClick() {
				finish();
			}
		});
		phoneEdit.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_register:				//下一步
			{
				boolean isValidate = validateInput();
				if(isValidate){
					checkUserType();
				}
			}
			break;
		}
	}

	/**
	 * 验证输入的手机号码
	 */
	private boolean validateInput(){
		// Rules by length: empty input gives the empty message; fewer than 11 characters fail;
		// exactly 11 must be a 1 followed by ten digits, so 13800000000 passes and 23800000000
		// fails; more than 11 characters are accepted with no pattern check, e.g. a 12-character
		// code. Every branch sets tipText, clearing it on success.
		String phoneNumber = phoneEdit.getText().toString();
		if(CommonUtil.isEmpty(phoneNumber)){
			tipText.setText("个人手机号或者企业注册码不可为空");
			return false;
		}
		if(phoneNumber.length()>=11){
			if(phoneNumber.length()==11){
				String regex = "^1[0-9]{10}$";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(phoneNumber);
				// Because of the ^ and $ anchors, find() succeeds only when the whole string
				// matches.
				boolean isMatch = matcher.find();
				if(isMatch){
					tipText.setText("");
					return true;
				}else{
					tipText.setText("个人手机号/企业注册码格式不正确");
					return false;
				}
			}else{
				tipText.setText("");
				return true;
			}
		}else{
			tipText.setText("个人手机号/企业注册码格式不正确");
			return false;
		}
	}

	private void checkUserType(){
		// When no network is available, nothing is sent and no message is shown.
		if(CommonUtil.isNetworkAvailable(this))
		{
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(context);
			String requestURL = ServerConfig.getInstance().getApiUrl() + "/api/user/checkusertype";



			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("No", phoneEdit.getText().toString());
			// No carries the raw text that validateInput already accepted; Ischeckreg is always
			// sent as true.
			params.put("Ischeckreg", true);


			HashMap<String,Object> headers = new HashMap<String, Object>() ;

			headers.put("Host", "") ;

			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", requestURL, params, headers, new ResponseCallback() {

				@Override
				public void onResult(ResponseResult result) {
					// Closes the progress dialog opened before the request, on both success and
					// failure.
					dissmissProgressDialog();
					if(result.code == ResponseResult.SUCESS_CODE){
						// The launching intent is reused, so its extras pass on along with
						// regNoEntity and loginName; finish() then removes this step so back does
						// not return here.
						Intent intent = getIntent();
						intent.setClass(ForgetLoginPwdStepOneActivity.this, ForgetLoginPasswordActivity.class);
						RegNoEntity regNoEntity = JSON.parseObject(result.data, RegNoEntity.class);
						intent.putExtra("regNoEntity", regNoEntity);
						intent.putExtra("loginName", phoneEdit.getText().toString());
						startActivity(intent);
						finish();
					}else{
						// On any non-success code, the server message is shown in a TipDialog and
						// the user stays here to edit the input.
						TipDialog tipDialog = new TipDialog(context,(view)->{
								view.setText(result.message);
						});
						tipDialog.show();
					}

				}
			});
		}
	}

	/**
	 * 输入文字改变监听器
	 */
	TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit clears the old message; the next check runs only when the button is
			// pressed.
			tipText.setText("");
		}
	};
}

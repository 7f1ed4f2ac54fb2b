/*
 * Screen for transferring money from the user's wallet to one contact, who is passed in as the
 * "transferContact" intent extra. On start it shows the contact with a masked mobile number and
 * fetches the wallet balance. Input is cleaned as it is typed, then checked on the confirm click
 * against the balance, zero and the stored single-transfer limit. A passing amount opens the
 * pay-password dialog, and the entered password triggers a contact report and the transfer
 * request. Amounts are held in yuan on screen and sent as yuan × 100.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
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
import com.qk365.qkpay.entity.TransferRequest;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.PayPasswordDialog;
import com.qk365.qkpay.widget.PayPasswordView;
import com.qk365.qkpay.widget.dialog.BaseDialogManager;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类名:TransferOneActivity
 * @功能:转账到单个钱包的输入信息的页面
 */
public class TransferOneActivity extends QkActivity implements View.OnClickListener {

	TopbarView title_transfer_one;
	TextView tv_transfer_one_name;
	TextView tv_transfer_one_phone;
	TextView tv_transfer_one_left;//可用余额显示
	TextView tv_transfer_one_confirm;//确定转账的按钮
	EditText et_transfer_one_money;//输入转账金额
	EditText et_transfer_one_extra;//留言
	private BaseDialogManager dialogManager;
	private TipMessage tipMessage;
	/**
	 * Two-decimal HALF_UP formatter, used only to show the single-transfer limit in yuan.
	 */
	private DecimalFormat moneyFormat;

	Context mContext;
	/**
	 * Reused between password submissions; it is cleared and refilled with exactly one request
	 * each time.
	 */
	private List<TransferRequest> transferRequests;
	private PayPasswordDialog payPasswordDialog;//支付密码
	/**
	 * Lazily filled from prefs by reportTransferContact; the other requests read the token fresh
	 * on each call.
	 */
	private String token;
	//转账接口需要 收款方的信息
	TransferContact transferContact;//转账到的联系人
	//用户输入的备注
	private String remark;
	//用户输入的转账的金额
	double inputMoney;
	//钱包余额
	double availableBalance;//钱包的余额

	@Override
	public int getLayoutId() {
		return R.layout.activity_transfer_one;
	}

	@Override
	public void initData() {
		// tipMessage may be used unguarded later in onClick, so the "tip_message" object is
		// expected to be stored under "USER_INFO" before this screen opens.
		mContext = TransferOneActivity.this;
		tipMessage = PrefsStore.getObject("USER_INFO", mContext, "tip_message", TipMessage.class);
		moneyFormat = new DecimalFormat("0.00");
		moneyFormat.setRoundingMode(RoundingMode.HALF_UP);//设置四舍五入的模式
		title_transfer_one.setTopbarTitle("我要转账");
		title_transfer_one.getTopbarRightBt().setText("转账记录");
		title_transfer_one.getTopbarRightBt().setVisibility(View.VISIBLE);
		// Without a contact nothing can be sent, so the screen closes before any field that
		// depends on the contact is used.
		if(getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().get("transferContact") == null) {
			showToast("传入参数错误");
			finish();
			return;
		}
		transferContact = (TransferContact)getIntent().getExtras().get("transferContact");
		if(!CommonUtil.isEmpty(transferContact.getName())) {
			tv_transfer_one_name.setText(transferContact.getName());
		}
		if(!CommonUtil.isEmpty(transferContact.getMobile())) {
			StringBuilder stringBuilder = new StringBuilder(transferContact.getMobile());
			// Numbers of 11 or more characters hide positions 3–6, e.g. "13812345678" becomes
			// "138****5678"; shorter numbers are shown unmasked.
			if(transferContact.getMobile().length() >= 11) {
				stringBuilder.replace(3, 7, "****");
			}
			tv_transfer_one_phone.setText(stringBuilder);
		}
		loadAvailableBalance(true);
	}

	@Override
	public void addListeners() {
		title_transfer_one.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void leftButtonClick() {
				finish();
			}

			@Override
			public void rightButtonClick() {
				Intent intent = new Intent(mContext, MineActivity.class);
				// Opens MineActivity on page 5, which the button text labels as transfer records.
				intent.putExtra("currPage", 5);
				startActivity(intent);
			}
		});
		//金额的输入框
		et_transfer_one_money.addTextChangedListener(moneyTextWatcher);
		tv_transfer_one_confirm.setOnClickListener(TransferOneActivity.this);
		et_transfer_one_money.requestFocus();//激活输入框
	}

	@Override
	public void initViews() {
		tv_transfer_one_name = (TextView)findViewById(R.id.tv_transfer_one_name);
		tv_transfer_one_phone = (TextView)findViewById(R.id.tv_transfer_one_phone);
		tv_transfer_one_left = (TextView)findViewById(R.id.tv_transfer_one_left);
		tv_transfer_one_confirm = (TextView)findViewById(R.id.tv_transfer_one_confirm);
		et_transfer_one_money = (EditText)findViewById(R.id.et_transfer_one_money);
		et_transfer_one_extra = (EditText)findViewById(R.id.et_transfer_one_extra);
		title_transfer_one = (TopbarView)findViewById(R.id.title_transfer_one);
	}

	@Override
	public void onClick(View v) {
		// Checks run in order: empty, balance, zero, limit; so with a zero or failed balance load
		// even an input of 0 gets the insufficient-funds message.
		if(CommonUtil.isEmpty(et_transfer_one_money.getText().toString())) {
			showToast("请输入转账金额");
			return;
		}
		// A leading dot is prefixed with 0, e.g. ".5" parses as 0.5.
		if(et_transfer_one_money.getText().toString().startsWith(".")) {
			inputMoney = Double.valueOf("0" + et_transfer_one_money.getText().toString());
		} else {
			inputMoney = Double.valueOf(et_transfer_one_money.getText().toString());
		}
		//余额不足或者没有可用余额的情况下，提示用户修改金额，或前去充值
		if(availableBalance == 0 || availableBalance < inputMoney) {
			showToast("您的账户金额不足，请修改转账金额或充值后继续操作");
			return;
		}
		//如果输入的金额是零
		if(inputMoney == 0) {
			showToast("输入金额有误，请重新输入");
			return;
		}
		//金额超过了限制钱数
		if(tipMessage.getSingleTransferAmountLimit() > 0) {
			double singleLimitAmount = tipMessage.getSingleTransferAmountLimit();
			// The limit is stored in cents, so the yuan input is scaled by 100: limit 500000 and
			// input 6000 gives 600000 > 500000, and the dialog shows "5000.00".
			if(inputMoney * 100 > singleLimitAmount) {
				if(dialogManager == null) {
					dialogManager = new BaseDialogManager(this);
				}
				String tip = "转账金额不可超过" + moneyFormat.format(singleLimitAmount / 100.0) + "元";
				dialogManager.showDialogSingleBtn(null, tip, 1);
				return;
			}
		}
		remark = et_transfer_one_extra.getText().toString();
		//显示输入支付密码的对话框
		showPayPasswordDialog();
	}

	private TextWatcher moneyTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each setText below re-enters this watcher with the corrected text; the nested pass
			// handles what remains, and isChange only decides whether the caret moves to the end.
			boolean isChange = false;
			if (s.toString().contains(".")) {
				// Keeps at most two decimals: "12.345" has its dot at 2, 6 − 1 − 2 = 3 > 2, so it
				// is cut to subSequence(0, 5) = "12.34".
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					et_transfer_one_money.setText(s);
					isChange = true;
				}
			}
			// Caps the text at ten characters by cutting the untrimmed string.
			if (s.toString().trim().length() > 10) {
				s = s.toString().subSequence(0, 10);
				et_transfer_one_money.setText(s);
				isChange = true;
			}
			if (s.toString().startsWith(".")) {
				s = "0" + s;
				et_transfer_one_money.setText(s);
				isChange = true;
			}
			if(isChange) {//如果发生了变化，则重新设置输入字符的位置
				et_transfer_one_money.setSelection(s.length());
			}
			//代码执行到这里，s已经发生了改变，要重新计算，两个字符不可以以零开头
			if(s.toString().startsWith("0")&& s.toString().trim().length() > 1 && !s.toString().startsWith("0.")){
				s = s.subSequence(1, s.length());
				et_transfer_one_money.setText(s);
				et_transfer_one_money.setSelection(et_transfer_one_money.getText().length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 上报转账联系人
	 */
	private void reportTransferContact(TransferContact transferContact) {
		// Fire-and-forget: without network it returns silently and the response callback ignores
		// the result, so a failed report never blocks the transfer.
		if(!CommonUtil.isNetworkAvailable(mContext)) {
			return;
		}
		String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.addFundsTransferContactPath;
		RequestSender requestSender = new RequestSender(mContext);
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, Object> headers = new HashMap<String, Object>();
		if(CommonUtil.isEmpty(token)) {
			token = PrefsStore.getString2("USER_INFO", mContext, "token");
		}
		params.put("Mobile", transferContact.getMobile());
		params.put("Name", transferContact.getName());
		headers.put("Host", "");
		headers.put("Authorization", token);//用户认证信息
		headers.put("Content-Type", "application/json");//Content-Type
		requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
			@Override
			public void onResult(ResponseResult responseResult) {

			}
		});
	}

	@Override
	public void finish() {
		// Detaches the watcher and dismisses the dialog so neither outlives the screen; this also
		// runs on the early finish from initData.
		et_transfer_one_money.removeTextChangedListener(moneyTextWatcher);
		if(payPasswordDialog != null) {
			payPasswordDialog.dismiss();
			payPasswordDialog = null;
		}
		super.finish();
	}

	/**
	 * 网络请求钱包的信息
	 */
	private void loadAvailableBalance(final boolean isShowLoading) {
		if(!CommonUtil.isNetworkAvailable(mContext)) {
			return;
		}
		if(isShowLoading) {
			showProgressDialog(null, "服务正在玩命加载中");
		}
		String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountInfoPath;
		RequestSender requestSender = new RequestSender(mContext);
		Map<String, Object> headers = new HashMap<String, Object>();
		String token = PrefsStore.getString2("USER_INFO", mContext, "token");
		headers.put("Host", "");
		headers.put("Authorization", token);//用户认证信息
		requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, new HashMap<String, Object>(), headers, new ResponseCallback() {
			@Override
			public void onResult(ResponseResult responseResult) {
				dissmissProgressDialog();
				if(responseResult.code == ResponseResult.SUCESS_CODE) {
					try {
						Map<String, Object> data = JSON.parseObject(responseResult.data, HashMap.class);
						// The server sends the balance in cents; dividing by 100 gives yuan, e.g.
						// 12345 becomes 123.45, shown as "123.45".
						availableBalance = Double.valueOf(data.get("AvailableBalance").toString()) / 100;
						DecimalFormat namoFormat = new DecimalFormat("0.00");
						namoFormat.setRoundingMode(RoundingMode.HALF_UP);//设置四舍五入的模式
						tv_transfer_one_left.setText(namoFormat.format(availableBalance));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					CommonUtil.showToast(mContext, responseResult.message);
				}
			}
		});
	}

	/**
	 * 提交转账的信息
	 */
	private void submitTransfer(final List<TransferRequest> transferRequests, String password) {
		// Without network the transfer is not sent and a message tells the user, after the
		// password dialog has already closed.
		if(!CommonUtil.isNetworkAvailable(mContext)) {
			showToast("网络不可用，转账未提交，请检查网络后重试");
			return;
		}
		showProgressDialog(null, "服务正在玩命加载中");
		String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.fundsTransferPath;
		RequestSender requestSender = new RequestSender(mContext);
		Map<String, Object> headers = new HashMap<String, Object>();
		String token = PrefsStore.getString2("USER_INFO", mContext, "token");
		Map<String, Object> params = new HashMap<String, Object>();
		// Sends the single-item list built in onPayFinish together with the raw password entered
		// in the dialog.
		params.put("items", transferRequests);
		params.put("password", password);
		headers.put("Host", "");
		headers.put("Authorization", token);//用户认证信息
		requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
			@Override
			public void onResult(ResponseResult responseResult) {
				dissmissProgressDialog();
				if(responseResult.code == ResponseResult.SUCESS_CODE) {
					//注意批次号可能为空
					Map<String, Object> data = JSON.parseObject(responseResult.data, HashMap.class);
					// The money has already moved when this branch runs, so a missing BatchId only
					// changes the message instead of reporting failure.
					if(!data.containsKey("BatchId") || data.get("BatchId") == null) {
						showToast("转账成功，获取批次号失败，请稍后查看结果");
					} else {
						List<TransferContact> selectTransferContacts = new ArrayList<TransferContact>();
						selectTransferContacts.add(transferContact);
						//跳转到转账的操作结果页面
						Intent intent = new Intent(mContext, TransferOperationalStateActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("select_list", (Serializable) selectTransferContacts);
						intent.putExtras(bundle);
						// Type 2 marks a single-contact transfer for the result screen;
						// transfer_money is sent in cents like the request amount.
						intent.putExtra("transfer_type", 2);//表示是多个联系人转账还是单独的转账
						intent.putExtra("transfer_money", inputMoney * 100);
						intent.putExtra("transfer_batchId", (String) data.get("BatchId"));
						startActivity(intent);
					}
				} else {
					showToast(responseResult.message);
				}
			}
		});
	}

	/**
	 * 直接显示输入密码的对话框
	 */
	private void showPayPasswordDialog() {
		// On first use the dialog is created and shown; the isShowing check then skips a second
		// show. Later calls reuse the same dialog and only reshow it if hidden.
		if(payPasswordDialog == null) {
			payPasswordDialog = new PayPasswordDialog(this, getPayViewDialog());
			payPasswordDialog.show();
		}
		if(!payPasswordDialog.isShowing()) {
			payPasswordDialog.show();
		}
	}

	/**
	 * 获取支付的dialog
	 */
	protected View getPayViewDialog() {
		final PayPasswordView payPasswordView = PayPasswordView.getInstance(
				"", TransferOneActivity.this, new PayPasswordView.OnPayListener() {

					@Override
					public void onPayFinish(String password) {
						// The dialog closes before any network check, so a failed submit is
						// reported by toast, not in the dialog.
						payPasswordDialog.dismiss();//提交请求 关闭输入框
						if(transferRequests == null) {
							transferRequests = new ArrayList<TransferRequest>();
						} else {
							transferRequests.clear();
						}
						TransferRequest transferRequest = new TransferRequest();
						// inputMoney is in yuan, so 12.34 is sent as 1234.0; the scaled double is
						// passed as is, without rounding.
						transferRequest.setAmount(inputMoney * 100);//设置金额
						transferRequest.setRemark(remark);//设置留言
						// The contact uid must parse as an integer or this throws before anything
						// is sent.
						transferRequest.setUid(Integer.valueOf(transferContact.getUid()));//设置联系人的uid
						transferRequests.add(transferRequest);
						//上报转账联系人的请求
						reportTransferContact(transferContact);
						submitTransfer(transferRequests, password);//直接发起转账
					}

					@Override
					public void onCancelPay() {
						payPasswordDialog.dismiss();
					}

					@Override
					public void onForgotPassword() {
						//忘记密码的情况下，直接跳转到重置支付密码的页面
						Intent intent = getIntent();
						intent.setClass(mContext, SetPayPasswordStepOneActivity.class);
						// Static field read elsewhere to decide which screen to return to after
						// the password is reset.
						PasswordOperationalStateActivity.returnActivity = TransferOneActivity.class;
						startActivity(intent);
					}
				});
		return payPasswordView.getView();
	}


	/**
	 * 显示提示信息
	 */
	public void showToast(String message) {
		// Silently ignores calls with no context or an empty message, e.g. a server response
		// without a message.
		if(mContext == null || CommonUtil.isEmpty(message)) {
			return;
		}
		Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

}

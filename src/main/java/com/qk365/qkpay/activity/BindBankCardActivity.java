/*
 * Collects a card number, bank name and branch name, then posts them to a bind or rebind endpoint.
 * Two background threads fill the bank and branch autocomplete adapters from a cache in
 * BankInfoManager or from bundled CSV assets. Meanwhile the user's name is fetched from the
 * server. Choosing or typing a bank writes into the shared selectedBank and narrows the branch
 * adapter by bank code and extend id; the bankSelected and branchSelected flags record whether the
 * typed text still matches a chosen entry. A camera photo can be scanned by the server to prefill
 * the fields, and a stored tip flag picks one of two request shapes at submit.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.ui.camera.CameraActivity;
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
import com.qk365.qkpay.adapter.BankBranchAdapter;
import com.qk365.qkpay.adapter.BankSearchAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.BankInfo;
import com.qk365.qkpay.entity.PersonalMsg;
import com.qk365.qkpay.login.BankInfoManager;
import com.qk365.qkpay.login.ImageUtils;
import com.qk365.qkpay.login.PermissionUtils;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.LimitInputTextWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BindBankCardActivity extends QkActivity {

	private TopbarView topbarView;
	private ScrollView scrollView;
	private TextView nameText;
	private AutoCompleteTextView bankNameInput;
	private Button submitButton;
	private ImageView scanBankCardView;
	private EditText bankCardInput;
	private Context context;
	private AutoCompleteTextView branchInput;
	private File cacheDir;
	private File photoFile;
	private BankSearchAdapter bankAdapter;
	private String bankCode;
	private String bankName;
	private String bankExtendId;

	/**
	 * Bank and branch chosen from the dropdowns or matched by name; the submit methods send its
	 * codes only while the typed text still matches its names, and send "0" otherwise.
	 */
	private BankInfo selectedBank;
	private List<BankInfo> bankList;
	/**
	 * 1 selects the bind path and 2 the rebind path, which also sends the payment password; any
	 * other value leaves the path empty, so only the base URL is used.
	 */
	private int bindFlag;
	private String password = "";
	private BankBranchAdapter branchAdapter;
	private List<BankInfo> branchList;
	private String token;
	private PersonalMsg personalMsg;
	/**
	 * Static, so it survives this instance; exitPage routes to it only when it is one of three
	 * known screens, then resets it to this class.
	 */
	public static Class skipActivityClass = BindBankCardActivity.class;
	/**
	 * True only while the branch text equals a branch chosen from the dropdown; the branch text
	 * watcher recomputes it on every edit.
	 */
	private boolean branchSelected = false;
	/**
	 * True only while the bank text equals the bank held in selectedBank; cleared on edits that
	 * break that match.
	 */
	private boolean bankSelected = false;
	/**
	 * Set to the screen height in initData; ScrollView.scrollTo clamps to the content, so the
	 * runnable scrolls as far down as the content allows.
	 */
	private int scrollY = 0;
	private Handler handler = new Handler();
	/**
	 * Kept so stopLoadThreads can interrupt the loaders and null them out.
	 */
	private Thread branchLoadThread;
	private Thread bankLoadThread;
	/**
	 * Read from preferences in initData and may be null; its advApiSwitch decides which submit
	 * variant runs.
	 */
	TipMessage tipMessage;
	/**
	 * Posted with zero delay from text and focus handlers, so it runs after the current event has
	 * been handled; any exception is only printed.
	 */
	private Runnable scrollRunnable = new Runnable() {
		public void run() {
			try {
				scrollView.scrollTo(0, scrollY);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.activity_bind_bank_card;
	}

	/**
	 * Returns the default display's height in pixels as reported by Display.getHeight.
	 */
	private int getScreenHeight() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		return screenHeight;
	}

	/**
	 * Moves the bank dropdown 20 pixels left each time window focus changes, then defers to the
	 * superclass.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int[] location = new int[2];
		bankNameInput.getLocationInWindow(location);
		bankNameInput.setDropDownHorizontalOffset(-20);

		int[] location1 = new int[2];
		branchInput.getLocationInWindow(location1);

		int max = getScreenHeight() / 5;

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void initViews() {
		// context must be set before the loaders run, because both build their adapters with it.
		context = this;
		branchInput = (AutoCompleteTextView) findViewById(R.id.key_et_branch);
		topbarView = (TopbarView) findViewById(R.id.tbv_top);
		scrollView = (ScrollView)findViewById(R.id.scroll_bank);
		nameText = (TextView) findViewById(R.id.name);
		submitButton = (Button) findViewById(R.id.btn_sure);
		bankNameInput = (AutoCompleteTextView) findViewById(R.id.key_et_bank);
		scanBankCardView = (ImageView) findViewById(R.id.scan_bank_card);
		bankCardInput = (EditText) findViewById(R.id.bank_card);
		// Both loaders start only after the inputs are bound, since their UI-thread callbacks
		// attach adapters to these views.
		loadBankList();
		loadBranchList();
	}

	@Override
	public void initData() {
		super.initData();
		topbarView.setTopbarTitle("绑定银行卡");
		selectedBank = new BankInfo();
		// Missing extra yields 0, which matches neither bind nor rebind.
		bindFlag = getIntent().getIntExtra("bind_or_rebind_bank_flag", 0);
		password = getIntent().getStringExtra("password");
        // A "Token" extra wins; an empty one falls back to the token stored under USER_INFO.
        if(getIntent().getExtras()!=null){
        	this.token = getIntent().getExtras().getString("Token", "");
        }
		if (CommonUtil.isEmpty(token)) {
			token = PrefsStore.getString2("USER_INFO", context, "token");
		}

		// Creates the picture directory up front so later camera captures have somewhere to write.
		cacheDir = new File(AppPaths.Picture.pictureDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

		// All three inputs start empty, so this leaves the submit button disabled.
		updateSubmitButton();

		// Runs after token resolution because the profile request carries the token.
		loadPersonalInfo();
		scrollY = getScreenHeight();
		// When nothing is stored this stays null and submit falls back to the PascalCase request.
		tipMessage = PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);
	}

	@Override
	public void addListeners() {
		topbarView.setTopBarClickListener(new ButtonClickListener() {

			@Override
			public void rightButtonClick() {

			}

			@Override
			public void leftButtonClick() {
				// Threads are stopped first so their callbacks do not touch views of a finishing
				// page.
				stopLoadThreads();
				exitPage();
			}
		});

		// On devices with runtime permissions the permission flow decides; otherwise camera
		// availability alone decides between starting the camera and a tip dialog.
		scanBankCardView.setOnClickListener((View v) -> {
			if (PermissionUtils.isRuntimePermissionSupported()) {
				requestCameraPermission();
			} else {
				if (ImageUtils.isCameraAvailable()) {
					startCamera();
				} else {
					new AlertDialog.Builder(context).setTitle("温馨提示")
							.setMessage(getResources().getString(R.string.permission_tip)).setPositiveButton("确定", null).show();
				}
			}
		});

		submitButton.setOnClickListener((View v) -> {
			// Only the exact string "1" selects the camelCase request; a null tipMessage takes the
			// PascalCase one.
			if(tipMessage!=null && tipMessage.getAdvApiSwitch().equals("1")){
				submitBankCardCamelKeys();
			}else{
				submitBankCard();
			}
		});

		bankNameInput.setOnFocusChangeListener(bankFocusListener);

		// Copies name, code and extend id of the clicked row into selectedBank, then narrows
		// branches, passing the bank code as the province and the extend id as the bank type.
		bankNameInput.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			if (null == bankList || bankList.size() == 0)
				return;
			String value = bankList.get(position).getBankName();
			if (!CommonUtil.isEmpty(value)) {
				bankNameInput.setText(value);
			}

			if (bankList.get(position) != null) {
				selectedBank.setBankName(bankList.get(position).getBankName());
				selectedBank.setBankCode(bankList.get(position).getBankCode());
				selectedBank.setBank_extend_id(bankList.get(position).getBank_extend_id());
			}
			branchAdapter.setProvince(bankList.get(position).getBankCode());
			branchAdapter.setBankTypeCode(bankList.get(position).getBank_extend_id());
			branchAdapter.notifyDataSetChanged();
			bankSelected = true;
		});

		// Runs after each bank edit. Example: after picking a bank, deleting one character makes
		// the text differ from selectedBank's name, so bankSelected turns false and the branch
		// filter is cleared; typing the character back restores the match, the flag and the
		// filter.
		bankNameInput.addTextChangedListener(new LimitInputTextWatcher(bankNameInput, () -> {
			if (!CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {
				handler.postDelayed(scrollRunnable, 0);
			}
			updateSubmitButton();
			try {
				if (CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {
					bankSelected = false;
				} else if (!CommonUtil.isEmpty(selectedBank.getBankName())) {
					if (!selectedBank.getBankName().equals(bankNameInput.getText().toString().trim())) {
						bankSelected = false;
						branchAdapter.setProvince("");
						branchAdapter.setBankTypeCode("");
					} else {
						bankSelected = true;
						branchAdapter.setProvince(selectedBank.getBankCode());
						branchAdapter.setBankTypeCode(selectedBank.getBank_extend_id());
					}
				} else {
					bankSelected = false;
				}

				// An empty bank field always leaves the branch list unfiltered.
				if (CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {
					branchAdapter.setProvince("");
					branchAdapter.setBankTypeCode("");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}));

		branchInput.setOnFocusChangeListener(branchFocusListener);

		// Besides branch fields this overwrites the bank name, code and extend id in selectedBank
		// with the branch row's values, so the bank code sent may come from the branch.
		branchInput.setOnItemClickListener((parent, view, position, id) -> {
			if (null == branchList || branchList.size() == 0)
				return;

			String value = branchList.get(position).getBranchName();
			if (!CommonUtil.isEmpty(value)) {
				branchInput.setText(value);
			}

			if (branchList.get(position) != null) {

				selectedBank.setBranchName(branchList.get(position).getBranchName());
				selectedBank.setBranchCode(branchList.get(position).getBranchCode());
				selectedBank.setBank_extend_id(branchList.get(position).getBank_extend_id());

				selectedBank.setBankName(branchList.get(position).getBankName());
				selectedBank.setBankCode(branchList.get(position).getBankCode());
				selectedBank.setFullname(branchList.get(position).getFullname());
			}

			branchSelected = true;
		});

		branchInput.addTextChangedListener(new TextWatcher() {
			// 判断调用系统输入法的输入内容，对特殊字符进行过滤
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String input = branchInput.getText().toString();
				// Calling setText here re-enters this watcher; the second pass finds the text
				// already stripped, so the loop stops after one rewrite.
				String result = BankInfoManager.stripInvalidChars(input.toString());
				if (!input.equals(result)) {
					branchInput.setText(result);

					// 设置新的光标所在位置
					branchInput.setSelection(result.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Non-empty text scrolls the form down so the dropdown stays visible.
				if (!CommonUtil.isEmpty(e.toString())) {
					handler.postDelayed(scrollRunnable, 0);
				}
				try {
					if (!CommonUtil.isEmpty(branchInput.getText().toString().trim()) && !branchInput.isShown()) {
						branchInput.showDropDown();
					}
					updateSubmitButton();
					// Same matching as for the bank, but the branch flag alone changes; no filter
					// is touched.
					if (CommonUtil.isEmpty(branchInput.getText().toString().trim())) {
						branchSelected = false;
					} else if (!CommonUtil.isEmpty(selectedBank.getBranchName())) {
						if (!selectedBank.getBranchName().equals(branchInput.getText().toString().trim())) {
							branchSelected = false;
						} else {
							branchSelected = true;
						}
					} else {
						branchSelected = false;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		});

		bankCardInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable e) {
				// Card number edits only re-check whether submit may be enabled.
				updateSubmitButton();
			}

		});
	}

	/**
	 * Gaining focus reopens suggestions for non-empty text and scrolls down; losing focus closes
	 * them and tries to resolve typed text to a known bank through syncBankInfo.
	 */
	private View.OnFocusChangeListener bankFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// 获得焦点
			if (hasFocus) {
				try {
					if (!CommonUtil.isEmpty(bankNameInput.getText().toString().trim()))
						((AutoCompleteTextView) v).showDropDown();
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.postDelayed(scrollRunnable, 0);
			} else {
				if (bankNameInput.isShown())
					bankNameInput.dismissDropDown();
				try {
					syncBankInfo();
					// When no bank is chosen but text remains, the branch adapter is refreshed
					// with the filter syncBankInfo just set or cleared.
					if (!bankSelected && !CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {
						branchAdapter.notifyDataSetChanged();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Mirrors the bank focus handling for the branch field, without any name resolution on focus
	 * loss.
	 */
	private View.OnFocusChangeListener branchFocusListener = new View.OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			CommonUtil.isEmpty(bankNameInput.getText().toString().trim());
			// 获得焦点
			if (hasFocus) {
				try {
					if (!CommonUtil.isEmpty(branchInput.getText().toString().trim()))
						((AutoCompleteTextView) v).showDropDown();
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.postDelayed(scrollRunnable, 0);
			} else {
				// 此处为失去焦点时的处理内容
				if (branchInput.isShown())
					branchInput.dismissDropDown();
			}
		}
	};

	/**
	 * An empty list and adapter are created synchronously so listeners and syncBankInfo have a
	 * non-null bankAdapter before the thread ends; the thread later replaces both fields.
	 */
	private void loadBankList() {
		bankList = new ArrayList<>();
		bankAdapter = new BankSearchAdapter(context, bankList);
		bankLoadThread = new Thread(() -> {

			// Reuses the bank names cached in BankInfoManager when it reports enough of them,
			// skipping the CSV parse.
			if (BankInfoManager.getInstance().hasEnoughBankNames()) {
				bankList = BankInfoManager.getInstance().getBankNames();
			} else {
				// These static flags are set before parsing the asset; stopLoadThreads resets both
				// to false.
				BankInfoManager.bankNameSortEnabled = true;
				BankInfoManager.branchSortEnabled = false;
				bankList = BankInfoManager.getInstance().loadBankListFromAssets(context, "bankName.csv");
				// A null result becomes an empty list, so neither the cache nor the adapter holds
				// null.
				if (bankList == null) {
					bankList = new ArrayList<>();
				}
				BankInfoManager.getInstance().setBankNames(bankList);
			}
			bankAdapter = new BankSearchAdapter(context, bankList);
			// The adapter is attached on the UI thread because view methods must run there.
			runOnUiThread(() -> {
				bankNameInput.setAdapter(bankAdapter);
				bankAdapter.notifyDataSetChanged();
			});

		});

		bankLoadThread.start();
	}

	/**
	 * Only acts when no bank is chosen and text is present. A name found with a non-empty code
	 * becomes the selection and narrows branches; otherwise the filter is cleared and the code
	 * blanked. bankSelected stays false, but submit still sends the code because the text equals
	 * selectedBank's name.
	 */
	private void syncBankInfo() {
		if (!bankSelected) {
			if (!CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {

				BankInfo bankBean = bankAdapter.findBankByName(bankNameInput.getText().toString().trim());
				if (bankBean != null && !CommonUtil.isEmpty(bankBean.getBankCode())) {
					branchAdapter.setProvince(bankBean.getBankCode());
					branchAdapter.setBankTypeCode(bankBean.getBank_extend_id());

					selectedBank.setBankCode(bankBean.getBankCode());
					selectedBank.setBankName(bankBean.getBankName());
					selectedBank.setBank_extend_id(bankBean.getBank_extend_id());
				} else {
					branchAdapter.setProvince("");
					branchAdapter.setBankTypeCode("");
					selectedBank.setBankCode("");
				}
			}
		}
	}

	/**
	 * Same pattern as loadBankList for branches: a synchronous empty adapter first, then a worker
	 * that uses the cache or parses the branch CSV and attaches a new adapter on the UI thread.
	 */
	private void loadBranchList() {
		branchList = new ArrayList<>();
		branchAdapter = new BankBranchAdapter(branchList, context);

		branchLoadThread = new Thread() {
			public void run() {
				if (BankInfoManager.getInstance().hasEnoughBranches()) {
					branchList = BankInfoManager.getInstance().getBankBranches();
				} else {
					// Flags are the reverse of the bank loader's, set before parsing the branch
					// asset.
					BankInfoManager.branchSortEnabled = true;
					BankInfoManager.bankNameSortEnabled = false;
					branchList = BankInfoManager.getInstance().loadBankListFromAssets(context, "bankbranches.csv");
					if (branchList == null) {
						branchList = new ArrayList<>();
					}
					BankInfoManager.getInstance().setBankBranches(branchList);
				}
				branchAdapter = new BankBranchAdapter(branchList, context);
				runOnUiThread(() -> {
					branchInput.setAdapter(branchAdapter);
					branchAdapter.notifyDataSetChanged();
				});
			}
		};

		branchLoadThread.start();
	}

	/**
	 * Uses exitPage instead of the default back handling, so back follows the same routing as the
	 * top bar.
	 */
	@Override
	public void onBackPressed() {
		exitPage();
		stopLoadThreads();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLoadThreads();
	}

	/**
	 * Interrupts both loaders if present; the finally block always clears the references and the
	 * static sort flags, even if interrupting throws.
	 */
	private void stopLoadThreads() {
		try {
			if (null != bankLoadThread) {
				bankLoadThread.interrupt();
			}

			if (null != branchLoadThread) {
				branchLoadThread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			bankLoadThread = null;
			branchLoadThread = null;
			BankInfoManager.bankNameSortEnabled = false;
			BankInfoManager.branchSortEnabled = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the request code startCamera uses; a null photoFile means no capture was set up.
		if (requestCode == 102 && resultCode == Activity.RESULT_OK && photoFile != null) {
			handleCapturedImage();
		}
	}

	private void handleCapturedImage() {
		// Integer division: a 5,500,000-byte file gives 5,500,000/1024 = 5371 KB, then 5371/1024 =
		// 5 MB; files at or above the limit are rejected with a toast.
		if (ImageUtils.fileLength(photoFile) / 1024 / 1024 >= ImageUtils.MAX_SIZE_MB) {
			CommonUtil.showToast(context, ImageUtils.SIZE_LIMIT_MESSAGE);
			return;
		}

		// 超过大小上限时执行压缩操作
		if (ImageUtils.fileLength(photoFile) / 1024 > ImageUtils.MAX_SIZE_PX) {
			Bitmap newBitmap = ImageUtils.loadScaledBitmap(photoFile.getPath());

			File picDir = new File(AppPaths.Picture.compressDir);
			if (!picDir.exists()) {
				picDir.mkdirs();
			}
			photoFile = ImageUtils.saveBitmapHighQuality(newBitmap, picDir + "/" + photoFile.getName());
		}

		// A failed save leaves photoFile null or missing, which lands on the toast.
		if (photoFile != null && photoFile.exists()) {
			scanBankCard(photoFile);
		} else {
			CommonUtil.showToast(context, "请选择照片");
			return;
		}
	}
	
	/**
	 * Posts the photo under the "file" key with the token as Authorization; offline, nothing
	 * happens and no dialog is shown.
	 */
	private void scanBankCard(File file) {
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "银行卡扫描中...");

			RequestSender sender = new RequestSender(this);

			String url = ServerConfig.getInstance().getApiUrl() + "/api/bank/cardscan?imageFormat=jpg";

			Map<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			headers.put("Authorization", token);
			Map<String, Object> requestData = new HashMap<String, Object>();
			requestData.put("file", file);

			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, requestData, headers, new ResponseCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onResult(ResponseResult result) {
				
					dissmissProgressDialog();
					// Clearing the branch first avoids keeping a branch from a previously entered
					// bank; this also re-disables submit until a branch is given.
					branchInput.setText("");
					updateSubmitButton();
					if (result.code == ResponseResult.SUCESS_CODE) {
						Map<String, Object> responseData = JSON.parseObject(result.data, Map.class);
						if (responseData.containsKey("CardNo") && null != responseData.get("CardNo")) {
							bankCardInput.setText("" + responseData.get("CardNo").toString());
						}

						if (responseData.containsKey("BankName") && null != responseData.get("BankName")) {
							bankName = responseData.get("BankName").toString();
							// Setting the bank text fires the bank watcher, which clears
							// bankSelected when it differs from selectedBank's name.
							bankNameInput.setText(responseData.get("BankName").toString());
						}
						
						if (responseData.containsKey("BankExtendId") && null != responseData.get("BankExtendId")) {
							bankExtendId = responseData.get("BankExtendId").toString();
							if(!CommonUtil.isEmpty(bankExtendId)) {
								branchAdapter.setBankTypeCode(bankExtendId);
							}
						}

						if (responseData.containsKey("BankCode") && null != responseData.get("BankCode")) {
							// Round-trips through Integer.parseInt, so "0102" becomes "102"; a
							// non-numeric value throws NumberFormatException inside this callback.
							bankCode = "" + Integer.parseInt("" + responseData.get("BankCode"));

							// "0" counts as no code; the local lookup by code runs only when the
							// server gave no extend id.
							if (!CommonUtil.isEmpty(bankCode) && !bankCode.equals("0")) {
								if (CommonUtil.isEmpty(bankExtendId)) {
									BankInfo bankBean = bankAdapter.findBankByCodeOrExtendId(bankCode, bankExtendId);
									if (null != bankBean) {

										if (!CommonUtil.isEmpty(bankBean.getBank_extend_id())) {
											bankExtendId = bankBean.getBank_extend_id();
											branchAdapter.setBankTypeCode(bankBean.getBank_extend_id());

										}
										if (!CommonUtil.isEmpty(bankBean.getBankName())) {
											bankName = bankBean.getBankName();
										}
									}

								}
							}
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}

	/**
	 * Sends PascalCase keys and headers. BankCode is selectedBank's code when bankSelected is
	 * true, or when the typed name still equals selectedBank's name; otherwise "0". Example: name
	 * resolved by syncBankInfo with code 102 sends "102"; editing the name afterwards sends "0".
	 */
	private void submitBankCard() {
		if (CommonUtil.isNetworkAvailable(context)) {

			showProgressDialog(null, "服务正在玩命加载中");
			String requestPath = "";
			if (bindFlag == 1) {
				requestPath = ApiPaths.bankBindPath;
			} else if (bindFlag == 2) {
				requestPath = ApiPaths.bankRebindPath;
			}
			String url = ServerConfig.getInstance().getApiUrl() + requestPath;

			RequestSender sender = new RequestSender(context);
			Map<String, Object> headers = new HashMap<>();
			headers.put("Host", "");
			headers.put("Authorization", token);

			Map<String, Object> requestData = new HashMap<>();
			if (bindFlag == 2) {
				requestData.put("PaymentPassword", password);
			}

			requestData.put("BankName", bankNameInput.getText().toString().trim());
			requestData.put("AccountNo", bankCardInput.getText().toString().trim());

			if (bankSelected) {
				if (!CommonUtil.isEmpty(selectedBank.getBankCode())) {
					requestData.put("BankCode", selectedBank.getBankCode());
				} else {
					requestData.put("BankCode", "0");
				}
			} else {
				if (!CommonUtil.isEmpty(selectedBank.getBankCode())) {
					if (bankNameInput.getText().toString().trim().equals(selectedBank.getBankName())) {
						requestData.put("BankCode", selectedBank.getBankCode());
					} else {
						requestData.put("BankCode", "0");
					}
				} else {
					requestData.put("BankCode", "0");
				}
			}

			// BranchName is always the trimmed text; BranchCode follows the same match rule as
			// BankCode.
			if (branchSelected) {
				requestData.put("BranchName", branchInput.getText().toString().trim());

				if (!CommonUtil.isEmpty(selectedBank.getBranchCode())) {
					requestData.put("BranchCode", selectedBank.getBranchCode());
				} else {
					requestData.put("BranchCode", "0");
				}

			} else {
				requestData.put("BranchName", branchInput.getText().toString().trim());
				if (!CommonUtil.isEmpty(selectedBank.getBranchCode())) {
					if (branchInput.getText().toString().trim().equals(selectedBank.getBranchName())) {
						requestData.put("BranchCode", selectedBank.getBranchCode());
					} else {
						requestData.put("BranchCode", "0");
					}
				} else {
					requestData.put("BranchCode", "0");
				}
			}

			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, requestData, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						// Success stores reg_status 3 and reuses this screen's intent, so its
						// extras travel to the result screen; CLEAR_TOP drops screens above it.
						stopLoadThreads();
						PrefsStore.putInt("USER_INFO", context, "reg_status", 3);
						Intent intent = BindBankCardActivity.this.getIntent();
						intent.setClass(context, BindBankCardOperationStateActivity.class);
						intent.putExtra("operate_title", "绑卡成功!");
						intent.putExtra("top_bar_title", "绑定银行卡");
						intent.putExtra("operate_statu", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
	
	/**
	 * Same rules as submitBankCard but with camelCase keys and lowercase header names; binding
	 * uses bindBankCardPath, rebinding the same path as the other variant.
	 */
	private void submitBankCardCamelKeys() {
		if (CommonUtil.isNetworkAvailable(context)) {

			showProgressDialog(null, "服务正在玩命加载中");
			String requestPath = "";
			if (bindFlag == 1) {
				requestPath = ApiPaths.bindBankCardPath;
			} else if (bindFlag == 2) {
				requestPath = ApiPaths.bankRebindPath;
			}
			String url = ServerConfig.getInstance().getApiUrl() + requestPath;

			RequestSender sender = new RequestSender(context);
			Map<String, Object> headers = new HashMap<>();
			headers.put("host", "");
			headers.put("authorization", token);

			Map<String, Object> requestData = new HashMap<>();
			if (bindFlag == 2) {
				requestData.put("paymentPassword", password);
			}

			requestData.put("bankName", bankNameInput.getText().toString().trim());
			requestData.put("accountNo", bankCardInput.getText().toString().trim());

			if (bankSelected) {
				if (!CommonUtil.isEmpty(selectedBank.getBankCode())) {
					requestData.put("bankCode", selectedBank.getBankCode());
				} else {
					requestData.put("bankCode", "0");
				}
			} else {
				if (!CommonUtil.isEmpty(selectedBank.getBankCode())) {
					if (bankNameInput.getText().toString().trim().equals(selectedBank.getBankName())) {
						requestData.put("bankCode", selectedBank.getBankCode());
					} else {
						requestData.put("bankCode", "0");
					}
				} else {
					requestData.put("bankCode", "0");
				}
			}

			if (branchSelected) {
				requestData.put("branchName", branchInput.getText().toString().trim());

				if (!CommonUtil.isEmpty(selectedBank.getBranchCode())) {
					requestData.put("branchCode", selectedBank.getBranchCode());
				} else {
					requestData.put("branchCode", "0");
				}

			} else {
				requestData.put("branchName", branchInput.getText().toString().trim());
				if (!CommonUtil.isEmpty(selectedBank.getBranchCode())) {
					if (branchInput.getText().toString().trim().equals(selectedBank.getBranchName())) {
						requestData.put("branchCode", selectedBank.getBranchCode());
					} else {
						requestData.put("branchCode", "0");
					}
				} else {
					requestData.put("branchCode", "0");
				}
			}

			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, requestData, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						stopLoadThreads();
						PrefsStore.putInt("USER_INFO", context, "reg_status", 3);
						Intent intent = BindBankCardActivity.this.getIntent();
						intent.setClass(context, BindBankCardOperationStateActivity.class);
						intent.putExtra("operate_title", "绑卡成功!");
						intent.putExtra("top_bar_title", "绑定银行卡");
						intent.putExtra("operate_statu", 1);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
	
	/**
	 * Routes back to skipActivityClass, reusing this intent and clearing the stack above, only for
	 * the three listed screens; any other value just finishes. The static is reset in both cases.
	 */
	private void exitPage() {
		if (skipActivityClass == QkPayAccountActivity.class || skipActivityClass == RegisterOperationalStateActivity.class || skipActivityClass == MainActivity.class) {
			Intent intent = getIntent();
			intent.setClass(context, skipActivityClass);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
		}
		skipActivityClass = BindBankCardActivity.class;
	}

	/**
	 * Enables submit only when card number, bank name and branch name are all non-empty after
	 * trimming; the first empty one disables it.
	 */
	private void updateSubmitButton() {
		if (CommonUtil.isEmpty(bankCardInput.getText().toString().trim())) {
			submitButton.setEnabled(false);
			return;
		}

		if (CommonUtil.isEmpty(bankNameInput.getText().toString().trim())) {
			submitButton.setEnabled(false);
			return;
		}

		if (CommonUtil.isEmpty(branchInput.getText().toString().trim())) {
			submitButton.setEnabled(false);
			return;
		}
		submitButton.setEnabled(true);
	}
	
	/**
	 * Returns silently without an SD card. The photo file is named by the current millisecond time
	 * in the picture directory.
	 */
	public void startCamera() {
		if (!CommonUtil.hasSdCard()) {
			return;
		}

		File picDir = new File(AppPaths.Picture.pictureDir);
		if (!picDir.exists()) {
			picDir.mkdirs();
		}

		photoFile = new File(picDir, System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(context, CameraActivity.class);
		// Passes the name loaded by loadPersonalInfo to the camera screen.
		intent.putExtra("name", CameraActivity.name);

		// Both branches pass the absolute output path; from Android N on, the read-URI grant flag
		// is also added and a content URI is resolved through the app's FileProvider authority.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			intent.putExtra("outputFilePath", photoFile.getAbsolutePath());
		} else {
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			FileProvider.getUriForFile(context, "com.qk365.qkpay.fileprovider", photoFile);
			intent.putExtra("outputFilePath", photoFile.getAbsolutePath());
		}
		intent.putExtra("contentType", "bankCard");
		startActivityForResult(intent, 102);
	}

	/**
	 * When PermissionUtils.hasPermission returns true, CAMERA is requested with code 0 and the
	 * outcome arrives in onRequestPermissionsResult; otherwise camera availability decides between
	 * starting the camera and the tip dialog.
	 */
	private void requestCameraPermission() {
		if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
			PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 0);
		} else {
			if (ImageUtils.isCameraAvailable()) {
				startCamera();
			} else {
				new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage(getResources().getString(R.string.permission_tip)).setPositiveButton("确定", null).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 0 is handled; the camera starts when CAMERA is the first permission
		// and was granted, and any other outcome shows the tip dialog.
		switch (requestCode) {
		case 0:
			if (permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else {
				new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage(getResources().getString(R.string.permission_tip)).setPositiveButton("确定", null).show();
			}
			break;
		}
	}

	/**
	 * On success shows the user's name and stores it in CameraActivity.name for the scan screen; a
	 * failed or empty response leaves the name blank without a message.
	 */
	private void loadPersonalInfo() {
		if (CommonUtil.isNetworkAvailable(this)) {
			this.showProgressDialog(null, "服务正在玩命加载中");

			RequestSender sender = new RequestSender(this);

			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.userInfoPath;

			Map<String, Object> headers = new HashMap<>();
			Map<String, Object> requestData = new HashMap<>();
			requestData.put("Authorization", token);
			requestData.put("Host", "");
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, headers, requestData, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();

					if (result.code == ResponseResult.SUCESS_CODE) {
						personalMsg = JSON.parseObject(result.data, PersonalMsg.class);
						if (personalMsg != null) {
							if (!CommonUtil.isEmpty(personalMsg.getName())) {
								nameText.setText(personalMsg.getName());
								CameraActivity.name = personalMsg.getName();
							}
						}
					}
				}
			});
		}
	}
}

/*
 * Captures a handwritten signature on a PaintView, saves it as a PNG and uploads it, then opens a
 * web page whose address comes from the upload response. The next button runs checkSignature,
 * which requires the agreement box, a drawn signature and an SD card, and which writes the image
 * through saveFile. saveFile sets signFile, which uploadSignature then sends. The hidden hint view
 * doubles as the "nothing drawn" flag: the PaintView move listener hides it and the delete icon
 * shows it again.
 */
package com.qk365.qkpay.activity;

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
import com.qk365.qkpay.widget.PaintView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends QkActivity implements View.OnClickListener{

	private TopbarView topBar;
	private TextView signHintText; //签字提示文字
	private Button backButton;
	private Button nextButton;
	private PaintView signView;
	private CheckBox agreeCheckBox;
	private ImageView deleteImage;//删除图标
	private TextView hideHintView;//顶部隐藏用的文字提示
	private TextView tipText;//底部的提示文字

	private Context context;
	/**
	 * Null until saveFile succeeds, so an upload is only attempted after checkSignature returns
	 * true.
	 */
	private File signFile;

    ButtonClickListener topListener = new ButtonClickListener() {
		
		@Override
		public void rightButtonClick() {
			
		}
		
		@Override
		public void leftButtonClick() {
			finish();
		}
		
	};
	
	@Override
	public void initViews() {
		topBar = (TopbarView) findViewById(R.id.tbv_top);
		signHintText = (TextView) findViewById(R.id.tvText);
		backButton=(Button) findViewById(R.id.btn_back);
		nextButton=(Button) findViewById(R.id.btn_next);
		signView=(PaintView) findViewById(R.id.pv_sign);
		agreeCheckBox=(CheckBox) findViewById(R.id.cbIsFinish);
		deleteImage=(ImageView) findViewById(R.id.ivDelete);
		hideHintView=(TextView) findViewById(R.id.tv_hide);
		tipText = (TextView) findViewById(R.id.tv_tip);
	}
	
	@Override
	public void initData() {
		context=this;
		topBar.setTopbarTitle("签署协议");
		// Both sizes are read from dimension resources as pixels and truncated to int before being
		// passed to the PaintView, along with the listener that hides the hint.
		int width = (int) getResources().getDimension(R.dimen.dimen_290_dip);
		int height = (int) getResources().getDimension(R.dimen.dimen_150_dip);
		signView.setSize(width, height,lisener);
		// On API 23 and above this asks for storage write permission each time data is
		// initialised.
		requestPermissions();
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_sign;
	}

	@Override
	public void addListeners() {
		topBar.setTopBarClickListener(topListener);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Any change to the checkbox clears the previous error tip.
				tipText.setText("");
			}

		});
	}

	PaintView.OnMoveLisener lisener=new PaintView.OnMoveLisener() {
		
		@Override
		public void hideWords() {
			// Hiding the hint marks that something has been drawn; checkSignature tests exactly
			// this visibility.
			hideHintView.setVisibility(View.GONE);
			tipText.setText("");
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_next:
			if(checkSignature()){
				uploadSignature(signFile);
			}
			break;
		case R.id.ivDelete:
			// Restoring the hint after clearing makes checkSignature treat the pad as empty again.
			signView.clear();
			hideHintView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks agreement first, then that something was drawn, then writes the file. It returns
	 * false if no SD card is present or saving throws.
	 */
	private boolean checkSignature(){
		if(!agreeCheckBox.isChecked()){
			tipText.setText("必须同意以上条款方能开卡");
			return false;
		}
		Bitmap bitmap=signView.getCachebBitmap();
		// Either a visible hint or a missing cached bitmap counts as an empty signature.
		if(hideHintView.getVisibility()==View.VISIBLE||bitmap==null){
			tipText.setText("签名不可为空");
			return false;
		}
		// This failure sets no tip text, so the button appears to do nothing.
		if(!CommonUtil.hasSdCard()){
			return false;
		}
		try {
			saveFile(bitmap, "signature.png");
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 上传签字图片
	 */
	private void uploadSignature(final File file) {
		if(CommonUtil.isNetworkAvailable(this)){
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender sender=new RequestSender(this);
			// The query parameters declare format png and isBase64=0, matching the raw PNG file
			// written by saveFile.
			String uploadUrl=ServerConfig.getInstance().getApiUrl()+ApiPaths.uploadSignaturePath+"?imageFormat=png&isBase64=0";
			HashMap<String, Object> headers=new HashMap<String, Object>();
			String token=PrefsStore.getString2("USER_INFO", this, "token");
			headers.put("Host", "");
			headers.put("Authorization", token);
			HashMap<String, Object> params=new HashMap<String, Object>();
			params.put("file", file);
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", uploadUrl, params, headers, new ResponseCallback() {
				
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					// On success, result.data is parsed as JSON and the page URL is read from its
					// "HuaruiPageUrl" key. A JSONException is only printed, so no page opens.
					if(result.code==ResponseResult.SUCESS_CODE){
						try {
							JSONObject json=new JSONObject(result.data);
							// The launching intent is reused, so its extras travel on to the web
							// screen.
							Intent intent=getIntent();
							intent.setClass(SignActivity.this, MyWebActivity2.class);
							intent.putExtra("web_url", json.getString("HuaruiPageUrl"));
							intent.putExtra("web_title", "开通华瑞银行");
							startActivity(intent);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						CommonUtil.showToast(SignActivity.this, result.message);
					}
				}
			});
		}
	}

	/**
	 * Returns without writing when there is no SD card, leaving signFile unchanged. Otherwise it
	 * creates the picture directory if needed and overwrites the fixed file name each time. The
	 * finally block closes the stream even if compress throws.
	 */
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		if(!CommonUtil.hasSdCard()){
			return;
		}
		String path = ((AppPaths.Picture) null).pictureDir;
		File dirFile = new File(path);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		signFile = new File(path, fileName);
		FileOutputStream fos = new FileOutputStream(signFile);
		try {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	public void requestPermissions() {
		// Below API 23 nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		}
	}

}

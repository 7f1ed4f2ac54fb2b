/*
 * Shows the page named by the "web_url" extra in a WebView, keeps links on its starting host
 * inside it, and exposes the "web" and "bank" JavaScript bridges for navigation and
 * bank-registration results. It also answers the page's file inputs: onShowFileChooser stores the
 * WebView callback in mUploadMessageForAndroid5 and opens an image chooser under request code 7,
 * and handleAndroid5Result returns the picked URIs. A second path, through selectImage,
 * captureMedia and pickMedia, uses request codes 2 to 6 and reports a single URI through
 * mUploadMessage. Each callback is cleared after it gets one value, so a stale one is never
 * answered twice.
 */
package com.qk365.qkpay.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.LogUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.login.ImageUtils;
import com.qk365.qkpay.pay.AppPaths;

import java.io.File;

public class MyWebActivity2 extends QkActivity {

	public static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Static, so every instance of this class shares one value; getBankInfo clears it and the
	 * result dialog's confirm button sets it back.
	 */
	private static boolean finishOnConfirm = true;
	private TopbarView topBarView;
	private WebView webView;
	private Context activityContext;
	/**
	 * Start host taken from "web_url" in initData. Until then it is null, and every link goes to
	 * an outside viewer because equalsIgnoreCase(null) is false.
	 */
	private String trustedHost;

	@Override
	public void initViews() {
		topBarView = (TopbarView) findViewById(R.id.top_bar_view);
		webView = (WebView) findViewById(R.id.web_wv);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of continuing.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				// A link whose host matches the start host, ignoring case, loads here; any other
				// link, or one with no host, goes out through ACTION_VIEW. Returning true stops
				// the WebView from also loading it.
				if (host != null && host.equalsIgnoreCase(trustedHost)) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
		});


		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// Pages call these as window.web and window.bank; only the @JavascriptInterface methods
		// are reachable.
		webView.addJavascriptInterface(new NavJsInterface(), "web");
		webView.addJavascriptInterface(new BankJsInterface(), "bank");

		webSettings.setSaveFormData(true); 
		webSettings.setSavePassword(true); 
		webSettings.setSupportZoom(true); 
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setDefaultTextEncodingName("UTF-8");

		// Allows file: URLs, which the image file URIs returned below use, and lets images load
		// over the network.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setBlockNetworkImage(false);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webview,
					ValueCallback<Uri[]> callback, FileChooserParams fileChooserParams) {
				startImageChooser(callback);
				return true;
			}


			@Override
			public void onProgressChanged(WebView view, int progress) {
			}

		});
		webView.requestFocus(View.FOCUS_DOWN);

		if (Build.VERSION.SDK_INT >= 21) {
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

	}

	@Override
	public void initData() {
		activityContext = this;
		topBarView.setVisibility(View.GONE);
		// With no extras nothing is loaded and the page stays blank.
		if (getIntent().getExtras() != null) {
			String webUrl = getIntent().getStringExtra("web_url");
			LogUtil.writeToFile("[-------request--webUrl---------]:" + webUrl,  AppPaths.Logs.logDir, "qk_api_log.txt");
			if (webUrl != null) {
				// Stores the start host for the link check in shouldOverrideUrlLoading.
				trustedHost = Uri.parse(webUrl).getHost();
			}
			webView.loadUrl(webUrl);
		}
	}

	@Override
	public void addListeners() {
		topBarView.setTopBarClickListener(topbarListener);

	}

	ButtonClickListener topbarListener = new ButtonClickListener() {

		@Override
		public void rightButtonClick() {

		}

		@Override
		public void leftButtonClick() {
			finish();
		}

	};

	@Override
	public int getLayoutId() {
		return R.layout.my_web;
	}

	/**
	 * Single-URI callback for request codes 2 to 6; onActivityResult answers it once and then
	 * clears it.
	 */
	ValueCallback<Uri> mUploadMessage;  

	private void startImageChooser(ValueCallback<Uri[]> callback) {
		// Keeps the callback until handleAndroid5Result answers it under request code 7.
		mUploadMessageForAndroid5 = callback;

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
		chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
		chooserIntent.putExtra(Intent.EXTRA_TITLE, "请选择照片");
		startActivityForResult(chooserIntent, 7);  
	}
	/**
	 * Multi-URI callback from onShowFileChooser; when it is null, results for request code 7 are
	 * dropped.
	 */
	ValueCallback<Uri[]> mUploadMessageForAndroid5;  

	/**
	 * Returns false and shows a toast when external storage is not mounted, since the capture and
	 * compress paths below live there.
	 */
	public final boolean checkSDcard() {
		boolean flag = true;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			flag = false;
			Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT)
			.show();
		}
		return flag;
	}

	/**
	 * 选择图片或拍照
	 */
	protected final void selectImage(final int type) {
		// Type 1 offers camera or album for photos; any other type offers video camera or album.
		if (!checkSDcard())
			return;
		String[] choices;
		// 判断是图片还是视频
		if (type == 1) {
			choices = new String[2];
			choices[0] = "相机";
			choices[1] = "相册";
		} else {
			choices = new String[2];
			choices[0] = "摄像机";
			choices[1] = "相册";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this).setItems(choices, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // 拍照or录制视频
					captureMedia(type);
					break;
				case 1: // 从相册选择
					pickMedia(type);
					break;
				}
				// Runs after the chosen action has started. It creates the temp directory and sets
				// compressPath to compress.jpg inside it, which resolveImageUri writes its scaled
				// copy to.
				compressPath = Environment.getExternalStorageDirectory().getPath() + "/cailaia"
						+ "/" + "temp";
				File s = new File(compressPath);
				s.mkdirs();
				compressPath = compressPath  + File.separator + "compress.jpg";
			}
		});
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * 拍照或录像
	 */
	private void captureMedia(int type) {
		// Type 2 records video; any other type takes a photo. Both write to a timestamped file
		// named in milliseconds so that shots do not overwrite one another.
		if (type == 2) {
			// 录像
			Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			videoPaths = Environment.getExternalStorageDirectory().getPath() + "/cailaia"
					+ "/" + "temp" + "/" + System.currentTimeMillis() + ".mp4";
			final File videoFile = new File(videoPaths);
			// A missing file gets its parent directories created; an existing one is deleted so
			// the camera writes to a fresh file.
			if (!videoFile.exists()) {
				videoFile.getParentFile().mkdirs();
			} else if (videoFile.exists()) {
				videoFile.delete();
			}
			// From Android N on, file: URIs cannot be handed to another app, so a FileProvider
			// content URI is used and read access is granted; older versions take Uri.fromFile.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				videoUri = FileProvider.getUriForFile(this, "com.qk365.qkonline.fileprovider", videoFile);
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				videoUri = Uri.fromFile(videoFile);
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
			startActivityForResult(cameraIntent, 3);
		} else {
			// 拍照
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			imagePaths = Environment.getExternalStorageDirectory().getPath() + "/qkonline"
					+ "/" + "temp" + "/" + System.currentTimeMillis() + ".jpg";
			File imageFile = new File(imagePaths);
			if (!imageFile.exists()) {
				imageFile.getParentFile().mkdirs();
			} else if (imageFile.exists()) {
				imageFile.delete();
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				cameraUri = FileProvider.getUriForFile(this, "com.qk365.qkonline.fileprovider", imageFile);
				cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				cameraUri = Uri.fromFile(imageFile);
			}
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			startActivityForResult(cameraIntent,
					2);
		}
	}
	String imagePaths;
	Uri cameraUri;

	private void saveImageToGallery() {
		File file = new File(imagePaths);
		insertImageIntoGallery(file);
	}

	String videoPaths;
	Uri videoUri;

	private void saveVideoToGallery() {
		File file = new File(videoPaths);
		insertVideoIntoGallery(file);
	}

	/**
	 * Registers the file's absolute path in the MediaStore images table under the given MIME type.
	 */
	private void insertImageIntoGallery(File file){
		ContentValues map = new ContentValues();
		map.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

		map.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, map);
	}

	private void insertVideoIntoGallery(File file){
		ContentValues map = new ContentValues();
		map.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

		map.put(MediaStore.Images.ImageColumns.MIME_TYPE, "MP4");
		getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, map);
	}
	/**
	 * Empty until selectImage's dialog sets it; pickMedia deletes whatever file this names.
	 */
	String compressPath = "";
	/**
	 * 从相册选择图片或视频
	 */
	private void pickMedia(int type) {
		// Removes an earlier compress.jpg before a new pick produces a replacement.
		ImageUtils.deleteFileIfExists(compressPath);
		final Intent intent = new Intent(Intent.ACTION_PICK);
		// Types 1, 2 and 3 map to request codes 4, 5 and 6; any other type starts nothing.
		switch (type) {
		case 1:
			// 选择图片类型
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, null),
					4);
			break;
		case 2:
			// 选择视频类型
			intent.setType("video/*");
			startActivityForResult(Intent.createChooser(intent, null),
					5);
			break;
		case 3:
			// 选择图片或视频类型
			intent.setType("video/*,image/*");
			startActivityForResult(Intent.createChooser(intent, null),
					6);
			break;
		}
	}

	/**
	 * 解析从系统返回而来的数据
	 */
	private Uri resolveResultUri(Intent data,int type) {
		// An unknown type yields null, which onActivityResult answers as a cancel.
		switch (type) {
		case 1:
			// 图片
			return resolveImageUri(data);
		case 2:
			// 视频
			return resolveVideoUri(data);
		case 3:
			// 图片或视频
			return resolveFileUri(data);
		}
		return null;
	}

	/**
	 * 提取图片uri
	 */
	private Uri resolveImageUri(Intent data) {
		Uri uri = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		// Looks up the file path in the DATA column; managedQuery ties the cursor's lifetime to
		// this activity.
		Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
		if (cursor == null) {
			Toast.makeText(this,
					"上传的图片仅支持png或jpg格式",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		cursor.moveToFirst();
		String picturePath = cursor.getString(columnIndex);
		// The suffix test is case sensitive in steps: "a.JPG" and "a.jpg" pass, while "a.Jpg" or
		// "a.webp" fail with a toast and null.
		if (picturePath == null
				|| !(picturePath.endsWith(".png")
						|| picturePath.endsWith(".PNG")
						|| picturePath.endsWith(".jpg")
						|| picturePath.endsWith(".JPG")
						|| picturePath.endsWith(".jpeg")
						|| picturePath.endsWith(".JPEG")
						|| picturePath.endsWith(".bmp")
						|| picturePath.endsWith(".BMP")
						|| picturePath.endsWith(".gif") || picturePath
						.endsWith(".GIF"))) {
			Toast.makeText(
					this,
					"请上传jpg、jpeg、png、gif、bmp格式的图片",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		// Returns the scaled copy written to compressPath, not the picked file itself.
		return Uri.fromFile(ImageUtils.saveScaledImage(picturePath, compressPath));
	}

	/**
	 * 提取视频uri
	 */
	private Uri resolveVideoUri(Intent data) {
		Uri uri = data.getData();
		String[] filePathColumn = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);

		if (cursor == null) {
			Toast.makeText(this,
					"上传的视频仅支持3GP和MP4格式",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		cursor.moveToFirst();
		String videoPath = cursor.getString(columnIndex);
		// Only .mp4 and .3gp, all lower or all upper case, pass; the original file is returned
		// without copying.
		if (videoPath == null
				|| !(videoPath.endsWith(".mp4")
						|| videoPath.endsWith(".MP4")
						|| videoPath.endsWith(".3gp") || videoPath
						.endsWith(".3GP"))) {
			Toast.makeText(this,
					"上传的视频仅支持3GP和MP4格式",
					Toast.LENGTH_SHORT).show();
			return null;
		}

		return Uri.fromFile(new File(videoPath));
	}

	/**
	 * 提取图片或视频选择结果的uri
	 */
	private Uri resolveFileUri(Intent data) {
		Uri uri = data.getData();
		String[] filePathColumn = { MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);

		if (cursor == null) {
			Toast.makeText(this, "上传的格式错误",
					Toast.LENGTH_SHORT).show();
			return null;
		}
		int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
		cursor.moveToFirst();
		String videoPath = cursor.getString(columnIndex);
		// Accepts only the image suffixes that resolveImageUri allows, but returns the original
		// file unscaled.
		if (videoPath == null
				|| !(videoPath.endsWith(".png") || videoPath.endsWith(".PNG")
						|| videoPath.endsWith(".jpg")
						|| videoPath.endsWith(".JPG")
						|| videoPath.endsWith(".jpeg")
						|| videoPath.endsWith(".JPEG")
						|| videoPath.endsWith(".bmp")
						|| videoPath.endsWith(".BMP")
						|| videoPath.endsWith(".gif") || videoPath
						.endsWith(".GIF"))) {
			Toast.makeText(this,
					"上传的格式错误",
					Toast.LENGTH_SHORT).show();
			return null;
		}

		return Uri.fromFile(new File(videoPath));
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode,  
			Intent data) {  
		// Chooser results go to the multi-URI callback and bypass the mUploadMessage logic below.
		if(requestCode == 7){
			handleAndroid5Result(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		// With no single-URI callback waiting, the result goes only to the superclass.
		if(null == mUploadMessage){  
			super.onActivityResult(requestCode, resultCode, data);  
			return;  
		}

		// A cancelled or failed result still answers the callback, with null.
		if(resultCode != Activity.RESULT_OK){
			// 取消
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			super.onActivityResult(requestCode, resultCode, data);  
			return;
		}
		Uri uri = null;
		// Codes 2 and 3 return the URI picked in captureMedia after adding the file to the
		// gallery; codes 4 to 6 resolve the returned data, treating missing data as a cancel.
		switch (requestCode) {
		case 2:
			// 拍照，保存到图片库
			showProgressDialog(null, "处理中，请稍后");
			saveImageToGallery();
			uri = cameraUri;
			break;
		case 3:
			// 录像，保存到图片库
			showProgressDialog(null, "处理中，请稍后");
			saveVideoToGallery();
			uri = videoUri;
			break;
		case 4:
			// 来自相册的图像
			if (data == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, data);  
				return;
			}
			uri = resolveResultUri(data,1);
			break;
		case 5:
			// 来自相册的视频
			if (data == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, data);  
				return;
			}
			uri = resolveResultUri(data,2);
			break;
		case 6:
			// 来自相册的图片或视频
			if (data == null) {
				mUploadMessage.onReceiveValue(null);
				mUploadMessage = null;
				super.onActivityResult(requestCode, resultCode, data);  
				return;
			}
			uri = resolveResultUri(data,3);
			break;
		}
		// A failed resolve, or a request code not listed above, is answered as null.
		if (uri == null) {
			mUploadMessage.onReceiveValue(null);
			mUploadMessage = null;
			super.onActivityResult(requestCode, resultCode, data);  
			return;
		}  
		mUploadMessage.onReceiveValue(uri); 
		mUploadMessage = null; 
		super.onActivityResult(requestCode, resultCode, data);  
		return;
	}  

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void handleAndroid5Result(int requestCode, int resultCode, Intent data) {
		// Stays null on cancel or missing data; the callback is answered with null even then, so
		// the page's file input is released.
		Uri[] results = null;
		if (mUploadMessageForAndroid5 == null) {
			return;
		}

		if (resultCode == Activity.RESULT_OK && data != null) {
			String dataString = data.getDataString();
			ClipData clipData = data.getClipData();

			// Example: three selected items and no data string give three URIs; a data string,
			// when present, replaces them with one URI.
			if (clipData != null) {
				results = new Uri[clipData.getItemCount()];
				for (int i = 0; i < clipData.getItemCount(); i++) {
					ClipData.Item item = clipData.getItemAt(i);
					results[i] = item.getUri();
				}
			}

			if (dataString != null)
				results = new Uri[]{Uri.parse(dataString)};
		}
		// Each chooser gets exactly one answer, then the field is cleared.
		mUploadMessageForAndroid5.onReceiveValue(results);
		mUploadMessageForAndroid5 = null;
	}

	class NavJsInterface{
		@JavascriptInterface
		public void back(){
			finish();
		}

		@JavascriptInterface
		public void checkAccountAmount(){
			// getIntent() returns the same Intent object each time, so setClass here also
			// retargets it for later bridge calls; its extras go to AmountDetailActivity.
			Intent intent = getIntent();
			intent.setClass(activityContext, AmountDetailActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	class BankJsInterface{

		@JavascriptInterface
		public void getBankInfo(String bankname, String accountname, String accountnumber, String mobile){

			// Saves registration status 3 under "USER_INFO" and passes it, with the bank details
			// from the page, to SignConfirmActivity as extras.
			PrefsStore.putInt("USER_INFO", activityContext, "reg_status", 3);

			Intent intent = getIntent();
			intent.putExtra("RegStatus", 3);

			intent.putExtra("HuaruiRegFlag", true);
			intent.setClass(activityContext, SignConfirmActivity.class);
			intent.putExtra("bank_account_mobile", mobile);
			intent.putExtra("bank_account_number", accountnumber);
			intent.putExtra("bank_account_name", accountname);
			intent.putExtra("bank_name", bankname);
			startActivity(intent);
			// The next getApplyCardResult confirm now routes onward instead of finishing.
			finishOnConfirm = false;
		}

		@JavascriptInterface
		public void registerFail(){
			Intent intent = getIntent();
			intent.setClass(activityContext, RegisterOperationalStateActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void getApplyCardResult(String msg){
			// Bridge calls arrive off the UI thread, so the dialog is built through runOnUiThread.
			runOnUiThread(() -> new android.app.AlertDialog.Builder(activityContext).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					if(finishOnConfirm){
						finish();
					}else{
						Intent intent = getIntent();
						// With ISFROMTHIRD set, a need_money above zero (say 12.5) retargets the
						// intent to RechargeActivity; with 0 or no extra it starts whatever class
						// the shared intent last received, such as SignConfirmActivity after
						// getBankInfo. Otherwise MainActivity opens, and both branches reset the
						// flag to true.
						if(getIntent().getBooleanExtra("ISFROMTHIRD", false)){
							if(intent.getDoubleExtra("need_money", 0.00) > 0){
								intent.setClass(activityContext, RechargeActivity.class);
							}
							startActivity(intent);
							finishOnConfirm = true;
						}else{
							Intent mIntent = new Intent(activityContext, MainActivity.class);
							startActivity(mIntent);
							finishOnConfirm = true;
						}
					}
				}
			}).show());
		}
	}

}

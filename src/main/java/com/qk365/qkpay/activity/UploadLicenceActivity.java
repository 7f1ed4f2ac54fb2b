/*
 * Lets the user pick a business licence image from the gallery or take one with the camera,
 * preview it, upload it to the server and then move on to CheckPersonInfoActivity. The chosen
 * image lives in licenceFile, which the camera launch, the gallery result, compression and state
 * restore all set, and which the next button reads. On start, checkHasAttachment asks the server
 * whether an attachment already exists and shows a skip button if it does. Both server calls send
 * the stored login token as the Authorization header, and neither sends anything without a
 * network.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ImageUtils;
import com.qk365.qkpay.login.PermissionUtils;
import com.qk365.qkpay.pay.AppPaths;

import java.io.File;
import java.util.HashMap;

public class UploadLicenceActivity extends QkActivity{
	private Context context;
	private TopbarView topbarView;
	private ImageView clickTipImage ;
	private ImageView clickImage;
	private Button nextButton;
	private TextView uploadTipTv;
	/**
	 * Current licence image: null until a photo is started, a gallery image comes back or a saved
	 * path is restored. refreshPreview may point it at a compressed copy.
	 */
	private File licenceFile = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_upload_licence;
	}

	@Override
	public void initViews() {
		topbarView = (TopbarView) findViewById(R.id.tbv_top);
		nextButton = (Button) findViewById(R.id.btn_next);
		clickImage = (ImageView) findViewById(R.id.iv_click);
		clickTipImage = (ImageView) findViewById(R.id.iv_click_tip);
		uploadTipTv = (TextView) findViewById(R.id.tv_upload_tip);
	}

	@Override
	public void initData() {
		context = this;
		topbarView.setTopbarTitle("上传营业执照");
		// The back icon is hidden and onBackPressed is empty, so going back does not leave the
		// page; the user moves on by uploading or by skipping.
		topbarView.getTopbarBackIv().setVisibility(View.GONE);
		checkHasAttachment();
	}

	@Override
	public void addListeners() {
		clickTipImage.setOnClickListener(pickDialogListener);
		clickImage.setOnClickListener(pickDialogListener);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file must also exist on disk, because startCamera sets licenceFile to a
				// target path before any photo is written there.
				if (licenceFile != null && licenceFile.exists()) {
					uploadLicence(licenceFile);
				}else {
					CommonUtil.showToast(context, "请上传营业执照");
				}
			}
		});
	}

	// 选择图片来源
	private View.OnClickListener pickDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The list has two items and is shown at the bottom of the window. Item 0 opens the
			// gallery and item 1 the camera. On runtime-permission devices the camera path goes
			// through the permission check; otherwise it checks that camera hardware is available
			// and shows the permission tip if none is found.
			new AlertDialog.Builder(context)
					.setItems(new String[] { "从手机相册选取", "拍一张图片" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int option) {
							dialog.dismiss();
							if (option == 0) {
								startGallery();// 打开相册
							} else if (option == 1) {
								if(PermissionUtils.isRuntimePermissionSupported()){
									openCameraWithPermission();
								}else{
									if (ImageUtils.isCameraAvailable()) {
										startCamera();// 打开相机
									} else {
										new AlertDialog.Builder(context)
												.setTitle("温馨提示")
												.setMessage(getResources().getString(R.string.permission_tip))
												.setPositiveButton("确定", null)
												.show();
									}
								}
							}
						}
					}).show().getWindow().setGravity(Gravity.BOTTOM);
		}
	};

	@Override
	public void onBackPressed() {
	}
	
	/*运行时权限下先请求相机权限再打开相机*/
	private void openCameraWithPermission(){
		if (PermissionUtils.hasPermission(UploadLicenceActivity.this, Manifest.permission.CAMERA)) {
			/**
			 * Camera是硬件项目，必须获取权限后才能继续
			 * **/
			PermissionUtils.requestPermissions(UploadLicenceActivity.this,
					new String[] { Manifest.permission.CAMERA }, 0);
		} else {
			checkHasAttachment();
			startCamera();// 打开相机
		}
	}
	
	/*相机权限请求结果回调*/
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permission, int[] grantResults) {
		// 0 is the request code used for the camera permission request. The camera opens only when
		// the first entry is CAMERA and it was granted; any other outcome shows the tip.
		if(requestCode == 0){
			if(permission.length > 0 && grantResults.length > 0
					&& permission[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				checkHasAttachment();
				startCamera();// 打开相机
			} else {
				new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(getResources().getString(R.string.permission_tip))
				.setPositiveButton("确定", null)
				.show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored. Only the gallery (request 1) needs a case here: the
		// camera (request 2) writes straight into the licenceFile that startCamera set before
		// launch, so it reaches the preview step without a case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (null == data) {
					return;
				}
				// On API 19 and above the content Uri is resolved with getRealPathFromUri, and on
				// older versions with getFilePathFromUri.
				String path = Build.VERSION.SDK_INT >= 19 ? ImageUtils.getRealPathFromUri((Activity) context, data.getData())
						: ImageUtils.getFilePathFromUri((Activity) context, data.getData());
				licenceFile = new File(path);
				break;
			}

			if (licenceFile != null) {
				refreshPreview();
			}
		}
	}

	/**
	 * Files at or above MAX_SIZE_MB megabytes get a toast and are not previewed, but licenceFile
	 * still points at them, so the next button would still upload them.
	 */
	private void refreshPreview() {
		/*图片过大提醒重新选择*/
		if(ImageUtils.fileLength(licenceFile)/1024/1024>= ImageUtils.MAX_SIZE_MB){
			CommonUtil.showToast(context, ImageUtils.SIZE_LIMIT_MESSAGE);
			return;
		}
		
		/*图片超过限制时质量压缩处理*/
		if(ImageUtils.fileLength(licenceFile)/1024>ImageUtils.MAX_SIZE_PX){
			// The file is decoded scaled and re-saved at lower quality. licenceFile becomes the
			// returned copy, so the preview and the upload both use the copy.
			Bitmap bmp = ImageUtils.loadScaledBitmap(licenceFile.getPath());
			File compressPicDirFile = new File(AppPaths.Picture.compressDir);
			if (!compressPicDirFile.exists()) {
				compressPicDirFile.mkdirs();
			}
			
			/*压缩文件沿用原文件名*/
			String photoPath = compressPicDirFile+"/"+licenceFile.getName();
			licenceFile = ImageUtils.saveBitmapLowQuality(bmp, photoPath);
		}
		
		/*预览当前拍摄或从相册选取的图片*/
		clickImage.setImageURI(Uri.fromFile(licenceFile));
		clickImage.setVisibility(View.VISIBLE);
		clickTipImage.setVisibility(View.GONE);
		uploadTipTv.setVisibility(View.VISIBLE);
	}

	/**
	 * The result comes back in onActivityResult as request 1.
	 */
	public void startGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 1);
	}

	public void startCamera() {
		// Without an SD card nothing is launched.
		if (CommonUtil.hasSdCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The target file is chosen before capture and named after System.currentTimeMillis,
			// so each capture gets a new name.
			File pictureFileDest = new File(AppPaths.Picture.pictureDir);
			if (!pictureFileDest.exists()) {
				pictureFileDest.mkdirs();
			}
			// 照片命名
			licenceFile = new File(pictureFileDest, System.currentTimeMillis() + ".jpg");
			// 横向拍照
			intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			//android7.0以下直接使用文件Uri
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(licenceFile));
			}else{
				//增加Uri临时访问权限
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				Uri uri = FileProvider.getUriForFile(context, "com.qk365.qkpay.fileprovider", licenceFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			// Request 2 has no case in onActivityResult; the photo is picked up through
			// licenceFile.
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Posts the image as the form field 'file'. The progress dialog is closed in the callback
	 * whatever the outcome: success opens CheckPersonInfoActivity, and any other code shows the
	 * server message. Without a network nothing is sent.
	 */
	private void uploadLicence(File file) {
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(this);
			String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/UploadCompanyAttachment?imageFormat=jpg";
			
			HashMap<String, Object> headerDatas = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", this, "token");
			headerDatas.put("Host", "");
			headerDatas.put("Authorization", token);
			
			HashMap<String, Object> imageList = new HashMap<String, Object>();
			imageList.put("file", file);
			
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, imageList, headerDatas, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						Intent intent = new Intent(context, CheckPersonInfoActivity.class);
						startActivity(intent);
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
	
	/**
	 * Posts an empty body. On success, the response data is parsed as a map: a true 'Success'
	 * value shows the right top-bar button as '跳过', which opens CheckPersonInfoActivity, and any
	 * other value hides it. A failed call shows the server message.
	 */
	private void checkHasAttachment() {
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(this);
			String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/GetCompanyHasAttachment";
			HashMap<String, Object> headerDatas = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", this, "token");
			headerDatas.put("Host", "");
			headerDatas.put("Authorization", token);
			
			HashMap<String, Object> addData = new HashMap<String, Object>();
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, addData, headerDatas, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						HashMap<String, Object> resultMap = JSON.parseObject(result.data, HashMap.class);
						if ((Boolean) resultMap.get("Success")) {
							topbarView.getTopbarRightBt().setText("跳过");
							topbarView.getTopbarRightBt().setVisibility(View.VISIBLE);
						} else {
							topbarView.getTopbarRightBt().setVisibility(View.GONE);
						}
						topbarView.setTopBarClickListener(new ButtonClickListener() {
							@Override
							public void leftButtonClick() {

							}
							@Override
							public void rightButtonClick() {
								Intent intent = new Intent(context, CheckPersonInfoActivity.class);
								startActivity(intent);
							}
						});
						
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onRestoreInstanceState and onActivityResult both run before onResume, so a restored or
		// newly captured image is previewed here. Paths containing 'compress' are skipped.
		if (licenceFile != null && !licenceFile.getAbsolutePath().toString().contains("compress")) {
			refreshPreview();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("UploadLicenceActivity","onSaveInstanceState");
		/*横竖屏切换时，将路径保存*/
		if (licenceFile != null) {
			// Saving the absolute path lets onRestoreInstanceState rebuild licenceFile if the
			// activity is recreated while the camera app is open.
			outState.putString("take_photo_file_path", licenceFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("UploadLicenceActivity","onRestoreInstanceState");
		
		if (savedInstanceState == null) {
			return;
		}
		/*横竖屏切换时，保存的值取出*/
		String takePhotoFilePath = savedInstanceState.getString("take_photo_file_path");
		if (takePhotoFilePath != null) {
			licenceFile = new File(takePhotoFilePath);
		}
	}
	
}

/*
 * Lets the user take an ID card picture from a gallery app or the camera, checks its size and
 * shrinks it if needed, previews it, and on Next posts it as a multipart upload with the saved
 * login token. photoFile holds the candidate through the round trip to the other app, including a
 * recreation of this screen, and acceptPhoto moves it to idCardFile only after the size checks. A
 * successful upload opens CreateCompanyPayPasswordActivity; a failure shows the server's message.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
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

/**
 * Company registration step after the operator check (RegStatus 3): the operator's ID card
 * picture, from the gallery or the camera, goes up as the company's next registration attachment;
 * then the pay password is set. Like the licence step, the screen is left only forwards.
 */
public class UploadIDCardActivity extends QkActivity {
	/**
	 * Request codes that onActivityResult uses to tell the two picture sources apart.
	 */
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CAMERA = 2;
	private Context context;
	private TopbarView topbarView;
	private ImageView clickTipImage;
	private ImageView clickImage;
	private Button nextButton;
	private TextView uploadTipTv;
	/** the picture just picked or being taken */
	private File photoFile = null;
	/** the picture accepted for upload */
	private File idCardFile = null;

	@Override
	public int getLayoutId() {
		return R.layout.app_activity_upload_idcard;
	}

	@Override
	public void initViews() {
		topbarView = (TopbarView) findViewById(R.id.app_tbv_top);
		nextButton = (Button) findViewById(R.id.app_btn_next);
		clickImage = (ImageView) findViewById(R.id.app_iv_click);
		clickTipImage = (ImageView) findViewById(R.id.app_iv_click_tip);
		uploadTipTv = (TextView) findViewById(R.id.app_tv_upload_tip);
	}

	@Override
	public void initData() {
		context = this;
		topbarView.setTopbarTitle("上传身份证");
		topbarView.getTopbarBackIv().setVisibility(View.GONE);
	}

	@Override
	public void addListeners() {
		clickTipImage.setOnClickListener(pickDialogListener);
		clickImage.setOnClickListener(pickDialogListener);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an accepted picture that still exists on disk is uploaded; otherwise the
				// user is asked for one.
				if (idCardFile != null && idCardFile.exists()) {
					uploadIdCard(idCardFile);
				} else {
					CommonUtil.showToast(context, "请上传身份证照片");
				}
			}
		});
	}

	// 选择图片来源
	private View.OnClickListener pickDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The chooser lists the gallery at index 0 and the camera at index 1, and its window
			// sits at the bottom of the screen.
			new AlertDialog.Builder(context)
					.setItems(new String[] { "从手机相册选取", "拍一张图片" }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int option) {
							dialog.dismiss();
							if (option == 0) {
								startGallery();
							} else if (option == 1) {
								if (PermissionUtils.isRuntimePermissionSupported()) {
									if (PermissionUtils.hasPermission(context, Manifest.permission.CAMERA)) {
										PermissionUtils.requestPermissions(UploadIDCardActivity.this,
												new String[] { Manifest.permission.CAMERA }, 0);
									} else {
										startCamera();
									}
								} else if (ImageUtils.isCameraAvailable()) {
									startCamera();
								} else {
									showPermissionTip();
								}
							}
						}
					}).show().getWindow().setGravity(Gravity.BOTTOM);
		}
	};

	@Override
	public void onBackPressed() {
	}

	/*相机权限请求结果回调*/
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
		// Code 0 is the one the chooser's camera request uses; an empty result, as when the
		// request is interrupted, counts as denied.
		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else {
				showPermissionTip();
			}
		}
	}

	private void showPermissionTip() {
		new AlertDialog.Builder(context)
				.setTitle("温馨提示")
				.setMessage(getResources().getString(R.string.permission_tip))
				.setPositiveButton("确定", null)
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture changes nothing, and the last accepted picture stays.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_GALLERY) {
			if (data == null || data.getData() == null) {
				return;
			}
			// ImageUtils turns the gallery's URI into a file path, with one helper from API 19 and
			// another before it; a path it can't resolve clears photoFile.
			String path = Build.VERSION.SDK_INT >= 19 ? ImageUtils.getRealPathFromUri((Activity) context, data.getData())
					: ImageUtils.getFilePathFromUri((Activity) context, data.getData());
			photoFile = path == null ? null : new File(path);
		}
		// For the camera, photoFile was set before launch or restored after a recreation, and the
		// file exists only if the camera app wrote the picture.
		if ((requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA)
				&& photoFile != null && photoFile.exists()) {
			acceptPhoto(photoFile);
		}
	}

	private void acceptPhoto(File file) {
		/*图片过大提醒重新选择*/
		if (ImageUtils.fileLength(file) / 1024 / 1024 >= ImageUtils.MAX_SIZE_MB) {
			CommonUtil.showToast(context, ImageUtils.SIZE_LIMIT_MESSAGE);
			return;
		}

		/*图片超过限制时质量压缩处理，压缩文件沿用原文件名*/
		if (ImageUtils.fileLength(file) / 1024 > ImageUtils.MAX_SIZE_PX) {
			// The compressed copy goes to the compress directory under the original name; if
			// saving returns null, nothing is accepted and the earlier picture stays.
			Bitmap bmp = ImageUtils.loadScaledBitmap(file.getPath());
			File compressPicDirFile = new File(AppPaths.Picture.compressDir);
			if (!compressPicDirFile.exists()) {
				compressPicDirFile.mkdirs();
			}
			file = ImageUtils.saveBitmapLowQuality(bmp, compressPicDirFile + "/" + file.getName());
			if (file == null) {
				return;
			}
		}
		// Only here does a picture become the one Next uploads.
		idCardFile = file;

		/*预览当前拍摄或从相册选取的图片*/
		clickImage.setImageURI(Uri.fromFile(idCardFile));
		clickImage.setVisibility(View.VISIBLE);
		clickTipImage.setVisibility(View.GONE);
		uploadTipTv.setVisibility(View.VISIBLE);
	}

	public void startGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_GALLERY);
	}

	public void startCamera() {
		if (CommonUtil.hasSdCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File pictureFileDest = new File(AppPaths.Picture.pictureDir);
			if (!pictureFileDest.exists()) {
				pictureFileDest.mkdirs();
			}
			photoFile = new File(pictureFileDest, System.currentTimeMillis() + ".jpg");
			// 横向拍照
			intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Before Android N the camera gets a file URI. From N on, a file URI in an intent
			// throws, so the camera gets a FileProvider content URI with read and write grants;
			// the authority must match a FileProvider this app declares.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				Uri uri = FileProvider.getUriForFile(context, "com.qk365.qkpay.fileprovider", photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			}
			startActivityForResult(intent, REQUEST_CAMERA);
		}
	}

	private void uploadIdCard(File file) {
		if (CommonUtil.isNetworkAvailable(this)) {
			// The dialog is closed in the response callback, whatever the result.
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(this);
			String url = ServerConfig.getInstance().getApiUrl() + "/Api/Company/UploadCompanyAttachment?imageFormat=jpg";

			HashMap<String, Object> headerDatas = new HashMap<String, Object>();
			headerDatas.put("Host", "");
			headerDatas.put("Authorization", PrefsStore.getString2("USER_INFO", this, "token"));

			HashMap<String, Object> imageList = new HashMap<String, Object>();
			// The picture goes as the multipart field named file, and RequestSender is also given
			// the log directory and file name.
			imageList.put("file", file);

			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, imageList, headerDatas, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						startActivity(new Intent(context, CreateCompanyPayPasswordActivity.class));
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		/*横竖屏切换时，将路径保存*/
		if (photoFile != null) {
			// Opening the camera app can destroy this screen; without the saved path, photoFile
			// would be null when the capture result arrives, and the picture would be ignored.
			outState.putString("take_photo_file_path", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Runs before onActivityResult when the screen is recreated, so the camera result sees the
		// restored path.
		String takePhotoFilePath = savedInstanceState.getString("take_photo_file_path");
		if (takePhotoFilePath != null) {
			photoFile = new File(takePhotoFilePath);
		}
	}
}

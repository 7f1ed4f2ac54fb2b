/*
 * Lets a company user upload a voucher image taken from the gallery or the camera, and offers a
 * call dialog. Every upload path converges on handleSelectedPhoto, which size-checks and may
 * downscale the file, then posts it as multipart with the stored token. The photoFile field is the
 * shared state between steps: startCamera sets it before the camera opens, onActivityResult sets
 * it for gallery picks, and onResume handles what is left. Instance-state save and restore keep
 * its path if the activity is recreated while the camera is open. handleSelectedPhoto always
 * clears photoFile afterwards, so the same file is not sent twice.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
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
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ImageUtils;
import com.qk365.qkpay.login.PermissionUtils;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.PermissionUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CompanyAccountRechargeActivity extends QkActivity {
	/**
	 * The permission request code and the two activity request codes are matched in separate
	 * callbacks, so the value 0 does not clash with 1 and 2.
	 */
	private static final int REQUEST_CAMERA_PERMISSION_CODE = 0;
	private static final int PICK_IMAGE = 1;
	private static final int TAKE_PHOTO = 2;

	private Context context;
	private TopbarView topbar;
	private Button uploadButton;
	private TextView callNumberView;
	/**
	 * Holds the camera target path, or the resolved gallery path, until handleSelectedPhoto
	 * consumes and clears it.
	 */
	private File photoFile;

	@Override
	public void initViews() {
		context = this;
		topbar = (TopbarView) this.findViewById(R.id.tbv_top_2);
		uploadButton = (Button) this.findViewById(R.id.company_upload_voucher);
		callNumberView = (TextView) this.findViewById(R.id.tv_call_number);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public void initData() {
		topbar.setTopbarTitle("账户付款");
		callNumberView.setText(Html.fromHtml("如有任何疑问,您可联系：<font color='#159D6F'>400-555-0100</font>"));
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_company_account_recharge;
	}

	@Override
	public void onBackPressed() {
		closeActivity();
	}

	@Override
	public void addListeners() {
		topbar.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonClick() {
			}

			@Override
			public void leftButtonClick() {
				closeActivity();
			}
		});

		callNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The permission is only requested here; the call itself can still fail, which is
				// why the ACTION_CALL start below catches SecurityException.
				PermissionUtil.requestPermissions(CompanyAccountRechargeActivity.this, new String[] {
						      android.Manifest.permission.CALL_PHONE });
				new AlertDialog.Builder(context).setMessage("400-555-0100")
						.setNegativeButton("取消", null)
						.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								dialog.dismiss();
								try {
									Intent intent = new Intent(Intent.ACTION_CALL);
									intent.setData(Uri.parse("tel:4005550100"));
									startActivity(intent);
								} catch (SecurityException e) {
									e.printStackTrace();
								}
							}

						}).show();

			}
		});

		uploadButton.setOnClickListener(pickImageListener);
	}

	private View.OnClickListener pickImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Item index 0 opens the gallery and index 1 the camera; the dialog window is moved to
			// the bottom edge.
			new AlertDialog.Builder(context).setItems(
					new String[] { "从手机相册选取", "拍一张图片" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								startGallery();
							} else if (which == 1) {
								// Systems with runtime permissions go through
								// requestCameraPermission; older ones only check that a camera
								// exists.
								if (PermissionUtils.isRuntimePermissionSupported()) {
									requestCameraPermission();
								} else if (ImageUtils.isCameraAvailable()) {
									startCamera();
								} else {
									new AlertDialog.Builder(context)
											.setTitle("温馨提示").setMessage(
													getResources().getString(
															R.string.permission_tip))
											.setPositiveButton("确定", null).show();
								}
							}
						}
					}).show().getWindow().setGravity(Gravity.BOTTOM);
		}
	};

	public void startGallery() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	public void startCamera() {
		// Without an SD card nothing happens and no message is shown.
		if (CommonUtil.hasSdCard()) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File cameraDir = new File(AppPaths.Picture.pictureDir);
			if (!cameraDir.exists()) {
				cameraDir.mkdirs();
			}
			// The file name is the current time in milliseconds plus ".jpg", so repeated shots do
			// not overwrite each other.
			photoFile = new File(cameraDir, System.currentTimeMillis() + ".jpg");
			intent.putExtra("android.intent.extra.screenOrientation", 0);
			// Below API 24 a file URI is passed. From API 24 a FileProvider content URI is passed
			// instead, together with flag 1 (FLAG_GRANT_READ_URI_PERMISSION). The authority string
			// must match a provider declared for the app.
			if (Build.VERSION.SDK_INT < 24) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
			} else {
				intent.addFlags(1);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context,
						"com.qk365.qkpay.fileprovider", photoFile));
			}
			startActivityForResult(intent, TAKE_PHOTO);
		}
	}

	private void requestCameraPermission() {
		// When PermissionUtils.hasPermission returns true the permission is requested, and the
		// camera then starts from onRequestPermissionsResult. Otherwise the camera starts here if
		// one is available.
		if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
			PermissionUtils.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
					REQUEST_CAMERA_PERMISSION_CODE);
		} else {
			if (ImageUtils.isCameraAvailable()) {
				startCamera();
			} else {
				new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage(getResources().getString(R.string.permission_tip))
						.setPositiveButton("确定", null).show();
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
			int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION_CODE) {
			// Only one permission is requested under this code, so only the first entry of each
			// array is read.
			if (permissions[0].equals(Manifest.permission.CAMERA)
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startCamera();
			} else {
				new AlertDialog.Builder(context).setTitle("温馨提示")
						.setMessage(getResources().getString(R.string.permission_tip))
						.setPositiveButton("确定", null).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera returns here, but photoFile keeps the path set in startCamera, and
		// onResume then handles it.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_IMAGE) {
			if (data == null) {
				return;
			}
			Uri thisUri = data.getData();
			String thisPath;
			// The helper used to turn the URI into a file path is chosen by API level, with 19 as
			// the threshold.
			if (Build.VERSION.SDK_INT >= 19) {
				thisPath = ImageUtils.getRealPathFromUri((Activity) context, thisUri);
			} else {
				thisPath = ImageUtils.getFilePathFromUri((Activity) context, thisUri);
			}
			photoFile = new File(thisPath);
		}
		// For TAKE_PHOTO the path was already set by startCamera before launch, so both request
		// codes reach this call.
		if (photoFile != null) {
			handleSelectedPhoto();
		}
	}

	private void handleSelectedPhoto() {
		// Integer division gives the size in whole MB, so a 3,500,000-byte file is 3,417 KB and 3
		// MB. Files at or over MAX_SIZE_MB are rejected. Files over MAX_SIZE_PX in KB are
		// downscaled and re-saved.
		if (ImageUtils.fileLength(photoFile) / 1024 / 1024 >= ImageUtils.MAX_SIZE_MB) {
			CommonUtil.showToast(context, ImageUtils.SIZE_LIMIT_MESSAGE);
			photoFile = null;
			return;
		} else if (ImageUtils.fileLength(photoFile) / 1024 > ImageUtils.MAX_SIZE_PX) {
			Bitmap resizeBmp = ImageUtils.loadScaledBitmap(photoFile.getPath());
			File compressDir = new File(AppPaths.Picture.compressDir);
			if (!compressDir.exists()) {
				compressDir.mkdirs();
			}
			// The compressed copy goes under compressDir, whose path is what onResume checks for
			// "compress". The result may be null, which the check below covers.
			photoFile = ImageUtils.saveBitmapLowQuality(resizeBmp, compressDir + "/"
					+ photoFile.getName());
		}
		// The field is cleared on both branches, so a later onResume does not handle the same file
		// again.
		if (photoFile != null && photoFile.exists()) {
			uploadVoucher(photoFile);
			photoFile = null;
		} else {
			CommonUtil.showToast(context, "请选择照片");
			photoFile = null;
		}
	}

	private void uploadVoucher(File file) {
		// Without a network connection nothing is uploaded and no message is shown.
		if (CommonUtil.isNetworkAvailable(this)) {
			showProgressDialog(null, "服务正在玩命加载中");
			RequestSender requestSender = new RequestSender(this);
			// The query always declares jpg, including for gallery images in another format.
			String url = ServerConfig.getInstance().getApiUrl()
					+ "/Api/Company/depositing?imageFormat=jpg";
			Map<String, Object> header = new HashMap<String, Object>();
			// The token saved under "USER_INFO" is sent as the Authorization header, and the image
			// is sent as the "file" parameter.
			String token = PrefsStore.getString2("USER_INFO", this, "token");
			header.put("Host", "");
			header.put("Authorization", token);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("file", file);
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, header,
					new ResponseCallback() {
						@Override
						public void onResult(ResponseResult responseResult) {
							// The progress dialog is dismissed before either toast, whatever the
							// result code.
							dissmissProgressDialog();
							if (responseResult.code == ResponseResult.SUCESS_CODE) {
								CommonUtil.showToast(context, "上传成功");
							} else {
								CommonUtil.showToast(context, responseResult.message);
							}
						}
					});
		}
	}

	private void closeActivity() {
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onActivityResult runs before onResume and has already sent the picture it took; what
		// remains here is a photo it did not take, such as a cancelled camera's.
		if (photoFile != null && !photoFile.getAbsolutePath().toString().contains("compress")) {
			handleSelectedPhoto();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.i("UploadLicenceActivity", "onSaveInstanceState");
		// Saving the path lets a recreated activity still find the camera's output file when
		// onActivityResult and onResume run.
		if (photoFile != null) {
			outState.putString("take_photo_file_path", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("UploadLicenceActivity", "onRestoreInstanceState");
		if (savedInstanceState == null) {
			return;
		}

		// Android restores state before onResume, so the restored path is in place when onResume
		// checks it.
		String outState = savedInstanceState.getString("take_photo_file_path");
		if (outState != null) {
			photoFile = new File(outState);
		}
	}
}

/*
 * Lets a company user request a contact-change template by email and upload a photo of the filled
 * form. The photo can be picked from the gallery or taken with the camera. The email request posts
 * to /Api/Company/ChangeContact and locks the send button for a 60-second countdown. Gallery picks
 * (request 1) and camera shots (request 2) both meet in the tail of onActivityResult, which hands
 * photoFile to processPhoto. processPhoto checks the size, compresses large images, then calls
 * uploadImage, which posts the file with the token stored in USER_INFO. photoFile is saved and
 * restored across recreation, and onResume also processes a file that is still pending.
 */
package com.qk365.qkpay.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.login.ImageUtils;
import com.qk365.qkpay.login.PermissionRequester;
import com.qk365.qkpay.pay.AppPaths;

import java.io.File;
import java.util.HashMap;

public class ChangeCompanyPersonActivity extends QkActivity {

    private Context context;


    private Button sendCodeButton;
    private Button uploadButton;
    private EditText emailEdit;
    private ImageView backButton;
    /**
     * The image waiting to be processed. takePhoto sets it before the camera starts, a gallery
     * result sets it, and recreation restores it. It goes back to null once processed or when a
     * result is not OK.
     */
    private File photoFile = null;


    /**
     * Shows the whole seconds left on the button by integer division, so 59432 ms left shows 59秒.
     * onFinish re-enables the button and restores its label.
     */
    CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setBackgroundResource(R.drawable.bg_btn_login);
            sendCodeButton.setText("获取模板");
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        backButton = (ImageView) findViewById(R.id.top_bar_back_iv);
        emailEdit = (EditText) findViewById(R.id.et_email);
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        uploadButton = (Button) findViewById(R.id.btn_upload);
    }

    @Override
    public void initData() {
        super.initData();

        // Listeners, dialogs, toasts and the FileProvider lookup all read context, so it stays
        // null until this has run.
        context = this;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissionList, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissionList, grantResults);
        // Only the first grant result is checked and requestCode is ignored; the only request made
        // here is the single CAMERA permission.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        } else {
            new android.app.AlertDialog.Builder(context).setTitle("温馨提示").setMessage(getResources().getString(R.string.permission_tip)).setPositiveButton("确定",null).show();
        }
    }

    @Override
    public void addListeners() {
        super.addListeners();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString();
                // An empty field is rejected before the format check. A malformed address also
                // returns without starting the countdown.
                if (email.equals("")) {
                    CommonUtil.showToast(context, "邮箱不能为空");
                    return;
                }
                if (CommonUtil.isEmail(email)){
                    // The countdown starts at once, without waiting for the server reply, and also
                    // when no network is available and nothing is sent.
                    submitEmailChange();
                    sendCodeButton.setEnabled(false);
                    sendCodeButton.setBackgroundResource(R.drawable.bg_code_select);
                    timer.start();
                }else{
                    CommonUtil.showToast(context, "邮箱格式不正确");
                    return;
                }


            }
        });

        uploadButton.setOnClickListener(pickImageListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_person;
    }


    //修改邮箱,发送模板邮件
    private void submitEmailChange() {
        // Without a network nothing is sent and no message is shown, though the caller has already
        // locked the button.
        if (CommonUtil.isNetworkAvailable(ChangeCompanyPersonActivity.this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            //得到业务请求对象
            RequestSender biz = new RequestSender(this);
            //设置请求的路径，视具体的请求来定
            String path = ServerConfig.getInstance().getApiUrl()
                    + "/Api/Company/ChangeContact";
            //设置请求的参数，若是没有则不添加
            HashMap<String, Object> params = new HashMap<>();
            params.put("Email", emailEdit.getText().toString());
            //设置请求头的map集合，若是没有则不添加
            HashMap<String, Object> headers = new HashMap<>();
            String token = PrefsStore.getString2("USER_INFO", this, "token");
            headers.put("Authorization", token);
            headers.put("Host", "");
            //执行post操作
            biz.post(AppPaths.Logs.logDir, "qk_api_log.txt", path, params, headers, new ResponseCallback() {
                @Override
                public void onResult(ResponseResult responseResult) {
                    // The dialog is dismissed in both outcomes, and on failure the server message
                    // is shown as it is.
                    dissmissProgressDialog();
                    if (responseResult.code == ResponseResult.SUCESS_CODE) {
                        CommonUtil.showToast(context, "获取模板成功");
                    } else {
                        CommonUtil.showToast(context, responseResult.message);
                    }
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnIntent);
        // A cancelled or failed result drops any pending camera file, so onResume does not process
        // a photo that was never taken.
        if (resultCode != Activity.RESULT_OK) {
            photoFile = null;
            return;
        }
        switch (requestCode) {
            case 1:
                if (imageReturnIntent == null) {
                    return;
                }
                Uri imageUri = imageReturnIntent.getData();
                String filePath;
                // The content URI is turned into a file path, using a different helper from API 19
                // upward.
                if (Build.VERSION.SDK_INT >= 19) {
                    filePath = ImageUtils.getRealPathFromUri((Activity) context, imageUri);
                } else {
                    filePath = ImageUtils.getFilePathFromUri((Activity) context, imageUri);
                }
                photoFile = new File(filePath);
                break;
            default:
                break;
        }
        // This tail serves both request codes. Code 1 set photoFile just above, and code 2 falls
        // through the switch with the file takePhoto created. Clearing it afterwards stops
        // onResume from processing the same image again.
        if (photoFile != null) {
            processPhoto();
            photoFile = null;
        }
    }

    private void processPhoto() {
        // Integer division truncates to whole megabytes: 6,190,000 bytes gives 6044 KB, then 5 MB,
        // and that is compared against MAX_SIZE_MB.
        if ((ImageUtils.fileLength(photoFile) / 1024 / 1024) >= ImageUtils.MAX_SIZE_MB) {
            CommonUtil.showToast(context, ImageUtils.SIZE_LIMIT_MESSAGE);
            return;
        }

        // A file over MAX_SIZE_PX kilobytes is decoded scaled down and saved at lower quality into
        // compressDir under the same file name. photoFile then points at that copy.
        if ((ImageUtils.fileLength(photoFile) / 1024) > ImageUtils.MAX_SIZE_PX) {
            Bitmap bitmap = ImageUtils.loadScaledBitmap(photoFile.getPath());
            File file = new File(AppPaths.Picture.compressDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            photoFile = ImageUtils.saveBitmapLowQuality(bitmap, file + "/"
                    + photoFile.getName());
        }

        // Checked after compression so that a null result from the save step, or a resolved path
        // with no file on disk, is caught before upload.
        if (photoFile == null || !photoFile.exists()) {
            CommonUtil.showToast(context, "请选择照片");
            return;
        }
        uploadImage(photoFile);
    }

    //从相册选择图片
    private void openGallery() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);//Pick an item from the data
        intent.setType("image/*");//從所有圖片中選擇
        // Request code 1 sends the result to the gallery branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    private void takePhoto() {
        // Nothing happens when no SD card is present.
        if (CommonUtil.hasSdCard()) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用androidcamera
            File file = new File(AppPaths.Picture.pictureDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file is named by the current time in milliseconds, so each shot gets its own
            // name.
            photoFile = new File(file, System.currentTimeMillis() + ".jpg");
            // 设置照片为横向
            intent.putExtra("android.intent.extra.screenOrientation", 0);
            // Below API 24 a file URI is passed directly. From 24 on, file URIs may not be exposed
            // to other apps, so the file is shared through the app's FileProvider with read
            // permission granted.
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri photoUri = FileProvider.getUriForFile(context, "com.qk365.qkpay.fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            }
            // Code 2 has no case in onActivityResult's switch, but photoFile is already set, so
            // the shared tail processes the shot.
            startActivityForResult(intent, 2);// 启动照相
        }
    }


    private View.OnClickListener pickImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A two-item chooser shown at the bottom of the screen: item 0 opens the gallery and
            // item 1 goes through the camera permission check.
            new AlertDialog.Builder(context).setItems(new String[]{"从手机相册选取", "拍一张图片"},
                    (dialog, which) -> {
                        dialog.dismiss();
                        if (which == 0) {
                            openGallery();
                        } else if (which == 1) {
                            String[] permissions = {Manifest.permission.CAMERA};
                            boolean requestSuccess = PermissionRequester.requestPermissions(ChangeCompanyPersonActivity.this, permissions);
                            // takePhoto runs here only when requestPermissions returns false;
                            // otherwise onRequestPermissionsResult starts the camera once the
                            // first result is granted.
                            if (!requestSuccess) {
                                takePhoto();
                            }
                        }
                    }).show().getWindow().setGravity(Gravity.BOTTOM);

        }
    };


    //上传图片
    private void uploadImage(File imageFile) {
        if (CommonUtil.isNetworkAvailable(ChangeCompanyPersonActivity.this)) {
            showProgressDialog(null, "服务正在玩命加载中");
            // 得到业务请求对象
            RequestSender biz = new RequestSender(this);
            // 设置请求的路径，视具体的请求来定
            String path = ServerConfig.getInstance().getApiUrl()
                    + "/Api/Company/ChangeContactUpload?imageFormat=jpg";
            //设置请求头的map集合，若是没有则不添加
            HashMap<String, Object> headers = new HashMap<>();
            String token = PrefsStore.getString2("USER_INFO", this,
                    "token");
            headers.put("Host", "");
            headers.put("Authorization", token);
            // 将需要上传的文件设置到map集合
            HashMap<String, Object> files = new HashMap<>();
            // The image is sent under the form key file, with its format given as jpg in the query
            // string.
            files.put("file", imageFile);
            // 执行文件上传的方法
            biz.post(AppPaths.Logs.logDir, "qk_api_log.txt", path, files, headers,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult res) {
                            dissmissProgressDialog();
                            if (res.code == ResponseResult.SUCESS_CODE) {
                                CommonUtil.showToast(context, "上传成功");
                            } else {
                                CommonUtil.showToast(context, res.message);
                            }
                        }
                    });

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (photoFile != null
                && !photoFile.getAbsolutePath().toString().contains("compress")){
            processPhoto();
            photoFile = null;
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("UploadLicenceActivity", "onSaveInstanceState");
        // The camera app can cause this activity to be recreated, so the pending path is saved.
        // onRestoreInstanceState can then rebuild photoFile for the result that follows.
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
        String filePath = savedInstanceState
                .getString("take_photo_file_path");
        if (filePath != null) {
            photoFile = new File(filePath);
        }

    }

}

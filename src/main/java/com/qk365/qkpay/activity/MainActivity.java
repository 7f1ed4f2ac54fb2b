/*
 * Home screen: a left drawer menu around a MainBodyFragment that fills the centre frame. initData
 * builds four menu entries, each holding the Intent started when it is tapped, and picks the
 * account screen from the stored cuid. It then attaches the fragment with a Handler that opens and
 * closes the drawer on message codes. It shows a welcome dialog after registration, and an advert
 * dialog when ADDialog.isLandlordUsers is true and ADDialog.JudgeOneDayOnce allows it. Two quick
 * back presses send the user to the home screen, and logout removes the stored user's provider
 * rows before returning to LoginActivity.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.LeftMenuAdapter;
import com.qk365.qkpay.entity.UpdateBean;
import com.qk365.qkpay.fragment.MainBodyFragment;
import com.qk365.qkpay.pay.MenuItem;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.provider.contract.Contract;
import com.qk365.qkpay.widget.ADDialog;
import com.qk365.qkpay.widget.AppUpdateDialog;
import com.qk365.qkpay.widget.NoticeDialog;
import com.qk365.qkpay.widget.UpdateAppDialog;
import com.qk365.upgrade.downloader.Downloader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */

public class MainActivity extends QkActivity {

    private DrawerLayout drawerLayout;
    private RelativeLayout leftMenuLayout;
    private ListView leftMenuList;
    private FrameLayout contentFrame;
    private LinearLayout logoutLayout;
    private List<MenuItem> menuItems;
    private LeftMenuAdapter menuAdapter;
    private MainBodyFragment mainBodyFragment;
    private Context context;
    /**
     * Message codes for drawerHandler: openDrawerWhat opens the left menu, and closeDrawerWhat
     * closes every drawer.
     */
    private final int openDrawerWhat = 0x01;
    private final int closeDrawerWhat = 0x02;
    private boolean registeredSuccess = false;
    private UpdateAppDialog updateAppDialog;
    private NoticeDialog noticeDialog;

    private UpdateBean updateBean;
    private DbHelper appDatabase; //数据库

    /**
     * Static, so this back-press state is shared by every instance. The first press sets
     * backPressedOnce; the 2-second timer task or a second press clears it.
     */
    private static Boolean backPressedOnce = false;
    private static Boolean exitTimeout = false;

    /**
     * Each activity has one Timer to run the reset task; task keeps the pending one so that a new
     * first press can cancel it.
     */
    Timer tExit = new Timer();
    TimerTask task = null;

    //弹框处理
    private ADDialog adDialog;

    @Override
    public void initViews() {
        context = this;
        drawerLayout = (DrawerLayout) findViewById(R.id.main_dl);
        leftMenuLayout = (RelativeLayout) findViewById(R.id.left_menu_rl);
        leftMenuList = (ListView) findViewById(R.id.left_menu_lv);
        contentFrame = (FrameLayout) findViewById(R.id.center_content_fl);
        logoutLayout = (LinearLayout) findViewById(R.id.logout_ll);

        noticeDialog = new NoticeDialog(this);
        // setCancelable(false) stops the back key from dismissing the notice dialog.
        noticeDialog.setCancelable(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fragment on every resume, but only once initData has created it.
        if (mainBodyFragment != null) {
            mainBodyFragment.refreshData();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public boolean checkLeftMenuIsOpen() {
        return drawerLayout.isDrawerOpen(leftMenuLayout);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initData() {
        context = this;
        // register_success defaults to false, so the welcome dialog shows only when the extra is
        // explicitly true.
        registeredSuccess = getIntent().getBooleanExtra("register_success", false);
        menuItems = new ArrayList<>();
        MenuItem qkMenuItem = new MenuItem("示例账本账户",
                R.drawable.set_qkpay_account);
        // A stored cuid above 0 routes the account entry to QkPayCompanyAccountActivity; 0 or
        // below routes it to QkPayAccountActivity.
        if( PrefsStore.getInt2("USER_INFO",context,"cuid") > 0 ){
            qkMenuItem.setIntent(new Intent(context, QkPayCompanyAccountActivity.class));
        } else {
            qkMenuItem.setIntent(new Intent(context, QkPayAccountActivity.class));
        }

        MenuItem setLoginPwdMenuItem = new MenuItem("",
                R.drawable.set_login_password);
        setLoginPwdMenuItem.setIntent(new Intent(context,
                SetLoginPasswordActivity.class));
        MenuItem setPayPwdMenuItem = new MenuItem("",
                R.drawable.set_pay_password_icon);
        setPayPwdMenuItem.setIntent(new Intent(context,
                SetPayPasswordStepOneActivity.class));
        MenuItem aboutQkItem = new MenuItem("关于示例账本",
                R.drawable.about_qkpay);
        aboutQkItem.setIntent(new Intent(context,
                AboutQKActivity.class));

        // The order added here is the order shown, and onItemClick looks entries up by position in
        // this same list, so the two stay aligned.
        menuItems.add(qkMenuItem);
        menuItems.add(setLoginPwdMenuItem);
        menuItems.add(setPayPwdMenuItem);
        menuItems.add(aboutQkItem);

        menuAdapter = new LeftMenuAdapter(context, menuItems);
        leftMenuList.setAdapter(menuAdapter);
        FragmentManager fragmentManager = getFragmentManager();
        // The fragment receives drawerHandler, so the drawer opens or closes when one of the two
        // message codes is posted to it.
        mainBodyFragment = new MainBodyFragment(drawerHandler, this);
        fragmentManager.beginTransaction()
                .replace(R.id.center_content_fl, mainBodyFragment).commit();

        if (registeredSuccess) {
            showWelcomeDialog();
        }

        // The database must be set before showAdDialog, which passes it to
        // ADDialog.JudgeOneDayOnce.
        appDatabase = DbHelper.getInstance(context, "");

        if(ADDialog.isLandlordUsers(context)) {
            showAdDialog();
        }
    }

    private void showLogoutDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(
                        "",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Deletes the provider rows whose USER_TELEPHONE matches the
                                // stored mobile. It then starts LoginActivity with
                                // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
                                // existing LoginActivity, and finishes this one.
                                Uri uri = Contract.ContentColumns.CONTENT_URI;
                                String phone = PrefsStore.getString2("USER_INFO", context, "user_mobile");
                                Log.i("LogUtil", phone + "");
                                ProviderUtil.delete(context, uri, "USER_TELEPHONE = ? ", new String[]{phone});
                                Intent intent = new Intent(context,
                                        LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        })
                .setNegativeButton("",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).show();
    }

    private Handler drawerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case openDrawerWhat:
                    drawerLayout.openDrawer(leftMenuLayout);
                    break;
                case closeDrawerWhat:
                    drawerLayout.closeDrawers();
                    break;
            }
        }

    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back's ACTION_DOWN is counted; the matching key-up and all other events go to
        // super.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The first press shows a toast and arms a 2000 ms task that clears the flag. A press
            // within that window takes the else branch and opens the home screen without finishing
            // this activity. For example, presses at 0 ms and 1500 ms go home, while presses at 0
            // ms and 2500 ms each only show the toast.
            if (!backPressedOnce) {
                backPressedOnce = true;
                CommonUtil.showToast(this, "再按一次后退键退出应用程序");
                // Cancels a reset task that is still pending before a new one is scheduled.
                if (task != null) {
                    task.cancel();
                }
                task = new TimerTask() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                        exitTimeout = true;
                    }
                };
                tExit.schedule(task, 2000);
                return true;
            } else {
                backPressedOnce = false;
                //返回桌面
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.main;
    }

    @Override
    public void addListeners() {
        logoutLayout.setOnClickListener(logoutClickListener);
        leftMenuList.setOnItemClickListener(menuItemClickListener);
    }

    /**
     * 注销监听
     */
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showLogoutDialog("");
        }
    };

    private void showWelcomeDialog() {
        // Built from layout_welcome; its btn_sure button dismisses the dialog.
        AlertDialog welcomeDialog = new AlertDialog.Builder(this).create();
        View v = LayoutInflater.from(this).inflate(R.layout.layout_welcome, null);
        Button button = (Button) v.findViewById(R.id.btn_sure);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                welcomeDialog.dismiss();
            }
        });
        welcomeDialog.setView(v);
        welcomeDialog.show();
    }

    /**
     * 菜单项点击监听器
     */
    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes straight into menuItems; an entry without an Intent only closes the
            // drawer.
            MenuItem menuItem = menuItems.get(position);
            if (menuItem.getIntent() != null) {
                startActivity(menuItem.getIntent());
            }
            drawerLayout.closeDrawers();
        }
    };

    /**
     * 升级对话框监听
     */
    private UpdateAppDialog.DialogListener updateListener = new UpdateAppDialog.DialogListener() {

        @Override
        public void updateApp() {

            // Closes the dialog and passes the trimmed download URL to Downloader to begin the
            // upgrade.
            updateAppDialog.dismiss();
            String fileUrl = updateBean.getDownloadUrl().trim();
            String versionCode = CommonUtil.getVersionCode() + "";
            Downloader.getInstance().startUpgrade(context, fileUrl);
        }

        @Override
        public void closeDialog() {

            // With a forced update, closing the dialog finishes the activity and shows a toast;
            // otherwise the dialog is dismissed if it is showing.
            if (updateBean.forceUpdate()) {
                finish();
                CommonUtil.showToast(context, "请升级后使用示例账本");
            } else {
                if (updateAppDialog.isShowing()) {
                    updateAppDialog.dismiss();
                }
            }
        }

        @Override
        public void setVersionCode(TextView versionView) {
            versionView.setText(updateBean.getVersionName() + "");

        }

        @Override
        public void setVersionMsg(TextView msgView) {
            msgView.setText(updateBean.getUpdateNote());
        }
    };

    /**
     * 广告对话框监听器
     */
    private ADDialog.DialogListener adDialogListener=new ADDialog.DialogListener() {

        @Override
        public void seeDetailApp() {
            // The dialog closes first. The tip_message object stored in preferences supplies the
            // URL, which is opened with ACTION_VIEW when it is non-empty; otherwise a toast is
            // shown. The click is recorded with ADDialog.recordAdClickToService in both cases.
            hideAddialog();
            //跳入相关页面
            TipMessage tipMessage=  PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);
            String url = tipMessage != null ? tipMessage.getActivity_LandLord_AD201901_URL() : null;
            if(tipMessage!=null && !CommonUtil.isEmpty(url) ){

                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                MainActivity.this.startActivity(intent);
            }else {
                CommonUtil.showToast(context, "配置接口Activity_LandLord_AD201901_URL为空，无法访问5!");
            }
            //发送统计广告的Api接口
            ADDialog.recordAdClickToService(context);
        }

        @Override
        public void closeDialog() {
           hideAddialog();
        }
    };

    /**
     * 移除该广告对话框
     */
    public void hideAddialog(){
        // Does nothing when the advert dialog was never created.
        if (adDialog != null) {
            adDialog.dismiss();
        }
    }

    /**
     * 显示广告对话框
     */
    private void showAdDialog(){
        // The advert dialog is created once and reused, and setCancelable(false) stops the back
        // key from dismissing it.
        if (adDialog==null) {
            adDialog=new ADDialog(MainActivity.this, adDialogListener);
            adDialog.setCancelable(false);
        }
        //判断显示弹框逻辑
        if(ADDialog.JudgeOneDayOnce(context,appDatabase)){
            adDialog.show();
        }
    }

    /**
     * 升级监听器
     */
    private AppUpdateDialog.AppUpdateListener appUpdateListener = new AppUpdateDialog.AppUpdateListener() {
        @Override
        public void cancelUpdate() {
        }

        @Override
        public void updateError(String errorMsg) {
        }
    };
}

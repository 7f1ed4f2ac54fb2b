/*
 * Dialog and static helpers for the landlord advert. The constructor builds the view from the
 * tip_message object cached in USER_INFO prefs and hands every click to a DialogListener. The
 * static methods decide whether to show the advert (isLandlordUsers, JudgeOneDayOnce) and report
 * clicks to the server. They read labels, uid and token from USER_INFO prefs and keep the last
 * shown day in a DbHelper table. The dialog neither dismisses itself nor records a click; its
 * caller does that through the listener and the helpers.
 */
package com.qk365.qkpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.db.sqlite.annotation.Table;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.UserInfo;
import com.qk365.qkpay.pay.AppPaths;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The landlord activity advert: its picture (tip_message Activity_LandLord_AD201901_IMG_URL),
 * "see detail" and close. Shown to landlord users at most once a day.
 */
public class ADDialog extends Dialog {

    public ADDialog(Activity activity, final DialogListener listener) {
        super(activity, R.style.w_Dialog);
        setContentView(R.layout.w_dialog_ad);
        ImageView image = (ImageView) findViewById(R.id.w_ad_image);
        // tip_message may be absent; then no picture is loaded and the ImageView keeps whatever
        // its layout gives it.
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", activity, "tip_message", TipMessage.class);
        String imageUrl = tipMessage == null ? null : tipMessage.getActivity_LandLord_AD201901_IMG_URL();
        if (!CommonUtil.isEmpty(imageUrl)) {
            Glide.with(activity).load(imageUrl).placeholder(R.drawable.w_ad_placeholder).into(image);
        }
        // A single listener is shared by the picture and the detail button, so both lead to
        // seeDetailApp.
        View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.seeDetailApp();
            }
        };
        image.setOnClickListener(detailListener);
        findViewById(R.id.w_ad_detail).setOnClickListener(detailListener);
        findViewById(R.id.w_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeDialog only notifies; dismissing the dialog is left to the listener.
                listener.closeDialog();
            }
        });
    }

    /**
     * A landlord user (user label "3" among the comma-separated labels) while the landlord
     * activity switch (LandLord_AD201901_Switch) is on.
     */
    public static boolean isLandlordUsers(Context context) {
        String labels = PrefsStore.getString2("USER_INFO", context, "userlabel");
        boolean landlord = false;
        // Each label is trimmed, so "1, 3" counts the same as "1,3"; one match among the labels is
        // enough.
        for (String label : labels.split(",")) {
            landlord |= UserInfo.LandLord_USERLABEL.equals(label.trim());
        }
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);
        // Both conditions must hold; a missing tip_message gives false.
        return landlord && tipMessage != null && tipMessage.getLandLord_AD201901_Switch() == 1;
    }

    /**
     * Reports a click on the advert to the server's page-visit record.
     */
    public static void recordAdClickToService(Context context) {
        // Without a network the click is dropped, not queued for later.
        if (!CommonUtil.isNetworkAvailable(context)) {
            return;
        }
        TipMessage tipMessage = PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);
        String pageUrl = tipMessage == null ? null : tipMessage.getActivity_LandLord_AD201901_URL();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("PageName", "LandLord_AD201901");
        // PageName is fixed, and PageUrl falls back to an empty value so the key is always sent.
        params.put("PageUrl", pageUrl == null ? "" : pageUrl);
        HashMap<String, Object> headers = new HashMap<String, Object>();
        headers.put("Host", "");
        headers.put("Authorization", PrefsStore.getString2("USER_INFO", context, "token"));
        new RequestSender(context).post(AppPaths.Logs.logDir, "qk_api_log.txt",
                ServerConfig.getInstance().getApiUrl() + ApiPaths.visitPageInsertPath, params, headers,
                new ResponseCallback() {
                    // The server's answer is ignored.
                    @Override
                    public void onResult(ResponseResult result) {
                    }
                });
    }

    /**
     * True the first time it is asked on a day for the logged-in user, false after; the day of the
     * last showing is kept in the given database.
     */
    public static boolean JudgeOneDayOnce(Context context, DbHelper db) {
        // Days are compared as yyyy-MM-dd strings made from the device clock in its default time
        // zone, so 23:59 and 00:01 of the next day count as two days.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        String uid = PrefsStore.getString2("USER_INFO", context, "uid");
        HashMap<String, String> where = new HashMap<String, String>();
        where.put("uid", uid);
        // Only the first record found for the uid is read; a user with no record is inserted with
        // today below.
        List<AdShowRecord> records = db.query(AdShowRecord.class, where);
        if (records == null || records.isEmpty()) {
            AdShowRecord record = new AdShowRecord();
            record.setUid(uid);
            record.setShowDate(today);
            db.insert(record);
            // The first call ever for a uid returns true and has already stored today.
            return true;
        }
        AdShowRecord record = records.get(0);
        if (today.equals(record.getShowDate())) {
            // Already recorded today, so the advert is not due again.
            return false;
        }
        record.setShowDate(today);
        // Today is stored before returning true, so a second call on the same day returns false
        // even if the caller never showed the dialog.
        db.update(record);
        return true;
    }

    /**
     * Receives the two actions of the dialog: detail (picture or button) and close.
     */
    public interface DialogListener {
        void seeDetailApp();

        void closeDialog();
    }

    /** The day the advert was last shown to a user. */
    @Table(name = "TAB_AD_Show")
    public static class AdShowRecord implements Serializable {
        private int id;
        private String uid;
        /**
         * A yyyy-MM-dd string written by JudgeOneDayOnce and compared as plain text.
         */
        private String showDate;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getShowDate() {
            return showDate;
        }

        public void setShowDate(String showDate) {
            this.showDate = showDate;
        }
    }
}

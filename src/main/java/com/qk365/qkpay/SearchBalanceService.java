/*
 * Bound service exposing ISearchBalance to other apps. searchBalance reads a phone number from
 * JSON and looks up a provider row with that number and login_flag 2. It then clears every
 * order_id. If a row was found, it re-marks that row and asks the registered callback to open the
 * balance screen; if not, it inserts the number and asks the callback to open the login screen.
 * Only the most recently registered callback is kept.
 */
package com.qk365.qkpay;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.LogUtil;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.pay.ProviderUtil;
import com.qk365.qkpay.provider.contract.Contract;

/**
 * 根据会员手机号启动余额查询界面或登录界面的远程服务
 */
public class SearchBalanceService extends Service{
	private IRemoteServiceCallback callback;
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	private final ISearchBalance.Stub binder= new ISearchBalance.Stub(){
        
		@Override
		public String searchBalance(String jsonStr) throws RemoteException {
			try {
					Context context=SearchBalanceService.this;
					String destActivity="";
					String[] cols={"USER_TELEPHONE"};
					String[] selArgs=null;
					String selection="";
					Uri uri = Contract.ContentColumns.CONTENT_URI;
					ContentValues cv=null;
					
					// Expects a JSON object whose tel key holds the phone number; a parse failure
					// falls into the catch below and is reported as payEnd(false, message).
					JSONObject json = JSON.parseObject(jsonStr);
					String mobile_phone = json.getString("tel");
					selection="USER_TELEPHONE = ? and login_flag = ? ";
					selArgs=new String[]{mobile_phone,"2"};//查询条件
					String userTelephone = ProviderUtil.query(context, uri, cols, selection, selArgs);
					cv = new ContentValues();
					LogUtil.writeToFile("会员传递的参数:"+jsonStr+"---蓝湾对账用户手机号:"+userTelephone, AppPaths.Logs.logDir, "qk_api_log.txt");
					// This runs before the branch, so order_id is blanked in every row on each
					// call, whichever screen is chosen.
					ProviderUtil.clearOrderId(context, uri);
					// A non-empty result means a row with this number already has login_flag 2, so
					// the balance screen is opened instead of the login screen.
					if(!CommonUtil.isEmpty(userTelephone)){
						destActivity="com.qk365.qkpay.search.balance";                                  //*******代扣-历史账单*******
						selection="USER_TELEPHONE =? ";
						selArgs=new String[]{mobile_phone};
						cv.put("login_flag", "2");
						// Sets login_flag to 2 on every row with this number, not only the row
						// found by the query.
						ProviderUtil.update(context, uri, cv, selection, selArgs);
						LogUtil.writeToFile("会员进来到查看首页界面:", AppPaths.Logs.logDir, "qk_api_log.txt");
					}else{
						Log.d("QkPayService", "start_login_activity");
						destActivity="com.qk365.qkpay.login";         //*******代扣-登录*******
						cv.put("USER_TELEPHONE", mobile_phone);
						// The inserted row holds only the phone number; its login_flag is left to
						// the provider's default.
						ProviderUtil.insert(context, uri, cv);
						LogUtil.writeToFile("会员进来到登录界面:", AppPaths.Logs.logDir, "qk_api_log.txt");
					}
					// Without a registered callback no screen is opened and no result is sent,
					// although the provider changes above are still made.
					if(callback != null){
						callback.startActivity(destActivity,null , 0, null);
						callback.payEnd(true, "");
					}
				 } catch (Exception e) {
					 e.printStackTrace();
					 if(callback != null){
						 callback.payEnd(false, e.getMessage());
					 }
				 }
				 // The caller always gets null back; success or failure reaches it only through
				 // payEnd on the registered callback.
				 return null;
		}

		@Override
		public void registerCallback(IRemoteServiceCallback callback) throws RemoteException {
			SearchBalanceService.this.callback = callback;
		}

		@Override
		public void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException {
			// Clears the stored callback whichever callback is passed in.
			SearchBalanceService.this.callback = null;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}

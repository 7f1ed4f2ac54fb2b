/*
 * Wraps ContentResolver calls on a provider URI. An empty selection becomes a null selection, so
 * update and delete then touch every row. clearOrderId and resetLoginFlag rely on this to blank
 * order_id and set login_flag to 1 across all rows. query returns the first non-empty value of the
 * first requested column. saveUserLogin combines these calls so that the given number's row ends
 * with login_flag 2 and every other row ends with 1.
 */
package com.qk365.qkpay.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.qk.applibrary.util.CommonUtil;
import com.qk365.qkpay.provider.contract.Contract;

/**
 * 对ContentProvider中的数据进行操作
 */
public class ProviderUtil {

	/** 修改数据  */
    public static void update(Context context, Uri uri, ContentValues cv,String columns, String[] str) {
        // Selection arguments are dropped when the selection is empty, because they would have no
        // placeholders to fill.
        if (CommonUtil.isEmpty(columns)) {
            context.getContentResolver().update(uri, cv, null, null);
        } else {
            context.getContentResolver().update(uri, cv, columns, str);
        }
    }
    
    /** 删除数据 */
    public static void delete(Context context, Uri uri, String columns,String[] str) {
        if (CommonUtil.isEmpty(columns)) {
            context.getContentResolver().delete(uri, null, null);
        } else {
            context.getContentResolver().delete(uri, columns, str);
        }
    }
    
    /** 插入数据 */
    public static void insert(Context context, Uri uri, ContentValues values) {
        context.getContentResolver().insert(uri, values);
    }
    
    /** 
     * 	清空订单号数据
     * */
    public static void clearOrderId(Context context,Uri uri)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("order_id", "");
		ProviderUtil.update(context, uri, cv,null, null);
    }
    
    /**
     * 重置登录标志   
     * @param context
     * @param uri
     */
    public static void resetLoginFlag(Context context,Uri uri)
    {
    	ContentValues cv = new ContentValues();
    	cv.put("login_flag", "1");
		ProviderUtil.update(context, uri, cv,null, null);
    }
    
    /**
     * 强制返回查询database   
     * @param context
     * @param userPhone
     */
    public static String queryForceBack(Context context,String userPhone)
    {
    	String[] cols={"force_back"};
		String selection="USER_TELEPHONE = ? ";
		String[] selArgs=new String[]{userPhone};//查询条件
		return query(context, Contract.ContentColumns.CONTENT_URI, cols, selection, selArgs);
    }
    
    /** 查询数据，返回第一个非空的结果*/
    public static String query(Context context, Uri uriParam, String[] cols, String selection, String[] selArgs) {
        // The cursor is used without a null check, so a provider that returns null makes this
        // throw.
        Cursor cursor = context.getContentResolver().query(uriParam, cols, selection, selArgs, null);
        String result="";
        // Reads column 0 row by row until a non-empty value or the last row. Rows "", "a", "b"
        // give "a"; rows "", "" give "". An empty cursor leaves "".
        if (cursor.moveToFirst()) {
            while (true) {
            	result = cursor.getString(0);
                if (!CommonUtil.isEmpty(result) || !cursor.moveToNext()) {
                    break;
                }
                
            }
        }
        cursor.close();
        return result;
    }
    
    /**
     * Checks whether a row with this number exists, resets every row to login_flag 1, and then
     * inserts or updates this number's row with login_flag 2.
     */
    public static void saveUserLogin(Context context, String mobile_phone) {
        String[] cols = {"USER_TELEPHONE"};
        Uri uri = Contract.ContentColumns.CONTENT_URI;
        
        String userTelephone = ProviderUtil.query(context, uri, cols,"USER_TELEPHONE =? " , new String[]{mobile_phone});
        ContentValues cv = new ContentValues();
        cv.put("login_flag", "2");
        cv.put("USER_TELEPHONE", mobile_phone);
        // The reset runs after the existence check but before the write, so the write's flag of 2
        // is not overwritten.
        ProviderUtil.resetLoginFlag(context, uri);
        if (CommonUtil.isEmpty(userTelephone)) {
            ProviderUtil.insert(context, Contract.ContentColumns.CONTENT_URI, cv);
        } else {
            ProviderUtil.update(context, uri, cv,"USER_TELEPHONE = ? ", new String[]{mobile_phone});
        }
    }
}

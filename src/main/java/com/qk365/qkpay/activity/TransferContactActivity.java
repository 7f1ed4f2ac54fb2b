/*
 * Lets the user pick a transfer payee, either by typing a mobile number that is looked up on the
 * server or by tapping one of the recent contacts in a swipe-to-delete list, and then opens
 * TransferOneActivity with the chosen TransferContact. initData builds the list and starts
 * loadTransferContacts, while onClick, the row listener and the dialog listener lead into
 * queryContactByPhone, deleteContact and toTransferPersonOne. The three network methods share one
 * shape: a progress dialog, a lazily cached token, a JSON POST and a result callback that
 * dismisses the dialog first. One BaseDialogManager serves both the delete confirmation (id 1) and
 * the name completion prompt (id 2). The fields selectedPosition and transferContact carry state
 * from the click that opened a dialog to that dialog's button handler.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.qk365.qkpay.adapter.TransferContactAdapter2;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.FundsTransferContacts;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.HorizontalDeleteRecycleView;
import com.qk365.qkpay.widget.dialog.BaseDialogDoubleBtnClickListener;
import com.qk365.qkpay.widget.dialog.BaseDialogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransferContactActivity extends QkActivity implements View.OnClickListener{

    TopbarView title_transfer_person;
    EditText et_transfer_person;
    TextView tv_transfer_person_confirm;
    TextView tv_transfer_person_list;
    HorizontalDeleteRecycleView list_transfer_person;

    TransferContactAdapter2 adapter;

    /**
     * Backs the adapter, and a non-empty load replaces it with the server's list, so the bounds
     * checks elsewhere always read the current instance.
     */
    private List<TransferContact> transferContacts;

    String inputPhone;

    private Context context;

    /**
     * Row index set by onDeleteClick just before the confirm dialog opens, and read back when that
     * dialog's right button is pressed.
     */
    private int selectedPosition;

    /**
     * Shared by both dialogs: the btnID given when each dialog is shown picks the branch, and the
     * left button does nothing in either case.
     */
    private BaseDialogDoubleBtnClickListener dialogClickListener = new BaseDialogDoubleBtnClickListener(){

        @Override
        public void clickLeftBtn(int btnID) {

        }

        @Override
        public void clickRightBtn(int btnID) {
            String inputStr;
            switch (btnID){
                case 1:
                    // The list may have reloaded while the dialog was open, so the size is checked
                    // before the remembered position is read.
                    if(!transferContacts.isEmpty() && transferContacts.size() > selectedPosition &&
                            transferContacts.get(selectedPosition) != null) {
                        deleteContact(transferContacts.get(selectedPosition).getUid(),selectedPosition);
                    }
                    break;
                case 2:
                    inputStr = baseDialogManager.getInput().toString();
                    if(CommonUtil.isEmpty(inputStr)){
                        showToast("请输入姓名");
                    }else{
                        // The dialog showed the name without its first character, so the user
                        // supplies only that character; e.g. for the name "Wang" the dialog shows
                        // "ang", input "W" builds "W"+"ang" = "Wang", which matches and the
                        // transfer screen opens.
                        if((inputStr+transferContact.getName().substring(1,
                                transferContact.getName().length())).equals(transferContact.getName())){
                            toTransferPersonOne();
                        }else{
                            showToast("对不起，您输入的姓名有误，请确认后重新输入");
                        }
                    }
                    break;
            }
        }

        };

    /**
     * Created on first need by onDeleteClick or showCompleteNameDialog, whichever runs first, and
     * both paths attach dialogClickListener before use.
     */
    BaseDialogManager baseDialogManager;
    //token
    String token;

    /**
     * Payee handed to TransferOneActivity, set either from a tapped list row or from the phone
     * lookup response.
     */
    TransferContact transferContact;

    @Override
    public int getLayoutId() {
        return R.layout.activity_transfer_person;
    }

    @Override
    public void initViews() {
        title_transfer_person = (TopbarView)findViewById(R.id.title_transfer_person);
        et_transfer_person = (EditText)findViewById(R.id.et_transfer_person);
        tv_transfer_person_confirm = (TextView)findViewById(R.id.tv_transfer_person_confirm);
        tv_transfer_person_list = (TextView)findViewById(R.id.tv_transfer_person_list);
        list_transfer_person = (HorizontalDeleteRecycleView)findViewById(R.id.list_transfer_person);
    }

    @Override
    public void initData() {
        context = this;
        title_transfer_person.setTopbarTitle("我要转账");
        title_transfer_person.getTopbarRightBt().setText("转账记录");
        title_transfer_person.getTopbarRightBt().setVisibility(View.VISIBLE);
        transferContacts = new ArrayList<>();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        list_transfer_person.setLayoutManager(manager);
        // The adapter receives the same list instance, so it starts empty until
        // loadTransferContacts fills it.
        adapter = new TransferContactAdapter2(this,transferContacts);
        list_transfer_person.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loadTransferContacts();
    }

    @Override
    public void addListeners() {
        title_transfer_person.setTopBarClickListener(new ButtonClickListener() {
            @Override
            public void leftButtonClick() {
                finish();
            }

            @Override
            public void rightButtonClick() {
                Intent transferRecord = new Intent(context,MineActivity.class);
                transferRecord.putExtra("currPage",5);
                startActivity(transferRecord);
            }
        });

        tv_transfer_person_confirm.setOnClickListener(this);
        tv_transfer_person_list.setOnClickListener(this);
        list_transfer_person.setItemClickListener(mItemClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_transfer_person_confirm:
                inputPhone = et_transfer_person.getText().toString();

                if(CommonUtil.isEmpty(inputPhone)) {
                    showToast("请输入收款人手机号后再进行操作");
                    return;
                }else{
                    // Trimming happens after the empty check, so the 11-character, leading "1"
                    // rule is applied to the text without surrounding spaces; e.g. " 12345678901 "
                    // passes, while "1234" shows the format toast.
                    inputPhone = inputPhone.trim();
                    if(inputPhone.length() == 11 && inputPhone.startsWith("1")){
                        queryContactByPhone();
                    }else{
                        showToast("手机号格式不正确");
                        return;
                    }
                }
                break;
            case R.id.tv_transfer_person_list:
                Intent contactList = new Intent(context,ContactListActivity.class);
                // Request code 1 is the value onActivityResult checks before reloading the
                // contacts.
                startActivityForResult(contactList,1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only when the contact list screen returns OK and this activity is not already
        // finishing.
        if (    requestCode==1 && resultCode==RESULT_OK
                && !isFinishing()) {
            loadTransferContacts();
        }
    }

    /**
     * Fetches the recent contacts, asking for up to 5 via RecentNo, and pushes them into the
     * adapter; when the network is unavailable nothing is sent and no progress dialog appears.
     */
    private void loadTransferContacts(){
        if(CommonUtil.isNetworkAvailable(context)){
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.fundsTransferContactsPath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            // The token is read from preferences once and then reused by all three requests
            // through the field.
            if(CommonUtil.isEmpty(token)){
                token = PrefsStore.getString2("USER_INFO", context, "token");
            }
            params.put("RecentNo", 5);
            //添加头信息
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
                    url, params, headers,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // 取消进度框
                            dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                //成功
                                if(!CommonUtil.isEmpty(result.data)) {
                                    FundsTransferContacts fundsTransferContacts = JSON.parseObject(result.data, FundsTransferContacts.class);
                                    // A response that arrives after the user has left is dropped
                                    // instead of updating the adapter.
                                    if(fundsTransferContacts == null || isFinishing()){
                                        return;
                                    }
                                    // A non-empty list replaces transferContacts, while an empty
                                    // or missing one clears the current list, so contacts removed
                                    // on the server also leave the screen.
                                    if(fundsTransferContacts.getFundsTransferContacts() != null && !fundsTransferContacts.getFundsTransferContacts().isEmpty()){
                                        transferContacts = fundsTransferContacts.getFundsTransferContacts();
                                        adapter.updateContacts(transferContacts);
                                    }else{
                                        transferContacts.clear();
                                        adapter.updateContacts(transferContacts);
                                    }
                                }
                            } else {
                                showToast(result.message);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Asks the server to delete contact uid and, only when the response's Result equals "OK"
     * ignoring case, removes row listPosition from the adapter; every other outcome shows the same
     * failure toast.
     */
    private void deleteContact(int uid,final int listPosition){
        if(CommonUtil.isNetworkAvailable(context)){
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.delFundsTransferContactPath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            if(CommonUtil.isEmpty(token)){
                token = PrefsStore.getString2("USER_INFO", context, "token");
            }
            params.put("uid", uid);
            //添加头信息
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
                    url, params, headers,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // 取消进度框
                            dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                //成功
                                Map<String,Object> resultMap = JSON.parseObject(result.data, Map.class);
                                if(resultMap != null && resultMap.containsKey("Result") && resultMap.get("Result") != null){
                                    if("OK".equalsIgnoreCase((String)resultMap.get("Result"))){
                                        adapter.removeContact(listPosition);
                                    }else{
                                        showToast("删除失败");
                                    }
                                }else{
                                    showToast("删除失败");
                                }
                            } else {
                                showToast("删除失败");
                            }
                        }
                    }
            );
        }
    }

    /**
     * Looks up the payee for inputPhone; a response with no name or with uid 0 counts as a failure
     * even when the request itself succeeded.
     */
    private void queryContactByPhone(){
        if(CommonUtil.isNetworkAvailable(context)){
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.userInfoByMobilePath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> params = new HashMap<>();
            HashMap<String, Object> headers = new HashMap<>();
            if(CommonUtil.isEmpty(token)){
                token = PrefsStore.getString2("USER_INFO", context, "token");
            }
            params.put("mobile", inputPhone);
            //添加头信息
            headers.put("Host", "");
            headers.put("Authorization", token);
            headers.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt",
                    url, params, headers,
                    new ResponseCallback() {
                        @Override
                        public void onResult(ResponseResult result) {
                            // 取消进度框
                            dissmissProgressDialog();
                            if (result.code == ResponseResult.SUCESS_CODE) {
                                //成功
                                if(!CommonUtil.isEmpty(result.data)) {
                                    transferContact = JSON.parseObject(result.data, TransferContact.class);
                                    if(transferContact == null || CommonUtil.isEmpty(transferContact.getName()) || transferContact.getUid() == 0){
                                        showToast("收款人信息获取失败，请重试");
                                    }else{
                                        // Payees already transferred to skip the name check, while
                                        // others must confirm the first character of their name in
                                        // the input dialog.
                                        if(transferContact.getIsTransfered()){
                                            toTransferPersonOne();
                                        }else{
                                            showCompleteNameDialog();
                                        }
                                    }
                                }else{
                                    showToast("收款人信息获取失败，请重试");
                                }

                            } else {
                                showToast(result.message);
                            }
                        }
                    }
            );
        }
    }

    HorizontalDeleteRecycleView.ItemClickListener mItemClickListener = new HorizontalDeleteRecycleView.ItemClickListener() {
        @Override
        public void onItemClick(LinearLayout view, int postion) {
            // Guards against taps on a position that is no longer in the current list.
            if(!transferContacts.isEmpty() && transferContacts.size() > postion &&
                    transferContacts.get(postion) != null){
                transferContact = transferContacts.get(postion);
                toTransferPersonOne();
            }
        }

        @Override
        public void onDeleteClick(int position) {
            // Remembered so that the confirm dialog's right button (id 1) deletes this row.
            selectedPosition = position;
            if(baseDialogManager == null){
                baseDialogManager = new BaseDialogManager(TransferContactActivity.this);
                baseDialogManager.setBaseDialogDoubleBtnClickListener(dialogClickListener);
            }
            baseDialogManager.showDialogDoubleBtn(null,
                    "是否确认删除收款人信息？",1);
        }
    };

    //弹窗显示收款人姓名补全显示
    private void showCompleteNameDialog(){
        // Drops the first character for display; the user must type it back, checked in
        // clickRightBtn case 2. queryContactByPhone only calls this after checking that the name
        // is not empty.
        String name = transferContact.getName().substring(1, transferContact.getName().length());
        if(baseDialogManager == null){
            baseDialogManager = new BaseDialogManager(TransferContactActivity.this);
            baseDialogManager.setBaseDialogDoubleBtnClickListener(dialogClickListener);
        }
        baseDialogManager.showDialogDoubleInput("为确保资金安全，请补全对方姓名 ",
                name,null, null, 2);
    }

    /**
     * Sends transferContact as an extra, so every caller sets that field first.
     */
    void toTransferPersonOne(){
        Intent transferPerson1 = new Intent(context,TransferOneActivity.class);
        transferPerson1.putExtra("transferContact",transferContact);
        startActivity(transferPerson1);
    }

    /**
     * Ignores empty messages and any call made before initData has set context.
     */
    public void showToast(String message){
        if(context != null && !CommonUtil.isEmpty(message)){
            Toast.makeText(context,message,Toast.LENGTH_SHORT).show();
        }
    }
}

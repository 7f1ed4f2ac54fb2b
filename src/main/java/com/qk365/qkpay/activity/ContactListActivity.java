/*
 * Shows the user's saved transfer payees as a letter-indexed, multi-select list and passes the
 * chosen ones to TransferAmountActivity. initData reads the selection limit from the stored
 * TipMessage, binds the adapter to the contacts list and calls loadContacts. That callback
 * replaces the list with the server's, fills each entry's sort letter and sorts it. Row taps
 * toggle selection, the side bar scrolls to a letter, and a row's delete button opens a confirm
 * dialog that leads to deleteContact. The add button opens AddContactActivity, whose result goes
 * to the head of the list. All these paths share the contacts field, so whatever replaces it must
 * also hand the new list to the adapter.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.bean.TipMessage;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.TransferContactAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.FundsTransferContacts;
import com.qk365.qkpay.entity.TransferContact;
import com.qk365.qkpay.login.ContactComparator;
import com.qk365.qkpay.login.PinyinHelper;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.HorizontalDeleteRecycleView;
import com.qk365.qkpay.widget.SideBar;
import com.qk365.qkpay.widget.dialog.BaseDialogDoubleBtnClickListener;
import com.qk365.qkpay.widget.dialog.BaseDialogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends QkActivity implements View.OnClickListener {
    private Context context;
    private TopbarView topBar;
    private TextView confirmButton;
    private TextView letterHint;
    private HorizontalDeleteRecycleView contactList;
    private SideBar sideBar;

    TransferContactAdapter adapter;
    LinearLayoutManager layoutManager;

    private List<TransferContact> contacts;
    private PinyinHelper pinyinHelper;
    ContactComparator pinyinComparator;
    ArrayList<TransferContact> selectList;

    /**
     * Upper bound on how many payees can be confirmed at once; read in initData from the stored
     * TipMessage and checked in onClick.
     */
    public int TOTAL_COUNT;//最大个数

    /**
     * Authorization token, read from the USER_INFO prefs by the first request that finds it empty
     * and reused by later requests.
     */
    String token;

    /**
     * Adapter position of the row whose delete button was pressed; stored before the dialog is
     * shown and read when the user confirms.
     */
    private int deletePosition;
    /**
     * Set as soon as a deletion is confirmed in the dialog, before the server answers; finish
     * reads it to decide whether to return RESULT_OK.
     */
    private boolean contactsChanged = false;

    /**
     * Handles the delete confirmation dialog; type 1 matches the tag passed to showDialogDoubleBtn
     * in onDeleteClick, and the left button does nothing beyond what the dialog itself does.
     */
    private BaseDialogDoubleBtnClickListener dialogListener = new BaseDialogDoubleBtnClickListener() {

        @Override
        public void clickRightBtn(int type) {
            if (type == 1) {
                // Re-checks the stored position against the current list before using it, since
                // the request callback can replace the list while the dialog is open; e.g.
                // deletePosition 4 with three contacts does nothing.
                if (!contacts.isEmpty() && contacts.size() > deletePosition && contacts.get(deletePosition) != null) {
                    deleteContact(contacts.get(deletePosition).getUid(), deletePosition);
                    if (!contactsChanged) {
                        contactsChanged = true;
                    }
                }
            }
        }

        @Override
        public void clickLeftBtn(int type) {
        }
    };
    BaseDialogManager baseDialogManager;

    @Override
    public void initViews() {
        topBar = (TopbarView) findViewById(R.id.title_contact);
        confirmButton = (TextView) findViewById(R.id.tv_contact_confirm);
        letterHint = (TextView) findViewById(R.id.tv_contact_letter);
        contactList = (HorizontalDeleteRecycleView) findViewById(R.id.list_contact);
        sideBar = (SideBar) findViewById(R.id.side_bar);
    }

    @Override
    public void initData() {
        // context must be set here before any request or toast; showToast silently drops messages
        // while it is still null.
        context = this;
        // Requires a TipMessage saved under USER_INFO with key tip_message; its max transfer
        // number becomes TOTAL_COUNT.
        TipMessage tip = PrefsStore.getObject("USER_INFO", context, "tip_message", TipMessage.class);
        TOTAL_COUNT = tip.getMaxTransferNumber();
        topBar.setTopbarTitle("选择收款人");
        topBar.getTopbarRightBt().setText("添加");
        topBar.getTopbarRightBt().setVisibility(View.VISIBLE);
        // The list is only created when absent, so the adapter shows an empty list until the
        // server response arrives.
        if (contacts == null) {
            contacts = new ArrayList<TransferContact>();
        }
        pinyinHelper = PinyinHelper.getInstance();
        pinyinComparator = new ContactComparator();
        adapter = new TransferContactAdapter(this, contacts);

        contactList.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contactList.setLayoutManager(layoutManager);

        adapter.setContacts(contacts);

        loadContacts();
    }

    @Override
    public void addListeners() {
        topBar.setTopBarClickListener(new ButtonClickListener() {

            @Override
            public void rightButtonClick() {
                // Request code 1 ties this launch to the branch in onActivityResult that inserts
                // the new contact.
                Intent intent = new Intent(context, AddContactActivity.class);
                startActivityForResult(intent, 1);
            }

            @Override
            public void leftButtonClick() {
                ContactListActivity.this.finish();
            }
        });

        confirmButton.setOnClickListener(this);

        contactList.setItemClickListener(new HorizontalDeleteRecycleView.ItemClickListener() {

            @Override
            public void onItemClick(LinearLayout parent, int position) {
                // Selection is read back later in onClick from each contact's isSelect flag.
                adapter.toggleSelect(position, null);
            }

            @Override
            public void onDeleteClick(int position) {
                // Kept in a field because the answer arrives later in dialogListener; the dialog
                // manager is created on the first delete and reused after that.
                deletePosition = position;
                if (baseDialogManager == null) {
                    baseDialogManager = new BaseDialogManager(ContactListActivity.this);
                    baseDialogManager.setBaseDialogDoubleBtnClickListener(dialogListener);
                }
                baseDialogManager.showDialogDoubleBtn(null, "是否确认删除收款人信息？", 1);
            }
        });
        sideBar.setTextView(letterHint);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; -1 means no row
                // matches it, so the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    scrollToLetter(position);
                }
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_contact;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_contact_confirm:
                // selectList is reused between presses and cleared so contacts from an earlier
                // press do not linger.
                if (selectList == null) {
                    selectList = new ArrayList<TransferContact>();
                } else {
                    selectList.clear();
                }

                for (TransferContact contact : contacts) {
                    if (contact.isSelect()) {
                        selectList.add(contact);
                    }
                }
                if (!selectList.isEmpty()) {
                    // E.g. with TOTAL_COUNT 5, six ticked contacts show the toast and nothing is
                    // started, while exactly five go through.
                    if (selectList.size() > TOTAL_COUNT) {
                        showToast("最多允许选择" + TOTAL_COUNT + "个收款人");
                        return;
                    }
                    for (TransferContact x : selectList) {
                        Log.e("ContactListActivity", x.getName());
                    }
                    Intent intent = new Intent(context, TransferAmountActivity.class);
                    Bundle bundle = new Bundle();
                    // The list travels as a Serializable extra under "select_list", so
                    // TransferContact has to remain serializable.
                    bundle.putSerializable("select_list", selectList);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    showToast("请选择收款人");
                }

                break;
            default:
                break;
        }
    }

    /**
     * Fills in a missing sort letter for each contact from the first letter of its name's pinyin,
     * upper-cased; e.g. pinyin starting with "w" gives "W", one starting with a digit or symbol
     * gives "#". Entries that already have a sort letter keep it, and the list is changed in place
     * and returned.
     */
    private List<TransferContact> sortContacts(List<TransferContact> contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            TransferContact contact = contacts.get(i);
            if (CommonUtil.isEmpty(contact.getSortLetters())) {
                String first = pinyinHelper.toPinyin(contact.getName()).substring(0, 1).toUpperCase();
                if (first.matches("[A-Z]")) {
                    contact.setSortLetters(first.toUpperCase());
                } else {
                    contact.setSortLetters("#");
                }
            }
        }

        return contacts;
    }

    @Override
    public void finish() {
        // RESULT_OK is reported only after a deletion was confirmed; otherwise the result is left
        // as it was.
        if (contactsChanged) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    /**
     * 滚到指定的字母开头处 如果字母和序号差值超过一屏则先跳至滚动开始处，50ms后再滚动至所需位置
     *
     * @param position 数据位置
     */
    private void scrollToLetter(final int position) {
        // Example with rows 10 to 20 visible: position 8 is scrolled to directly; position 15 is
        // child 5 on screen, so scrolling by its top brings it to the top; position 30 is first
        // brought on screen, then after the delay its new child index is worked out the same way.
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();

        if (position <= firstItem) {
            contactList.scrollToPosition(position);
        } else if (position <= lastItem) {
            // getChildAt takes an index among the children on screen, hence the offset from the
            // first visible position.
            int top = contactList.getChildAt(position - firstItem).getTop();
            contactList.scrollBy(0, top);
        } else {
            contactList.scrollToPosition(position);
            contactList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int firstItem = layoutManager.findFirstVisibleItemPosition();
                    int index = position - firstItem;
                    // The index is bounds-checked because after the jump the target row may not
                    // sit where the old layout put it.
                    if (index >= 0 && index < contactList.getChildCount()) {
                        int top = contactList.getChildAt(index).getTop();
                        contactList.scrollBy(0, top);
                    }
                }
            }, 50);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only the add-contact request: the returned contact goes first, is pre-selected
        // and is given sort letter "0".
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Requires the result intent to carry a TransferContact extra under
                // "transferContact".
                TransferContact transferContact = (TransferContact) data.getExtras().get("transferContact");
                transferContact.setSortLetters("0");
                transferContact.setSelect(true);
                contacts.add(0, transferContact);
                adapter.setContacts(contacts);
            }
        }
    }

    /**
     * Fetches saved payees only when the network is up; with no network no request is made and
     * nothing is shown. Every branch of the callback dismisses the progress dialog, and only a
     * failed response code shows the server's message.
     */
    private void loadContacts() {
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.fundsTransferContactsPath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> bizMap = new HashMap<String, Object>();
            HashMap<String, Object> headerMap = new HashMap<String, Object>();
            if (CommonUtil.isEmpty(token)) {
                token = PrefsStore.getString2("USER_INFO", context, "token");
            }

            bizMap.put("RecentNo", 0);

            headerMap.put("Host", "");
            headerMap.put("Authorization", token);
            headerMap.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, bizMap, headerMap,
                    new ResponseCallback() {

                        @Override
                        protected Object clone() throws CloneNotSupportedException {
                            return super.clone();
                        }

                        @Override
                        public void onResult(ResponseResult respData) {
                            if (respData.code == ResponseResult.SUCESS_CODE) {
                                if (!CommonUtil.isEmpty(respData.data)) {
                                    FundsTransferContacts fundsTransferContacts = JSON.parseObject(respData.data,
                                            FundsTransferContacts.class);
                                    if (fundsTransferContacts != null) {
                                        if (fundsTransferContacts.getFundsTransferContacts() != null && !fundsTransferContacts.getFundsTransferContacts().isEmpty()) {
                                            // The field is replaced by the parsed list, so the
                                            // dialog listener and onClick then work on the same
                                            // list the adapter receives; an empty or missing list
                                            // keeps the previous one.
                                            contacts = fundsTransferContacts.getFundsTransferContacts();
                                            sortContacts(contacts);
                                            // sortContacts runs first so every entry has a sort
                                            // letter before the comparator sees it.
                                            Collections.sort(contacts, pinyinComparator);
                                            dissmissProgressDialog();
                                            adapter.setContacts(contacts);
                                        } else {
                                            dissmissProgressDialog();
                                        }
                                    } else {
                                        dissmissProgressDialog();
                                    }
                                } else {
                                    dissmissProgressDialog();
                                }
                            } else {
                                dissmissProgressDialog();
                                showToast(respData.message);
                            }

                        }
                    });
        }

    }

    /**
     * Asks the server to delete the contact with this uid. The row at position is removed from the
     * adapter only when the response code succeeds and the parsed data has a Result equal to OK,
     * ignoring case. Every other outcome shows a failure toast, and with no network nothing
     * happens.
     */
    private void deleteContact(int uid, final int position) {
        if (CommonUtil.isNetworkAvailable(context)) {
            showProgressDialog(null, "服务正在玩命加载中");
            String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.delFundsTransferContactPath;
            RequestSender requestSender = new RequestSender(context);
            HashMap<String, Object> bizMap = new HashMap<String, Object>();
            HashMap<String, Object> headerMap = new HashMap<String, Object>();
            if (CommonUtil.isEmpty(token)) {
                token = PrefsStore.getString2("USER_INFO", context, "token");
            }

            bizMap.put("uid", uid);

            headerMap.put("Host", "");
            headerMap.put("Authorization", token);
            headerMap.put("Content-Type", "application/json");
            requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, bizMap, headerMap,
                    new ResponseCallback() {

                        @Override
                        public void onResult(ResponseResult respData) {
                            dissmissProgressDialog();
                            if (respData.code == ResponseResult.SUCESS_CODE) {
                                Map data = JSON.parseObject(respData.data, Map.class);
                                if (data != null && data.containsKey("Result") && data.get("Result") != null) {
                                    if ("OK".equalsIgnoreCase((String) data.get("Result"))) {
                                        adapter.removeItem(position);
                                    } else {
                                        showToast("删除失败");
                                    }
                                } else {
                                    showToast("删除失败");
                                }
                            } else {
                                showToast("删除失败");
                            }
                        }
                    });
        }
    }

    /**
     * Drops messages while context is still null or when the text is empty, so an empty server
     * message shows nothing.
     */
    public void showToast(String msg) {
        if (context == null) {
            return;
        }
        if (CommonUtil.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

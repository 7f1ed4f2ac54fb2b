/*
 * Drives transfers from a company account through the app's screens, then checks balances in the
 * store. The store keeps balances in hundredths of a yuan: 9900000 shows as 99000.00, and a
 * 1200.50 transfer moves 120050. A one-payee transfer runs through the contact screen, an optional
 * name check, the amount screen, the pay password keypad and the result screen. A batch runs
 * through the contact list, the per-payee amounts, a confirmation with a remark, the keypad and
 * the result. The helpers at the end find list rows, swipe a row open to show its delete button,
 * and wait until the screen's collected text holds the given strings in order.
 */
package com.qk365.qkpay.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.AddContactActivity;
import com.qk365.qkpay.activity.ContactListActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.TransferActivity;
import com.qk365.qkpay.activity.TransferAmountActivity;
import com.qk365.qkpay.activity.TransferContactActivity;
import com.qk365.qkpay.activity.TransferHistoryDetailActivity;
import com.qk365.qkpay.activity.TransferOneActivity;
import com.qk365.qkpay.activity.TransferOperationalStateActivity;
import com.qk365.qkpay.entity.TransferContact;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import host.Host;
import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Transfers of a company account: to one user, and a batch to its contacts. */
public class TransferTest extends AppTest {

    /**
     * The payer logs in with this company code; the keypad must match PAY_PASSWORD for a transfer
     * to go through.
     */
    static final String COMPANY = "91492560FU4PW24870", PAY_PASSWORD = "246800";
    /**
     * Store uids: PAYER is the company account and the others are payees the tests check.
     */
    static final int PAYER = 10002, ZHANG = 10001, WANG = 10003, CHEN = 10014;

    @Test
    public void transferToOneUser() {
        MainActivity main = logIn(COMPANY, "qk123456");
        GridView grid = main.findViewById(R.id.menu_gv);
        // The sixth menu entry opens the transfer contact screen.
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        TransferContactActivity contacts = host.runUntil(TransferContactActivity.class, 10000);
        // The masked mobile in the recent list keeps its first three and last four digits.
        shows(contacts, "王芳", "137****7000", "张小明");
        type(contacts, R.id.et_transfer_person, "13700137000");
        contacts.findViewById(R.id.tv_transfer_person_confirm).performClick();
        // never paid before: the name's first character is asked
        Dialog ask = dialog(R.id.w_base_input);
        // The dialog shows the rest of the payee's name as a suffix and asks for the missing first
        // character.
        assertEquals("芳", text(ask, R.id.w_base_input_suffix));
        ((TextView) ask.findViewById(R.id.w_base_input)).setText("王");
        ask.findViewById(R.id.w_base_right).performClick();
        TransferOneActivity one = host.runUntil(TransferOneActivity.class, 10000);
        shows(one, "王芳", "99000.00");
        type(one, R.id.et_transfer_one_money, "1200.50");
        type(one, R.id.et_transfer_one_extra, "三月工资");
        one.findViewById(R.id.tv_transfer_one_confirm).performClick();
        keypad(PAY_PASSWORD);
        shows(host.runUntil(TransferOperationalStateActivity.class, 10000), "转账成功!", "王芳", "1200.50元");
        // A 1200.50 transfer leaves the payer 9900000 - 120050 = 9779950 hundredths and adds the
        // same amount to the payee's 30000.
        assertEquals(9900000 - 120050, store.user(PAYER).balance);
        assertEquals(30000 + 120050, store.user(WANG).balance);
        // The remark reaches the payee's first history record of type 8.
        assertEquals("三月工资", store.history(WANG, r -> r.type == 8, 0, 0, null).get(0).remark);
    }

    @Test
    public void oneTransferChecksPayeeAmountAndPassword() {
        logIn(COMPANY, "qk123456");
        TransferContactActivity contacts = start(TransferContactActivity.class);
        shows(contacts, "张小明");
        // Each of these clicks must raise the toast given; the payee checks run in order: empty,
        // then format (a ten-digit number), then an unknown user.
        clickForToast(contacts, R.id.tv_transfer_person_confirm, "请输入收款人手机号后再进行操作");
        type(contacts, R.id.et_transfer_person, "2380013800");
        clickForToast(contacts, R.id.tv_transfer_person_confirm, "手机号格式不正确");
        type(contacts, R.id.et_transfer_person, "13511112222");
        clickForToast(contacts, R.id.tv_transfer_person_confirm, "该用户不存在");
        type(contacts, R.id.et_transfer_person, "13700137000");
        contacts.findViewById(R.id.tv_transfer_person_confirm).performClick();
        Dialog ask = dialog(R.id.w_base_input);
        ((TextView) ask.findViewById(R.id.w_base_input)).setText("汪");
        // A wrong first character is refused with a toast.
        clickForToast(ask.findViewById(R.id.w_base_right), "对不起，您输入的姓名有误，请确认后重新输入");

        // a payee paid before is taken from the recent list without the name check
        RecyclerView list = contacts.findViewById(R.id.list_transfer_person);
        list.getChildAt(1).findViewById(R.id.ll_item_horizontal_content).performClick();
        TransferOneActivity one = host.runUntil(TransferOneActivity.class, 10000);
        shows(one, "张小明", "99000.00");
        clickForToast(one, R.id.tv_transfer_one_confirm, "请输入转账金额");
        // keyed in one by one, a leading zero then 5 and 0 is 50
        EditText money = one.findViewById(R.id.et_transfer_one_money);
        for (String key : new String[] {"0", "5", "0"}) {
            money.getText().insert(money.getSelectionStart(), key);
        }
        assertEquals("50", money.getText().toString());
        type(one, R.id.et_transfer_one_money, "99000.01");
        // 99000.01 is one hundredth over the 99000.00 balance and is refused with a toast;
        // 50000.01 passes the balance check but exceeds the 50000.00 transfer limit, which is
        // shown in a dialog instead.
        clickForToast(one, R.id.tv_transfer_one_confirm, "您的账户金额不足，请修改转账金额或充值后继续操作");
        type(one, R.id.et_transfer_one_money, "50000.01");
        one.findViewById(R.id.tv_transfer_one_confirm).performClick();
        assertEquals("转账金额不可超过50000.00元", text(dialog(R.id.w_base_single), R.id.w_base_message));
        type(one, R.id.et_transfer_one_money, "100");
        one.findViewById(R.id.tv_transfer_one_confirm).performClick();
        keypad("135790");
        // A wrong pay password keeps the amount screen open and leaves the balance at 9900000.
        waitFor(() -> "支付密码错误，请重新输入".equals(toast()));
        assertTrue(host.current() instanceof TransferOneActivity);
        assertEquals(9900000, store.user(PAYER).balance);
    }

    @Test
    public void batchTransferToContacts() {
        logIn(COMPANY, "qk123456");
        TransferContactActivity transfer = start(TransferContactActivity.class);
        transfer.findViewById(R.id.tv_transfer_person_list).performClick();
        ContactListActivity list = host.runUntil(ContactListActivity.class, 10000);
        // sorted by the pinyin initial, each letter heading its rows
        shows(list, "W", "王芳", "Z", "张小明");
        View index = list.findViewById(R.id.side_bar);
        long t = SystemClock.uptimeMillis();
        // Touches the side index at 25.5/27 of its height, the middle of the 26th of 27 equal
        // slices, which must show the letter Z.
        index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, index.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", text(list, R.id.tv_contact_letter));
        index.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, index.getHeight() * 25.5f / 27, 0));
        // The title bar's right action opens the add-contact screen; adding returns to the same
        // list instance.
        topbarRight(list, R.id.title_contact);
        AddContactActivity add = host.runUntil(AddContactActivity.class, 10000);
        type(add, R.id.et_add_contact_phone, "13614140000");
        type(add, R.id.et_add_contact_name, "陈静");
        add.findViewById(R.id.tv_add_contact_add).performClick();
        assertEquals(list, host.runUntil(ContactListActivity.class, 10000));
        // the new payee comes first, already chosen; choose 王芳 too
        shows(list, "陈静", "王芳", "张小明");
        row(list, R.id.list_contact, 1).findViewById(R.id.ll_item_horizontal_content).performClick();
        list.findViewById(R.id.tv_contact_confirm).performClick();
        TransferAmountActivity amounts = host.runUntil(TransferAmountActivity.class, 10000);
        shows(amounts, "笔数：2笔");
        ((TextView) row(amounts, R.id.recycleview, 0).findViewById(R.id.amount_et)).setText("300");
        ((TextView) row(amounts, R.id.recycleview, 1).findViewById(R.id.amount_et)).setText("200.5");
        // The total is summed from the rows: 300 + 200.5 = 500.50.
        shows(amounts, "总金额：500.50");
        amounts.findViewById(R.id.tv_next_step).performClick();
        TransferActivity confirm = host.runUntil(TransferActivity.class, 10000);
        shows(confirm, "￥500.50", "99000.00");
        type(confirm, R.id.et_add, "四月报销");
        confirm.findViewById(R.id.tv_transfer_confirm).performClick();
        keypad(PAY_PASSWORD);
        shows(host.runUntil(TransferOperationalStateActivity.class, 10000), "转账成功!", "陈静", "王芳");
        // The payer loses 50050 hundredths; the new payee's balance is exactly the 30000 it
        // received, and the other payee gains 20050.
        assertEquals(9900000 - 50050, store.user(PAYER).balance);
        assertEquals(30000, store.user(CHEN).balance);
        assertEquals(30000 + 20050, store.user(WANG).balance);
    }

    @Test
    public void batchAmountsStayWithTheirPayeesAfterScrolling() {
        // Each contact gets uid 20000 + i and mobile 1360000100 followed by i, so 13600001003 for
        // i = 3.
        ArrayList<TransferContact> chosen = new ArrayList<>();
        // ten, the most a batch takes
        for (int i = 0; i < 10; i++) {
            chosen.add(new TransferContact(20000 + i, "收款人" + i, "1360000100" + i));
        }
        TransferAmountActivity amounts = (TransferAmountActivity) host.start(new Intent(host.app(), TransferAmountActivity.class)
                .putExtra("select_list", chosen));
        RecyclerView list = amounts.findViewById(R.id.recycleview);
        // down to the last payee and back up, as a finger scrolls
        for (int dy : new int[] {100, -100}) {
            for (int i = 0; i < 20; i++) {
                list.scrollBy(0, dy);
                host.run(20);
            }
        }
        ((TextView) row(amounts, R.id.recycleview, 0).findViewById(R.id.amount_et)).setText("300");
        // The 300 typed into the first row after scrolling must count once, and no other row may
        // carry an amount, so the total is 300.00.
        shows(amounts, "总金额：300.00");
    }

    @Test
    public void batchChecksPayeesAmountsAndRemark() {
        // Caps a batch at one payee for this test.
        setting("maxTransferNumber", "1");
        logIn(COMPANY, "qk123456");
        ContactListActivity list = start(ContactListActivity.class);
        shows(list, "张小明");
        clickForToast(list, R.id.tv_contact_confirm, "请选择收款人");
        row(list, R.id.list_contact, 0).findViewById(R.id.ll_item_horizontal_content).performClick();
        // Choosing a second payee beyond the cap of one is refused with a toast.
        clickForToast(row(list, R.id.list_contact, 1).findViewById(R.id.ll_item_horizontal_content), "最多允许选择1个收款人");

        topbarRight(list, R.id.title_contact);
        AddContactActivity add = host.runUntil(AddContactActivity.class, 10000);
        type(add, R.id.et_add_contact_phone, "13800138000");
        type(add, R.id.et_add_contact_name, "张小明");
        // A contact with a mobile already on the list is refused; finishing the screen returns to
        // the list unchanged.
        clickForToast(add, R.id.tv_add_contact_add, "该用户已存在，无需重复添加");
        add.finish();
        host.runUntil(ContactListActivity.class, 10000);

        // swipe 张小明's row to the left, then delete it
        View row = row(list, R.id.list_contact, 1);
        swipe(list.findViewById(R.id.list_contact), row);
        row.findViewById(R.id.tv_item_horizontal_delete).performClick();
        dialog(R.id.w_base_right).findViewById(R.id.w_base_right).performClick();
        // Waits first for the store to drop the contact, then for the list to redraw without it.
        waitFor(() -> store.contacts.stream().noneMatch(k -> k.contactUid == ZHANG));
        waitFor(() -> !text(list).contains("张小明"));

        // The first row stayed chosen, so the batch goes on with one payee.
        list.findViewById(R.id.tv_contact_confirm).performClick();
        TransferAmountActivity amounts = host.runUntil(TransferAmountActivity.class, 10000);
        ((TextView) row(amounts, R.id.recycleview, 0).findViewById(R.id.amount_et)).setText("0");
        // A zero amount counts as not filled in.
        clickForToast(amounts, R.id.tv_next_step, "请填写所有填写转账金额");
        ((TextView) row(amounts, R.id.recycleview, 0).findViewById(R.id.amount_et)).setText("100");
        amounts.findViewById(R.id.tv_next_step).performClick();
        TransferActivity confirm = host.runUntil(TransferActivity.class, 10000);
        shows(confirm, "99000.00");
        // Confirming with no remark is refused; closing the confirmation returns to the same
        // amounts screen, whose rows can be edited again.
        clickForToast(confirm, R.id.tv_transfer_confirm, "请输入备注");
        confirm.finish();
        assertEquals(amounts, host.runUntil(TransferAmountActivity.class, 10000));
        ((TextView) row(amounts, R.id.recycleview, 0).findViewById(R.id.amount_et)).setText("50000.01");
        amounts.findViewById(R.id.tv_next_step).performClick();
        TransferActivity over = host.runUntil(TransferActivity.class, 10000);
        shows(over, "99000.00");
        type(over, R.id.et_add, "备注");
        over.findViewById(R.id.tv_transfer_confirm).performClick();
        // The 50000.00 limit holds for a batch payee too and is reported only at confirmation,
        // after a remark is given.
        assertEquals("转账金额不可超过50000.00元", text(dialog(R.id.w_base_single), R.id.w_base_message));
    }

    @Test
    @Config(qualifiers = "h800dp") // room for every payee row
    public void payeesUnderHashKeepTheirOrderAndAreChosenAfterADeletion() {
        // Names starting with a digit sort under the '#' heading, after the letters; each mobile
        // ends with the name's first character, giving 13666660002 and 13666660001.
        for (String name : new String[] {"2号楼", "1号楼"}) { // the server lists the newest first
            Store.User u = store.addUser();
            u.name = name;
            u.mobile = "1366666000" + name.charAt(0);
            Store.Contact k = new Store.Contact();
            k.uid = PAYER;
            k.contactUid = u.uid;
            store.contacts.add(k);
        }
        logIn(COMPANY, "qk123456");
        ContactListActivity list = start(ContactListActivity.class);
        // The '#' rows appear in the order the server sent them.
        shows(list, "王芳", "张小明", "#", "1号楼", "2号楼");

        // delete 王芳, then tick 2号楼, which moved up a row
        View first = row(list, R.id.list_contact, 0);
        swipe(list.findViewById(R.id.list_contact), first);
        first.findViewById(R.id.tv_item_horizontal_delete).performClick();
        dialog(R.id.w_base_right).findViewById(R.id.w_base_right).performClick();
        waitFor(() -> !text(list).contains("王芳"));
        host.run(500);
        RecyclerView rows = list.findViewById(R.id.list_contact);
        // The row to tick is found by its text among the laid-out children, because deleting the
        // first row shifted every position.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Host.texts(rows.getChildAt(i)).contains("2号楼")) {
                rows.getChildAt(i).findViewById(R.id.cb_item_transfer_contact_check).performClick();
            }
        }
        list.findViewById(R.id.tv_contact_confirm).performClick();
        // Only the ticked payee reaches the amounts screen.
        shows(host.runUntil(TransferAmountActivity.class, 10000), "2号楼", "笔数：1笔");
    }

    @Test
    public void batchTheMoneyCannotFullyCoverEndsPartlyDone() {
        logIn(COMPANY, "qk123456");
        ArrayList<TransferContact> chosen = new ArrayList<>();
        chosen.add(new TransferContact(WANG, "王芳", "13700137000"));
        chosen.add(new TransferContact(ZHANG, "张小明", "13800138000"));
        // These amounts are in yuan; the confirmation shows their sum, 1100.00.
        chosen.get(0).setAmount(600);
        chosen.get(1).setAmount(500);
        TransferActivity confirm = (TransferActivity) host.start(new Intent(host.app(), TransferActivity.class)
                .putExtra("select_list", chosen));
        shows(confirm, "￥1100.00", "99000.00");
        // meanwhile the company's money falls to 1000.00
        store.user(PAYER).balance = 100000;
        type(confirm, R.id.et_add, "五月");
        confirm.findViewById(R.id.tv_transfer_confirm).performClick();
        keypad(PAY_PASSWORD);
        shows(host.runUntil(TransferOperationalStateActivity.class, 10000), "部分成功!", "由于资金不足,还有1转账失败!", "王芳");
        // The first payee's 600.00 goes through and leaves 100000 - 60000 = 40000; the 500.00 for
        // the next payee exceeds the 400.00 left and fails, so that payee's balance stays at
        // 263800.
        assertEquals(40000, store.user(PAYER).balance);
        assertEquals(30000 + 60000, store.user(WANG).balance);
        assertEquals(263800, store.user(ZHANG).balance);
    }

    @Test
    public void historyDetailOpensByItsAction() {
        // Opened by its implicit action alone, with no extras.
        Activity detail = host.start(new Intent("com.qk365.qkpay.transfer.detail"));
        assertTrue(detail instanceof TransferHistoryDetailActivity);
        shows(detail, "转账记录详情");
    }

    /**
     * Index i counts only the list's laid-out children, so it is a position on screen, not in the
     * adapter.
     */
    static View row(Activity a, int list, int i) {
        return ((RecyclerView) a.findViewById(list)).getChildAt(i);
    }

    /** Drags the row two thirds of its width to the left, as a finger does. */
    void swipe(View list, View row) {
        // Starts at 90% of the row's width, at mid-height; for a 600-pixel row the moves go from
        // 540 to 440, 340, 240 and 140, four steps of width/6, and the finger lifts at 540 - 400 =
        // 140.
        float y = row.getTop() + row.getHeight() / 2f, from = row.getWidth() * 0.9f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - i * row.getWidth() / 6f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, from - row.getWidth() * 2 / 3f, y, 0));
        // A scroll offset above zero on the content's parent is how the shown delete button is
        // detected.
        assertTrue("delete shown", ((View) row.findViewById(R.id.ll_item_horizontal_content).getParent()).getScrollX() > 0);
    }

    /** Waits until the screen shows each text, in this order. */
    void shows(Activity a, String... texts) {
        waitFor(() -> {
            String all = text(a);
            int at = 0;
            for (String t : texts) {
                // Each search starts where the previous text was found, so the texts must appear
                // in the order given; any miss returns false to waitFor.
                at = all.indexOf(t, at);
                if (at < 0) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The screen's shown texts, as the host collects them to print the screen. */
    static String text(Activity a) {
        // Collects the texts of the whole window's view tree, dialogs' own windows excluded.
        return Host.texts(a.getWindow().getDecorView());
    }
}

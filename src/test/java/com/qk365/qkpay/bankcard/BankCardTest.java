/*
 * Tests the bank card on the account screen: binding one read by the camera, showing its number
 * masked and then in full, unbinding it with the pay password, and refusing bad input. Binding
 * passes through the pay keypad, a dialog that chooses the card type, the bind screen's camera
 * scan, and two suggestion fields for bank and branch. The scan's result is the static
 * CameraActivity.card, set before a scan and cleared after every test. Assertions check both the
 * screen and the card the store keeps for the user.
 */
package com.qk365.qkpay.bankcard;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.BindBankCardActivity;
import com.qk365.qkpay.activity.BindBankCardOperationStateActivity;
import com.qk365.qkpay.activity.QkPayAccountActivity;
import com.qk365.qkpay.entity.BankInfo;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.ChooseBindCardTypeDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bank card on the account screen: shown masked, bound through BindBankCardActivity, unbound. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BankCardTest extends AppTest {

    @After
    public void putTheCardAway() {
        // Clearing the static card keeps one test's scan from feeding the next.
        CameraActivity.card = null;
    }

    /** Opens the account screen and waits until the view of this id shows. */
    private QkPayAccountActivity account(int shown) {
        QkPayAccountActivity account = start(QkPayAccountActivity.class);
        // Also waits for no dialog to be showing, so the screen's loading is over before it is
        // used.
        waitFor(() -> account.findViewById(shown).getVisibility() == View.VISIBLE && dialog() == null);
        return account;
    }

    /** A mounted SD card, where the app keeps its files (AppPaths, fixed by the first test), and the camera allowed. */
    private void cameraReady() {
        // The external storage directory is set to the parent of the app's root folder, so the
        // camera's files land under the app's paths.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppPaths.rootDir).getParent());
        shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Picks the first suggestion the field offers for what is typed, as a tap on it does. */
    private void choose(AutoCompleteTextView field, String typed) {
        // The suggestions must have loaded before typing, or there is nothing to filter.
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > 0);
        field.setText(typed);
        // Filtering happens after typing; the first row counts once its bank name plus branch name
        // contain the typed text.
        waitFor(() -> {
            BankInfo first = (BankInfo) field.getAdapter().getItem(0);
            return (first.getBankName() + first.getBranchName()).contains(typed);
        });
        // Calls the listener as a tap on row 0 would, with no view passed.
        field.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    /** Binds the card the camera reads, at the bank and branch chosen from what is typed, from the account screen. */
    private void bind(QkPayAccountActivity account, String card, String bank, String branch) {
        account.findViewById(R.id.add_bank_card).performClick();
        // This user's pay password opens the card-type dialog.
        keypad("102938");
        waitFor(() -> dialog() instanceof ChooseBindCardTypeDialog);
        dialog().findViewById(R.id.w_choose_bank_card).performClick();
        BindBankCardActivity bind = host.runUntil(BindBankCardActivity.class, 5000);
        // The bind screen has loaded once the account holder's name shows.
        waitFor(() -> "陈静".equals(text(bind, R.id.name)));

        CameraActivity.card = card;
        bind.findViewById(R.id.scan_bank_card).performClick();
        // The scan fills the card number field with the number set just above.
        waitFor(() -> card.equals(text(bind, R.id.bank_card)));
        choose(bind.findViewById(R.id.key_et_bank), bank);
        choose(bind.findViewById(R.id.key_et_branch), branch);
        bind.findViewById(R.id.btn_sure).performClick();
        BindBankCardOperationStateActivity done = host.runUntil(BindBankCardOperationStateActivity.class, 10000);
        assertEquals("绑卡成功!", text(done, R.id.tv_result));
        // The store's card for this user now carries the scanned number.
        assertEquals(card, store.card(store.userByLogin("13614140000")).accountNo);
    }

    @Test
    public void bindsACardReadByTheCameraThenAnotherBanksAfterUnbinding() {
        logIn("13614140000", "qk123456");
        cameraReady();
        bind(account(R.id.add_bank_card_container), "6217000012345678", "建设", "浦东");
        // The branch saved is the full name of the chosen suggestion, not the typed keyword.
        assertEquals("中国建设银行上海市浦东支行", store.card(store.userByLogin("13614140000")).branch);

        QkPayAccountActivity account = account(R.id.bank_card_container);
        account.findViewById(R.id.unbind_bank_card).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        keypad("102938");
        // After unbinding, the add-card container shows again, so the second bind starts from the
        // same state as the first.
        waitFor(() -> account.findViewById(R.id.add_bank_card_container).getVisibility() == View.VISIBLE);
        bind(account, "6228480012345678", "农业", "朝阳");
        // The second card's bank code in the store follows the bank chosen the second time.
        assertEquals(103, store.card(store.userByLogin("13614140000")).bankCode);
    }

    @Test
    public void showsTheCardMaskedAndUnbindsIt() {
        // Switches the AdvApiSwitch setting on before login.
        store.settings.stream().filter(x -> x.Name.equals("AdvApiSwitch")).forEach(x -> x.Value = "1");
        logIn("13800138000", "qk123456");
        store.card(store.user(10001)).bank = ""; // the bank's name comes from bankName.csv by its code
        QkPayAccountActivity account = account(R.id.bank_card_container);
        waitFor(() -> "招商银行".equals(text(account, R.id.bankname_tv)));
        // Masked form: only the last four digits show, in groups of four.
        assertEquals("**** **** **** 0123", text(account, R.id.card_number).trim());
        account.findViewById(R.id.close_eye).performClick();
        host.run(100);
        // The eye toggle shows the full number, still grouped by four.
        assertEquals("6225 8801 2345 0123", text(account, R.id.card_number).trim());

        account.findViewById(R.id.unbind_bank_card).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        keypad("135790");
        waitFor(() -> store.card(store.user(10001)) == null);
        // The result dialog's message view may not exist yet, so it is checked before its text.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && "银行卡解绑成功".equals(text(ShadowDialog.getLatestDialog(), android.R.id.message)));
        waitFor(() -> account.findViewById(R.id.add_bank_card_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, account.findViewById(R.id.bank_card_container).getVisibility());
    }

    @Test
    public void aWrongPayPasswordOpensNothing() {
        logIn("13800138000", "qk123456");
        QkPayAccountActivity account = account(R.id.bank_card_container);
        account.findViewById(R.id.unbind_bank_card).performClick();
        dialog().findViewById(R.id.btn_left).performClick();
        keypad("000000");
        // A wrong pay password only shows a toast; the screen stays and the card remains in the
        // store.
        waitFor(() -> "支付密码错误，请重新输入".equals(toast()));
        host.run(500);
        assertEquals(QkPayAccountActivity.class, host.current().getClass());
        assertNotNull(store.card(store.user(10001)));
    }

    @Test
    public void refusesWhatIsNotACard() {
        logIn("13800138000", "qk123456");
        store.cards.clear();
        // Started directly with the bind flag and a password extra, skipping the keypad and the
        // card-type dialog.
        BindBankCardActivity bind = (BindBankCardActivity) host.start(new Intent(host.app(), BindBankCardActivity.class)
                .putExtra("bind_or_rebind_bank_flag", 1).putExtra("password", "135790"));
        Button submit = bind.findViewById(R.id.btn_sure);
        type(bind, R.id.key_et_bank, "某某银行");
        type(bind, R.id.key_et_branch, "某某支行");
        // Submit is enabled only while bank, branch and card number are all non-empty; emptying
        // the bank disables it again.
        assertFalse(submit.isEnabled());
        type(bind, R.id.bank_card, "6214830212345678");
        assertTrue(submit.isEnabled());
        type(bind, R.id.key_et_bank, "");
        assertFalse(submit.isEnabled());

        // a bank typed, not chosen: its code goes as 0
        type(bind, R.id.key_et_bank, "某某银行");
        submit.performClick();
        waitFor(() -> "请选择开户银行".equals(toast()));
        choose(bind.findViewById(R.id.key_et_bank), "招商");
        type(bind, R.id.bank_card, "62148302");
        // Eight digits are refused as a card number.
        submit.performClick();
        waitFor(() -> "请输入正确的银行卡号".equals(toast()));
        // None of the refused submits created a card.
        assertTrue(store.cards.isEmpty());

        // no card before the camera
        cameraReady();
        bind.findViewById(R.id.scan_bank_card).performClick();
        waitFor(() -> "未能识别银行卡，请重新拍摄或手动输入".equals(toast()));
        // A failed scan keeps what was already typed in the card field.
        assertEquals("62148302", text(bind, R.id.bank_card));
    }
}

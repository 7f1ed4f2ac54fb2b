/*
 * Checks what the home screen shows after login: the balance, the points and the notice, with its
 * drawer and grid entries opening their screens. A landlord user sees an advert once a day, and
 * clicking it is counted on the server. The company account page shows masked details, and its eye
 * buttons reveal them in full. Offline, the personal account's eye still reveals the login mobile.
 * A company without a bound card still sees its other details. The back() helper presses the back
 * key and waits for the screen below.
 */
package com.qk365.qkpay.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.AdapterView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.ChangeCompanyPersonActivity;
import com.qk365.qkpay.activity.CompanyAccountRechargeActivity;
import com.qk365.qkpay.activity.MainActivity;
import com.qk365.qkpay.activity.MyIntegralActivity;
import com.qk365.qkpay.activity.QkPayAccountActivity;
import com.qk365.qkpay.activity.QkPayCompanyAccountActivity;
import com.qk365.qkpay.widget.ADDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.wallet.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen, its drawer and grid, the landlord advert, and the company account page. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsBalancePointsAndNoticeAndItsEntriesOpenTheirScreens() {
        MainActivity main = logIn("13800138000", "qk123456");
        // Lets the balance, points and notice requests finish before their texts are read.
        host.run(2500);
        assertEquals(Arrays.asList("2688.00", "250", "系统公告：每月1日 02:00-04:00 系统维护，期间暂停充值。"), Arrays.asList(
                text(main, R.id.total_price_tv), text(main, R.id.tv_integral), text(main, R.id.tv_notice)));
        // Drawer item 0 opens the account page; after going back, grid item 0 opens the points
        // page.
        click(main, R.id.left_menu_lv, 0);
        host.runUntil(QkPayAccountActivity.class, 5000);
        click(back(MainActivity.class), R.id.menu_gv, 0);
        host.runUntil(MyIntegralActivity.class, 5000);
    }

    @Test
    public void aLandlordSeesTheAdvertOnceADayAndItsClickIsCounted() {
        Store.User u = store.userByLogin("13800138000");
        // The user label "1,3" together with the switch setting set to "1" makes the user a
        // landlord who gets the advert. Every other setting of Type 2 gets a fixed end time, and
        // with those end times the notice line is hidden.
        u.userLabel = "1,3";
        for (Store.Setting s : store.settings) {
            if (s.Name.equals("LandLord_AD201901_Switch")) {
                s.Value = "1";
            } else if (s.Type == 2) {
                s.EndTime = "2020-12-31 23:59:59";
            }
        }
        MainActivity main = logIn("13800138000", "qk123456");
        assertEquals(View.GONE, main.findViewById(R.id.tv_notice).getVisibility());
        Dialog ad = advert();
        assertTrue(ad.isShowing());
        // Clicking the advert's detail records one visit under its key and closes the dialog.
        ad.findViewById(R.id.w_ad_detail).performClick();
        host.run(1000);
        assertEquals(Integer.valueOf(1), store.visits.get("LandLord_AD201901"));
        assertFalse(ad.isShowing());

        // Starting the home screen again shows no new advert: the last ADDialog is still the same
        // instance.
        start(MainActivity.class);
        assertEquals(ad, advert());
    }

    @Test
    public void theCompanyAccountShowsMaskedDetailsTheEyeShowsThemWholeAndItsButtonsOpenTheirScreens() {
        click(logIn("91310000MA1FL00001", "qk123456"), R.id.left_menu_lv, 0);
        QkPayCompanyAccountActivity account = host.runUntil(QkPayCompanyAccountActivity.class, 5000);
        host.run(1500);
        assertEquals(Arrays.asList("李华", "139****9000", "310101********2345", "示例物业管理有限公司", "中国工商银行",
                "**** **** **** 2345"), details(account));
        // close_eye reveals the full bank number and mobile, and open_eye masks the mobile again.
        account.findViewById(R.id.close_eye).performClick();
        assertEquals("6222020200110012345", text(account, R.id.tv_bank_no));
        assertEquals("13900139000", text(account, R.id.tv_mobile));
        account.findViewById(R.id.open_eye).performClick();
        assertEquals("139****9000", text(account, R.id.tv_mobile));

        account.findViewById(R.id.btn_change).performClick();
        host.runUntil(ChangeCompanyPersonActivity.class, 5000);
        back(QkPayCompanyAccountActivity.class).findViewById(R.id.btn_recharge).performClick();
        host.runUntil(CompanyAccountRechargeActivity.class, 5000);
    }

    @Test
    public void theAccountsEyeShowsTheWholeMobileBeforeTheAccountHasLoaded() {
        logIn("13800138000", "qk123456");
        ConnectivityManager network = (ConnectivityManager) host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null); // offline: the account is not loaded
        QkPayAccountActivity account = start(QkPayAccountActivity.class);
        account.findViewById(R.id.close_eye).performClick();
        assertEquals("13800138000", text(account, R.id.phone_number));
        back(MainActivity.class); // its end resets what it set for the bank names
    }

    @Test
    public void aCompanyWithoutABankCardSeesItsOtherDetails() {
        // Removes the company's card from the store, so the account page has no bank to show.
        store.cards.remove(store.card(store.userByLogin("91310000MA1FL00001"))); // unbound
        click(logIn("91310000MA1FL00001", "qk123456"), R.id.left_menu_lv, 0);
        QkPayCompanyAccountActivity account = host.runUntil(QkPayCompanyAccountActivity.class, 5000);
        // Waits for the name instead of waiting a fixed time. Only the first four details are
        // checked, because without a card the bank fields have no expected value.
        waitFor(() -> text(account, R.id.tv_name).equals("李华"));
        assertEquals(Arrays.asList("李华", "139****9000", "310101********2345", "示例物业管理有限公司"), details(account).subList(0, 4));
    }

    /** The advert dialog shown last. */
    private static Dialog advert() {
        // Goes through every dialog shown so far and keeps the last ADDialog; returns null if none
        // was shown.
        Dialog ad = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            ad = d instanceof ADDialog ? d : ad;
        }
        return ad;
    }

    /** Goes back (the back key) to the screen below, which is the one given. */
    private <T extends Activity> T back(Class<T> screen) {
        host.current().onBackPressed();
        host.follow();
        return host.runUntil(screen, 5000);
    }

    private static java.util.List<String> details(Activity screen) {
        // The order matches the assertions: name, mobile, identity number, company, bank, bank
        // number.
        return Arrays.asList(text(screen, R.id.tv_name), text(screen, R.id.tv_mobile), text(screen, R.id.tv_identity_no),
                text(screen, R.id.tv_company_name), text(screen, R.id.tv_bank), text(screen, R.id.tv_bank_no));
    }

    /** Taps the item at position of a list or grid. */
    private static void click(Activity screen, int id, int position) {
        AdapterView<?> items = (AdapterView<?>) screen.findViewById(id);
        // The position is also passed as the item id.
        items.performItemClick(items.getChildAt(position), position, position);
    }
}

/*
 * Tests the rent plan dialog reached from the account screen's withdrawal tab, the signing screen
 * it leads to and the rent history. openPlans logs in, opens MineActivity on page 2, taps withdraw
 * and fetches the dialog fragment by its tag. The other helpers read a plan row, type the rent and
 * choose a plan through that fragment's views. The mine field keeps the screen so one test can
 * save and rebuild it.
 */
package com.qk365.qkpay.rent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.MineActivity;
import com.qk365.qkpay.activity.rent.RentDetailActivity;
import com.qk365.qkpay.activity.rent.RentHistoryActivity;
import com.qk365.qkpay.activity.rent.SignRentActivity;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.dialog.RentChooseDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import androidx.test.platform.app.InstrumentationRegistry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class RentPlanTest extends AppTest {

    /**
     * Set by openPlans; the rebuild test needs this screen to save its state and to reuse its
     * intent.
     */
    private MineActivity mine;

    /** The withdraw button of the account history's withdrawal tab opens the plan dialog. */
    private RentChooseDialog openPlans() {
        logIn("13800138000", "qk123456");
        // currPage 2 opens the tab that holds the withdraw button.
        mine = (MineActivity) host.start(new Intent(host.app(), MineActivity.class).putExtra("currPage", 2));
        host.run(500);
        mine.findViewById(R.id.tv_withdraw_cash).performClick();
        host.run(100);
        // The dialog is a fragment found by the tag it is shown under, which is also how it is
        // found again after a rebuild.
        RentChooseDialog plans = (RentChooseDialog) mine.getSupportFragmentManager().findFragmentByTag("rent_choose");
        assertTrue(plans.getDialog().isShowing());
        return plans;
    }

    private static String plan(RentChooseDialog plans, int i) {
        GridView grid = (GridView) plans.getView().findViewById(R.id.myGridView);
        // Asks the adapter for a fresh row view rather than reading the grid's children, so a row
        // can be read whether or not it is laid out.
        View row = grid.getAdapter().getView(i, null, grid);
        // Joins the rate text and the price text with one space, the form the assertions compare.
        return ((TextView) row.findViewById(R.id.tv_rate)).getText() + " " + ((TextView) row.findViewById(R.id.tv_price)).getText();
    }

    /** Types the rent and lets the plans reprice. */
    private void typeRent(RentChooseDialog plans, String rent) {
        ((EditText) plans.getView().findViewById(R.id.et_edit_count)).setText(rent);
        // Lets the repriced rows appear before they are read.
        host.run(700);
    }

    /** Picks plan i and confirms. */
    private void choose(RentChooseDialog plans, int i) {
        GridView grid = (GridView) plans.getView().findViewById(R.id.myGridView);
        // Clicks a freshly built row view with both position and id set to i; the confirm button
        // then acts on that choice.
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        plans.getView().findViewById(R.id.btn_confirm).performClick();
        host.run(100);
    }

    @Test
    public void choosePlanSignAndSeeItsDetail() {
        RentChooseDialog plans = openPlans();
        typeRent(plans, "1200");
        assertEquals("5期（年补偿率6.0%) 补偿租金600元", plan(plans, 2));
        assertEquals("8期（年补偿率9.0%) 补偿租金900元", plan(plans, 3));
        choose(plans, 2);
        SignRentActivity sign = host.runUntil(SignRentActivity.class, 5000);
        // Deleted first, so that the later length check proves this signing wrote the file.
        File signature = new File(AppPaths.Picture.pictureDir, "signature.png");
        signature.delete();

        sign.findViewById(R.id.btn_next).performClick();
        // The agreement checkbox is checked before the signature, so an empty signature is
        // reported only once the box is ticked.
        assertEquals("必须同意补偿计划协议", text(sign, R.id.tv_tip));
        sign.findViewById(R.id.cbIsFinish).performClick();
        sign.findViewById(R.id.btn_next).performClick();
        assertEquals("签名不可为空", text(sign, R.id.tv_tip));
        draw(sign.findViewById(R.id.pv_sign));
        sign.findViewById(R.id.btn_next).performClick();

        RentDetailActivity detail = host.runUntil(RentDetailActivity.class, 5000);
        assertTrue(signature.length() > 0);
        assertEquals("参与总额：497863.26元", text(detail, R.id.tv_total_money));
        RecyclerView steps = (RecyclerView) detail.findViewById(R.id.mRecyclerView);
        assertEquals(4, steps.getAdapter().getItemCount());
    }

    @Test
    public void rentMustBeGivenAndAboveZeroForAPlan() {
        RentChooseDialog plans = openPlans();
        // An empty rent and a lone decimal point give the same prompt and a zero rent gives
        // another; in all three cases the dialog stays open on the account screen.
        typeRent(plans, "");
        choose(plans, 1);
        assertEquals(host.app().getString(R.string.prompt_join_rent), toast());
        typeRent(plans, "0");
        choose(plans, 1);
        assertEquals(host.app().getString(R.string.prompt_join_rent_err), toast());
        typeRent(plans, "."); // a rent begun with its decimal point
        choose(plans, 1);
        assertEquals(host.app().getString(R.string.prompt_join_rent), toast());
        assertTrue(plans.getDialog().isShowing());
        assertEquals(MineActivity.class, host.current().getClass());
        typeRent(plans, "0");
        choose(plans, 0); // no plan: a zero rent goes on to the withdrawal
        // isAdded false shows that the dialog fragment has been dismissed.
        assertFalse(plans.isAdded());
    }

    @Test
    public void plansSurviveTheScreenBeingRebuilt() {
        openPlans();
        Bundle state = new Bundle();
        // Saving through the instrumentation and rebuilding with the same intent and bundle
        // recreates the screen; the fragment must come back under its tag, still hold all four
        // plans and still lead to signing.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(mine, state);
        Activity rebuilt = Robolectric.buildActivity(MineActivity.class, mine.getIntent()).setup(state).get();
        RentChooseDialog plans = (RentChooseDialog) ((MineActivity) rebuilt).getSupportFragmentManager().findFragmentByTag("rent_choose");
        assertNotNull(plans);
        assertEquals(4, ((GridView) plans.getView().findViewById(R.id.myGridView)).getAdapter().getCount());
        typeRent(plans, "1200");
        choose(plans, 1);
        host.runUntil(SignRentActivity.class, 5000);
    }

    @Test
    public void rentHistoryOpensByItsAction() {
        RentHistoryActivity history = (RentHistoryActivity) host.start(new Intent("com.qk365.qkpay.rent.history"));
        // Eleven history rows, and the total's text ends with the summed figure.
        assertEquals(11, ((RecyclerView) history.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount());
        assertTrue(text(history, R.id.tv_rent_total).endsWith("52652264.02"));
    }
}

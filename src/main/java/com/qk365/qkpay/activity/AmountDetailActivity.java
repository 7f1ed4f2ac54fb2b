/*
 * Shows the account amounts with a ring chart above a two-page pager of income and expenditure
 * lists, which a radio group switches between. Amounts from AccountBalanceLoader are divided by
 * 100 and shown with two decimals, and the same values feed the chart fragment. The pager, the
 * radio buttons and the underline indicators are kept in step through onCheckedChanged,
 * onPageSelected, selectTab and updateIndicator. An ACTION_NOTICE broadcast triggers a balance
 * refresh, and this screen also sends that broadcast when it is left through back or the top bar.
 * The receiver is registered in initData and removed in onDestroy.
 */
package com.qk365.qkpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.TabPagerAdapter;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.AccountComponent;
import com.qk365.qkpay.fragment.AmountExpenditureFragment;
import com.qk365.qkpay.fragment.AmountIncomeFragment;
import com.qk365.qkpay.fragment.AnnularChartViewFragment;
import com.qk365.qkpay.login.AccountBalanceLoader;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AmountDetailActivity extends QKFragmentActivity implements
        ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Page indexes match the order the fragments are added to the pager and the radio0 and radio1
     * cases.
     */
    public static final int PAGE_INCOME = 0;
    public static final int PAGE_EXPENDITURE = 1;
    private int currentPage;
    private ViewPager pager;
    private List<Fragment> fragments;
    private AmountIncomeFragment incomeFragment;
    private AmountExpenditureFragment expenditureFragment;

    private RadioGroup tabGroup;
    private ImageView incomeIndicator,expenditureIndicator;
    private RadioButton incomeRadio, expenditureRadio;

    private TopbarView topbar;

    private TextView rentTotalText, rentPriceText;
    private TextView moneyText;
    private TextView frozenLabel,accountLabel;
    private ImageView questionIcon;

    /**
     * Filled by bindAccount in the same order as chartColors and chartLabels: index 0 is the
     * account amount slice, index 1 the frozen amount slice.
     */
    private double[] chartValues = null;
    private int[] chartColors = new int[]{Color.parseColor("#33af86"), Color.parseColor("#FEE1C1")};
    private String[] chartLabels = new String[]{"账户余额","可消费余额"};

    private String[] tabTitles = new String[]{"收入", "支出"};
    private AnnularChartViewFragment chartFragment;
    private TabPagerAdapter pagerAdapter;
    private int defaultPage = PAGE_INCOME;

    private Context context;
    private int cuid;//用户uid
    private AccountBalanceLoader accountLoader = null;
    private AccountComponent accountComponent = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_amountdetail;
    }

    @Override
    public void initViews() {
        context = this;
        topbar = (TopbarView) findViewById(R.id.tbv_top);
        pager = (ViewPager) findViewById(R.id.pager);
        incomeIndicator = (ImageView) findViewById(R.id.tab_line_view0);
        expenditureIndicator = (ImageView) findViewById(R.id.tab_line_view1);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        incomeRadio = (RadioButton) findViewById(R.id.radio0);
        expenditureRadio = (RadioButton) findViewById(R.id.radio1);

        moneyText = (TextView) findViewById(R.id.tv_money);

        questionIcon = (ImageView) findViewById(R.id.iv_question);
        frozenLabel = (TextView) findViewById(R.id.forzen_money_label_tv);
        accountLabel = (TextView) findViewById(R.id.account_money_label_tv);

        chartFragment = (AnnularChartViewFragment) getSupportFragmentManager().findFragmentById(R.id.fg_chartview);
        rentTotalText = (TextView) findViewById(R.id.tv_rent_total);
        rentPriceText = (TextView) findViewById(R.id.tv_rent_price);
    }

    /**
     * Runs when an existing instance receives a new intent; reads currPage, defaulting to 0, and
     * moves the pager to that page.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        currentPage = intent.getIntExtra("currPage",0);
        // post queues the page change on the pager's message queue, so it runs after the work
        // already pending there.
        pager.post(new Runnable(){
            @Override
            public void run() {
                pager.setCurrentItem(currentPage);
            }
        });
    }

    @Override
    public void initData() {
        cuid = PrefsStore.getInt2("USER_INFO", context, "cuid");
        topbar.setTopbarTitle("账户金额");
        accountComponent = (AccountComponent) getIntent().getSerializableExtra("AccountComponent");

        fragments = new ArrayList<Fragment>();
        incomeFragment = new AmountIncomeFragment();
        expenditureFragment = new AmountExpenditureFragment();
        fragments.add(incomeFragment);
        fragments.add(expenditureFragment);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        // With two fragments the limit is 1, so the page that is not visible stays alive while the
        // other one is shown.
        pager.setOffscreenPageLimit(fragments.size() - 1);
        currentPage = getIntent().getIntExtra("currPage",0);

        pager.post(new Runnable(){
            @Override
            public void run() {
                pager.setCurrentItem(currentPage);
            }
        });

        // The listener calls bindAccount each time a balance arrives, so the labels, tabs and
        // chart update together.
        accountLoader = new AccountBalanceLoader(context, new AccountBalanceLoader.BalanceListener() {
            @Override
            public void onBalanceLoaded(AccountComponent accountComponent) {
                bindAccount(accountComponent);
            }
        });
        accountLoader.refreshBalance(true);

        IntentFilter infilter = new IntentFilter();// 建立IntentFilter对象
        infilter.addAction("ACTION_NOTICE");// 添加动作，监听通知广播
        // The receiver refreshes balances on every ACTION_NOTICE broadcast, including the one this
        // activity sends as it closes; it is unregistered in onDestroy.
        registerReceiver(noticeReceiver, infilter);// 注册一个广播

        // Starts with the income underline; a later page change replaces it through
        // onPageSelected.
        initIndicators();
    }

    /**
     * Does nothing for a null component. Each amount is divided by 100 and formatted with two
     * decimals, rounding half up, e.g. 12345 becomes "123.45" and 5 becomes "0.05".
     */
    private void bindAccount(AccountComponent accountComponent){
        if(accountComponent!=null){
            DecimalFormat df_total = new DecimalFormat("0.00");
            df_total.setRoundingMode(RoundingMode.HALF_UP);
            moneyText.setText(df_total.format(accountComponent.getTotalAmount()/100.00));
            accountLabel.setText("可提交金额:"+df_total.format(accountComponent.getAccountAmount()/100.00));
            frozenLabel.setText("可消费余额:"+df_total.format(accountComponent.getFrozeAmount()/100.00));
            incomeRadio.setText("¥"+df_total.format(accountComponent.getTotalIncome()/100.00));
            expenditureRadio.setText("¥"+df_total.format(accountComponent.getTotalExpenditure()/100.00));
            // The chart gets the same divided values as the labels, as plain doubles without
            // rounding.
            chartValues = new double[]{
                    accountComponent.getAccountAmount()/100.00,
                    accountComponent.getFrozeAmount()/100.00
            };
            chartFragment.setData(context, chartValues, chartColors, chartLabels);
        }
    }

    private BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Builds a loader only when none exists yet, then refreshes with false instead of the
            // true passed on the first load in initData.
            if(accountLoader==null){
                accountLoader = new AccountBalanceLoader(AmountDetailActivity.this.context, new AccountBalanceLoader.BalanceListener() {
                    @Override
                    public void onBalanceLoaded(AccountComponent accountComponent) {
                        bindAccount(accountComponent);
                    }
                });
            }
            accountLoader.refreshBalance(false);
        }
    };

    /**
     * 设置图标指示灯
     */
    private void initIndicators() {
        incomeIndicator.setVisibility(View.VISIBLE);
        expenditureIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * 按下返回键时发送通知广播
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press, with repeat count 0, broadcasts the notice and finishes; super
        // still receives the key event afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            intent.setAction("ACTION_NOTICE");
            sendBroadcast(intent);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void addListeners() {
        tabGroup.setOnCheckedChangeListener(this);
        pager.setOnPageChangeListener(this);

        topbar.setTopBarClickListener(new ButtonClickListener() {

            @Override
            public void rightButtonClick() {

            }

            @Override
            public void leftButtonClick() {
                // Same broadcast and finish as the back key, so both ways out refresh any balance
                // screens listening for ACTION_NOTICE.
                Intent intent = new Intent();
                intent.setAction("ACTION_NOTICE");
                sendBroadcast(intent);
                finish();
            }
        });

        questionIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Reuses this activity's own intent retargeted to MyWebActivity, so its existing
                // extras, such as currPage, travel along with web_url.
                Intent intent = getIntent();
                intent.setClass(context, MyWebActivity.class);
                intent.putExtra("web_url", ServerConfig.getInstance()
                        .getMobileUrl() + "/Home/FrozeExplain");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkId) {
        switch (checkId) {
            case R.id.radio0:
                pager.setCurrentItem(0);
                break;
            case R.id.radio1:
                pager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Clears both buttons before checking one; a page other than 0 or 1 leaves both unchecked
     * while currentPage still records it.
     */
    private void selectTab(int page) {
        incomeRadio.setChecked(false);
        expenditureRadio.setChecked(false);
        currentPage = page;
        switch (page) {
            case 0:
                incomeRadio.setChecked(true);
                break;
            case 1:
                expenditureRadio.setChecked(true);
                break;

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        updateIndicator(position);
    }

    /**
     * Hides both underlines first, so exactly one is visible for pages 0 and 1 and none for any
     * other position.
     */
    private void updateIndicator(int position) {
        incomeIndicator.setVisibility(View.INVISIBLE);
        expenditureIndicator.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                incomeIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                expenditureIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in initData; the field is set when the activity is
        // constructed, so the check is always true here.
        if (noticeReceiver != null) {
            unregisterReceiver(noticeReceiver); // 解除广播接收器
        }
    }
}

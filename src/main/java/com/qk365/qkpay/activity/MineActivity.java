/*
 * Shows a six-tab transaction history screen: a ViewPager of list fragments kept in step with a
 * RadioGroup and a sliding indicator image, plus a balance header and a withdraw entry. initData
 * relies on the views found in initViews. It loads the user's unread-counter row from the local
 * database, builds the fragments, posts the requested start page and fetches the balance.
 * Selecting a page zeroes that category's counter locally and uploads all counters. The search
 * popup collects a date range, and a keyword on two tabs, and hands it to the fragment of the page
 * held in requestedPage. Withdrawing runs a chain of server checks that ends in the withdraw
 * screen or a card-binding chooser.
 */
package com.qk365.qkpay.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.db.DbHelper;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.rent.SignRentActivity;
import com.qk365.qkpay.adapter.TabPagerAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.JoinRentPlan;
import com.qk365.qkpay.entity.NoticeNum;
import com.qk365.qkpay.entity.UserEmployee;
import com.qk365.qkpay.entity.db.TAB_Transaction_History;
import com.qk365.qkpay.fragment.AllFragment;
import com.qk365.qkpay.fragment.ConsumeFragment;
import com.qk365.qkpay.fragment.MakeCollectionsFragment;
import com.qk365.qkpay.fragment.RechargeFragment;
import com.qk365.qkpay.fragment.TransferFragment;
import com.qk365.qkpay.fragment.WithdrawCashFragment;
import com.qk365.qkpay.listener.ChooseListener;
import com.qk365.qkpay.login.AccountBalanceLoader;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.widget.ChooseBindCardTypeDialog;
import com.qk365.qkpay.widget.dialog.RentChooseDialog;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own listener for pager scrolling, view clicks, radio changes and ChooseListener
 * selections, so all tab, page and dialog events meet in this one instance.
 */
public class MineActivity extends QKFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, ChooseListener {

	/**
	 * viewPager页面
	 */
	private ViewPager pager;
	/**
	 * topbar
	 */
	private TopbarView topbar;
	/**
	 * 全部fragment
	 */
	private AllFragment allFragment;
	/**
	 * 充值fragment
	 */
	private RechargeFragment rechargeFragment;
	/**
	 * 提现fragment
	 */
	private WithdrawCashFragment withdrawCashFragment;
	/**
	 * 消费fragment
	 */
	private ConsumeFragment consumeFragment;
	/**
	 * 收款fragment
	 */
	private MakeCollectionsFragment makeCollectionsFragment;
	/**
	 * 转让fragment
	 */
	private TransferFragment transferFragment;
	/**
	 * 适配器
	 */
	private TabPagerAdapter pageAdapter;
	/**
	 * 所有fragment
	 */
	private List<Fragment> fragments;
	/**
	 * 页面group
	 */
	private RadioGroup tabGroup;
	/**
	 * 全部
	 */
	private RadioButton tabRadio0;
	/**
	 * 充值
	 */
	private RadioButton tabRadio1;
	/**
	 * 提现
	 */
	private RadioButton tabRadio2;
	/**
	 * 消费
	 */
	private RadioButton tabRadio3;
	/**
	 * 收款
	 */
	private RadioButton tabRadio4;
	/**
	 * 转让
	 */
	private RadioButton tabRadio5;
	/**
	 * 充值按钮
	 */
	private TextView rechargeText;
	/**
	 * 提现按钮
	 */
	private TextView withdrawText;
	/**
	 * 余额
	 */
	private TextView moneyText;
	/**
	 * item标题
	 */
	private String[] pageTitles = new String[] { "", "", "", "", "" };

	/**
	 * 全部
	 */
	public static final int PAGE_ALL = 0;
	/**
	 * 充值
	 */
	public static final int PAGE_RECHARGE = 1;
	/**
	 * 提现
	 */
	public static final int PAGE_DRAWCASH = 2;
	/**
	 * 消费
	 */
	public static final int PAGE_CONSUME = 3;
	/**
	 * 收款
	 */
	public static final int PAGE_MAKECOLLECTIONS = 4;
	/**
	 * 转让
	 */
	public static final int PAGE_TRANSFER = 5;

	/**
	 * 指示器动画位移
	 */
	private int tabOffset = 0;
	/**
	 * 指示器移动到哪个页面
	 */
	private int currentAnimPage = PAGE_ALL;
	/**
	 * 指示器宽度
	 */
	private int tabWidth;
	/**
	 * 指示器
	 */
	private ImageView tabLine;
	/**
	 * Index of the page the user is on, from PAGE_ALL to PAGE_TRANSFER; the search popup and
	 * withdraw visibility read it, and selectPage keeps it current.
	 */
	private int requestedPage = PAGE_ALL;
	private PopupWindow searchPopup;
	private Button rightButton;
	/**
	 * Shared date cursor, set to today at midnight in initData; the search popup and the date
	 * picker both move it, so its value carries over between popups.
	 */
	private Calendar calendar;
	private SimpleDateFormat dateFormat;
	private String uid;
	private Context context;
	private DbHelper database;
	/**
	 * Read from the user prefs; a value of 0 makes the withdraw flow ask the server whether the
	 * user is an employee before going on.
	 */
	private int userCuid;
	/**
	 * Local row of per-category unread counters for the current uid; stays null when no row
	 * exists, and then counter resets are skipped.
	 */
	private TAB_Transaction_History transactionHistory;
	/**
	 * Created on first use in bindCard and reused afterwards, so its listener is attached only
	 * once.
	 */
	private ChooseBindCardTypeDialog bindCardDialog;

	private AccountBalanceLoader pendingState = null;

	@Override
	public int getLayoutId() {
		return R.layout.activity_mine;
	}

	@Override
	public void initViews() {
		topbar = (TopbarView) findViewById(R.id.tbv_top);
		pager = (ViewPager) findViewById(R.id.pager);
		tabLine = (ImageView) findViewById(R.id.tab_line_view);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroup1);
		tabRadio0 = (RadioButton) findViewById(R.id.radio0);
		tabRadio1 = (RadioButton) findViewById(R.id.radio1);
		tabRadio2 = (RadioButton) findViewById(R.id.radio2);
		tabRadio3 = (RadioButton) findViewById(R.id.radio3);
		tabRadio4 = (RadioButton) findViewById(R.id.radio4);
		tabRadio5 = (RadioButton) findViewById(R.id.radio5);
		rechargeText = (TextView) findViewById(R.id.tv_recharge);
		// The recharge entry is hidden, and addListeners gives it no click listener, so only the
		// withdraw text reaches onClick.
		rechargeText.setVisibility(View.GONE);
		withdrawText = (TextView) findViewById(R.id.tv_withdraw_cash);
		moneyText = (TextView) findViewById(R.id.tv_money);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reads the requested page again when a new intent reaches this existing instance;
		// getIntent() still returns the first intent because setIntent is not called, so later
		// getIntent() uses keep the original extras.
		requestedPage = intent.getIntExtra("currPage", PAGE_ALL);
		// Posted so that the page switch runs after the pending layout pass rather than during
		// intent delivery.
		pager.post(() -> pager.setCurrentItem(requestedPage));

	}

	@Override
	public void initData() {
		context = this;
		database = DbHelper.getInstance(context, "");
		uid = PrefsStore.getString2("USER_INFO", context, "uid");
		userCuid = PrefsStore.getInt2("USER_INFO", context, "cuid");

		HashMap<String, String> whereCondition = new HashMap<String, String>();
		whereCondition.put("uid", uid);
		// Only the first matching row is used; with no row, transactionHistory stays null.
		List<TAB_Transaction_History> listTranTab = database.query(TAB_Transaction_History.class, whereCondition);
		if (null != listTranTab && listTranTab.size() > 0) {
			transactionHistory = listTranTab.get(0);
		}

		topbar.setTopbarTitle("");
		rightButton = topbar.getTopbarRightBt();
		rightButton.setText("");
		rightButton.setVisibility(View.VISIBLE);

		calendar = Calendar.getInstance();
		// Hour, minute and second are cleared so date ranges start at midnight; milliseconds are
		// not cleared and keep the current value.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);

		fragments = new ArrayList<Fragment>();
		allFragment = new AllFragment();
		rechargeFragment = new RechargeFragment();
		withdrawCashFragment = new WithdrawCashFragment();
		consumeFragment = new ConsumeFragment();
		makeCollectionsFragment = new MakeCollectionsFragment();
		transferFragment = new TransferFragment();
		fragments.add(allFragment);
		fragments.add(rechargeFragment);
		fragments.add(withdrawCashFragment);
		fragments.add(consumeFragment);
		fragments.add(makeCollectionsFragment);
		fragments.add(transferFragment);

		// Replaced with six entries so onPageSelected can index every page position from 0 to 5.
		pageTitles = new String[] { "", "", "", "", "", "" };
		pageAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(pageAdapter);
		// A limit of size minus one (5 here) keeps all six fragments alive, so the search popup
		// can call into any of them without it being destroyed.
		pager.setOffscreenPageLimit(fragments.size() - 1);

		requestedPage = getIntent().getIntExtra("currPage", PAGE_ALL);
		// Deferred until the pager has been laid out; until then onPageSelected has not run for
		// the requested page, so the lines below set the withdraw text's visibility directly.
		pager.post(new Runnable() {

			public void run() {
				pager.setCurrentItem(requestedPage);
			}
		});
		if (requestedPage == PAGE_DRAWCASH) {
			this.withdrawText.setVisibility(View.VISIBLE);
		}
		if (requestedPage == PAGE_ALL) {
			this.withdrawText.setVisibility(View.INVISIBLE);
		}

		loadBalance(true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_NOTICE");
		// Paired with unregisterReceiver in onDestroy; every ACTION_NOTICE broadcast triggers a
		// silent balance reload.
		registerReceiver(refreshReceiver, filter);

		initIndicator();
	}

	// 计算指示器初始位置
	private void initIndicator() {
		// The indicator's width comes from its layout params, so it must be a fixed size in the
		// layout for this arithmetic to work.
		tabWidth = tabLine.getLayoutParams().width;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 获取屏幕宽度
		int screenW = dm.widthPixels;
		// Centres the indicator in the first of six equal columns: for a 1080 px screen and a 60
		// px indicator, each column is 1080/6 = 180 and the offset is (180 - 60)/2 = 60.
		tabOffset = (screenW / fragments.size() - tabWidth) / 2;
		// View视图的移动工具
		Matrix matrix = new Matrix();
		matrix.postTranslate(tabOffset, 0);
		tabLine.setImageMatrix(matrix); // 设置动画初始位置
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down event acts, so holding back does not send repeated broadcasts;
		// the "fresh_notice_count_action" broadcast lets listeners refresh counts before this
		// screen closes.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setAction("fresh_notice_count_action");

			sendBroadcast(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void addListeners() {
		tabGroup.setOnCheckedChangeListener(this);
		pager.setOnPageChangeListener(this);
		rechargeText.setOnClickListener(null);
		withdrawText.setOnClickListener(this);

		topbar.setTopBarClickListener(new ButtonClickListener() {
			@Override
			public void rightButtonClick() {
				// The right button's text is reset before the popup opens; the popup's dismiss
				// listener resets it again on close.
				rightButton.setText("");
				showSearchPopup(topbar);
			}

			@Override
			public void leftButtonClick() {
				Intent intent = new Intent();
				intent.setAction("fresh_notice_count_action");
				sendBroadcast(intent);
				finish();
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio id to its page index; the pager then calls onPageSelected, which does
		// the counter reset and moves the indicator.
		switch (checkedId) {
		case R.id.radio0:
			pager.setCurrentItem(0);
			break;
		case R.id.radio1:
			pager.setCurrentItem(1);
			break;
		case R.id.radio2:
			pager.setCurrentItem(2);
			break;
		case R.id.radio3:
			pager.setCurrentItem(3);
			break;
		case R.id.radio4:
			pager.setCurrentItem(4);
			break;
		case R.id.radio5:
			pager.setCurrentItem(5);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		selectPage(position);
		// Needs pageTitles to hold six entries, which initData provides.
		topbar.setTopbarTitle(pageTitles[position]);
		animateIndicator(position);
	}

	// 指示器滑动方法
	private void animateIndicator(int position) {
		Animation mAnimation = null;
		// Tab k sits at k * (2 * tabOffset + tabWidth), one column width per step; with the
		// numbers above, moving from PAGE_ALL to PAGE_CONSUME goes from 60 to 3 * 180 = 540.
		switch (position) {
		case PAGE_ALL:
			if (currentAnimPage == PAGE_RECHARGE) {
				mAnimation = new TranslateAnimation(tabOffset * 2 + tabWidth, 0, 0, 0);
			} else if (currentAnimPage == PAGE_DRAWCASH) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 2 + tabWidth * 2, 0, 0, 0);
			} else if (currentAnimPage == PAGE_CONSUME) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 3 + tabWidth * 3, 0, 0, 0);
			} else if (currentAnimPage == PAGE_MAKECOLLECTIONS) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 4 + tabWidth * 4, 0, 0, 0);
			} else if (currentAnimPage == PAGE_TRANSFER) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 5 + tabWidth * 5, 0, 0, 0);
			}
			break;
		case PAGE_RECHARGE:
			if (currentAnimPage == PAGE_ALL) {
				mAnimation = new TranslateAnimation(tabOffset, tabOffset * 2 + tabWidth, 0, 0);
			} else if (currentAnimPage == PAGE_DRAWCASH) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 2 + tabWidth * 2, tabOffset * 2 + tabWidth, 0, 0);
			} else if (currentAnimPage == PAGE_CONSUME) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 3 + tabWidth * 3, tabOffset * 2 + tabWidth, 0, 0);
			} else if (currentAnimPage == PAGE_MAKECOLLECTIONS) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 4 + tabWidth * 4, tabOffset * 2 + tabWidth, 0, 0);
			} else if (currentAnimPage == PAGE_TRANSFER) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 5 + tabWidth * 5, tabOffset * 2 + tabWidth, 0, 0);
			}
			break;
		case PAGE_DRAWCASH:
			if (currentAnimPage == PAGE_ALL) {
				mAnimation = new TranslateAnimation(tabOffset, tabOffset * 2 * 2 + tabWidth * 2, 0, 0);
			} else if (currentAnimPage == PAGE_RECHARGE) {
				mAnimation = new TranslateAnimation(tabOffset * 2 + tabWidth, tabOffset * 2 * 2 + tabWidth * 2, 0, 0);
			} else if (currentAnimPage == PAGE_CONSUME) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 3 + tabWidth * 3, tabOffset * 2 * 2 + tabWidth * 2, 0,
						0);
			} else if (currentAnimPage == PAGE_MAKECOLLECTIONS) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 4 + tabWidth * 4, tabOffset * 2 * 2 + tabWidth * 2, 0,
						0);
			} else if (currentAnimPage == PAGE_TRANSFER) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 5 + tabWidth * 5, tabOffset * 2 * 2 + tabWidth * 2, 0,
						0);
			}
			break;
		case PAGE_CONSUME:
			if (currentAnimPage == PAGE_ALL) {
				mAnimation = new TranslateAnimation(tabOffset, tabOffset * 2 * 3 + tabWidth * 3, 0, 0);
			} else if (currentAnimPage == PAGE_RECHARGE) {
				mAnimation = new TranslateAnimation(tabOffset * 2 + tabWidth, tabOffset * 2 * 3 + tabWidth * 3, 0, 0);
			} else if (currentAnimPage == PAGE_DRAWCASH) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 2 + tabWidth * 2, tabOffset * 2 * 3 + tabWidth * 3, 0,
						0);
			} else if (currentAnimPage == PAGE_MAKECOLLECTIONS) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 4 + tabWidth * 4, tabOffset * 2 * 3 + tabWidth * 3, 0,
						0);
			} else if (currentAnimPage == PAGE_TRANSFER) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 5 + tabWidth * 5, tabOffset * 2 * 3 + tabWidth * 3, 0,
						0);
			}
			break;
		case PAGE_MAKECOLLECTIONS:
			if (currentAnimPage == PAGE_ALL) {
				mAnimation = new TranslateAnimation(tabOffset, tabOffset * 2 * 4 + tabWidth * 4, 0, 0);
			} else if (currentAnimPage == PAGE_RECHARGE) {
				mAnimation = new TranslateAnimation(tabOffset * 2 + tabWidth, tabOffset * 2 * 4 + tabWidth * 4, 0, 0);
			} else if (currentAnimPage == PAGE_DRAWCASH) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 2 + tabWidth * 2, tabOffset * 2 * 4 + tabWidth * 4, 0,
						0);
			} else if (currentAnimPage == PAGE_CONSUME) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 3 + tabWidth * 3, tabOffset * 2 * 4 + tabWidth * 4, 0,
						0);
			} else if (currentAnimPage == PAGE_TRANSFER) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 5 + tabWidth * 5, tabOffset * 2 * 4 + tabWidth * 4, 0,
						0);
			}
			break;
		case 5:
			if (currentAnimPage == PAGE_ALL) {
				mAnimation = new TranslateAnimation(tabOffset, tabOffset * 2 * 5 + tabWidth * 5, 0, 0);
			} else if (currentAnimPage == PAGE_RECHARGE) {
				mAnimation = new TranslateAnimation(tabOffset * 2 + tabWidth, tabOffset * 2 * 5 + tabWidth * 5, 0, 0);
			} else if (currentAnimPage == PAGE_DRAWCASH) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 2 + tabWidth * 2, tabOffset * 2 * 5 + tabWidth * 5, 0,
						0);
			} else if (currentAnimPage == PAGE_CONSUME) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 3 + tabWidth * 3, tabOffset * 2 * 5 + tabWidth * 5, 0,
						0);
			} else if (currentAnimPage == PAGE_MAKECOLLECTIONS) {
				mAnimation = new TranslateAnimation(tabOffset * 2 * 4 + tabWidth * 4, tabOffset * 2 * 5 + tabWidth * 5, 0,
						0);
			}
			break;
		}

		// When the target equals currentAnimPage no animation is built, so the indicator stays put
		// and currentAnimPage is left unchanged.
		if (mAnimation == null) {
			return;
		}

		// Recorded before starting so the next call computes its start point from this page.
		currentAnimPage = position;
		mAnimation.setFillAfter(true);
		// Zero duration with fill-after makes the indicator jump to the new tab and stay there
		// instead of sliding back.
		mAnimation.setDuration(0);
		tabLine.startAnimation(mAnimation);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 切换选中页面，并清零该页面的消息计数
	private void selectPage(int currentPage) {
		// Every radio is cleared first so only the one checked below ends up selected.
		tabRadio0.setChecked(false);
		tabRadio1.setChecked(false);
		tabRadio2.setChecked(false);
		tabRadio3.setChecked(false);
		tabRadio4.setChecked(false);
		tabRadio5.setChecked(false);
		requestedPage = currentPage;
		// The withdraw entry is visible only on the withdraw page; every other page hides it but
		// keeps its space.
		if (requestedPage == PAGE_ALL) {
			withdrawText.setVisibility(View.INVISIBLE);
		} else if (requestedPage == PAGE_DRAWCASH) {
			withdrawText.setVisibility(View.VISIBLE);
		} else {
			withdrawText.setVisibility(View.INVISIBLE);
		}
		switch (currentPage) {
		case PAGE_ALL:
			tabRadio0.setChecked(true);
			break;
		case PAGE_RECHARGE:
			tabRadio1.setChecked(true);
			// Opening a category page clears its unread counter only when it is non-zero, so
			// revisiting an already-read page makes no database write or upload.
			if (null != transactionHistory && transactionHistory.getDeposit() != 0) {
				transactionHistory.setDeposit(0);
				database.update(transactionHistory);
				uploadHistoryCounts(context, transactionHistory);
			}
			break;
		case PAGE_DRAWCASH:
			tabRadio2.setChecked(true);
			if (null != transactionHistory && transactionHistory.getWithdraw() != 0) {
				transactionHistory.setWithdraw(0);
				database.update(transactionHistory);
				uploadHistoryCounts(context, transactionHistory);
			}
			break;
		case PAGE_CONSUME:
			tabRadio3.setChecked(true);
			if (null != transactionHistory && transactionHistory.getConsume() != 0) {
				transactionHistory.setConsume(0);
				database.update(transactionHistory);
				uploadHistoryCounts(context, transactionHistory);
			}
			break;
		case PAGE_MAKECOLLECTIONS:
			tabRadio4.setChecked(true);
			if (null != transactionHistory && transactionHistory.getReceipt() != 0) {
				transactionHistory.setReceipt(0);
				database.update(transactionHistory);
				uploadHistoryCounts(context, transactionHistory);
			}
			break;
		case PAGE_TRANSFER:
			tabRadio5.setChecked(true);
			if (null != transactionHistory && transactionHistory.getTransfer() != 0) {
				transactionHistory.setTransfer(0);
				database.update(transactionHistory);
				uploadHistoryCounts(context, transactionHistory);
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = getIntent();
		switch (v.getId()) {
		case R.id.tv_withdraw_cash:
			// Opens the rent-plan choice with the shown balance text; onChooseListener handles a
			// chosen JoinRentPlan.
			RentChooseDialog.newInstance(moneyText.getText().toString()).show(getSupportFragmentManager(), "rent_choose");
			break;
		case R.id.tv_recharge:
			intent.setClass(this, RechargeActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onChooseListener(Object object, String selectValue) {
		// Selections that are not JoinRentPlan objects, or null, are ignored.
		if (null != object && object instanceof JoinRentPlan) {
			JoinRentPlan joinRentPlan = (JoinRentPlan) object;
			// A term of 0 goes through the withdraw checks; any other term opens the rent signing
			// screen instead.
			if (joinRentPlan.getTerm() == 0) {

				checkWithdraw();

			} else {
				startActivity(new Intent(this, SignRentActivity.class));
			}
		}
	}

	private void showSearchPopup(View v) {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat formatDateMsg = new SimpleDateFormat("");
		LayoutInflater menuInflater = LayoutInflater.from(this);
		View menuView = menuInflater.inflate(R.layout.layout_serch_view, null);
		String keyword = null;
		EditText keyEt = (EditText) menuView.findViewById(R.id.key_et);
		searchPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		TextView startTime = (TextView) menuView.findViewById(R.id.tv_start_time);
		// 开始时间为29天前
		calendar.add(Calendar.DAY_OF_MONTH, -29);
		startTime.setText(formatDateMsg.format(calendar.getTime()));
		// Tags carry the epoch milliseconds as strings; the search button parses them back, so
		// every path that sets a date must also set the tag.
		startTime.setTag("" + calendar.getTimeInMillis());
		startTime.setOnClickListener(view -> showDatePicker(startTime));

		LinearLayout keyLl = (LinearLayout) menuView.findViewById(R.id.key_ll);
		// The keyword row is shown only on the consume and collections pages, prefilled with the
		// keyword that page's fragment already holds.
		if (requestedPage == PAGE_CONSUME || requestedPage == PAGE_MAKECOLLECTIONS) {
			keyLl.setVisibility(View.VISIBLE);
			if (requestedPage == PAGE_CONSUME) {
				keyword = consumeFragment.getKeyword();
			} else if (requestedPage == PAGE_MAKECOLLECTIONS) {
				keyword = makeCollectionsFragment.getKeyWord();
			}
			if (!CommonUtil.isEmpty(keyword)) {
				keyEt.setText(keyword);
			}
		}

		TextView endTime = (TextView) menuView.findViewById(R.id.tv_end_time);
		// Adding the 29 days back returns the calendar to its earlier date, so the default range
		// is 29 days ending on that date.
		calendar.add(Calendar.DAY_OF_MONTH, 29);
		endTime.setText(formatDateMsg.format(calendar.getTime()));
		endTime.setTag("" + calendar.getTimeInMillis());


		endTime.setOnClickListener(view -> showDatePicker(endTime));
		Button serchBt = (Button) menuView.findViewById(R.id.btn_serch);
		LinearLayout layoutBackground = (LinearLayout) menuView.findViewById(R.id.layout_background);
		serchBt.setOnClickListener(view -> {
			// The popup closes before validation, so a rejected range shows only a toast and the
			// user must reopen the search.
			searchPopup.dismiss();
			long startMills = Long.parseLong(startTime.getTag().toString());
			long endMills = Long.parseLong(endTime.getTag().toString());
			if (startMills > endMills) {
				CommonUtil.showToast(context, "开始日期不能大于结束日期");
				return;
			}
			// 15724800000 ms is 182 days (182 * 86400000); longer ranges are rejected.
			if (endMills - startMills > 15724800000L) {
				CommonUtil.showToast(context, "时间间隔不能相差半年");
				return;
			}

			// Routes the range to the fragment of the current page; each fragment takes it through
			// its own method, and only consume and collections also receive the keyword.
			if (requestedPage == PAGE_ALL) {
				allFragment.setTimeRange(startTime.getTag().toString(), endTime.getTag().toString());
			} else if (requestedPage == PAGE_RECHARGE) {
				rechargeFragment.setDateRange(startTime.getTag().toString(), endTime.getTag().toString());
			} else if (requestedPage == PAGE_DRAWCASH) {
				withdrawCashFragment.setDateRange(startTime.getTag().toString(), endTime.getTag().toString());
			} else if (requestedPage == PAGE_CONSUME) {
				consumeFragment.search(startTime.getTag().toString(), endTime.getTag().toString(), keyEt.getText()
						.toString());
			} else if (requestedPage == PAGE_MAKECOLLECTIONS) {
				makeCollectionsFragment.setFilter(startTime.getTag().toString(), endTime.getTag().toString(), keyEt.getText()
						.toString());
			} else if (requestedPage == PAGE_TRANSFER) {
				transferFragment.setDateRange(startTime.getTag().toString(), endTime.getTag().toString());
			}
		});
		// Tapping the dimmed background closes the popup without searching.
		layoutBackground.setOnClickListener(view -> {
			searchPopup.dismiss();
			topbar.getTopbarRightBt().setText("");
		});
		// A background drawable is set so the focusable popup can also close on outside touches
		// and the back key.
		searchPopup.setBackgroundDrawable(new BitmapDrawable());
		searchPopup.setOnDismissListener(() -> rightButton.setText(""));
		searchPopup.showAsDropDown(v);
	}

	private void showDatePicker(final TextView selectText) {
		new DatePickerDialog(context, (DatePickerDialog.OnDateSetListener) (view, year, month, day) -> {
				// Writes the picked date into the shared calendar, keeping its current time of
				// day, so the next popup is built around the last picked date.
				calendar.set(year, month, day);
				selectText.setTag("" + calendar.getTimeInMillis());
				selectText.setText(new SimpleDateFormat("").format(calendar.getTime()));

		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 加载余额
	 * 
	 */
	private void loadBalance(boolean isShowDialog) {
		// With no network nothing happens: no dialog, no request, and the balance text stays as it
		// was.
		if (CommonUtil.isNetworkAvailable(context)) {
			if (isShowDialog) {
				showProgressDialog(null, "服务正在玩命加载中");
			}
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountInfoPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization", token);
			// The callback dismisses the progress dialog whether or not one was shown.
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					if (result.code == ResponseResult.SUCESS_CODE) {
						try {
							// The AvailableBalance value is divided by 100 and shown with two
							// decimals rounded half up, so 12345 displays as "123.45".
							double availableBalance = Double.valueOf(JSON.parseObject(result.data, HashMap.class)
									.get("AvailableBalance").toString()) / 100;
							DecimalFormat dFormat = new DecimalFormat("0.00");
							dFormat.setRoundingMode(RoundingMode.HALF_UP);
							moneyText.setText(dFormat.format(availableBalance));
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}

			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is created with the instance and registered in initData, so it is
		// unregistered here as well.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
	}

	/**
	 * 校验提现功能
	 */
	private void checkWithdraw() {
		if (CommonUtil.isNetworkAvailable(context)) {
			showProgressDialog(null, "服务正在玩命加载中");
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.withdrawAccountPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization", token);
			// Uses a GET with headers, unlike the POST requests used for balance, counters and
			// employee checks.
			requestSender.getWithHeaders(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					String money = moneyText.getText().toString();
					if (result.code == ResponseResult.SUCESS_CODE) {
						// Reuses this activity's own intent for the next screen, so its original
						// extras travel along.
						Intent intent = getIntent();
						intent.setClass(MineActivity.this, WithdrawCashActivity.class);
						startActivity(intent);
					} else if (result.code == ResponseResult.WITHDRAW_UNOPENCARD_CODE) {
						if (userCuid == 0) {
							// 校验是否为公司员工
							checkEmployee(money, result.message);
						} else {
							Intent intent = getIntent();
							intent.setClass(MineActivity.this, WithdrawCashActivity.class);
							startActivity(intent);
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}

			});
		}
	}

	/**
	 * 上传各类消息计数
	 * 
	 */
	private void uploadHistoryCounts(Context context, TAB_Transaction_History transactionHistory) {

		// Sends all six counters together, including the one just zeroed; when offline the local
		// reset still stands and nothing is sent.
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.syncNoticeNumPath;
			RequestSender sender = new RequestSender(context);
			NoticeNum notice = new NoticeNum();
			notice.setIncome(transactionHistory.getIncome());
			notice.setDeposit(transactionHistory.getDeposit());
			notice.setConsume(transactionHistory.getConsume());
			notice.setTransfer(transactionHistory.getTransfer());
			notice.setReceipt(transactionHistory.getReceipt());
			notice.setWithdraw(transactionHistory.getWithdraw());
			// The uid is nulled before sending; the server is left to identify the user from the
			// Authorization token.
			notice.setUId(null);

			// A JSON round trip turns the NoticeNum into a map, so the request keys follow
			// NoticeNum's serialised property names.
			HashMap<String, Object> params = JSON.parseObject(JSON.toJSONString(notice), HashMap.class);

			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization", token);
			// The response is not acted on in either case, so a failed upload is not retried.
			sender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (ResponseResult.SUCESS_CODE == result.code) {
					}
				}
			});

		}
	}

	/**
	 * 收到通知广播后刷新余额
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads without a progress dialog so background notices don't block the screen.
			loadBalance(false);
		}
	};

	/**
	 * bindCard(绑定银行卡)
	 */
	protected void bindCard() {
		// Built lazily on the first call, with the card-type listener attached only then.
		if (bindCardDialog == null) {
			bindCardDialog = new ChooseBindCardTypeDialog(this);
			bindCardDialog.setOnChooseListener(cardTypeListener);
		}

		// Skips show() while the dialog is already up, so repeated triggers don't stack dialogs.
		if (!bindCardDialog.isShowing()) {
			bindCardDialog.show();
		}
	}

	/**
	 * showBindCardChooser(显示绑卡选择)
	 */
	private void showBindCardChooser() {
		bindCard();

	}

	/**
	 * 卡类型的点击监听
	 */
	private ChooseBindCardTypeDialog.OnChooseListener cardTypeListener = new ChooseBindCardTypeDialog.OnChooseListener() {

		@Override
		public void onChooseBankCard() {
			// Starts binding with flag 1 and sets BindBankCardActivity's static skipActivityClass
			// to the withdraw screen.
			Intent intent = getIntent();
			intent.setClass(context, BindBankCardActivity.class);
			intent.putExtra("bind_or_rebind_bank_flag", 1);
			startActivity(intent);
			BindBankCardActivity.skipActivityClass = WithdrawCashActivity.class;
		}

		@Override
		public void onChooseHuaRuiEAccount() {
			Intent intent = getIntent();
			intent.setClass(context, ConfirmPersonalMsgActivity.class);
			// Sets SignConfirmActivity's static skipActivityClass to the withdraw screen before
			// opening ConfirmPersonalMsgActivity.
			SignConfirmActivity.skipActivityClass = WithdrawCashActivity.class;
			startActivity(intent);
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * checkEmployee(检查是否公司员工)
	 */
	private void checkEmployee(String money, String message) {
		if (CommonUtil.isNetworkAvailable(context)) {
			showProgressDialog(null, "服务正在玩命加载中");
			// Sent as a POST with an empty body and only the Authorization token in the headers.
			String url = ServerConfig.getInstance().getApiUrl() + "/Api/User/isemployee";
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			headers.put("Host", "");
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Authorization", token);
			requestSender.post(AppPaths.Logs.logDir, "qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					dissmissProgressDialog();
					// 根据具体的返回结果处理
					if (result.code == ResponseResult.SUCESS_CODE) {
						// The response data is read as a UserEmployee; employees go to the
						// withdraw screen with it as the "employee" extra, and everyone else gets
						// the card-binding chooser.
						UserEmployee userEmployee = JSON.parseObject(result.data, UserEmployee.class);
						if (userEmployee.isEmployee()) {
							// 是员工可以提现
							Intent intent = getIntent();
							intent.setClass(MineActivity.this, WithdrawCashActivity.class);
							intent.putExtra("employee", userEmployee);
							startActivity(intent);
						} else {
							// 选择绑卡类型
							showBindCardChooser();
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
}

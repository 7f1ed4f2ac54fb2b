/*
 * Hosts the points screen: a two-page ViewPager (total points and exchange) kept in step with a
 * RadioGroup of tabs, a balance label filled from the account points API, and an overlay that
 * plays an exchange result animation. The pager and the tabs drive each other through the page
 * change listener and the checked change listener. showIntegralExchangeResultGif and
 * getRlExchangeResultVisibility are public so other code can drive and query the overlay, and a
 * successful exchange reloads the balance. The top bar's right button opens
 * IntegralHistoryActivity on its third page.
 */
package com.qk365.qkpay.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.TabPagerAdapter;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.pay.AppPaths;
import com.qk365.qkpay.entity.Integral;
import com.qk365.qkpay.fragment.ExchangeIntegralFragment;
import com.qk365.qkpay.fragment.TotalIntegralFragment;
import com.qk365.qkpay.widget.gif.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分兑换界面
 */
public class IntegralExchangeActivity extends QKFragmentActivity {

	private TopbarView topbar;
	private RadioButton totalRadio;
	private RadioButton exchangeRadio;
	private LinearLayout mainLayout;
	private RadioGroup tabGroup;				//tab组件
	private ViewPager viewPager;
	private List<Fragment> fragments;			//Fragment数组
	private TotalIntegralFragment totalFragment;
	private ExchangeIntegralFragment exchangeFragment;	
	private TabPagerAdapter pagerAdapter;
	private RelativeLayout resultLayout;
	private GifView resultGif;
	private TextView resultText1;
	private TextView resultText2;
	private TextView sureButton;				//积分兑换确定按钮(按钮)
	private Context context;

	private TextView currentIntegralText;
	
	@Override
	public void initViews() {
		topbar = (TopbarView)findViewById(R.id.tbv_top);
		totalRadio = (RadioButton)findViewById(R.id.rb_integral_total);
		exchangeRadio = (RadioButton)findViewById(R.id.rb_integral_exchange);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabGroup = (RadioGroup)findViewById(R.id.rg_title);
		resultLayout = (RelativeLayout)findViewById(R.id.rl_integral_result);
		resultGif = (GifView)findViewById(R.id.gv_result);
		resultText1 = (TextView)findViewById(R.id.tv_exchange_result1);
		resultText2 = (TextView)findViewById(R.id.tv_exchange_result2);
		sureButton = (TextView)findViewById(R.id.btn_sure);
		mainLayout = (LinearLayout)findViewById(R.id.ll_integral_main);
		currentIntegralText = (TextView) findViewById(R.id.tv_current_integral) ;
	}

	@Override
	public void initData() {
		context = this;
		topbar.setTopbarTitle("积分兑换");
		topbar.getTopbarRightBt().setVisibility(View.VISIBLE);
		topbar.getTopbarRightBt().setText("兑换记录");
		totalFragment = new TotalIntegralFragment();
		exchangeFragment = new ExchangeIntegralFragment();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(totalFragment);
		fragments.add(exchangeFragment);
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// With two pages the limit is 1, so both fragments stay alive while the other one is
		// shown.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
		
		// The first-use tip needs all three: extras present, isFromMain true, and the isFirst
		// preference still true, which is its default when never stored.
		if(getIntent().getExtras() != null)
		{
			boolean isFromMain = getIntent().getExtras().getBoolean("isFromMain", false);
			boolean isFirstLaunch = PrefsStore.getBoolean2("USER_INFO", context, "isFirst", true);
			if(isFromMain && isFirstLaunch)
			{
				//第一次启动
				PrefsStore.putBoolean("USER_INFO", context, "isFirst", false);
				showExchangeTip();
			}
		}

		// Runs on every start, whatever the tip branch did, so the balance label is filled each
		// time the screen opens.
		loadCurrentIntegral() ;
	}

	@Override
	public void addListeners() {
		topbar.getTopbarBackIv().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		topbar.getTopbarRightBt().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent is reused, so its extras travel along; currPage 2 makes
				// IntegralHistoryActivity open its third page.
				Intent intent = getIntent();
				intent.setClass(context, IntegralHistoryActivity.class);
				intent.putExtra("currPage", 2);
				startActivity(intent);
			}
		});
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a tab moves the pager, and the page listener then checks the matching
				// tab, so the two stay in step whichever one the user touches.
				if(checkedId == R.id.rb_integral_total){
					viewPager.setCurrentItem(0);
				}else if(checkedId == R.id.rb_integral_exchange){
					viewPager.setCurrentItem(1);
				}
			}
		});
		
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the result overlay; on success the balance was already reloaded when
				// the overlay was shown.
				resultLayout.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_integral_exchange;
	}

	/**
	 * fragment切换监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Page 0 maps to child 0 and page 1 to child 2, skipping child 1, so the two radio
			// buttons must sit at indexes 0 and 2 of tabGroup; e.g. swiping to the exchange page
			// checks child 2.
			position = position == 1?position+1:position;
			RadioButton rd = (RadioButton)tabGroup.getChildAt(position);
			rd.setChecked(true);
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	/**
	 * 显示积分兑换动画
	 */
	public void showIntegralExchangeResultGif(boolean isSucess,String data){
		// isSucess picks the animation and texts: on success, data is the headline and the balance
		// is reloaded; on failure, a fixed headline is shown and data becomes the detail line.
		resultLayout.setVisibility(View.VISIBLE);
		if(isSucess){
			resultGif.setGifImage(R.drawable.integral_exchange_success);
			this.resultText1.setText(data);
			this.resultText2.setText(Html.fromHtml("现金已放至您的<font color='#FF0000'>账户可用余额</font>"));
			loadCurrentIntegral() ;
		}else{
			resultGif.setGifImage(R.drawable.integral_exchange_fail);
			this.resultText1.setText("兑换失败！");
			this.resultText2.setText(data);
		}
	}
	
	/**
	 * 返回积分兑换结果显示Gif layout 的visibility
	 */
	public int getRlExchangeResultVisibility(){
		// Returns View.VISIBLE while the result overlay is showing and View.GONE after the confirm
		// button hides it.
		return resultLayout.getVisibility();
	}

	private void loadCurrentIntegral(){
		// Skipped with no message when offline. The token stored in USER_INFO is sent as
		// Authorization on a GET with no query parameters.
		if(CommonUtil.isNetworkAvailable(context)){
			String requestURL = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountPointsPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> heads = new HashMap<String,Object>() ;
			String token = PrefsStore.getString2("USER_INFO", context, "token") ;

			heads.put("Host", "") ;
			heads.put("Authorization", token);
			heads.put("Content-Type", "application/json") ;

			requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt",requestURL,new HashMap<String, Object>(),heads, new ResponseCallback(){

				@Override
				public void onResult(ResponseResult result) {
					if(result.code==ResponseResult.SUCESS_CODE){
						Integral integral = JSON.parseObject(result.data, Integral.class);
						// A null parse leaves the label unchanged; a non-success code shows the
						// server message as a toast instead.
						if(integral != null){
							currentIntegralText.setText(integral.getCurrentPoints());
						}
					}else{
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}

	private void showExchangeTip(){
		new AlertDialog.Builder(this).setTitle("温馨提示")
									 .setMessage("积分可以当钱花!点击“立即查看”查看积分赚取攻略")
									 .setNegativeButton("以后再说",null)
									 .setPositiveButton("立即查看", new DialogInterface.OnClickListener() {
										 @Override
										 public void onClick(DialogInterface dialogInterface, int i) {
											 // Unlike the other navigations here, a new intent is
											 // built, so no extras from the launching intent reach
											 // the web page.
											 Intent intent = new Intent(context, MyWebActivity.class);
											 intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/point/Explain");
											 startActivity(intent);
										 }
									 }).show();
	}
}

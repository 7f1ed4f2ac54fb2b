/*
 * Shows the user's available points, total earned, frozen state and a line chart of recent point
 * income, each fetched by its own authorised GET request. initData starts both loads. onResume
 * reloads the totals every time, but reloads the chart only if a chart response arrived while the
 * screen was paused. The isViewFinish flag, set in onPause and cleared in onResume, is what the
 * chart callback checks to detect that case. The buttons open the exchange screen, the income
 * history list and a points explanation page in MyWebActivity.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.bean.ResponseResult;
import com.qk.applibrary.listener.ResponseCallback;
import com.qk.applibrary.request.RequestSender;
import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.util.PrefsStore;
import com.qk365.qkpay.R;
import com.qk365.qkpay.api.ApiPaths;
import com.qk365.qkpay.api.ServerConfig;
import com.qk365.qkpay.entity.Integral;
import com.qk365.qkpay.fragment.LineChartViewFragment;
import com.qk365.qkpay.pay.AppPaths;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 我的积分 主界面
 */
public class MyIntegralActivity extends QKFragmentActivity {

	private Context context;
	private TextView totalIntegralText;		//累计已赚
	private TextView usedIntegralText;		//可用积分
	private Button goExchangeButton;		//去兑换 按钮
	private ImageView backImage;			//返回按钮
	private ImageView questionImage;		//问号按钮
	private LineChartViewFragment chartFragment; 	//折线chart 视图
	private RelativeLayout titleLayout;				//标题栏
	private TextView integralTitleText;				//积分：收入·消费
	private Button getIntegralButton;				//赚取积分按钮
	private TextView frozenText;      //积分是否冻结
	private CharSequence defaultTitleText;           //标题默认文字
	private boolean chartResponseDropped = false;    //暂停期间丢弃了图表数据
	

	/**
	 * 积分兑换按钮点击事件
	 */
	private View.OnClickListener goExchangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MyIntegralActivity.this, IntegralExchangeActivity.class);
			startActivity(intent);
		}
	};

	@Override
	public void initViews() {
		totalIntegralText = (TextView) findViewById(R.id.tv_total_integral);
		usedIntegralText = (TextView) findViewById(R.id.tv_used_integral);
		goExchangeButton = (Button) findViewById(R.id.btn_go_exchange);
		backImage = (ImageView) findViewById(R.id.iv_back);
		questionImage = (ImageView) findViewById(R.id.iv_question);
		//图表
		chartFragment = (LineChartViewFragment) getSupportFragmentManager().findFragmentById(R.id.fg_chartview);
		//标题
		titleLayout = (RelativeLayout) findViewById(R.id.rl_integral_title);
		integralTitleText = (TextView) findViewById(R.id.tv_integral_title);
		defaultTitleText = integralTitleText.getText();
		getIntegralButton = (Button) findViewById(R.id.btn_get_integral);
		//积分是否冻结文字显示
		frozenText = (TextView
				) findViewById(R.id.tv_integral_isfrozon);
		
	}

	@Override
	public void initData() {
		context = this;
		
		//可用积分字体加粗
		usedIntegralText.getPaint().setFakeBoldText(true);
		
		//加载积分
		loadIntegral();
		//加载积分收入图
		loadRecentIncomes();
	}
	
	@Override
	protected void onResume() {
		// Reloads the point totals each time the screen comes back, e.g. after returning from the
		// exchange screen. The chart is loaded in initData, and again here if its response was dropped while paused.
		super.onResume();
		// Cleared before the reloads so the chart callback accepts responses again.
		isViewFinish = false;
		//加载积分
		loadIntegral();
		if (chartResponseDropped) {
			chartResponseDropped = false;
			loadRecentIncomes();
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_integral;
	}

	@Override
	public void addListeners() {
		goExchangeButton.setOnClickListener(goExchangeListener);
		
		//返回按钮监听
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//问号按钮监听
		questionImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//转到积分规则
				Intent intent = new Intent(context, MyWebActivity.class);
				// The page address is the mobile base URL plus "/point/Explain"; the earn-points
				// button opens the same page.
				intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl() + "/point/Explain");
				startActivity(intent);
			}
		});
		
		//标题栏，转跳收入列表
		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyIntegralActivity.this, IntegralHistoryActivity.class);
				startActivity(intent);
			}
		});
		
		//赚取积分
		getIntegralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//转到积分规则
				Intent intent = new Intent(context, MyWebActivity.class);
				intent.putExtra("web_url", ServerConfig.getInstance().getMobileUrl()+"/point/Explain");
				startActivity(intent);
			}
		});
	}

	/**
	 * 加载积分累计值
	 */
	private void loadIntegral() {
		// Without a network no request is made and no message is shown, so the totals already on
		// screen stay as they are.
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.accountPointsPath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization",token);
			headers.put("Content-Type","application/json");
			requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					if (result.code == ResponseResult.SUCESS_CODE) {
						// A null parse result leaves every view unchanged.
						Integral integral = JSON.parseObject(result.data, Integral.class);
						if (integral != null) {
							//判断积分状态
							if(integral.isFrozen()){
								frozenText.setVisibility(View.VISIBLE);
							}
							else{
								frozenText.setVisibility(View.GONE);
							}
							//判断可用积分和累计积分是否有值
							if(integral.getPointsIncomeTotal().equals("0")){
								//无累计积分
								integralTitleText.setText("抱歉，您当前还没有获得积分");
								//可用积分不显示
								usedIntegralText.setVisibility(View.GONE);
								getIntegralButton.setVisibility(View.VISIBLE);
								totalIntegralText.setText("累计已赚取"+"\t\t"+integral.getPointsIncomeTotal());
                            }
							else{
								//使用积分、累计积分
								integralTitleText.setText(defaultTitleText);
								usedIntegralText.setVisibility(View.VISIBLE);
								usedIntegralText.setText(integral.getCurrentPoints());
								totalIntegralText.setText("累计已赚取"+"\t\t"+integral.getPointsIncomeTotal());
							}
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}

	/**
	 * 加载近期积分收入情况
	 */
	private void loadRecentIncomes() {
		if (CommonUtil.isNetworkAvailable(context)) {
			String url = ServerConfig.getInstance().getApiUrl() + ApiPaths.recentIncomePath;
			RequestSender requestSender = new RequestSender(context);
			HashMap<String, Object> params = new HashMap<String, Object>();
			HashMap<String, Object> headers = new HashMap<String, Object>();
			String token = PrefsStore.getString2("USER_INFO", context, "token");
			headers.put("Host", "");
			headers.put("Authorization",token);
			headers.put("Content-Type","application/json");
			requestSender.getWithHeaders(AppPaths.Logs.logDir,"qk_api_log.txt", url, params, headers, new ResponseCallback() {
				@Override
				public void onResult(ResponseResult result) {
					// Drops the chart response if onPause has already run. onResume resets the
					// flag and requests the chart again when a response was dropped.
					if (isViewFinish) {
						chartResponseDropped = true;
						return;
					}
					if (result.code == ResponseResult.SUCESS_CODE) {
						// OrderedField keeps the JSON keys in server order, and RecentIncomes is
						// parsed again into a LinkedHashMap, so the chart receives its entries in
						// the order the server sent them. If the key is absent, the chart keeps
						// whatever data it already had.
						HashMap<?, ?> data = JSON.parseObject(result.data, HashMap.class, Feature.OrderedField);
						if(data.containsKey("RecentIncomes")){
							LinkedHashMap recentIncomes = JSON.parseObject(data.get("RecentIncomes").toString(), LinkedHashMap.class);
							chartFragment.setData(recentIncomes);
						}
					} else {
						CommonUtil.showToast(context, result.message);
					}
				}
			});
		}
	}
	
	/**
	 * True from onPause until the next onResume. Only the chart callback reads it; the totals
	 * callback updates its views regardless.
	 */
	boolean isViewFinish = false;
	@Override
	protected void onPause() {
		// Because the flag is set on pause rather than on destroy, a chart response that arrives
		// while another screen covers this one is dropped and requested again on return.
		isViewFinish = true;
		super.onPause();
	}

}

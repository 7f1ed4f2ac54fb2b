/*
 * Shows a transfer history detail screen as a ListView with an inflated header and footer, where
 * the footer's amount fields depend on detailType. Both the top bar's back button and the system
 * back key leave through returnToMain, which goes to MainActivity.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qk.applibrary.activity.QkActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;

/**
 * 转账历史记录详情
 */
public class TransferHistoryDetailActivity extends QkActivity {
	protected TopbarView bar;
	private Context context;
	private ListView listView;

	/**
	 * Chooses the footer layout: 1 hides the single amount and shows only the total, 2 shows both.
	 * With these fixed values the footer shows "300.0", since concatenating a double prints a
	 * decimal part.
	 */
	private int detailType=1;
	private double singleMoney=100;
	private double totalMoney=300;
	private TextView singleMoneyView;
	private TextView totalMoneyView;

	private LinearLayout msgLayout;
	private TextView msgText;
	@Override
	public int getLayoutId() {
		return R.layout.activity_tranfer_detail;
	}

	@Override
	public void initViews() {
		bar = (TopbarView) findViewById(R.id.tbv_top);
		bar.setTopbarTitle("转账记录详情");
		listView = (ListView) findViewById(R.id.transfer_lv);
	}

	@Override
	public void initData() {
		context = this;
		View view = LayoutInflater.from(context).inflate(R.layout.layout_transfer_bottom, null, false);
		msgLayout = (LinearLayout) view.findViewById(R.id.ll_msg);
		msgText = (TextView) view.findViewById(R.id.tv_msg);
		singleMoneyView = (TextView) view.findViewById(R.id.singleMoney);
		totalMoneyView = (TextView) view.findViewById(R.id.totalMoney);
		if(detailType==1){
			singleMoneyView.setVisibility(View.GONE);
			totalMoneyView.setText(""+totalMoney);
		}else if(detailType==2){
			singleMoneyView.setText(""+singleMoney);
			totalMoneyView.setText(""+totalMoney);
		}
		// Footer and header are inflated with no parent and attached as list extras, so they
		// scroll together with the rows.
		listView.addFooterView(view);
		View headView = LayoutInflater.from(context).inflate(R.layout.layout_transfer_top, null, false);
		listView.addHeaderView(headView);
        msgText.setText("");
		msgLayout.setVisibility(View.GONE);
	}



	@Override
	public void addListeners() {
		super.addListeners();
		bar.setTopBarClickListener(new ButtonClickListener() {     //置顶栏的监听
			@Override
			public void leftButtonClick() {     // 左侧按钮点击事件
				returnToMain();
			}
			@Override
			public void rightButtonClick() {

		}});
	}


	/**
	 * Routed through returnToMain, like the top bar's left button, instead of the default back
	 * behaviour.
	 */
	@Override
	public void onBackPressed() {
		returnToMain();
	}

	/**
	 * 返回到主Activity
	 */
	private void returnToMain(){
		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the screens
		// above it are closed, and finish() also ends this screen.
		Intent intent=new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
		finish();
	}

}

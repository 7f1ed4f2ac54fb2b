/*
 * Shows the points history in three pages, each an IntegralHistoryTotalFragment built with 0, 1 or
 * 2 and switched by a RadioGroup of total, income and expense tabs. The start page comes from the
 * currPage extra, which IntegralExchangeActivity sets to 2. The pager and the tabs then update
 * each other through their listeners.
 */
package com.qk365.qkpay.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.qk.applibrary.activity.QKFragmentActivity;
import com.qk.applibrary.listener.ButtonClickListener;
import com.qk.applibrary.widget.TopbarView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.TabPagerAdapter;
import com.qk365.qkpay.fragment.IntegralHistoryTotalFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换记录
 */
public class IntegralHistoryActivity extends QKFragmentActivity {

	private TopbarView topbar;
	private ViewPager viewPager;
	private RadioGroup tabGroup ;
	private List<Fragment> fragments;			//Fragment数组
	private TabPagerAdapter pagerAdapter;
	private Context context;
	/**
	 * Index of the page to open; it stays 0 when there are no extras or no currPage value.
	 */
	private int currentPage = 0;
	
	@Override
	public void initViews() {
		topbar = (TopbarView)findViewById(R.id.tbv_top);
		tabGroup = (RadioGroup)findViewById(R.id.rg_integral_history_title);
		viewPager = (ViewPager) findViewById(R.id.pager);
	}

	@Override
	public void initData() {
		topbar.setTopbarTitle("积分记录");
		context = this;
		
		fragments = new ArrayList<Fragment>();
		fragments.add(new IntegralHistoryTotalFragment(0));
		fragments.add(new IntegralHistoryTotalFragment(1));
		fragments.add(new IntegralHistoryTotalFragment(2));
		
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps all three fragments alive at once.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			// Values outside 0 to 2 are not checked here.
			currentPage = bundle.getInt("currPage", 0);
		}
		
		// 在ViewPager完成布局后再切换到指定页
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				// Reads currentPage when the posted task runs, after initData has set it from the
				// bundle.
				viewPager.setCurrentItem(currentPage);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_integral_history;
	}

	@Override
	public void addListeners() {
		topbar.setTopBarClickListener(new ButtonClickListener() {
			
			@Override
			public void rightButtonClick() {
			}
			
			@Override
			public void leftButtonClick() {
				finish();
			}
		});
		
		viewPager.addOnPageChangeListener(pageChangeListener);
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab id maps to one page index; the page listener then checks the matching
				// tab again.
				if(checkedId == R.id.rb_integral_history_total){
					viewPager.setCurrentItem(0);
				}else if(checkedId == R.id.rb_integral_history_income){
					viewPager.setCurrentItem(1);
				}else if(checkedId == R.id.rb_integral_history_expend){
					viewPager.setCurrentItem(2);
				}
			}
		});
	}
	
	/**
	 * fragment切换监听器
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// Pages 0, 1 and 2 map to children 0, 2 and 4, so the tab buttons must sit at even
			// indexes of tabGroup; e.g. opening with currPage 2 checks child 4.
			if(position == 1)
				position = 2;
			else if(position == 2)
				position = 4;
			((RadioButton)tabGroup.getChildAt(position)).setChecked(true);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
}

/*
 * Stacks a header label, the subclass's content view and a footer label vertically, and turns a
 * vertical drag that begins with the content at its top (or, in BOTH mode, at its bottom) into a
 * refresh request. onInterceptTouchEvent picks the drag direction and takes the gesture from the
 * content; onTouchEvent then grows the matching label, and on release it either calls the listener
 * or collapses the label. The refreshing flag blocks all pulling until onRefreshComplete is
 * called.
 */
package com.qk.applibrary.widget.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的容器：在内容顶部下拉（或 BOTH 模式下在底部上拉）超过一定距离后松手即刷新，
 * 刷新结束后调用 onRefreshComplete。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		/** 只能下拉刷新 */
		PULL_FROM_START,
		/** 下拉刷新、上拉加载 */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * Which label the current drag is growing: none yet, the header (pull down) or the footer
	 * (pull up).
	 */
	private static final int NONE = 0, FROM_START = 1, FROM_END = 2;

	private final T refreshableView;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/**
	 * Pull distance, 60dp, that a release must reach to refresh; the label stops growing at twice
	 * this.
	 */
	private final int refreshHeight;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private float startY;
	private int pulling = NONE;
	private boolean refreshing;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		refreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());
		headerView = createLoadingView(context);
		// Called from this constructor, so a subclass's override runs before that subclass's own
		// fields are initialised and must not depend on them.
		refreshableView = createRefreshableView(context, attrs);
		footerView = createLoadingView(context);
		addView(headerView);
		// Height 0 with weight 1 gives the content whatever space the labels leave, so a growing
		// label shrinks the content instead of pushing it out.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(footerView);
	}

	private TextView createLoadingView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.GRAY);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶部，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 内容已在底部，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		pulling = NONE;
		setLoadingHeight(headerView, 0, null);
		setLoadingHeight(footerView, 0, null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pulling = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - startY;
				// A direction is claimed only past the touch slop: downward when the content is at
				// its top, upward only in BOTH mode with the content at its bottom. Returning true
				// then cancels the gesture in the content and sends later events to onTouchEvent.
				if (pulling == NONE && dy > touchSlop && isReadyForPullStart()) {
					pulling = FROM_START;
				} else if (pulling == NONE && dy < -touchSlop && mode == Mode.BOTH && isReadyForPullEnd()) {
					pulling = FROM_END;
				}
				break;
			default:
				break;
		}
		return pulling != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing) {
			return super.onTouchEvent(ev);
		}
		if (pulling == NONE) {
			// 内容没有接收触摸时，在这里判断是否开始拉动
			onInterceptTouchEvent(ev);
			// Returning true keeps the rest of the gesture coming here, so the direction can still
			// be decided.
			return true;
		}
		TextView loadingView = pulling == FROM_START ? headerView : footerView;
		// Half the drag distance, capped at 2 x refreshHeight: with refreshHeight 120px, a 300px
		// drag gives 150 and a release refreshes, while a 200px drag gives 100 and a release
		// collapses.
		int height = (int) Math.min(Math.abs(ev.getY() - startY) / 2, refreshHeight * 2);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				setLoadingHeight(loadingView, height, height >= refreshHeight ? "松开刷新"
						: pulling == FROM_START ? "下拉刷新" : "上拉加载更多");
				break;
			case MotionEvent.ACTION_UP:
				if (height >= refreshHeight) {
					// Set before the listener runs, so further touches go to the content until
					// onRefreshComplete.
					refreshing = true;
					setLoadingHeight(loadingView, refreshHeight, "正在加载...");
					if (listener != null) {
						if (pulling == FROM_START) {
							listener.onPullDownToRefresh(this);
						} else {
							listener.onPullUpToRefresh(this);
						}
					}
				} else {
					onRefreshComplete();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				onRefreshComplete();
				break;
			default:
				break;
		}
		return true;
	}

	private void setLoadingHeight(TextView view, int height, String text) {
		view.setText(text);
		LayoutParams params = (LayoutParams) view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}
}

package com.qk.applibrary.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.qk.applibrary.widget.pullrefresh.PullToRefreshBase;
import com.qk.applibrary.widget.pullrefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A touch drag on the list refreshes from the top, and in BOTH mode loads more from the bottom. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    private final int[] calls = new int[2];

    private static void drag(PullToRefreshListView view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            float y = fromY + (toY - fromY) * i / 5;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragsTriggerTheRefreshListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView view = new PullToRefreshListView(activity);
        view.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls[0]++;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                calls[1]++;
            }
        });
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();

        drag(view, 100, 120);
        drag(view, 300, 100);
        assertEquals(0, calls[0] + calls[1]);

        drag(view, 100, 400);
        assertEquals(1, calls[0]);
        view.onRefreshComplete();

        view.setMode(PullToRefreshBase.Mode.BOTH);
        drag(view, 400, 100);
        assertEquals(1, calls[1]);
    }
}

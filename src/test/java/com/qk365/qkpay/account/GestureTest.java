/*
 * Drives the gesture password screens, reached through their intent actions, by sending touch
 * strokes over the nine-point pad. draw maps each digit of a code to the center of its cell and
 * sends one down, moves and one up, then lets the host follow. Setting needs at least four points
 * drawn twice alike; verifying rejects a different pattern and accepts the one set in the same
 * test.
 */
package com.qk365.qkpay.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;
import com.qk365.qkpay.activity.SettingGesturePasswordActivity;
import com.qk365.qkpay.activity.VerifyGesturePasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class GestureTest extends AppTest {

    /** Draws the code (points 1 to 9, row by row) on the pad in the container, finger down to up. */
    private void draw(View container, String code) {
        // The pad is the first child of the container's first child; touches are sent to it
        // directly.
        View line = ((ViewGroup) ((ViewGroup) ((ViewGroup) container).getChildAt(0))).getChildAt(0);
        // The pad is taken as a centered square on the shorter side, split into three by three
        // cells.
        float side = Math.min(line.getWidth(), line.getHeight()), cell = side / 3;
        long t = SystemClock.uptimeMillis();
        // Runs once more than the code is long, repeating the last point for the up event: for
        // 14789, i 0 is down at 1, i 1 to 4 move through 4, 7, 8, 9, i 5 is up at 9.
        for (int i = 0; i <= code.length(); i++) {
            int p = code.charAt(Math.min(i, code.length() - 1)) - '1';
            // Digit 5 gives p 4, column 1 and row 1, so x is the offset plus 1.5 cells, the middle
            // cell.
            float x = (line.getWidth() - side) / 2 + cell * (p % 3 + 0.5f), y = (line.getHeight() - side) / 2 + cell * (p / 3 + 0.5f);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == code.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            line.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, x, y, 0));
        }
        host.follow();
    }

    @Test
    public void verifyTheGestureSetHereReachedByItsIntent() {
        Activity screen = host.start(new Intent("com.qk365.qkpay.setting.gesture"));
        host.run(100);
        draw(screen.findViewById(R.id.gesture_container), "14789");
        draw(screen.findViewById(R.id.gesture_container), "14789");
        assertEquals("设置成功", toast());
        screen.finish();
        Activity verify = host.start(new Intent("com.qk365.qkpay.verify.gesture"));
        assertTrue(verify instanceof VerifyGesturePasswordActivity);
        host.run(100);
        draw(verify.findViewById(R.id.gesture_container), "1235789");
        assertEquals("密码错误", text(verify, R.id.gesture_tip_tv));
        // Lets the time after a wrong stroke pass before drawing again.
        host.run(1400);
        draw(verify.findViewById(R.id.gesture_container), "14789");
        // The expected toast starts with a space.
        assertEquals(" 密码正确", toast());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void setAGestureReachedByItsIntentOfFourPointsOrMoreDrawnTwiceAlike() {
        Activity screen = host.start(new Intent("com.qk365.qkpay.setting.gesture"));
        assertTrue(screen instanceof SettingGesturePasswordActivity);
        host.run(100);
        View pad = screen.findViewById(R.id.gesture_container);
        TextView tip = (TextView) screen.findViewById(R.id.gesture_tip_tv);
        draw(pad, "123");
        assertEquals("最少链接4个点, 请重新输入", tip.getText().toString());
        draw(pad, "14789");
        // After one valid stroke the reset link becomes clickable.
        assertTrue(screen.findViewById(R.id.reset_gesture_password_tv).isClickable());
        draw(pad, "1478");
        assertEquals("与上一次绘制不一致，请重新绘制", tip.getText().toString());
        host.run(1400);
        ShadowToast.reset();
        draw(pad, "14789");
        assertEquals("设置成功", toast());
        screen.findViewById(R.id.reset_gesture_password_tv).performClick();
        // Reset puts the tip back to the first prompt.
        assertEquals(screen.getString(R.string.set_gesture_pattern), tip.getText().toString());
        screen.findViewById(R.id.home_tv).performClick();
        host.run(100);
        assertTrue(screen.isFinishing());
    }
}

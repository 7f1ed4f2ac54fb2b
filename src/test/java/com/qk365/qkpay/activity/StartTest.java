package com.qk365.qkpay.activity;

import android.widget.TextView;

import com.qk365.qkpay.AppTest;
import com.qk365.qkpay.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends AppTest {

    @Test
    public void welcomeShowsTheVersionThenLoginFollows() {
        WelcomeActivity welcome = (WelcomeActivity) host.launch();
        assertEquals("版本：V2.18.2", ((TextView) welcome.findViewById(R.id.version_num_tv)).getText().toString());
        host.runUntil(LoginActivity.class, 5000);
    }
}

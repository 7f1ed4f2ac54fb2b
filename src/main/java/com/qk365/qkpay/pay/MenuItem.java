package com.qk365.qkpay.pay;

import android.content.Intent;

/**
 * One entry of the drawer or home menu: its label, its icon and the screen it opens.
 */
public class MenuItem {
    private String name;
    private int iconResId;
    private Intent intent;

    public MenuItem(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}

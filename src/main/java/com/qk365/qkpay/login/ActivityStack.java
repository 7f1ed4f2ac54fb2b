package com.qk365.qkpay.login;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that a flow wants to close later, from anywhere: a screen adds itself, and is
 * finished by itself, by its class or with all the others.
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Takes the screen off the stack and closes it. */
    public synchronized void popActivity(Activity activity) {
        if (activity != null) {
            activities.remove(activity);
            activity.finish();
        }
    }

    public void finishActivity(Activity activity) {
        popActivity(activity);
    }

    /** Closes every screen of this class on the stack. */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass().equals(cls)) {
                popActivity(activity);
            }
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Closes every screen on the stack. The process is left running, so that the result just
     * broadcast still reaches QkPayService and the partner app.
     */
    public void exitApp(Context context) {
        finishAll();
    }
}

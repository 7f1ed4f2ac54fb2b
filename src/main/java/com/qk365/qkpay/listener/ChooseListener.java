package com.qk365.qkpay.listener;

/**
 * Told which item a choice dialog picked, with the value typed beside it.
 */
public interface ChooseListener {
    void onChooseListener(Object object, String selectValue);
}

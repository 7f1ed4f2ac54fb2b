/*
 * Callback with one no-argument method each for a left and a right button.
 */
package com.qk.applibrary.listener;

public interface ButtonClickListener {
    void leftButtonClick();

    void rightButtonClick();
}

package com.qk365.qkpay.widget.dialog;

/**
 * 自定义弹出框两个按钮的接口
 */
public interface BaseDialogDoubleBtnClickListener {
    /**
     * 点击左侧按钮的响应方法
     */
    void clickLeftBtn(int position);
    /**
     * 点击右侧按钮的响应方法
     */
    void clickRightBtn(int position);
}

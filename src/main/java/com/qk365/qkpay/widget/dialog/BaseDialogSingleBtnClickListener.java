package com.qk365.qkpay.widget.dialog;

/**
 * 自定义弹出框的唯一按钮的接口
 */
public interface BaseDialogSingleBtnClickListener {
    /**
     * 点击弹出框按钮的响应方法
     */
     void clickBtn(int position);
}

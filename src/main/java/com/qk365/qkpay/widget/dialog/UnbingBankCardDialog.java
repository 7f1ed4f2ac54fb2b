/*
 * Shows a two-button dialog for unbinding a bank card that the back key and outside touches cannot
 * cancel. Button taps are forwarded to an optional ButtonClickListener. The dialog never dismisses
 * itself, so the listener's code has to close it.
 */
package com.qk365.qkpay.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.qk365.qkpay.R;

/**
 * 功能描述:解绑银行卡
 */
public class UnbingBankCardDialog extends Dialog implements View.OnClickListener{

    @BindView(R.id.btn_left)
    Button btnLeft;

    @BindView(R.id.btn_right)
    Button btnRight;


    private ButtonClickListener buttonClickListener;
    private Activity activity;

    /**
     * The context must be an Activity, because it is cast to one. setContentView runs before
     * ButterKnife.bind, which looks views up in the window, and binding runs before addListener,
     * which needs the bound buttons.
     */
    public UnbingBankCardDialog(@NonNull Context context) {
        super(context, R.style.JPushDialogStyle);
        setContentView(R.layout.dialog_unbind_bankcard);
        activity = (Activity) context;

        ButterKnife.bind(this);

        addListener();
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    private void addListener() {
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * Attributes are set after super.show so they apply to the window now showing; both width and
     * height wrap the content.
     */
    @Override
    public void show() {
        super.show();
        Window window = getWindow();

        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay()
                .getMetrics(dm);
        int width = dm.widthPixels;
        // 设置宽度
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        // With both off, back presses and outside taps are ignored on every show.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }


    @Override
    public void onClick(View v) {
        // Without a listener, taps on either button do nothing.
        switch (v.getId()){
            case  R.id.btn_left:
                if (buttonClickListener != null){
                    buttonClickListener.onLeftClick();
                }
                break;

            case R.id.btn_right:
                if (buttonClickListener != null){
                    buttonClickListener.onRightClick();
                }
                break;
        }
    }

    public   interface ButtonClickListener{
        void onLeftClick();
        void onRightClick();

    }
}

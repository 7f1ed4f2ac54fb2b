/*
 * Lets the user enter a rent amount, pick a repayment plan from a grid and report the choice.
 * onViewCreated binds views, seeds four plans or restores them from saved state, and watches the
 * amount field. Each settled edit runs delayRun, which recomputes every plan's price from the
 * amount and refreshes the grid. Confirm checks the amount against the selected plan's term and
 * passes both to mListener. mRentList is the one list shared by the adapter, the price updates and
 * the saved state.
 */
package com.qk365.qkpay.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.qk.applibrary.util.CommonUtil;
import com.qk.applibrary.widget.AutoGridView;
import com.qk365.qkpay.R;
import com.qk365.qkpay.adapter.RentChooseAdapter;
import com.qk365.qkpay.listener.ChooseListener;
import com.qk365.qkpay.login.DelayedTextWatcher;
import com.qk365.qkpay.entity.JoinRentPlan;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：关于租金选择的弹框
 */

public class RentChooseDialog extends DialogFragment implements DialogInterface.OnClickListener {

    @BindView(R.id.prompt_title1)
    TextView promptTitle1;
    @BindView(R.id.prompt_title2)
    TextView promptTitle2;
    @BindView(R.id.myGridView)
    AutoGridView myGridView;
    @BindView(R.id.tv_edit_title)
    TextView tvEditTitle;
    @BindView(R.id.et_edit_count)
    EditText etEditCount;
    @BindView(R.id.tv_choose_rate)
    TextView tvChooseRate;
    @BindView(R.id.btn_confirm)
    Button btn_confirm;
    /**
     * Set in onCreateView and released in onDestroyView; the bound view fields are null after
     * that.
     */
    Unbinder unbinder;

    private Context context;
    private RentChooseAdapter chooseAdapter;
    /**
     * The same instance is given to the adapter, so in-place price changes followed by
     * notifyDataSetChanged redraw the grid.
     */
    private List<JoinRentPlan> mRentList;
    private Handler mHandler;//延时执行
    /**
     * Runs once the amount field settles. An empty field leaves the prices unchanged, and so does
     * a partial entry such as "." that BigDecimal rejects.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            String inputRentMoney = getInputRentMoney();
            if (!TextUtils.isEmpty(inputRentMoney)) {
                try {
                    notifyList(new BigDecimal(inputRentMoney));
                } catch (NumberFormatException e) {
                    // 输入未完成时保持原价格
                }
            }
        }
    };
    private ChooseListener mListener;

    /**
     * The amount travels as a string under "rend" and is parsed with new BigDecimal in
     * onViewCreated, so it must be a plain decimal number.
     */
    public static RentChooseDialog newInstance(String rend) {
        RentChooseDialog rentChooseDialog = new RentChooseDialog();
        Bundle bundle = new Bundle();
        bundle.putString("rend", rend);
        rentChooseDialog.setArguments(bundle);
        return rentChooseDialog;
    }

    /**
     * Keeps the context for inflating and toasts, and creates the Handler on the calling thread
     * for delayRun. When the host implements ChooseListener it becomes the listener, replacing any
     * listener set earlier.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        mHandler = new Handler();
        if (context instanceof ChooseListener) {
            mListener = (ChooseListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //无标题
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_rent_choose, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWindowLayoutParams();

        // After recreation the list comes from the "list" entry written by onSaveInstanceState, so
        // recalculated prices survive. Otherwise the list starts empty for initData to fill.
        if (savedInstanceState != null) {
            mRentList = savedInstanceState.getParcelableArrayList("list");
        } else {
            mRentList = new ArrayList<>();
        }

        chooseAdapter = new RentChooseAdapter(context, 0, mRentList);
        myGridView.setAdapter(chooseAdapter);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The prefill happens before the watcher is added on the next line, so setting this
            // text does not schedule delayRun.
            etEditCount.setText(CommonUtil.formatAmount(new BigDecimal(bundle.getString("rend"))));
        }
        etEditCount.addTextChangedListener(new DelayedTextWatcher(mHandler, delayRun));
        tvEditTitle.setText(getSpannableStringBuilder(getString(R.string.title_join_count)));
        tvChooseRate.setText(getSpannableStringBuilder(getString(R.string.title_choose_rate)));
        // Runs after the adapter is set, because initData ends with
        // chooseAdapter.notifyDataSetChanged(). A rebuilt dialog has its plans from the saved state.
        if (savedInstanceState == null) {
            initData();
        }

        myGridView.setOnRadioItemClickListener(new AutoGridView.OnRadioItemClickListener() {
            @Override
            public void onItemClick(int tag, int position) {
                mRentList.get(position).getTerm();
            }
        });
    }

    /**
     * Sizes the window to 90% of the screen width with wrapped height; a 1080 px wide screen gives
     * 972 px. It dims the content behind at 0.7, makes the window background transparent and keeps
     * the soft keyboard hidden on open.
     */
    private void setWindowLayoutParams() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        Window mWindow = getDialog().getWindow();
        mWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        lp.width = (int) (dm.widthPixels * 0.9);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        mWindow.setAttributes(lp);
    }

    /**
     * The string must have at least one character, because the red span covers index 0 to 1.
     */
    private SpannableStringBuilder getSpannableStringBuilder(String str) {
        SpannableStringBuilder mBuilder = new SpannableStringBuilder(str);
        // 首字符标红
        mBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mBuilder;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存savedInstanceState
        outState.putParcelableArrayList("list", (ArrayList<JoinRentPlan>) mRentList);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    /**
     * Removes a pending delayRun before unbinding, since that task reads etEditCount and refreshes
     * the adapter.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(delayRun);
        unbinder.unbind();
    }

    /**
     * Seeds four plans: term 0 at rate 0 with price "0", then terms 3, 5 and 8 at rates 3, 6 and 9
     * with fixed starting prices. The grid shows these until the first recalculation replaces the
     * prices.
     */
    private void initData() {
        JoinRentPlan rent = new JoinRentPlan();
        rent.setRate(0.00d);
        rent.setTerm(0);
        rent.setPrice("0");
        mRentList.add(rent);
        JoinRentPlan rent1 = new JoinRentPlan();
        rent1.setRate(3.00d);
        rent1.setTerm(3);
        rent1.setPrice("37292.27");
        mRentList.add(rent1);

        JoinRentPlan rent2 = new JoinRentPlan();
        rent2.setRate(6.00d);
        rent2.setTerm(5);
        rent2.setPrice("109308.22");
        mRentList.add(rent2);

        JoinRentPlan rent3 = new JoinRentPlan();
        rent3.setRate(9.00d);
        rent3.setTerm(8);
        rent3.setPrice("298339.73");
        mRentList.add(rent3);
        chooseAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.iv_close, R.id.btn_confirm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.btn_confirm:
                int selectItem = myGridView.getSelectItem();
                String authCode = getInputRentMoney();
                // An empty input and an input that BigDecimal cannot parse both show
                // prompt_join_rent; the break inside the catch leaves the switch.
                if (TextUtils.isEmpty(authCode)) {
                    CommonUtil.showToast(context, context.getString(R.string.prompt_join_rent));
                } else {
                    int term = mRentList.get(selectItem).getTerm();
                    String str;
                    try {
                        str = CommonUtil.formatAmount(new BigDecimal(authCode));
                    } catch (NumberFormatException e) {
                        CommonUtil.showToast(context, context.getString(R.string.prompt_join_rent));
                        break;
                    }
                    // A plan with a non-zero term needs a non-zero amount. With term 3, a
                    // formatted amount of "0" or "0.00" shows prompt_join_rent_err, while term 0
                    // accepts a zero amount.
                    if (term != 0 && (TextUtils.equals("0", str) || TextUtils.equals("0.00", str))) {
                        CommonUtil.showToast(context, context.getString(R.string.prompt_join_rent_err));
                    } else {
                        // When no listener is set the dialog stays open, since dismiss only runs
                        // after the callback. The trimmed raw text is passed on, not the formatted
                        // one.
                        if (mListener != null) {
                            mListener.onChooseListener(mRentList.get(selectItem), authCode);
                            dismiss();
                        }
                    }
                }
                break;
        }
    }

    private String getInputRentMoney() {
        return String.valueOf(etEditCount.getText()).trim();
    }


    //按照inputCount租金的各租期月租金结果
    private void notifyList(BigDecimal inputCount) {
        // Each price is amount × rate ÷ 12, computed with BigDecimal. Amount 100 at rate 3 gives
        // 300 ÷ 12 = 25, at rate 9 it gives 900 ÷ 12 = 75, and rate 0 gives 0.
        for (int i = 0, size = mRentList.size(); i < size; i++) {
            JoinRentPlan rentPlan = mRentList.get(i);
            int term = rentPlan.getTerm();
            double rate = rentPlan.getRate();

            // new BigDecimal(double) takes the double's exact binary value; the seeded rates 0, 3,
            // 6 and 9 are whole numbers, so they convert exactly.
            BigDecimal baseCount = new BigDecimal(rate);
            BigDecimal multiply = inputCount.multiply(baseCount);
            final BigDecimal month = new BigDecimal(12);
            multiply = multiply.divide(month);
            rentPlan.setPrice(multiply.toPlainString());
            mRentList.set(i, rentPlan);
        }
        chooseAdapter.notifyDataSetChanged();
    }

    /**
     * If attach happens after this call and the host context implements ChooseListener, onAttach
     * overwrites this listener.
     */
    public void setOnChooseListener(ChooseListener listener) {
        this.mListener = listener;
    }

}

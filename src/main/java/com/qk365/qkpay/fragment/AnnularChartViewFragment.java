/*
 * Draws a ring-shaped pie chart with MPAndroidChart. onCreateView inflates the layout and finds
 * the PieChart, so setData works only after the view exists. setData shows the chart and calls
 * configChart, which applies the fixed styling and legend setup and then calls setChartData to
 * build the entries. Each value is drawn as its percentage of the total.
 */
package com.qk365.qkpay.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.b.f;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.qk365.qkpay.R;

import java.util.ArrayList;

public class AnnularChartViewFragment extends Fragment {
    private PieChart chart;
    private LinearLayout layout;
    private Context context;
    private double[] values;
    private int[] colors;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_chartview1, null);
        layout =  (LinearLayout)view.findViewById(R.id.ll_chatview);
        chart = (PieChart) view.findViewById(R.id.pie_chart);
        return view;
    }

    /**
     * values, colors and labels are matched by position; labels needs at least as many elements as
     * values, because setChartData indexes it with each value's position.
     */
    public void setData(Context context ,double[] values , int[] colors,String[] labels){
        this.context = context;
        this.values = values;
        this.colors = colors;
        chart.setVisibility(View.VISIBLE);
        configChart(chart,values,colors,labels);
    }

    /**
     * Sets percent values, a white background, no rotation or tap highlighting, a 1400 ms vertical
     * animation, hidden entry labels and a white hole at radius 55; the data is set last.
     */
    private void configChart(PieChart mChart, double[] values , int[] colors,String[] labels) {

        // 设置环形图属性
        mChart.setUsePercentValues(true);
        mChart.getDescription().a(false);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setExtraOffsets(0f, 0f, 0f, 0f);
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setRotationAngle(300f);//设置起始位置角度
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // 设置四周标签属性


        mChart.setDrawEntryLabels(false);
        mChart.setEntryLabelColor(Color.GRAY);
        mChart.setEntryLabelTextSize(10f);//是否显示四周标签及显示颜色
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleRadius(55f);//圆孔大小
        mChart.setTransparentCircleRadius(55f);//半透明圈半径
        mChart.setTransparentCircleColor(Color.TRANSPARENT);
        mChart.setTransparentCircleAlpha(50);
        mChart.setHoleColor(Color.WHITE);
        mChart.setDrawCenterText(false);//是否显示中间文字
        mChart.setCenterText("Test");//中间文字
        mChart.setCenterTextSize(10f);
        mChart.setCenterTextColor(Color.RED);

        Legend l = mChart.getLegend();
        l.a(false);
        l.a(Legend.LegendVerticalAlignment.CENTER);	// 设置居中显示
        l.a(Legend.LegendHorizontalAlignment.LEFT);	// 水平居左
        l.a(Legend.LegendOrientation.VERTICAL);//垂直排列
        l.a(Legend.LegendForm.DEFAULT);// 填充类型
        l.a(10f);
        l.f(10f);
        l.b(false);
        l.c(true);
        l.b(10f);
        l.e(8f);
        l.c(0f);
        l.d(14f);
        l.b(Color.parseColor("#ff9933"));


        setChartData(mChart,values,colors,labels);//配置数据
    }

    private void setChartData(PieChart mChart,double[] values , int[] colors,String[] labels) {
        ArrayList<PieEntry> entries = new ArrayList<>();//数据集合
        ArrayList<Integer> cols = new ArrayList<Integer>();//颜色集合
        // Colors are copied in order; null or empty colors leave the list empty.
        if (colors != null && colors.length > 0) {//添加颜色
            for (int i = 0; i < colors.length; i++)
                cols.add(colors[i]);
        }

        //添加entry，数值换算为百分比
        if (values != null && values.length>0 && labels!=null && labels.length>0) {
            double sum = 0.0d;
            for(int i=0;i<values.length;i++){
                sum+=values[i];
            }
            for (int i = 0; i < values.length; i++) {
                // Example: values {30, 70} sum to 100, so the entries are 30.0 and 70.0, labelled
                // like "A  30.0" with the raw value after two spaces; if all values are 0 the sum
                // is 0 and each share comes out as NaN.
                float resultValue = (float) (values[i]/sum*100);
                entries.add(new PieEntry(resultValue, labels[i]+"  "+values[i]));
            }
        }

        //PieDataSet
        PieDataSet dataSet = new PieDataSet(entries, "资产总览");
        dataSet.c(0f);
        dataSet.d(10f);
        dataSet.a(cols);

        //PieData
        PieData data = new PieData(dataSet);
        data.a(false);
        data.b(Color.BLUE);
        data.a(12f);
        data.a(new f());

        mChart.setData(data);//设置数据
        // Clears any highlight, then redraws with the new data.
        mChart.highlightValues(null);
        mChart.invalidate();
    }

}

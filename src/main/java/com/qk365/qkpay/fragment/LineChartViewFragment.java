/*
 * Draws a single line chart from a map of labels to integer strings, using the library's
 * multi-series dataset and renderer. onCreateView places a first chart, built from whatever data
 * is set, into the container. setData then stores new data, recomputes the labels and the Y-axis
 * maximum, and replaces the chart with one built from a fresh dataset and renderer. X positions
 * count up from 0 in map order for both the points and the text labels. setData needs onCreateView
 * to have run first, since it clears and refills the container.
 */
package com.qk365.qkpay.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qk365.qkpay.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineChartViewFragment extends Fragment {

    private XYMultipleSeriesDataset dataset;

    private XYMultipleSeriesRenderer renderer;

    /**
     * Set by setData; its iteration order fixes the order of the labels and the points.
     */
    private LinkedHashMap<String, String> data;

    private List<String> labels;

    /**
     * Upper bound of the Y axis, derived in setData; it stays 0 until then.
     */
    private int maxValue = 0;

    private LinearLayout chartContainer;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // labels is created here, so setData must not be called before onCreate.
        labels = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first chart is built from the current data; with no data set, the series is empty
        // and the Y axis runs from 0 to 0.
        View chartview = inflater.inflate(R.layout.layout_chartview, null);
        chartContainer = (LinearLayout) chartview.findViewById(R.id.ll_chatview);
        chartContainer.addView(buildChartView());
        return chartview;
    }

    public void setData(LinkedHashMap<String, String> datas) {
        this.data = datas;
        // A null map keeps the old labels and maximum, but the chart is still rebuilt, this time
        // with an empty series.
        if (datas != null) {
            labels.clear();
            maxValue = 0;
            Iterator<Map.Entry<String, String>> iterator = datas.entrySet().iterator();
            while (iterator.hasNext()) {
                // Each entry is parsed inside its own try, so a bad value is logged and the loop
                // goes on.
                try {
                    Map.Entry<String, String> entry = iterator.next();
                    String label = entry.getKey().toString();
                    labels.add(label);

                    String stringValue = entry.getValue();
                    int value = Integer.parseInt(stringValue.toString());
                    if (maxValue < value) {
                        maxValue = value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Rounds the maximum up using its digit count, e.g. 350 has 3 digits and gives (350 /
            // 2 + 1) * 4 = 704, while any one-digit maximum gives 100.
            int bits = (String.valueOf(maxValue)).length();
            if (bits > 1) {
                maxValue = ((maxValue / (bits - 1)) + 1) * (bits + 1);
            } else {
                maxValue = 100;
            }
        }
        // The old chart view is removed, and the dataset and renderer are rebuilt before a new
        // chart view is added.
        chartContainer.removeAllViews();
        dataset = buildDataset();
        renderer = buildRenderer();
        chartContainer.addView(buildChartView());
    }

    /**
     * Builds one untitled series whose X values are 0, 1, 2 and so on in map order and whose Y
     * values are the parsed integers; entries that fail to parse add no point.
     */
    private XYMultipleSeriesDataset buildDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries series = new XYSeries("");
        if (data != null) {
            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
            int index = 0;
            while (iterator.hasNext()) {
                try {
                    Map.Entry<String, String> entry = iterator.next();
                    int value = Integer.parseInt(entry.getValue().toString());
                    series.add(index, value);
                    index++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        dataset.addSeries(series);
        return dataset;
    }

    private XYMultipleSeriesRenderer buildRenderer() {
        XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
        //设置基本显示信息
        multipleSeriesRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
        multipleSeriesRenderer.setXTitle("");//X轴的标题
        multipleSeriesRenderer.setYTitle("");//Y轴的标题
        multipleSeriesRenderer.setAxisTitleTextSize(20F);//X.Y轴标题字体大小
        multipleSeriesRenderer.setChartTitle("");//图表标题
        multipleSeriesRenderer.setChartTitleTextSize(30);//图标标题字体大小
        multipleSeriesRenderer.setLabelsTextSize(25);//X.Y轴字体大小
        multipleSeriesRenderer.setLegendTextSize(30);//图例的字体大小
        multipleSeriesRenderer.setPointSize(5f);//折线点的大小
        //设置边距颜色
        multipleSeriesRenderer.setMarginsColor(Color.parseColor("#FFFFFF"));

        //设置颜色
        multipleSeriesRenderer.setXLabelsColor(Color.parseColor("#999999"));
        multipleSeriesRenderer.setYLabelsColor(0, Color.parseColor("#999999"));

        //设置Y轴
        multipleSeriesRenderer.setYAxisMin(0);
        // The Y axis runs from 0 to the bound computed in setData and carries 4 labels.
        multipleSeriesRenderer.setYAxisMax(maxValue);
        multipleSeriesRenderer.setYLabelsAlign(Paint.Align.LEFT);
        multipleSeriesRenderer.setYLabels(4);
        multipleSeriesRenderer.setYLabelsPadding(-20f);

        // Each label becomes the X text label at its index in the map.
        for (int i = 0; i < labels.size(); i++) {
            multipleSeriesRenderer.addXTextLabel(i, labels.get(i).toString());
        }
        //设置X轴
        multipleSeriesRenderer.setXLabels(0);
        // The X range reaches one unit past each end, e.g. 3 labels at 0 to 2 give an axis from -1
        // to 3, so the end points sit away from the edges.
        multipleSeriesRenderer.setXAxisMin(-1);
        multipleSeriesRenderer.setXAxisMax(labels.size());
        multipleSeriesRenderer.setXLabelsPadding(20f);
        //四个方向距离
        multipleSeriesRenderer.setMargins(new int[]{50, 50, 0, 10});
        multipleSeriesRenderer.setShowGrid(false);
        multipleSeriesRenderer.setPanEnabled(false, false);  //是否可以拖动
        multipleSeriesRenderer.setZoomEnabled(false, false); //是否可以缩放

        // The single series is drawn with filled circles, with each point's value shown beside it
        // and no legend entry.
        XYSeriesRenderer xyRenderer = new XYSeriesRenderer();
        xyRenderer.setColor(Color.parseColor("#51c4d4"));
        xyRenderer.setPointStyle(PointStyle.CIRCLE);
        xyRenderer.setFillPoints(true);
        xyRenderer.setDisplayChartValues(true);//显示数据点的值
        xyRenderer.setDisplayChartValuesDistance(30);
        xyRenderer.setChartValuesSpacing(3f);
        xyRenderer.setChartValuesTextSize(25f);
        xyRenderer.setShowLegendItem(false);
        xyRenderer.setLineWidth(3f);
        multipleSeriesRenderer.addSeriesRenderer(xyRenderer);
        return multipleSeriesRenderer;
    }

    /**
     * Builds a missing dataset or renderer on demand, so the first call from onCreateView works
     * before any setData.
     */
    private View buildChartView() {
        View chartview = null;
        if (dataset == null) {
            dataset = buildDataset();
        }
        if (renderer == null) {
            renderer = buildRenderer();
        }
        chartview = ChartFactory.a(getActivity(), dataset, renderer);
        return chartview;
    }

}

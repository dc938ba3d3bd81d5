// Stand-in for MPAndroidChart (which can't be had here): draws one bar per entry, the sets side
// by side in each x label's group, with each bar's value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends Chart {
    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(BarData data) {
        setChartData(data);
    }

    /** Animation is not shown; the chart is just redrawn. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        // Only bars, x labels and value texts are drawn, with no y axis or grid lines;
        // MPAndroidChart's BarChart draws both by default.
        int count = xCount();
        float max = maxValue();
        float group = area.width() / count;
        float bar = group * 0.8f / Math.max(data.sets.size(), 1);
        float plotBottom = area.bottom - textSize * 1.5f;
        paint.setColor(Color.DKGRAY);
        for (int x = 0; x < count; x++) {
            canvas.drawText(xLabel(x), area.left + group * x, area.bottom, paint);
        }
        for (int s = 0; s < data.sets.size(); s++) {
            DataSet set = data.sets.get(s);
            for (Entry entry : set.entries) {
                float left = area.left + group * entry.xIndex + group * 0.1f + bar * s;
                float top = plotBottom - (plotBottom - area.top - textSize) * entry.value / max;
                paint.setColor(set.color);
                canvas.drawRect(left, top, left + bar * 0.9f, plotBottom, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(entry.value), left, top - 4, paint);
            }
        }
    }
}

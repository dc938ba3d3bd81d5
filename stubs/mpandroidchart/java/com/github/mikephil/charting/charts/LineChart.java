// Stand-in for MPAndroidChart (which can't be had here): draws each line set as points joined
// by lines over the x labels, with each point's value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        setChartData(data);
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        // No axes or grid lines are drawn, unlike MPAndroidChart's default. Lines stay straight
        // and unfilled whatever the set's flags, where MPAndroidChart would curve or fill them.
        int count = xCount();
        float max = maxValue();
        float step = area.width() / count;
        float plotBottom = area.bottom - textSize * 1.5f;
        paint.setColor(Color.DKGRAY);
        for (int x = 0; x < count; x++) {
            canvas.drawText(xLabel(x), area.left + step * x, area.bottom, paint);
        }
        paint.setStrokeWidth(3);
        for (DataSet set : data.sets) {
            float lastX = 0, lastY = 0;
            boolean first = true;
            for (Entry entry : set.entries) {
                float px = area.left + step * (entry.xIndex + 0.5f);
                float py = plotBottom - (plotBottom - area.top - textSize) * entry.value / max;
                paint.setColor(set.color);
                if (!first) {
                    canvas.drawLine(lastX, lastY, px, py, paint);
                }
                paint.setColor(((LineDataSet) set).circleColor);
                canvas.drawCircle(px, py, 6, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(String.valueOf(entry.value), px + 8, py - 8, paint);
                lastX = px;
                lastY = py;
                first = false;
            }
        }
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
    }
}

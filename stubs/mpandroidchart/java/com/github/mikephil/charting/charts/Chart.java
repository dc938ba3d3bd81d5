// Stand-in for MPAndroidChart (which can't be had here): the View the stand-in charts share. It
// keeps the data and description it is given and draws them plainly (no animation): the
// description, a legend of the data set labels, then the chart itself.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

public abstract class Chart extends View {
    protected ChartData data;
    protected String description = "";
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float textSize;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
    }

    protected void setChartData(ChartData data) {
        this.data = data;
        invalidate();
    }

    /** The data last given, or null. */
    public ChartData getData() {
        return data;
    }

    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    /** Animation is not shown; the chart is just redrawn. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Largest entry value over all sets, at least 1. */
    protected float maxValue() {
        float max = 1;
        for (DataSet set : data.sets) {
            for (Entry entry : set.entries) {
                max = Math.max(max, entry.value);
            }
        }
        return max;
    }

    /** Number of x positions: the labels, or more if an entry sits beyond them. */
    protected int xCount() {
        int count = data.xLabels.size();
        for (DataSet set : data.sets) {
            for (Entry entry : set.entries) {
                count = Math.max(count, entry.xIndex + 1);
            }
        }
        return Math.max(count, 1);
    }

    protected String xLabel(int xIndex) {
        return xIndex < data.xLabels.size() ? data.xLabels.get(xIndex) : String.valueOf(xIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pad = textSize;
        float top = pad;
        float bottom = getHeight() - pad;
        paint.setStyle(Paint.Style.FILL);
        if (description != null && description.length() > 0) {
            paint.setColor(Color.DKGRAY);
            // The description sits at the bottom left; MPAndroidChart draws it at the bottom
            // right.
            canvas.drawText(description, pad, bottom, paint);
            bottom -= textSize * 1.5f;
        }
        // With no data, only the description is drawn; MPAndroidChart shows its no-data text
        // instead.
        if (data == null) {
            return;
        }
        // The legend runs across the top here, while MPAndroidChart places it below the chart by
        // default.
        float x = pad;
        for (DataSet set : data.sets) {
            if (set.label == null || set.label.length() == 0) {
                continue;
            }
            paint.setColor(set.color);
            canvas.drawRect(x, top, x + textSize * 0.8f, top + textSize * 0.8f, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(set.label, x + textSize, top + textSize * 0.8f, paint);
            x += textSize * 2 + paint.measureText(set.label);
        }
        top += textSize * 1.5f;
        drawChart(canvas, new RectF(pad, top, getWidth() - pad, bottom));
    }

    /** Draws the data into area. */
    protected abstract void drawChart(Canvas canvas, RectF area);
}

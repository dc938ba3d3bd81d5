// Stand-in for MPAndroidChart (which can't be had here): draws one slice per entry, sized by its
// share of the total, with its x label and value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart {
    /**
     * Starting at 0 means no hole until setHoleRadius is called. MPAndroidChart's default hole
     * radius is 50 percent, so its pies have a hole by default.
     */
    private float holeRadius = 0;
    private boolean drawHole = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        setChartData(data);
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
        invalidate();
    }

    @Override
    protected void drawChart(Canvas canvas, RectF area) {
        if (data.sets.isEmpty()) {
            return;
        }
        PieDataSet set = (PieDataSet) data.sets.get(0);
        float total = 0;
        for (Entry entry : set.entries) {
            total += entry.value;
        }
        if (total <= 0) {
            return;
        }
        float radius = Math.min(area.width() / 2, area.height()) / 2;
        RectF oval = new RectF(area.left, area.top, area.left + radius * 2, area.top + radius * 2);
        float angle = -90;
        float labelY = area.top + textSize;
        for (int k = 0; k < set.entries.size(); k++) {
            Entry entry = set.entries.get(k);
            int color = set.colors != null && set.colors.length > 0 ? set.colors[k % set.colors.length] : set.color;
            float sweep = 360 * entry.value / total;
            paint.setColor(color);
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
            canvas.drawRect(oval.right + textSize, labelY - textSize * 0.8f, oval.right + textSize * 1.8f, labelY, paint);
            paint.setColor(Color.DKGRAY);
            // Labels and values are listed beside the pie; MPAndroidChart writes them on the
            // slices.
            canvas.drawText(xLabel(entry.xIndex) + ": " + entry.value, oval.right + textSize * 2.2f, labelY, paint);
            labelY += textSize * 1.4f;
        }
        if (drawHole && holeRadius > 0) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius * holeRadius / 100, paint);
        }
    }
}

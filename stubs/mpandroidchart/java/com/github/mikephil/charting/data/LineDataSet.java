// Stand-in for MPAndroidChart (which can't be had here): a line data set, drawn as one line of
// points in its colour; the style flags are kept but change nothing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;

public class LineDataSet extends DataSet implements ILineDataSet {
    public int circleColor;

    public LineDataSet(ArrayList<Entry> entries, String label) {
        super(entries, label);
        circleColor = color;
    }

    /** Sets the colour of the points. */
    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    /**
     * MPAndroidChart curves the line when this is enabled, and setDrawFilled(true) fills the area
     * below it.
     */
    public void setDrawCubic(boolean enabled) {
    }

    public void setDrawFilled(boolean enabled) {
    }
}

// Stand-in for MPAndroidChart (which can't be had here): a pie data set, drawn as one slice per
// entry, coloured from the colours given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet {
    public int[] colors;

    public PieDataSet(ArrayList<Entry> entries, String label) {
        super(entries, label);
    }

    /** Sets the slice colours, used in turn. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }
}

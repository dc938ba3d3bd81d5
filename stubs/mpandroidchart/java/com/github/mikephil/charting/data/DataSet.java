// Stand-in for MPAndroidChart (which can't be had here): a labelled list of entries with a
// colour, the part the stand-in data sets share.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
    public final List<? extends Entry> entries;
    public final String label;
    public int color = Color.DKGRAY;

    DataSet(List<? extends Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<Entry>() : entries;
        this.label = label;
    }

    /** Sets the colour the set is drawn in. */
    public void setColor(int color) {
        this.color = color;
    }
}

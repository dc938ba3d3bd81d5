// Stand-in for MPAndroidChart (which can't be had here): a bar data set, drawn as one bar per
// entry in its colour.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;

public class BarDataSet extends DataSet implements IBarDataSet {
    public BarDataSet(ArrayList<BarEntry> entries, String label) {
        super(entries, label);
    }
}

// Stand-in for MPAndroidChart (which can't be had here): bar chart data, x labels plus bar sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarData extends ChartData {
    public BarData(ArrayList<String> xLabels, List<IBarDataSet> sets) {
        super(xLabels, sets);
    }
}

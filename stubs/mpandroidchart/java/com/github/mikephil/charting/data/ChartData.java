// Stand-in for MPAndroidChart (which can't be had here): x labels plus the data sets a chart
// draws, the part the stand-in chart data classes share.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class ChartData {
    public final List<String> xLabels;
    public final List<DataSet> sets = new ArrayList<DataSet>();

    ChartData(List<String> xLabels, List<?> sets) {
        this.xLabels = xLabels == null ? new ArrayList<String>() : xLabels;
        if (sets != null) {
            for (Object set : sets) {
                this.sets.add((DataSet) set);
            }
        }
    }
}

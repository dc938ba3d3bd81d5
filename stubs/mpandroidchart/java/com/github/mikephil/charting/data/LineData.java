// Stand-in for MPAndroidChart (which can't be had here): line chart data, x labels plus line sets.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData extends ChartData {
    public LineData(ArrayList<String> xLabels, List<ILineDataSet> sets) {
        super(xLabels, sets);
    }
}

// Stand-in for MPAndroidChart (which can't be had here): line chart data, x labels plus line sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class i extends ChartData {
    public i(ArrayList<String> xLabels, List<com.github.mikephil.charting.e.b.e> sets) {
        super(xLabels, sets);
    }
}

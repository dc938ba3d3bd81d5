// Stand-in for MPAndroidChart (which can't be had here): bar chart data, x labels plus bar sets.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends ChartData {
    public a_2(ArrayList<String> xLabels, List<com.github.mikephil.charting.e.b.a_2> sets) {
        super(xLabels, sets);
    }
}

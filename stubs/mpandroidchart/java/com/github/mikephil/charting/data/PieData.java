// Stand-in for MPAndroidChart (which can't be had here): pie chart data, slice labels plus one
// pie set.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData {
    public PieData(ArrayList<String> xLabels, PieDataSet set) {
        super(xLabels, Collections.singletonList(set));
    }
}

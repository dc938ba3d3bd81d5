// Stand-in for MPAndroidChart (which can't be had here): a bar data set, drawn as one bar per
// entry in its colour.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class b_2 extends DataSet implements com.github.mikephil.charting.e.b.a_2 {
    public b_2(ArrayList<c> entries, String label) {
        super(entries, label);
    }
}

// Stand-in for MPAndroidChart (which can't be had here): a pie data set, drawn as one slice per
// entry, coloured from the colours given.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class n extends DataSet {
    public int[] colors;

    public n(ArrayList<h> entries, String label) {
        super(entries, label);
    }

    /** Sets the slice colours, used in turn. */
    public void a(int[] colors) {
        this.colors = colors;
    }
}

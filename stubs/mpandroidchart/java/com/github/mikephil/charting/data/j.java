// Stand-in for MPAndroidChart (which can't be had here): a line data set, drawn as one line of
// points in its colour; the style flags are kept but change nothing.
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class j extends DataSet implements com.github.mikephil.charting.e.b.e {
    public int circleColor;

    public j(ArrayList<h> entries, String label) {
        super(entries, label);
        circleColor = color;
    }

    /** Sets the colour of the points. */
    public void h(int color) {
        this.circleColor = color;
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}

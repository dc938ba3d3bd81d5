// Stand-in for MPAndroidChart (which can't be had here): one bar entry, a value at an x index.
package com.github.mikephil.charting.data;

public class c extends h {
    public c(float value, int xIndex) {
        super(value, xIndex);
    }
}

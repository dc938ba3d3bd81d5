// Stand-in for MPAndroidChart (which can't be had here): the line data set type LineData takes.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}

// Stand-in for MPAndroidChart (which can't be had here): the bar data set type BarData takes.
package com.github.mikephil.charting.interfaces.datasets;

public interface IBarDataSet {
}

// Stand-in for AChartEngine's org.achartengine.model.SeriesSelection (not served by any
// registry): the series and point a touch selected.
package org.achartengine.model;

public class SeriesSelection {
	private final int mSeriesIndex;
	private final double mXValue;
	private final double mValue;

	public SeriesSelection(int seriesIndex, double xValue, double value) {
		mSeriesIndex = seriesIndex;
		mXValue = xValue;
		mValue = value;
	}

	public int getSeriesIndex() {
		return mSeriesIndex;
	}

	public double getXValue() {
		return mXValue;
	}

	public double getValue() {
		return mValue;
	}
}

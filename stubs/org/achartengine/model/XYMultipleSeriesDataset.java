// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (not served by any
// registry).
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private final List<XYSeries> mSeries = new ArrayList<>();

	public synchronized void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}

	public synchronized int getSeriesCount() {
		return mSeries.size();
	}
}

// Stand-in for the app's modified AChartEngine org.achartengine.model.XYSeries (not served by any
// registry). The points live in the public array mXY, interleaved x0, y0, x1, y1, ..., which the
// app writes in place; mXY may be longer than 2 * getItemCount().
package org.achartengine.model;

public class XYSeries {
	public double[] mXY = new double[0];
	private int mCount = 0;
	private String mTitle;
	private int mDigitX = 3;
	private int mDigitY = 3;

	public XYSeries(String title, int scaleNumber) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** Not drawn by the stand-in chart, so not kept. */
	public void setXAxisTitle(String title) {
	}

	/** Decimal digits used when a selected point's x and y are shown. */
	public void setDigitXY(int digitX, int digitY) {
		mDigitX = digitX;
		mDigitY = digitY;
	}

	public int getDigitX() {
		return mDigitX;
	}

	public int getDigitY() {
		return mDigitY;
	}

	public synchronized void add(double x, double y) {
		if (mXY.length < 2 * (mCount + 1)) {
			double[] grown = new double[Math.max(16, mXY.length * 2)];
			System.arraycopy(mXY, 0, grown, 0, 2 * mCount);
			mXY = grown;
		}
		mXY[2 * mCount] = x;
		mXY[2 * mCount + 1] = y;
		mCount++;
	}

	/**
	 * Appends count pairs (x[i] + xOffset, y[i]) into a backing array sized to fit them exactly,
	 * so after clear() mXY holds just these points, which the app can then overwrite in place.
	 */
	public synchronized void add(double[] x, double[] y, int count, double xOffset) {
		double[] xy = new double[2 * (mCount + count)];
		System.arraycopy(mXY, 0, xy, 0, 2 * mCount);
		for (int i = 0; i < count; i++) {
			xy[2 * (mCount + i)] = x[i] + xOffset;
			xy[2 * (mCount + i) + 1] = y[i];
		}
		mXY = xy;
		mCount += count;
	}

	public synchronized void clear() {
		mCount = 0;
	}

	public synchronized int getItemCount() {
		return mCount;
	}

	public synchronized double getX(int index) {
		return mXY[2 * index];
	}

	public synchronized double getY(int index) {
		return mXY[2 * index + 1];
	}
}

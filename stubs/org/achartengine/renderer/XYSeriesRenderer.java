// Stand-in for the app's modified AChartEngine org.achartengine.renderer.XYSeriesRenderer (not
// served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private float mLineWidth = 1;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	/** Every series is drawn as a line against the one Y scale, so neither is kept. */
	public void setPointStyle(PointStyle style) {
	}

	public void setScalenum(int scalenum) {
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}
}

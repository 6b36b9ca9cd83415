// Stand-in for the app's modified AChartEngine org.achartengine.renderer.XYSeriesRenderer (not
// served by any registry): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
	private int mColor = Color.BLUE;
	private PointStyle mPointStyle = PointStyle.LINE;
	private int mScalenum = 0;
	private float mLineWidth = 1;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	/** The Y scale (axis) the series is drawn against. */
	public int getScalenum() {
		return mScalenum;
	}

	public void setScalenum(int scalenum) {
		mScalenum = scalenum;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}
}

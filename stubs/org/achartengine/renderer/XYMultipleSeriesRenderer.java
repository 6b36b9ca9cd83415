// Stand-in for the app's modified AChartEngine org.achartengine.renderer.XYMultipleSeriesRenderer
// (not served by any registry): the axis ranges, titles, colours, text sizes and margins of a
// chart and its series renderers.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesRenderer {
	/** Set by the app when a touch selected points whose values the chart should show. */
	public boolean mFlag_TouchPointValueShow = false;

	private final List<XYSeriesRenderer> mRenderers = new ArrayList<>();
	private String mChartTitle = "";
	private String mXTitle = "";
	private String mYTitle = "";
	/**
	 * The range starts at 0 to 1 and is used exactly as set, unlike AChartEngine, where a range
	 * that was never set is taken from the series data.
	 */
	private double mXAxisMin = 0;
	private double mXAxisMax = 1;
	private double mYAxisMin = 0;
	private double mYAxisMax = 1;
	private boolean mPanEnabled = false;
	/**
	 * The grid is on by default here, while AChartEngine's renderer starts with it off.
	 */
	private boolean mShowGrid = true;
	private int mAxesColor = Color.DKGRAY;
	private int mLabelsColor = Color.DKGRAY;
	private int mGridColor = Color.LTGRAY;
	private int mBackgroundColor = Color.TRANSPARENT;
	/** in dp */
	private float mLabelsTextSize = 11;
	private float mAxisTitleTextSize = 11;
	/** top, left, bottom, right, in dp */
	private int[] mMargins = { 24, 56, 40, 16 };
	private int mXLabels = 5;
	private int mYLabels = 5;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public XYSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public String getChartTitle() {
		return mChartTitle;
	}

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public String getXTitle() {
		return mXTitle;
	}

	public void setXTitle(String title) {
		mXTitle = title;
	}

	public String getYTitle() {
		return mYTitle;
	}

	public void setYTitle(String title) {
		mYTitle = title;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public boolean isPanEnabled() {
		return mPanEnabled;
	}

	public void setPanEnabled(boolean enabled) {
		mPanEnabled = enabled;
	}

	public boolean isShowGrid() {
		return mShowGrid;
	}

	public void setShowGrid(boolean showGrid) {
		mShowGrid = showGrid;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getLabelsColor() {
		return mLabelsColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getAxisTitleTextSize() {
		return mAxisTitleTextSize;
	}

	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public int[] getMargins() {
		return mMargins;
	}

	/**
	 * TimeChart scales these margins by screen density, whereas AChartEngine applies margins as
	 * raw pixels.
	 */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int labels) {
		mXLabels = labels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int labels) {
		mYLabels = labels;
	}
}

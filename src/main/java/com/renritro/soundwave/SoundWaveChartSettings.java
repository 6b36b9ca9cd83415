/*
 * Sets up the sound wave chart's renderer: its titles, axis ranges, grid and the colours of axes,
 * labels and grid. Copying calls that setter first and then overwrites the fixed colours and grid
 * flag with the source's own values.
 */
package com.renritro.soundwave;

import android.graphics.Color;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class SoundWaveChartSettings {

	/**
	 * Titles, axis ranges and the look of the sound wave chart.
	 */
	public static void setChartSettings(XYMultipleSeriesRenderer renderer, String title,
			String xTitle, String yTitle, double xMin, double xMax, double yMin, double yMax) {
		renderer.setChartTitle(title);
		renderer.setXTitle(xTitle);
		renderer.setYTitle(yTitle);
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setShowGrid(true);
		renderer.setAxesColor(Color.DKGRAY);
		renderer.setLabelsColor(Color.DKGRAY);
		renderer.setGridColor(Color.LTGRAY);
	}

	/**
	 * Copies src's chart settings into dst, without its series renderers.
	 */
	public static void setRendercopy(XYMultipleSeriesRenderer dst, XYMultipleSeriesRenderer src) {
		// setChartSettings also applies the default grid and colours, so the lines below must come
		// after it to carry src's values over.
		setChartSettings(dst, src.getChartTitle(), src.getXTitle(), src.getYTitle(),
				src.getXAxisMin(), src.getXAxisMax(), src.getYAxisMin(), src.getYAxisMax());
		dst.setShowGrid(src.isShowGrid());
		dst.setAxesColor(src.getAxesColor());
		dst.setLabelsColor(src.getLabelsColor());
		dst.setGridColor(src.getGridColor());
		// A clone of the margins array, so later margin changes on one renderer do not show up in
		// the other.
		dst.setMargins(src.getMargins().clone());
		dst.setXLabels(src.getXLabels());
		dst.setYLabels(src.getYLabels());
	}
}

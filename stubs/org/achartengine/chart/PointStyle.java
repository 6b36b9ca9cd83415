// Stand-in for AChartEngine's org.achartengine.chart.PointStyle (the app's modified build is not
// served by any registry): only the style the app uses.
package org.achartengine.chart;

public enum PointStyle {
	LINE
}

// Stand-in for the chart library's toolbar button type (the app's modified AChartEngine build,
// not served by any registry): only the values the app uses.
package org.achartengine;

public enum TOOLBARBUTTON {
	TBB_POINT, TBB_MOVE
}

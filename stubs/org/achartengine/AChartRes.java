// Stand-in for the app's modified AChartEngine org.achartengine.AChartRes (not served by any
// registry): pixel sizes of the cursor text boxes, read once from the app's resources.
// The *_2 offsets are for the one-line box of the frequency domain.
package org.achartengine;

import android.content.Context;
import android.content.res.Resources;

public class AChartRes {
	private static AChartRes sInstance;

	public final int OFFSET_TEXT_BG_TOP;
	public final int OFFSET_TEXT_BG_BOTTOM;
	public final int OFFSET_TEXT_BG_LEFT;
	public final int OFFSET_TEXT_BG_RIGHT;
	public final int OFFSET_TEXT_BG_TOP_2;
	public final int OFFSET_TEXT_BG_BOTTOM_2;
	public final int OFFSET_TEXT_BG_LEFT_2;
	public final int OFFSET_TEXT_BG_RIGHT_2;

	private AChartRes(Context context) {
		Resources res = context.getResources();
		OFFSET_TEXT_BG_TOP = res.getDimensionPixelSize(R.dimen.achart_text_bg_top);
		OFFSET_TEXT_BG_BOTTOM = res.getDimensionPixelSize(R.dimen.achart_text_bg_bottom);
		OFFSET_TEXT_BG_LEFT = res.getDimensionPixelSize(R.dimen.achart_text_bg_left);
		OFFSET_TEXT_BG_RIGHT = res.getDimensionPixelSize(R.dimen.achart_text_bg_right);
		OFFSET_TEXT_BG_TOP_2 = res.getDimensionPixelSize(R.dimen.achart_text_bg_top_2);
		OFFSET_TEXT_BG_BOTTOM_2 = res.getDimensionPixelSize(R.dimen.achart_text_bg_bottom_2);
		OFFSET_TEXT_BG_LEFT_2 = res.getDimensionPixelSize(R.dimen.achart_text_bg_left_2);
		OFFSET_TEXT_BG_RIGHT_2 = res.getDimensionPixelSize(R.dimen.achart_text_bg_right_2);
	}

	public static void setInstance(Context context) {
		sInstance = new AChartRes(context);
	}

	public static AChartRes getInstance() {
		return sInstance;
	}
}

package com.ixvivik.kd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;

/**
 * The experiment screen's chart area below the snapshot. ExperimentFragment gives it the height
 * the snapshot leaves.
 */
public class ChartViewFragment extends Fragment {
	/** The height in pixels the chart may take; set by ExperimentFragment. */
	public int full_screen_height;
	private FrameLayout mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = new FrameLayout(getActivity());
		mView.setBackgroundResource(R.color.exp_chart_bg);
		return mView;
	}

	/**
	 * Gives the chart area height pixels (none below 0: before layout the parent reports 0);
	 * does nothing before the view is in its parent.
	 */
	public void resizeView(int height) {
		if (mView == null || mView.getLayoutParams() == null) {
			return;
		}
		mView.getLayoutParams().height = Math.max(0, height);
		mView.requestLayout();
	}

	// ---- measurement chart (issue 6, helper "chart") ----
	public boolean updatechartByActivity(TeslaProject proj, com.ixvivik.kd.dialog.MeasureRunSetupDialog.MeasureChartSet measureSet, boolean isTestRun, MeasureSetting measureSetting) {
		return true;
	}

	public void createChartView(int powerByChannel) {
	}

	public void Updatafinish() {
	}

	public void Invalidatechart(boolean redraw) {
	}

	public void deleteLastChart() {
	}

	public MeasureSetting.ChartType getCurrentChartType() {
		return MeasureSetting.ChartType.LINE_TIMEBASED;
	}

	public boolean isBlankChartExistOrNochart() {
		return true;
	}

	public boolean LoadChartviewFromProject(TeslaProject proj) {
		return false;
	}

	public boolean GetChartViewinfomation(TeslaProject proj) {
		return false;
	}
	// ---- end measurement chart ----
}

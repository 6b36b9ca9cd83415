package com.ixvivik.kd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.main.kdtesla.R;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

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

	// -------------------------------------------------------------------------
	// The measurement chart
	// -------------------------------------------------------------------------
	private static final int[] SERIES_COLORS = { Color.BLUE, Color.RED, 0xFF2E7D32, Color.MAGENTA, 0xFFEF6C00, Color.CYAN, Color.DKGRAY, 0xFF6A1B9A };
	/** The chart shown, null while there is none. */
	private ChartView mChartView;
	XYMultipleSeriesDataset mDataset;
	XYMultipleSeriesRenderer mRenderer;
	/** The channels (bits 0..3) createChartView was given; only their units are charted. */
	private int mPowerByChannel;
	/** The run or opened project the chart shows; null while the chart is blank. */
	private TeslaProject mProject;
	/** For each series of mDataset, its series in mProject.datas. */
	private int[] mSeriesIndex;
	private boolean mTestRun;
	private double mYMin;
	private double mYMax;

	/** Draws the chart's TimeChart over the whole view. */
	static class ChartView extends View {
		private final TimeChart mChart;
		private final Paint mPaint = new Paint();

		ChartView(Context context, TimeChart chart) {
			super(context);
			mChart = chart;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
		}
	}

	/**
	 * Binds the blank chart to a run: the run's setting, chart set and an empty series per charted
	 * unit go into proj, whose series MainActivity fills. False when there is no blank chart or no
	 * unit of the chart's channels is charted.
	 */
	public boolean updatechartByActivity(TeslaProject proj, MeasureRunSetupDialog.MeasureChartSet measureSet, boolean isTestRun, MeasureSetting measureSetting) {
		if (mChartView == null || mProject != null) {
			return false;
		}
		proj.measureSetting = measureSetting;
		proj.chartSet = measureSet;
		proj.datas = new MeasureDatasforNetwork();
		int count = (int) Math.min(MeasureSetting.MAX_DATA_COUNT, Math.ceil(measureSetting.getSamplingRateInHz() * measureSetting.getTotalTimeInSec()) + 1);
		for (int ch = 0; ch < MeasureRunSetupDialog.MeasureChartSet.CHANNELS; ch++) {
			for (int u = 0; u < MeasureRunSetupDialog.MeasureChartSet.UNITS; u++) {
				if (measureSet.charted[ch][u] && (mPowerByChannel & (1 << ch)) != 0) {
					proj.datas.create(MeasureRunSetupDialog.MeasureChartSet.seriesIndex(ch, u), count);
				}
			}
		}
		mTestRun = isTestRun;
		return showProject(proj);
	}

	/** A new blank chart for the channels set in powerByChannel, in place of the one shown. */
	public void createChartView(int powerByChannel) {
		mPowerByChannel = powerByChannel;
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setXTitle(getString(R.string.chart_time_axis));
		// The program settings' dark background (light axes, grid and labels) and graph font size.
		ProgramSetting setting = ProgramSetting.getInstance();
		if (setting._graphBackgroundColorInvert) {
			renderer.setBackgroundColor(Color.BLACK);
			renderer.setAxesColor(Color.WHITE);
			renderer.setLabelsColor(Color.WHITE);
			renderer.setGridColor(Color.DKGRAY);
		}
		int size = setting._graphFontSize;
		renderer.setLabelsTextSize(size);
		renderer.setAxisTitleTextSize(size);
		renderer.setMargins(new int[] { 2 * size, 4 * size, 3 * size, 16 });
		showChart(new XYMultipleSeriesDataset(), renderer);
	}

	/** Shows dataset drawn by renderer in place of the chart shown (the sound wave's export comes this way). */
	public void showChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		deleteLastChart();
		mDataset = dataset;
		mRenderer = renderer;
		mChartView = new ChartView(getActivity(), new TimeChart(getActivity(), mDataset, mRenderer));
		if (mView != null) {
			mView.addView(mChartView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/** The run has ended: the chart shows its last samples. */
	public void Updatafinish() {
		Invalidatechart(true);
	}

	/**
	 * Adds the samples the project's series got since the last call to the chart, fits the value
	 * axis to them and, with redraw, draws the chart again.
	 */
	public void Invalidatechart(boolean redraw) {
		if (mProject == null) {
			return;
		}
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			int si = mSeriesIndex[s];
			for (int i = series.getItemCount(); i < mProject.datas.data_index[si]; i++) {
				double x = mProject.datas.measure_times[si][i];
				double y = mProject.datas.measure_datas[si][i];
				series.add(x, y);
				mYMin = Math.min(mYMin, y);
				mYMax = Math.max(mYMax, y);
				if (x > mRenderer.getXAxisMax()) {
					mRenderer.setXAxisMax(x);
				}
			}
		}
		if (mYMin <= mYMax) {
			double margin = (mYMax > mYMin) ? (mYMax - mYMin) * 0.1 : 1;
			mRenderer.setYAxisMin(mYMin - margin);
			mRenderer.setYAxisMax(mYMax + margin);
		}
		if (redraw) {
			mChartView.invalidate();
		}
	}

	/** Removes the chart shown, with its run. */
	public void deleteLastChart() {
		if (mChartView != null && mView != null) {
			mView.removeView(mChartView);
		}
		mChartView = null;
		mProject = null;
		mTestRun = false;
	}

	/** The chart type of the run shown; LINE_TIMEBASED, the default, while there is none. */
	public MeasureSetting.ChartType getCurrentChartType() {
		return (mProject == null) ? MeasureSetting.ChartType.LINE_TIMEBASED : mProject.measureSetting.ExperimentChartType;
	}

	/** True when no chart is shown or the one shown has no run or a test run: nothing to keep. */
	public boolean isBlankChartExistOrNochart() {
		return mChartView == null || mProject == null || mTestRun;
	}

	/** Shows the run of an opened project; false when the project lacks its setting, chart set or series. */
	public boolean LoadChartviewFromProject(TeslaProject proj) {
		if (proj.measureSetting == null || proj.chartSet == null || proj.datas == null) {
			return false;
		}
		createChartView((int) proj.chartSet.getChannelMask());
		if (!showProject(proj)) {
			deleteLastChart();
			return false;
		}
		Updatafinish();
		return true;
	}

	/** Puts the run shown into proj for saving; false when there is nothing to keep. */
	public boolean GetChartViewinfomation(TeslaProject proj) {
		if (isBlankChartExistOrNochart()) {
			return false;
		}
		proj.measureSetting = mProject.measureSetting;
		proj.chartSet = mProject.chartSet;
		proj.datas = mProject.datas;
		return true;
	}

	/** A series per charted unit that has one in proj.datas; false when there is none. */
	private boolean showProject(TeslaProject proj) {
		int[] index = new int[MeasureRunSetupDialog.MeasureChartSet.CHANNELS * MeasureRunSetupDialog.MeasureChartSet.UNITS];
		int n = 0;
		for (int ch = 0; ch < MeasureRunSetupDialog.MeasureChartSet.CHANNELS; ch++) {
			for (int u = 0; u < MeasureRunSetupDialog.MeasureChartSet.UNITS; u++) {
				int si = MeasureRunSetupDialog.MeasureChartSet.seriesIndex(ch, u);
				if (!proj.chartSet.charted[ch][u] || proj.datas.measure_times[si] == null) {
					continue;
				}
				mDataset.addSeries(new XYSeries(proj.chartSet.titles[ch][u], 0));
				XYSeriesRenderer renderer = new XYSeriesRenderer();
				renderer.setColor(SERIES_COLORS[n % SERIES_COLORS.length]);
				renderer.setLineWidth(2);
				mRenderer.addSeriesRenderer(renderer);
				index[n++] = si;
			}
		}
		if (n == 0) {
			return false;
		}
		mSeriesIndex = index;
		mProject = proj;
		MeasureSetting setting = proj.measureSetting;
		// An event-driven photogate gives counts, not times; its axis grows with them.
		boolean counted = setting.event_type == MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN;
		mRenderer.setXTitle(getString(counted ? R.string.chart_count_axis : R.string.chart_time_axis));
		mRenderer.setXAxisMin(0);
		mRenderer.setXAxisMax(counted ? 1 : setting.getTotalTimeInSec());
		mRenderer.setChartTitle(mTestRun ? getString(R.string.chart_test_run) : "");
		mYMin = Double.MAX_VALUE;
		mYMax = -Double.MAX_VALUE;
		mChartView.invalidate();
		return true;
	}
}

package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivik.kd.MeasureSetting;
import com.main.kdtesla.R;
import com.welsano.data.ScSensorInfo;

import java.io.Serializable;

/**
 * The run setup: edits the run's MeasureSetting (sampling rate and total time with their units)
 * through its setters and builds the MeasureChartSet of the units to chart. Start and Test run
 * hand both to the host activity, a MeasureRunSetupDialogListener; a value the setters or the
 * overflow check changed is shown with a message instead, and the dialog stays open.
 */
public class MeasureRunSetupDialog extends DialogFragment
{
	public interface MeasureRunSetupDialogListener
	{
		void onMeasureRunSetup(MeasureSetting setting, MeasureChartSet chartSet, boolean isTestRun);
	}

	/** Which channel's units are charted, with the title of each charted unit's series. */
	public static class MeasureChartSet implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public static final int CHANNELS = 4;
		public static final int UNITS = 4;

		/** [channel][unit]: the unit is charted. */
		public final boolean[][] charted = new boolean[CHANNELS][UNITS];
		/** [channel][unit]: the charted unit's series title, sensor and unit name. */
		public final String[][] titles = new String[CHANNELS][UNITS];

		/**
		 * The units of the connected sensors whose snapshot checkbox is checked (visibled as
		 * ExperimentFragment.getVisibledMeasureByUnit gives it).
		 */
		public static MeasureChartSet build(boolean[][] visibled, ScSensorInfo[] sensors)
		{
			MeasureChartSet set = new MeasureChartSet();
			for (int ch = 0; ch < CHANNELS; ch++) {
				ScSensorInfo sensor = (sensors == null) ? null : sensors[ch];
				if (sensor == null) {
					continue;
				}
				for (int u = 0; u < Math.min(UNITS, sensor.BasicInfo.UnitList.size()); u++) {
					set.charted[ch][u] = visibled[ch][u];
					set.titles[ch][u] = sensor.BasicInfo.fullname + " (" + sensor.BasicInfo.UnitList.get(u).unit_subname + ")";
				}
			}
			return set;
		}

		/** The series of the unit in the run's MeasureDatasforNetwork. */
		public static int seriesIndex(int channel, int unit)
		{
			return channel * UNITS + unit;
		}

		/** Bit ch is set when a unit of channel ch is charted: the channels measured. */
		public long getChannelMask()
		{
			long mask = 0;
			for (int ch = 0; ch < CHANNELS; ch++) {
				for (int u = 0; u < UNITS; u++) {
					if (charted[ch][u]) {
						mask |= 1L << ch;
					}
				}
			}
			return mask;
		}
	}

	private MeasureSetting mSetting;
	private boolean[][] mVisibled;
	private ScSensorInfo[] mSensors;
	private EditText mRateEdit;
	private Spinner mRateUnit;
	private EditText mTimeEdit;
	private Spinner mTimeUnit;
	private TextView mMessage;

	/**
	 * Must be called before the dialog is shown. setting is the run's MeasureSetting, which the
	 * dialog edits.
	 */
	public void init(MeasureSetting setting, boolean[][] visibled, ScSensorInfo[] sensors)
	{
		mSetting = setting;
		mVisibled = visibled;
		mSensors = sensors;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.measurerunsetupdialog, container, false);
		mRateEdit = (EditText) view.findViewById(R.id.measure_run_sampling_rate);
		mRateUnit = (Spinner) view.findViewById(R.id.measure_run_sampling_unit);
		mTimeEdit = (EditText) view.findViewById(R.id.measure_run_total_time);
		mTimeUnit = (Spinner) view.findViewById(R.id.measure_run_total_time_unit);
		mMessage = (TextView) view.findViewById(R.id.measure_run_message);
		showSetting();
		view.findViewById(R.id.measure_run_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRun(false);
			}
		});
		view.findViewById(R.id.measure_run_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRun(true);
			}
		});
		view.findViewById(R.id.measure_run_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	private void showSetting()
	{
		mRateEdit.setText(String.valueOf(mSetting.sampling_rate));
		mRateUnit.setSelection(mSetting.sampling_rate_unit.ordinal());
		mTimeEdit.setText(String.valueOf(mSetting.total_time));
		mTimeUnit.setSelection(mSetting.total_time_unit.ordinal());
	}

	private void onRun(boolean isTestRun)
	{
		String message = applySetting();
		MeasureChartSet chartSet = MeasureChartSet.build(mVisibled, mSensors);
		if (message == null && chartSet.getChannelMask() == 0) {
			message = getString(R.string.measure_run_no_unit);
		}
		if (message != null) {
			showSetting();
			mMessage.setText(message);
			mMessage.setVisibility(View.VISIBLE);
			return;
		}
		((MeasureRunSetupDialogListener) getActivity()).onMeasureRunSetup(mSetting, chartSet, isTestRun);
		dismiss();
	}

	/**
	 * Puts the entered values into the setting. Returns what was changed for the user, null when
	 * the setting took them as they are.
	 */
	String applySetting()
	{
		StringBuilder changed = new StringBuilder();
		if (!mSetting.setSamplingRate(parse(mRateEdit), MeasureSetting.SAMPLING_RATE_UNIT.values()[mRateUnit.getSelectedItemPosition()])) {
			changed.append(getString(R.string.measure_run_rate_changed)).append('\n');
		}
		if (!mSetting.setTotalTime(parse(mTimeEdit), MeasureSetting.EXPERIMENT_TIME_UNIT.values()[mTimeUnit.getSelectedItemPosition()])) {
			changed.append(getString(R.string.measure_run_time_changed)).append('\n');
		}
		if (mSetting.isOverflow()) {
			// The longest time the sample limit allows, rounded by the setter to its unit; one
			// unit less when that rounding went up.
			mSetting.setTotalTimeInSec(MeasureSetting.MAX_DATA_COUNT / mSetting.getSamplingRateInHz());
			if (mSetting.isOverflow()) {
				mSetting.setTotalTime(mSetting.total_time - 1, mSetting.total_time_unit);
			}
			changed.append(getString(R.string.measure_run_overflow)).append('\n');
		}
		return changed.length() == 0 ? null : changed.toString().trim();
	}

	/** The entered whole number; 0 (which the setters replace by their default) when there is none. */
	private static int parse(EditText edit)
	{
		try {
			return Integer.parseInt(edit.getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}

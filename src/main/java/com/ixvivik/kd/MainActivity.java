package com.ixvivik.kd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.DeveloperModeDialog;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.ProgramAboutDialog;
import com.ixvivik.kd.dialog.ProgramSettingDialog;
import com.ixvivik.kd.dialog.SensorCalibrationDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.main.kdtesla.R;
import com.renvivel.SoundWaveFragment;
import com.welsano.SMBLInterface;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen, opened by IntroActivity: the experiment screen (live sensors of the interface
 * connected through the sensor SDK). Its menu opens the program settings and about dialogs.
 */
public class MainActivity extends FragmentActivity implements ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
		SensorDetectTimer.SensorDetectTimerTaskListener, BluetoothScanDialog.BluetoothScanDialogListener,
		SensorSetupDialog.SensorSetupDialogListener, MeasureRunSetupDialog.MeasureRunSetupDialogListener {

	/** Sharing state read by the snapshot; 2 is the sharing view. Nothing here shares yet. */
	public static int main_master_slave_check = 0;

	/** How often the snapshot reads the connected sensors' values. */
	static final long SNAPSHOT_PERIOD_MS = 500;
	/** SensorDetectTimer's code for an interface that is not connected, told to the scan dialog. */
	private static final int CONNECT_STATUS_INTERFACE_NOTCONNECT = SMBLInterface.SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT;

	WELSANO mSDK;
	SensorDetectTimer mSensorDetectTimer;
	ExperimentFragment mExperimentFragment;
	BluetoothScanDialog mBluetoothScanDialog;
	/** The scan dialog adds a wireless sensor to the connected interface rather than connecting one. */
	private boolean mAddingWirelessSensor;
	/** A device was chosen in the scan dialog and has not connected yet. */
	private boolean mBluetoothConnecting;
	/** The wireless sensor being added, looked for by mSensorJoinCheck. */
	private String mAddingSensorAddress;
	SensorCalibrationDialog mCalibrationDialog;
	private boolean mInterfaceConnected;
	private Timer mSnapshotTimer;
	/** The last values read per channel, for the zero set. */
	private final double[][] mLastValues = new double[4][];
	private final String[][] mLastTexts = new String[4][];
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** Hands the scan's results to the open scan dialog. */
	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBluetoothScanDialog != null && !mBluetoothScanDialog.isDialogClosed) {
				mBluetoothScanDialog.onBTReceive(context, intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mSDK = new WELSANO();
		mSensorDetectTimer = new SensorDetectTimer(this, mSDK, this);
		mExperimentFragment = (ExperimentFragment) getSupportFragmentManager().findFragmentByTag(ExperimentFragment.FRAGMENT_ID);
		if (mExperimentFragment == null) {
			mExperimentFragment = new ExperimentFragment();
			getSupportFragmentManager().beginTransaction().add(R.id.experiment_layout, mExperimentFragment, ExperimentFragment.FRAGMENT_ID).commit();
		}
		mExperimentFragment.setSnapshotDoubleTapListener(this);
		mExperimentFragment.onSensorChanged(null, false, false, mSDK);
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(mBluetoothReceiver, filter);
		// The sound wave is shown when the program setting asks for it; changing it restarts the app.
		if (ProgramSetting.getInstance()._showSoundWave) {
			findViewById(R.id.soundwave_layout).setVisibility(View.VISIBLE);
			if (savedInstanceState == null)
				getSupportFragmentManager().beginTransaction().add(R.id.soundwave_layout, new SoundWaveFragment()).commit();
		}
	}

	/**
	 * Shows a copy of the sound wave's frozen waveform (the points of its series, drawn with a copy
	 * of its chart settings) in the experiment screen's chart, when that screen is there; recording
	 * again refills the sound wave's own series, not this copy.
	 */
	public void ExportWaveformchart(XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset)
	{
		XYMultipleSeriesDataset copy = new XYMultipleSeriesDataset();
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s), points = new XYSeries(series.getTitle(), 0);
			for (int i = 0; i < series.getItemCount(); i++)
				points.add(series.getX(i), series.getY(i));
			copy.addSeries(points);
		}
		if (mExperimentFragment.mChartFragment != null) {
			mExperimentFragment.mChartFragment.showChart(copy, renderer);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (!mRunning) {
			mSensorDetectTimer.__start();
		}
		mSnapshotTimer = new Timer();
		mSnapshotTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				readSnapshotValues();
			}
		}, SNAPSHOT_PERIOD_MS, SNAPSHOT_PERIOD_MS);
	}

	@Override
	protected void onPause()
	{
		mSensorDetectTimer.__stop();
		mSnapshotTimer.cancel();
		// Settings changed without a write (first-run answer, About, graph options) are kept here.
		ProgramSetting.getInstance().flushToFile();
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mBluetoothReceiver);
		mHandler.removeCallbacks(mRunReader);
		mHandler.removeCallbacks(mSensorJoinCheck);
		mSDK.SMTClose();
		super.onDestroy();
	}

	// -------------------------------------------------------------------------
	// Sensor state and values
	// -------------------------------------------------------------------------
	@Override
	public void onNotConnectedStatus()
	{
		if (mBluetoothConnecting) {
			mBluetoothConnecting = false;
			mBluetoothScanDialog.checkconnect(CONNECT_STATUS_INTERFACE_NOTCONNECT);
		}
		if (mInterfaceConnected) {
			mInterfaceConnected = false;
			showSensors();
		}
	}

	@Override
	public void onConnectedInterface()
	{
		mInterfaceConnected = true;
		showSensors();
	}

	@Override
	public void onConnectedSensor()
	{
		mInterfaceConnected = true;
		showSensors();
	}

	/** Gives the snapshots the SDK's sensors; a device chosen in the scan dialog has connected. */
	private void showSensors()
	{
		if (mBluetoothConnecting && mInterfaceConnected) {
			mBluetoothConnecting = false;
			mBluetoothScanDialog.dismiss();
		}
		ScSensorInfo[] sensors = mInterfaceConnected ? mSDK.SMTGetConnectedSensors() : null;
		for (int ch = 0; ch < 4; ch++) {
			mLastValues[ch] = null;
			mLastTexts[ch] = null;
		}
		mExperimentFragment.onSensorChanged(sensors, mInterfaceConnected, false, mSDK);
		mExperimentFragment.setAddSensorButtonEnabled(mInterfaceConnected && mSDK.mInterface.addSensorEnabled());
	}

	/**
	 * Runs on the snapshot timer's thread: reads each connected sensor once and shows its values,
	 * one line per unit with the digits of the unit's range (the small snapshot shows the first).
	 * It pauses while a run streams, as the sensor detection does.
	 */
	void readSnapshotValues()
	{
		if (!mInterfaceConnected || mRunning) {
			return;
		}
		ScSensorInfo[] sensors = mSDK.SMTGetConnectedSensors();
		for (int ch = 0; ch < 4; ch++) {
			final ScSensorInfo sensor = sensors[ch];
			final double[] values = new double[8];
			if (sensor == null || !mSDK.SMTOneshot(ch, values)) {
				continue;
			}
			final double adc = mSDK.mInterface.GetSnapshotADCValue(ch);
			StringBuilder text = new StringBuilder();
			for (int u = 0; u < sensor.BasicInfo.UnitList.size(); u++) {
				ScSensorInfo.UnitInfo unit = sensor.BasicInfo.UnitList.get(u);
				int digit = unit.Ranges.get(unit.uRangeSelectedIndex).digit;
				text.append(u == 0 ? "" : "\n").append(Misc.toFixedFloatPointString(values[u], digit)).append(' ').append(unit.unit_subname);
			}
			final int channel = ch;
			final String large = text.toString();
			final String small = large.split("\n")[0];
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLastValues[channel] = values;
					mLastTexts[channel] = new String[] { small, large };
					mExperimentFragment.updateSnapshotValue(channel, small, large);
					if (mCalibrationDialog != null && mCalibrationDialog.isResumed() && mCalibrationDialog.mTargetChannel == channel) {
						mCalibrationDialog.updateSnapshotValue(large, values, adc);
					}
				}
			});
		}
	}

	/** The newly shown snapshot gets the last values at once rather than at the next read. */
	@Override
	public void onSnapshotDoubleTap(boolean largeViewShow)
	{
		for (int ch = 0; ch < 4; ch++) {
			if (mLastTexts[ch] != null) {
				mExperimentFragment.updateSnapshotValue(ch, mLastTexts[ch][0], mLastTexts[ch][1]);
			}
		}
	}

	// -------------------------------------------------------------------------
	// Connecting: the scan dialog
	// -------------------------------------------------------------------------
	private void showBluetoothScanDialog(BluetoothScanDialog.ScanMode mode)
	{
		mAddingWirelessSensor = mode == BluetoothScanDialog.ScanMode.WIRELLESS_ONLY;
		mBluetoothConnecting = false;
		mBluetoothScanDialog = new BluetoothScanDialog();
		mBluetoothScanDialog.setScanMode(mode);
		mBluetoothScanDialog.setBluetoothScanDialogListener(this);
		if (mAddingWirelessSensor) {
			mBluetoothScanDialog.setConnectedSensorAddressList(mSDK.mInterface.getConnectedSensorAddressList());
		}
		mBluetoothScanDialog.show(getSupportFragmentManager(), "BluetoothScanDialog");
	}

	/**
	 * Connects the chosen interface, or adds the chosen wireless sensor. The link comes up later:
	 * the dialog closes when the SDK reports it connected, and is told of a failure (also of a
	 * refused sensor, once it marked itself connecting).
	 */
	@Override
	public void bluetoothScanDialogResult(final BluetoothScanDialog bluetoothScanDialog, BluetoothType type, String SerialNumber, String ID)
	{
		if (mAddingWirelessSensor) {
			mBluetoothConnecting = mSDK.mInterface.addSensor(ID) >= 0;
			mAddingSensorAddress = ID;
			mHandler.postDelayed(mSensorJoinCheck, SNAPSHOT_PERIOD_MS);
		} else {
			mSDK.SMTConnectBluetooth(this, type, ID, SerialNumber.trim());
			mBluetoothConnecting = true;
		}
		if (!mBluetoothConnecting) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					bluetoothScanDialog.checkconnect(CONNECT_STATUS_INTERFACE_NOTCONNECT);
				}
			});
		}
	}

	/**
	 * Looks for the added wireless sensor while it joins: the interface drops a link it could not
	 * make, and the scan dialog is then told of the failure (a sensor that joins closes the dialog
	 * through showSensors).
	 */
	private final Runnable mSensorJoinCheck = new Runnable() {
		@Override
		public void run() {
			if (!mBluetoothConnecting) {
				return;
			}
			if (mSDK.mInterface.getConnectedSensorAddressList().contains(mAddingSensorAddress)) {
				mHandler.postDelayed(this, SNAPSHOT_PERIOD_MS);
			} else {
				mBluetoothConnecting = false;
				mBluetoothScanDialog.checkconnect(CONNECT_STATUS_INTERFACE_NOTCONNECT);
			}
		}
	};

	public void onClickConnectInterface(View v)
	{
		showBluetoothScanDialog(BluetoothScanDialog.ScanMode.FULL);
	}

	public void onClickAddWirelessSensor(View v)
	{
		showBluetoothScanDialog(BluetoothScanDialog.ScanMode.WIRELLESS_ONLY);
	}

	public void onClickInterfaceDisconnect(View v)
	{
		mSDK.SMTDisconnect();
	}

	// -------------------------------------------------------------------------
	// A channel's buttons (the view's tag is the channel)
	// -------------------------------------------------------------------------
	private int channelOf(View v)
	{
		return Integer.parseInt((String) v.getTag());
	}

	public void onClickSensorDisconnect(View v)
	{
		mSDK.mInterface.disconnectIndividualSensor(channelOf(v));
	}

	public void onClickSnapshotCalibration(View v)
	{
		int ch = channelOf(v);
		ScSensorInfo sensor = mSDK.SMTGetConnectedSensors()[ch];
		mCalibrationDialog = new SensorCalibrationDialog();
		mCalibrationDialog.init(mSDK, sensor, sensor.BasicInfo.fullname, ch);
		mCalibrationDialog.show(getFragmentManager(), "SensorCalibrationDialog");
	}

	/**
	 * The values shown now become the channel's zero: the SDK adds ZeroOffset to each converted
	 * value, so the shown values (which hold the offset so far) are taken off it.
	 */
	public void onClickSnapshotZeroSet(View v)
	{
		int ch = channelOf(v);
		ScSensorInfo sensor = mSDK.SMTGetConnectedSensors()[ch];
		if (sensor == null || mLastValues[ch] == null) {
			return;
		}
		for (int u = 0; u < sensor.BasicInfo.UnitList.size(); u++) {
			sensor.CalibrationInfo.ZeroOffset[u] -= mLastValues[ch][u];
		}
	}

	public void onClickSnapshotSetting(View v)
	{
		int ch = channelOf(v);
		SensorSetupDialog dialog = new SensorSetupDialog();
		dialog.init(mSDK, mSDK.SMTGetConnectedSensors()[ch], ch);
		dialog.show(getFragmentManager(), "SensorSetupDialog");
	}

	/** A range or photogate setting may have changed: the snapshots show the sensors anew. */
	@Override
	public void SensorSetupDialogResult(int option)
	{
		setRunEventType(option);
		showSensors();
	}

	public void onClickSnapshotDevelop(View v)
	{
		int ch = channelOf(v);
		ScSensorInfo sensor = mSDK.SMTGetConnectedSensors()[ch];
		new DeveloperModeDialog(mSDK, sensor, sensor.BasicInfo.fullname, ch).show(getSupportFragmentManager(), "DeveloperModeDialog");
	}

	/** MBL_PRESSURE_032 / 099: checked switches the channel to the 099 variant. */
	public void onClickChangeSensor(View v)
	{
		mSDK.mInterface.updateSensor(channelOf(v), ((CheckBox) v).isChecked());
	}

	// -------------------------------------------------------------------------
	// Measurement run and project files
	// -------------------------------------------------------------------------
	/** How often a running measurement's samples are read into the chart. */
	static final long RUN_READ_PERIOD_MS = 200;
	/** How long past its total time a run that still lacks samples goes on. */
	static final long RUN_END_GRACE_MS = 1000;
	/** Where the menu saves projects, under the app's external files. */
	static final String PROJECT_DIR = "projects";
	private static final int RUN_READ_COUNT = 4096;

	/** The setting the run setup edits and the photogate setup sets the event type of. */
	final MeasureSetting mMeasureSetting = new MeasureSetting();
	/** The run going on or the project shown; a run fills its series. */
	TeslaProject mProject;
	private MeasureRunSetupDialog.MeasureChartSet mRunChartSet;
	volatile boolean mRunning;
	private boolean mTestRun;
	private long mRunStartMs;
	/** Samples read per channel in this run. */
	private final int[] mRunReadCount = new int[4];
	// A read gives up to four values (units) per sample.
	private final double[] mRunDatas = new double[4 * RUN_READ_COUNT];
	private final double[] mRunTimes = new double[4 * RUN_READ_COUNT];
	private boolean mProjectFileOpened;
	private final Runnable mRunReader = new Runnable() {
		@Override
		public void run() {
			readRun();
		}
	};

	/** A project a file browser opened the app with (IntroActivity's "project_file_path") is shown once. */
	@Override
	protected void onStart()
	{
		super.onStart();
		String path = getIntent().getStringExtra("project_file_path");
		if (path != null && !mProjectFileOpened) {
			mProjectFileOpened = true;
			openProject(path);
		}
	}

	private void showMeasureRunSetupDialog()
	{
		MeasureRunSetupDialog dialog = new MeasureRunSetupDialog();
		dialog.init(mMeasureSetting, mExperimentFragment.getVisibledMeasureByUnit(), mInterfaceConnected ? mSDK.SMTGetConnectedSensors() : null);
		dialog.show(getFragmentManager(), "MeasureRunSetupDialog");
	}

	/**
	 * Starts the run: a new chart bound to a new project, then the SDK measures the charted
	 * channels every sampling period for the total time. The chart is removed when either fails.
	 */
	@Override
	public void onMeasureRunSetup(MeasureSetting setting, MeasureRunSetupDialog.MeasureChartSet chartSet, boolean isTestRun)
	{
		long mask = chartSet.getChannelMask();
		// The run keeps its own copy: a later setup does not change it.
		MeasureSetting runSetting = new MeasureSetting();
		runSetting.setValues(setting);
		mProject = new TeslaProject();
		mExperimentFragment.createChart((int) mask);
		// Sensors are not detected while measuring: the interface is busy streaming.
		mSensorDetectTimer.__stop();
		if (!mExperimentFragment.initChart(mProject, chartSet, isTestRun, runSetting)
				|| !mSDK.SMTMeasureStart(mask, runSetting.getSamplingRateInSecond() * 1000000, runSetting.getTotalTimeInSec() * 1000)) {
			mSensorDetectTimer.__start();
			mExperimentFragment.deleteLastChart();
			mProject = null;
			Misc.showToastMsg(this, getString(R.string.measure_run_start_failed));
			return;
		}
		mRunChartSet = chartSet;
		mTestRun = isTestRun;
		mRunning = true;
		mRunStartMs = SystemClock.uptimeMillis();
		Arrays.fill(mRunReadCount, 0);
		invalidateOptionsMenu();
		mHandler.postDelayed(mRunReader, RUN_READ_PERIOD_MS);
	}

	/**
	 * Reads the run's new samples into the chart and shows the time left; the run ends when every
	 * channel has the samples SMBLInterface asked the device for, or past the total time when some
	 * never came.
	 */
	void readRun()
	{
		if (!mRunning) {
			return;
		}
		readRunSamples();
		MeasureSetting setting = mProject.measureSetting;
		long expected = mSDK.mInterface.getMeasureCount();
		boolean complete = true;
		for (int ch = 0; ch < 4; ch++) {
			if ((mRunChartSet.getChannelMask() & (1L << ch)) != 0 && mRunReadCount[ch] < expected) {
				complete = false;
			}
		}
		double leftMs = setting.getTotalTimeInSec() * 1000 - (SystemClock.uptimeMillis() - mRunStartMs);
		if (complete || leftMs <= -RUN_END_GRACE_MS) {
			stopRun();
			return;
		}
		String left = Misc.getTimeText(this, (int) Math.ceil(Math.max(0, leftMs) / 1000));
		getActionBar().setSubtitle(getString(mTestRun ? R.string.measure_run_test_progress : R.string.measure_run_progress, left));
		mHandler.postDelayed(mRunReader, RUN_READ_PERIOD_MS);
	}

	/** Adds the samples the SDK has for the charted units to the project's series and the chart. */
	private void readRunSamples()
	{
		ScSensorInfo[] sensors = mSDK.SMTGetConnectedSensors();
		for (int ch = 0; ch < 4; ch++) {
			if ((mRunChartSet.getChannelMask() & (1L << ch)) == 0 || sensors[ch] == null) {
				continue;
			}
			int units = sensors[ch].BasicInfo.UnitList.size();
			int n;
			while ((n = mSDK.SMTMeasureRead(ch, mRunDatas, mRunTimes, RUN_READ_COUNT)) > 0) {
				// Value i is unit i % units of sample i / units.
				for (int i = 0; i < n; i++) {
					int unit = i % units;
					if (unit < MeasureRunSetupDialog.MeasureChartSet.UNITS && mRunChartSet.charted[ch][unit]) {
						mProject.datas.add(MeasureRunSetupDialog.MeasureChartSet.seriesIndex(ch, unit), mRunTimes[i], mRunDatas[i]);
					}
				}
				mRunReadCount[ch] += n / units;
			}
		}
		mExperimentFragment.invalidateChart();
	}

	/** Ends the run, by the user or at its total time: the last samples are charted. */
	void stopRun()
	{
		mHandler.removeCallbacks(mRunReader);
		mRunning = false;
		mSDK.SMTMeasureStop();
		mSensorDetectTimer.__start();
		readRunSamples();
		mExperimentFragment.onUpdateFinished();
		getActionBar().setSubtitle(null);
		invalidateOptionsMenu();
		Misc.showToastMsg(this, getString(R.string.measure_run_ended));
	}

	/**
	 * The photogate choice of the sensor setup: a time photogate measures as PHOTOGATE, a counting
	 * one as PHOTOGATE_EVENTDRIVEN; any other setup measures TIMEBASED.
	 */
	void setRunEventType(int option)
	{
		switch (option) {
			case SensorSetupDialog.SENSORSETUP_OPTION_PHOTOGATE_TIME:
				mMeasureSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE;
				break;
			case SensorSetupDialog.SENSORSETUP_OPTION_PHOTOGATE_NUMBER:
				mMeasureSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN;
				break;
			default:
				mMeasureSetting.event_type = MeasureSetting.MEASURE_EVENT_TYPE.TIMEBASED;
				break;
		}
	}

	/** Asks a name and saves the chart shown in the projects folder. */
	void saveProject()
	{
		final TeslaProject project = new TeslaProject();
		if (!mExperimentFragment.saveChart(project)) {
			Misc.showToastMsg(this, getString(R.string.project_nothing_to_save));
			return;
		}
		Misc.showInputDialog(this, getString(R.string.project_save_title), Misc.InputDialogType.TEXT_EXCEPT_EMPTY, true, null, "",
				new Misc.InputDialogResultListener() {
					@Override
					public boolean onPositiveButtonClick(Misc.InputDialogType allowOption, Object value) {
						File file = new File(getExternalFilesDir(PROJECT_DIR), value + TeslaProject.FILE_EXTENSION);
						try {
							project.save(file);
							Misc.showToastMsg(MainActivity.this, getString(R.string.project_saved, file.getPath()));
						} catch (IOException e) {
							Misc.showToastMsg(MainActivity.this, getString(R.string.project_save_failed));
						}
						return true;
					}

					@Override
					public void onNegativeButtonClick() {
					}
				});
	}

	/** Lists the saved projects; the one chosen is shown. */
	void showProjectOpenDialog()
	{
		final File[] files = getExternalFilesDir(PROJECT_DIR).listFiles();
		if (files == null || files.length == 0) {
			Misc.showToastMsg(this, getString(R.string.project_none));
			return;
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		new AlertDialog.Builder(this).setTitle(R.string.project_open_title).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openProject(files[which].getPath());
			}
		}).show();
	}

	/** Shows the project in the file at path (a run going on ends first); a file that is not one is refused with a message. */
	boolean openProject(String path)
	{
		if (mRunning) {
			stopRun();
		}
		TeslaProject project = TeslaProject.open(new File(path));
		if (project == null || !mExperimentFragment.loadChart(project)) {
			Misc.showToastMsg(this, getString(R.string.project_not_a_project, path));
			return false;
		}
		mProject = project;
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		menu.findItem(R.id.menu_measure_run).setTitle(mRunning ? R.string.menu_measure_stop : R.string.menu_measure_run);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_program_setting:
				ProgramSettingDialog settingDialog = new ProgramSettingDialog();
				settingDialog.init(ProgramSetting.getInstance());
				settingDialog.show(getFragmentManager(), "ProgramSettingDialog");
				return true;
			case R.id.menu_measure_run:
				if (mRunning) {
					stopRun();
				} else {
					showMeasureRunSetupDialog();
				}
				return true;
			case R.id.menu_project_save:
				saveProject();
				return true;
			case R.id.menu_project_open:
				showProjectOpenDialog();
				return true;
			case R.id.menu_program_about:
				new ProgramAboutDialog().show(getSupportFragmentManager(), "ProgramAboutDialog");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

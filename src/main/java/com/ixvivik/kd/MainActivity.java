package com.ixvivik.kd;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.ixvivik.kd.dialog.DeveloperModeDialog;
import com.ixvivik.kd.dialog.ProgramAboutDialog;
import com.ixvivik.kd.dialog.ProgramSettingDialog;
import com.ixvivik.kd.dialog.SensorCalibrationDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.main.kdtesla.R;
import com.renvivel.SoundWaveFragment;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen, opened by IntroActivity: the experiment screen (live sensors of the interface
 * connected through the sensor SDK). Its menu opens the program settings and about dialogs.
 */
public class MainActivity extends FragmentActivity implements ExperimentFragment.ExperimentFragmentSnapshotDoubleTapListener,
		SensorDetectTimer.SensorDetectTimerTaskListener, BluetoothScanDialog.BluetoothScanDialogListener,
		SensorSetupDialog.SensorSetupDialogListener {

	/** Sharing state read by the snapshot; 2 is the sharing view. Nothing here shares yet. */
	public static int main_master_slave_check = 0;

	/** How often the snapshot reads the connected sensors' values. */
	static final long SNAPSHOT_PERIOD_MS = 500;
	/** SensorDetectTimer's code for an interface that is not connected, told to the scan dialog. */
	private static final int CONNECT_STATUS_INTERFACE_NOTCONNECT = -2;

	WELSANO mSDK;
	SensorDetectTimer mSensorDetectTimer;
	ExperimentFragment mExperimentFragment;
	BluetoothScanDialog mBluetoothScanDialog;
	/** The scan dialog adds a wireless sensor to the connected interface rather than connecting one. */
	private boolean mAddingWirelessSensor;
	/** A device was chosen in the scan dialog and has not connected yet. */
	private boolean mBluetoothConnecting;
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
		if (ProgramSetting.getInstance()._showSoundWave && savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().add(R.id.main_layout, new SoundWaveFragment()).commit();
	}

	/** The sound wave's last exported waveform, for the experiment screen's chart. */
	public XYMultipleSeriesRenderer mWaveformRenderer;
	public XYMultipleSeriesDataset mWaveformDataset;

	/**
	 * Takes the sound wave's frozen waveform (its series with a copy of its chart settings) for the
	 * experiment screen's chart, which shows it when that screen is there.
	 */
	public void ExportWaveformchart(XYMultipleSeriesRenderer renderer, XYMultipleSeriesDataset dataset)
	{
		mWaveformRenderer = renderer;
		mWaveformDataset = dataset;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mSensorDetectTimer.__start();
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
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		unregisterReceiver(mBluetoothReceiver);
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
	 */
	void readSnapshotValues()
	{
		if (!mInterfaceConnected) {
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
	public void onSnapshotDoubleTap(boolean mLargeViewShow)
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
	 * Connects the chosen interface, or adds the chosen wireless sensor. The dialog closes when
	 * the SDK reports it connected; a failure is told to the dialog after it marked itself
	 * connecting.
	 */
	@Override
	public void bluetoothScanDialogResult(final BluetoothScanDialog bluetoothScanDialog, BluetoothType type, String SerialNumber, String ID)
	{
		boolean started;
		if (mAddingWirelessSensor) {
			started = mSDK.mInterface.addSensor(ID) >= 0;
		} else {
			started = mSDK.SMTConnectBluetooth(this, type, ID, SerialNumber.trim());
		}
		mBluetoothConnecting = started;
		if (!started) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					bluetoothScanDialog.checkconnect(CONNECT_STATUS_INTERFACE_NOTCONNECT);
				}
			});
		}
	}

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

	/** The values shown now become the channel's zero: they are added to what is subtracted already. */
	public void onClickSnapshotZeroSet(View v)
	{
		int ch = channelOf(v);
		ScSensorInfo sensor = mSDK.SMTGetConnectedSensors()[ch];
		if (sensor == null || mLastValues[ch] == null) {
			return;
		}
		for (int u = 0; u < sensor.BasicInfo.UnitList.size(); u++) {
			sensor.CalibrationInfo.ZeroOffset[u] += mLastValues[ch][u];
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
			case R.id.menu_program_about:
				new ProgramAboutDialog().show(getSupportFragmentManager(), "ProgramAboutDialog");
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

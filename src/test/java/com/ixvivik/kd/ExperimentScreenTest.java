/*
 * Drives MainActivity under Robolectric as a user would. Paired devices are set on the shadow
 * Bluetooth adapter, each address is bound to a simulated device in StandInSocketShadow.DEVICES,
 * and connections are made by clicking rows of the scan dialog. Sensor values arrive from timer
 * threads that post to the main looper, so tests poll with waitFor until the shown text matches.
 * After connecting, tests click snapshot buttons, work the setup, calibration and developer
 * dialogs, and check panels and toasts. tearDown ends the activity and turns off the shared
 * linker; each test turns off its own wireless devices.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.main.kdtesla.R;
import com.welsano.StandInSocketShadow;
import com.welsano.standin.StandInFreeLinker;
import com.welsano.standin.StandInLink;
import com.welsano.standin.StandInLinker;
import com.welsano.standin.StandInSensor;
import com.welsano.standin.StandInWirelessSensor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

/** The experiment screen in MainActivity, as a user meets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KDApplication.class, shadows = StandInSocketShadow.class)
public class ExperimentScreenTest {
	/**
	 * The ID the oxygen module on port C reports; the test expects the C panel to be titled Oxygen
	 * Gas from it.
	 */
	private static final int O2_ID = 0x4B334241;
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * One linker per test, filled by connectLinker and connectTwoSensors; calibration reads its
	 * ports back, and tearDown turns it off.
	 */
	private final StandInLinker linker = new StandInLinker();

	@Before
	public void setUp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
		// Set before the activity is built, so the activity starts with the sound wave off.
		ProgramSetting.getInstance()._showSoundWave = false;
		// Loaded before the activity exists, so connected sensors can be given the titles and
		// units the tests check.
		AppGlobalVar.getInstance().initSensorInfos();
		// setup() takes the activity through create, start and resume and makes it visible, so
		// views are laid out and doubleTap can find their position.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Runs whatever the activity posted while starting, so the tests begin from its settled
		// first screen.
		idle();
	}

	@After
	public void tearDown() {
		// The activity goes through pause, stop and destroy in that order before the linker it may
		// still be reading is turned off.
		controller.pause().stop().destroy();
		linker.turnOff();
	}

	private static void idle() {
		// Runs the tasks already due on the paused main looper; tasks delayed into the future stay
		// queued, since the clock is not moved.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View find(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** Lets the timers' threads work, running what they post, until the condition holds (10 s at most). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of 50 ms give the 10 s limit; the looper is idled before each check, so UI
		// updates posted by the threads are in place when the condition is read.
		for (int i = 0; i < 200; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// Reached only when no round saw the condition true.
		throw new AssertionError("timed out");
	}

	private static void standIn(String address, StandInLink device) {
		// Registers device in the shadow's map, named in @Config, under the address the app will
		// connect to.
		StandInSocketShadow.DEVICES.put(address, device);
	}

	/**
	 * A light sensor on port A and an oxygen K-type module on port C of a paired SmartLinker,
	 * connected through the scan dialog.
	 */
	private void connectTwoSensors() throws Exception {
		// Index 2 is channel C, as port 0 shows on A; it is plugged before connectLinker, so the
		// module is already present when the linker is connected.
		linker.plug(2, StandInSensor.ktype(O2_ID, 20.9, 6144 / 20.9, 20.9, 0.5));
		connectLinker(StandInSensor.mbl(33, 300, 50));
		// connectLinker has only waited for A, so this also waits for C to be shown with a value.
		waitFor(() -> find(R.id.layout_small_channel_C).getVisibility() == View.VISIBLE
				&& !text(R.id.textView_small_C_value).isEmpty());
		idle();
		// The scan dialog dismisses itself once the connection is up, so the tag lookup gives
		// null.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog"));
	}

	/** The paired SmartLinker with portA on port A, connected through the scan dialog, until A shows a value. */
	private void connectLinker(StandInSensor portA) throws Exception {
		// Port 0 is read on channel A; the sensor is plugged before the address is registered and
		// the link made.
		linker.plug(0, portA);
		standIn("00:11:22:33:44:55", linker);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The name begins with a prefix the scan dialog accepts, followed by a hyphen and a
		// serial; the scan test shows that a name without such a prefix is left out of the list.
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(pairedDevice("00:11:22:33:44:55", "SLK-0001"))));
		BluetoothScanDialog dialog = openScanDialog();
		((LinearLayout) dialog.getDialog().findViewById(R.id.paired_devices)).getChildAt(0).performClick();
		// The first value on A shows that the scan and the reads have started.
		waitFor(() -> !text(R.id.textView_small_A_value).isEmpty());
	}

	@Test
	public void connectedSensorsShowChangingValuesInBothPanels() throws Exception {
		connectTwoSensors();
		// No sensor is plugged into port 1, so the B panel stays hidden.
		assertEquals(View.GONE, find(R.id.layout_small_channel_B).getVisibility());
		assertEquals("Light", text(R.id.textView_small_A_title));
		final String first = text(R.id.textView_small_A_value);
		assertTrue(first, first.endsWith(" lx"));
		// A second, different value shows that reads repeat and are not a single shot.
		waitFor(() -> !text(R.id.textView_small_A_value).equals(first));

		// Switches to the large snapshot, where each unit of a channel has its own row.
		doubleTap(find(R.id.expfrag_top_snapshot_small));
		assertEquals(View.VISIBLE, find(R.id.layout_channel_A).getVisibility());
		assertEquals("Oxygen Gas", text(R.id.textView_C_title));
		final View unitRow = find(R.id.view_channel_C_unit1);
		waitFor(() -> unitRow.getVisibility() == View.VISIBLE);
		String o2 = ((TextView) unitRow.findViewById(R.id.unit_text_view)).getText().toString();
		// The " %" suffix is removed and the value is allowed to differ from 20.9 by 0.6.
		assertEquals(20.9, Double.parseDouble(o2.replace(" %", "")), 0.6);
		// Once an interface is connected, the large view shows the disconnect section instead of
		// the connect-device section seen before connecting.
		assertEquals(View.VISIBLE, find(R.id.layout_device_disconnect).getVisibility());
		assertEquals(View.GONE, find(R.id.layout_snapshot_device).getVisibility());
	}

	/** Two taps 100 ms apart, sent through the window at the panel's bottom right corner (no button there). */
	private void doubleTap(View v) {
		// Both taps are stamped from the current uptime, so they fall inside a double-tap window.
		long t = SystemClock.uptimeMillis();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// One pixel in from the right and bottom edges keeps the point inside the view's bounds.
		float x = at[0] + v.getWidth() - 1, y = at[1] + v.getHeight() - 1;
		// Taps start at t and t + 100; each UP comes 30 ms after its DOWN at the same point.
		for (long down : new long[] { t, t + 100 }) {
			// Events go to the decor view so the window routes them to whatever view lies under
			// the point, as a real touch would be.
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
			main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_UP, x, y, 0));
		}
		// Lets the snapshot switch that the gesture posts take effect before the caller checks it.
		idle();
	}

	@Test
	public void startsSmallWithConnectPromptAndDoubleTapTogglesLarge() {
		View small = find(R.id.layout_top_snapshot_small);
		View large = find(R.id.layout_top_snapshot_large);
		// With nothing connected, the small snapshot is shown and both snapshots carry the connect
		// prompt.
		assertEquals(View.VISIBLE, small.getVisibility());
		assertEquals(View.GONE, large.getVisibility());
		assertEquals(main.getString(R.string.message_connect_interface),
				((TextView) find(R.id.textView_small_msg)).getText().toString());
		assertEquals(main.getString(R.string.message_connect_interface),
				((TextView) find(R.id.textView_snapshot_large_msg)).getText().toString());

		doubleTap(find(R.id.expfrag_top_snapshot_small));
		assertEquals(View.VISIBLE, large.getVisibility());
		assertEquals(View.GONE, small.getVisibility());
		// The large snapshot offers the device section while no interface is connected.
		assertEquals(View.VISIBLE, find(R.id.layout_snapshot_device).getVisibility());

		// A double tap on the large snapshot goes back to the small one.
		doubleTap(find(R.id.expfrag_top_snapshot_large));
		assertEquals(View.VISIBLE, small.getVisibility());
	}

	private static BluetoothDevice pairedDevice(String address, String name) {
		// The adapter's device for this address gets a name and a bonded state, so it appears
		// among the paired devices.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		return device;
	}

	private BluetoothScanDialog openScanDialog() {
		// The click adds the dialog to the support fragment manager under this tag; idle lets the
		// transaction run, and the lookup gives null if the dialog did not stay.
		find(R.id.button_connect_interface).performClick();
		idle();
		return (BluetoothScanDialog) main.getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog");
	}

	@Test
	public void scanListsOnlyKnownDevicesAndRefusesAnItemWithoutAddress() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(
				pairedDevice("00:11:22:33:44:55", "SLK-0001"), pairedDevice("00:11:22:33:44:66", "Headset"))));
		BluetoothScanDialog dialog = openScanDialog();
		LinearLayout paired = dialog.getDialog().findViewById(R.id.paired_devices);
		// Only the device whose name carries a known prefix is listed; the other paired device is
		// dropped.
		assertEquals(1, paired.getChildCount());
		assertEquals("SLK-0001\n00:11:22:33:44:55", ((TextView) paired.getChildAt(0)).getText().toString());

		LinearLayout found = dialog.getDialog().findViewById(R.id.new_devices);
		// The first name has no known prefix; the second is a wireless sensor name, whose serial
		// follows the prefix directly.
		for (String name : new String[] { "Phone", "WL0A1B" }) {
			BluetoothDevice device = adapter.getRemoteDevice(name.equals("Phone") ? "00:11:22:33:44:77" : "00:11:22:33:44:88");
			shadowOf(device).setName(name);
			// Each discovery is delivered straight to the dialog's handler as an ACTION_FOUND
			// intent carrying the device.
			dialog.onBTReceive(main, new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		// Of the two discoveries, only the wireless sensor is added to the found list.
		assertEquals(1, found.getChildCount());
		assertEquals("WL0A1B\n00:11:22:33:44:88", ((TextView) found.getChildAt(0)).getText().toString());

		// With no paired devices left, paireddevice() rebuilds the list with a single row that
		// names no device.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		dialog.paireddevice();
		paired.getChildAt(0).performClick();   // "No paired devices" names no device
		// Clicking that row raises this toast instead of starting a connection.
		assertEquals("unSupported device", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutBluetoothTheScanDialogTellsTheUserAndCloses() {
		// With Bluetooth unsupported, the shadow has no default adapter for the dialog to use.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		openScanDialog();
		// The dialog closes itself, so its tag is no longer found.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog"));
		assertEquals(main.getString(R.string.bluetooth_not_valiable), ShadowToast.getTextOfLatestToast());
	}

	private double valueOf(int id) {
		// Takes the number before the first space, so "20.9 %" gives 20.9; an empty text throws
		// NumberFormatException.
		return Double.parseDouble(text(id).split(" ")[0]);
	}

	@Test
	public void calibratingAPointMovesTheValueAndAnEmptyPointIsRefused() throws Exception {
		connectTwoSensors();
		find(R.id.snapshot_btn_calibration_c).performClick();
		idle();
		// The calibration dialog uses the platform fragment manager, unlike the scan dialog on the
		// support one.
		android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SensorCalibrationDialog");
		final TextView shown = dialog.getDialog().findViewById(R.id.textView_calibrations_sensorvalue);
		// The dialog shows the live sensor value once the first read arrives after it opens.
		waitFor(() -> shown.getText().length() > 0);
		((android.widget.CheckBox) dialog.getDialog().findViewById(R.id.checkBox_edit_calibration_point_value)).setChecked(true);
		TextView point1 = dialog.getDialog().findViewById(R.id.editText_calibration_point1);
		TextView point2 = dialog.getDialog().findViewById(R.id.editText_calibration_point2);
		// The first point is filled in with the module's reference value.
		assertEquals("20.9", point1.getText().toString());

		// An empty second point cannot be parsed, so setting it only raises the format toast.
		point2.setText("");
		dialog.getDialog().findViewById(R.id.btn_calibration_point2).performClick();
		assertEquals(main.getString(R.string.input_dialog_invalid_format_float), ShadowToast.getTextOfLatestToast());

		point1.setText("25.0");
		dialog.getDialog().findViewById(R.id.btn_calibration_point1).performClick();
		// After the first point is set to 25.0, the C panel moves to within 1.5 of 25.
		waitFor(() -> Math.abs(valueOf(R.id.textView_small_C_value) - 25) < 1.5);
		assertTrue(linker.ports[2].userPointCount() > 0);   // kept in the module
	}

	@Test
	public void choosingAnotherRangeShowsTheValueWithItsDigits() throws Exception {
		connectTwoSensors();
		// The first light range shows decimals.
		assertTrue(text(R.id.textView_small_A_value).contains("."));
		find(R.id.snapshot_btn_setting_a).performClick();
		idle();
		android.app.DialogFragment dialog = (android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SensorSetupDialog");
		android.widget.RadioGroup ranges = dialog.getDialog().findViewById(R.id.radiobtngruop_sensorsetup_unit_a);
		// The light sensor offers three ranges for its unit.
		assertEquals(3, ranges.getChildCount());
		ranges.check(1);   // 0 ~ 6000 lx, no decimals
		dialog.getDialog().findViewById(R.id.btn_sensorsetup_ok).performClick();
		idle();
		// The choice is stored in the connected sensor's own copy of its description, at its first
		// unit.
		assertEquals(1, main.mSDK.SMTGetConnectedSensors()[0].BasicInfo.UnitList.get(0).uRangeSelectedIndex);
		// Values read after the change are shown with no decimal point.
		waitFor(() -> !text(R.id.textView_small_A_value).isEmpty() && !text(R.id.textView_small_A_value).contains("."));
	}

	private android.app.Dialog openDialog(int button, String tag) {
		// Visibility is checked first because performClick also works on a hidden view and would
		// not show that the button is missing.
		assertEquals(View.VISIBLE, find(button).getVisibility());
		find(button).performClick();
		idle();
		return ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	@Test
	public void barometerCalibrationTakesTheSeaLevelPressureForTheAltitude() throws Exception {
		connectLinker(StandInSensor.barometer(1013.25, 18.5));
		assertEquals(View.VISIBLE, find(R.id.snapshot_btn_setting_a).getVisibility());   // its temperature unit
		android.app.Dialog dialog = openDialog(R.id.snapshot_btn_calibration_a, "SensorCalibrationDialog");
		TextView seaLevel = dialog.findViewById(R.id.editText_barometer_sea_level_pressure);
		// The sea-level field starts at the standard 1013.25.
		assertEquals("1013.25", seaLevel.getText().toString());
		seaLevel.setText("1100");
		dialog.findViewById(R.id.btn_barometer_calibration).performClick();
		final TextView shown = dialog.findViewById(R.id.textView_calibrations_sensorvalue);
		// The shown text has several lines; the wait takes the number on the second line and
		// passes once it is above 600.
		waitFor(() -> shown.getText().length() > 0 && Double.parseDouble(shown.getText().toString().split("\n")[1].split(" ")[0]) > 600);
	}

	@Test
	public void barometerTemperatureReadsInDegreesCelsius() throws Exception {
		connectLinker(StandInSensor.barometer(1013.25, 18.5));
		doubleTap(find(R.id.expfrag_top_snapshot_small));
		final View row = find(R.id.view_channel_A_unit3);
		waitFor(() -> row.getVisibility() == View.VISIBLE);
		// The temperature of the barometer is the third unit row, shown with one decimal and its
		// unit.
		assertEquals("18.5 °C", ((TextView) row.findViewById(R.id.unit_text_view)).getText().toString());
	}

	@Test
	public void photogateTimeModeTimesTheBeamAndRunsEventDriven() throws Exception {
		StandInSensor gate = StandInSensor.photogate(0);
		connectLinker(gate);
		android.app.Dialog dialog = openDialog(R.id.snapshot_btn_setting_a, "SensorSetupDialog");
		android.widget.RadioGroup ranges = dialog.findViewById(R.id.radiobtngruop_sensorsetup_unit_a);
		// The photogate offers four ranges.
		assertEquals(4, ranges.getChildCount());
		ranges.check(1);   // time
		// Choosing time shows the time settings before OK is pressed.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_sensorsetup_photogate_time).getVisibility());
		dialog.findViewById(R.id.btn_sensorsetup_ok).performClick();
		idle();
		// Confirming time mode makes measurements event-driven instead of timed.
		assertEquals(MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN, main.mMeasureSetting.event_type);
		gate.base = 1;   // T1 times both spans; the first (blocked) one has the SDK's start bit 31, unshown
		Thread.sleep(1200);   // seen by the 0.5 s snapshots
		// Each beam state is held for 1.2 s, so the span timed is well above the 0.4 s the wait
		// asks for.
		gate.base = 0;
		Thread.sleep(1200);
		gate.base = 1;
		waitFor(() -> valueOf(R.id.textView_small_A_value) > 0.4);   // the open span, s
	}

	@Test
	public void photogateVelocityModeKeepsItsLengthAndItsDialogOutlivesARotation() throws Exception {
		connectLinker(StandInSensor.photogate(0));
		android.app.Dialog dialog = openDialog(R.id.snapshot_btn_setting_a, "SensorSetupDialog");
		((android.widget.RadioGroup) dialog.findViewById(R.id.radiobtngruop_sensorsetup_unit_a)).check(3);   // velocity
		// The velocity dialog shows the length as 5 with six decimals.
		assertEquals("5.000000", ((TextView) dialog.findViewById(R.id.editText_photogate_velocity)).getText().toString());
		com.welsano.data.ScSensorInfo gate = main.mSDK.SMTGetConnectedSensors()[0];
		// The velocity range names the calibration function it uses by index; its first parameter
		// is the length in metres.
		int velocity = gate.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
		assertEquals(0.05, gate.CalibrationInfo.calFuncList.get(velocity).FunctionParams[0], 1e-6);   // 5 cm, as the catalog gives

		rotate();
		// The recreated activity has a new dialog instance, so it is looked up again by tag.
		dialog = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("SensorSetupDialog")).getDialog();
		dialog.findViewById(R.id.btn_sensorsetup_ok).performClick();
		idle();
		// OK still closes the dialog after the rotation.
		assertNull(main.getFragmentManager().findFragmentByTag("SensorSetupDialog"));
	}

	@Test
	public void wirelessCalibrationSendsItsPointToTheSensor() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		android.app.Dialog dialog = openDialog(R.id.snapshot_btn_calibration_a, "SensorCalibrationDialog");
		// The first calibration point of the thermometer reads 0.0.
		assertEquals("0.0", ((TextView) dialog.findViewById(R.id.textView_calibration_value_point1)).getText().toString());
		final View set = dialog.findViewById(R.id.btn_calibration_point1);
		// The set button is enabled only after the dialog is ready, so the test waits instead of
		// clicking at once.
		waitFor(set::isEnabled);
		set.performClick();
		waitFor(() -> Math.abs(valueOf(R.id.textView_small_A_value)) < 0.15);   // it reads the point now
		// tearDown only turns the linker off, so every wireless device is turned off by its test.
		thermometer.turnOff();
	}

	@Test
	public void zeroSetMakesTheShownValueTheZero() throws Exception {
		connectTwoSensors();
		// Before the zero set, the light value is 300 within 50.1.
		assertEquals(300, valueOf(R.id.textView_small_A_value), 50.1);
		find(R.id.snapshot_btn_zeroset_a).performClick();
		// After the zero set, the shown value lies within 100.1 of zero.
		waitFor(() -> Math.abs(valueOf(R.id.textView_small_A_value)) < 100.1);
	}

	/** A paired wireless thermometer, connected through the scan dialog: the interface is the sensor. */
	private StandInWirelessSensor connectThermometer() throws Exception {
		// The name carries the wireless prefix directly followed by its serial, so the scan dialog
		// accepts it.
		StandInWirelessSensor thermometer = new StandInWirelessSensor("WL100T", StandInSensor.mbl(100, 23.5, 0));
		standIn("00:11:22:33:44:99", thermometer);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(pairedDevice("00:11:22:33:44:99", "WL100T"))));
		((LinearLayout) openScanDialog().getDialog().findViewById(R.id.paired_devices)).getChildAt(0).performClick();
		waitFor(() -> !text(R.id.textView_small_A_value).isEmpty());
		assertEquals("Wireless Temperature", text(R.id.textView_A_title));
		// A wireless sensor gets its own disconnect button on its channel.
		assertEquals(View.VISIBLE, find(R.id.btn_disconnect_A).getVisibility());
		return thermometer;
	}

	@Test
	public void disconnectingTheOnlyWirelessSensorEndsItsInterface() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		find(R.id.btn_disconnect_A).performClick();
		// Disconnecting the only wireless sensor takes the screen back to the connect prompt.
		waitFor(() -> text(R.id.textView_small_msg).equals(main.getString(R.string.message_connect_interface)));
		assertEquals(View.GONE, find(R.id.layout_small_channel_A).getVisibility());
		thermometer.turnOff();
	}

	@Test
	public void anAddedWirelessSensorOutOfReachIsToldToTheScanDialog() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		// Only this device is paired now, and nothing is registered under its address, so the
		// connection cannot succeed.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(pairedDevice("00:11:22:33:44:97", "WL102A"))));
		find(R.id.button_add_wireless_sensor_large_snapshot).performClick();
		idle();
		android.app.Dialog scan = ((BluetoothScanDialog) main.getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog")).getDialog();
		((LinearLayout) scan.findViewById(R.id.paired_devices)).getChildAt(0).performClick();
		// idleFor advances the looper's clock 50 ms each round, so the app's delayed tasks come
		// due while the real threads also run.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));   // the app's clock goes on
			return ((TextView) scan.findViewById(R.id.text_title_bluetooth)).getText().toString().equals(main.getString(R.string.bluetooth_connect_fail));
		});
		// The failed addition leaves the thermometer on A untouched.
		assertEquals("Wireless Temperature", text(R.id.textView_A_title));
		thermometer.turnOff();
	}

	@Test
	public void wirelessSensorsAreAddedTakeADeveloperValueAndDisconnect() throws Exception {
		// The developer flag makes the develop button appear on each channel.
		AppGlobalVar.isCheckDeveloper = true;
		StandInWirelessSensor thermometer = connectThermometer();
		find(R.id.snapshot_btn_develop_a).performClick();
		idle();
		android.app.Dialog developer = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DeveloperModeDialog")).getDialog();
		((TextView) developer.findViewById(R.id.et_input_number)).setText("1.5");
		developer.findViewById(R.id.bt_value_setting).performClick();
		// The toast names sensor 1 and the value set.
		assertEquals("1 번 센서 1.5", ShadowToast.getTextOfLatestToast());
		developer.findViewById(R.id.bt_exit).performClick();

		StandInWirelessSensor voltmeter = addVoltmeter();
		// Disconnecting B removes only that sensor's panel.
		find(R.id.btn_disconnect_B).performClick();
		waitFor(() -> find(R.id.layout_small_channel_B).getVisibility() == View.GONE);
		assertEquals("Wireless Temperature", text(R.id.textView_A_title));
		// The interface disconnect ends every remaining sensor and shows the connect prompt again.
		find(R.id.button_interface_disconnect).performClick();
		waitFor(() -> text(R.id.textView_small_msg).equals(main.getString(R.string.message_connect_interface)));
		thermometer.turnOff();
		voltmeter.turnOff();
	}

	/** The activity is made anew as at a rotation; the dialogs shown come back through their fragment managers. */
	private void rotate() {
		// recreate() destroys the activity and makes a new one, so main is read from the
		// controller again.
		controller.recreate();
		main = controller.get();
		idle();
	}

	@Test
	public void developerAndCalibrationDialogsOpenAtARotationClose() throws Exception {
		AppGlobalVar.isCheckDeveloper = true;
		StandInWirelessSensor thermometer = connectThermometer();
		find(R.id.snapshot_btn_develop_a).performClick();
		openDialog(R.id.snapshot_btn_calibration_a, "SensorCalibrationDialog");
		rotate();
		// Neither dialog comes back in the new activity.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("DeveloperModeDialog"));
		assertNull(main.getFragmentManager().findFragmentByTag("SensorCalibrationDialog"));
		thermometer.turnOff();
	}

	/** A paired wireless voltmeter (1.5 V), added on B through the scan dialog beside the thermometer on A. */
	private StandInWirelessSensor addVoltmeter() throws Exception {
		StandInWirelessSensor voltmeter = new StandInWirelessSensor("WL101V", StandInSensor.mbl(101, 1.5, 0));
		standIn("00:11:22:33:44:98", voltmeter);
		// The thermometer, the voltmeter and the linker are all paired, so the add dialog has
		// something to filter out.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(pairedDevice("00:11:22:33:44:99", "WL100T"),
				pairedDevice("00:11:22:33:44:98", "WL101V"), pairedDevice("00:11:22:33:44:55", "SLK-0001"))));
		find(R.id.button_add_wireless_sensor_large_snapshot).performClick();
		idle();
		LinearLayout addable = ((BluetoothScanDialog) main.getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog"))
				.getDialog().findViewById(R.id.paired_devices);
		assertEquals(1, addable.getChildCount());   // neither the connected sensor nor an interface
		addable.getChildAt(0).performClick();
		// The voltmeter is placed on channel B.
		waitFor(() -> "Wireless Voltage".equals(text(R.id.textView_B_title)));
		return voltmeter;
	}

	@Test
	public void developerResetReturnsOnlyItsOwnSensorToItsFactoryValue() throws Exception {
		AppGlobalVar.isCheckDeveloper = true;
		StandInWirelessSensor thermometer = connectThermometer();
		StandInWirelessSensor voltmeter = addVoltmeter();
		find(R.id.snapshot_btn_develop_b).performClick();
		idle();
		android.app.Dialog developer = ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("DeveloperModeDialog")).getDialog();
		((TextView) developer.findViewById(R.id.et_input_number)).setText("5");
		((android.widget.CheckBox) developer.findViewById(R.id.cb_apply_all_sensors)).setChecked(true);
		developer.findViewById(R.id.bt_value_setting).performClick();   // both sensors read 5
		// Exact equality works here because the text "5" parses to exactly 5.
		waitFor(() -> valueOf(R.id.textView_small_A_value) == 5 && valueOf(R.id.textView_small_B_value) == 5);
		developer.findViewById(R.id.bt_value_reset).performClick();
		// Reset takes the voltmeter on B back to its own 1.5.
		waitFor(() -> valueOf(R.id.textView_small_B_value) == 1.5);
		// The thermometer on A keeps the developer value 5, because reset applies only to the
		// dialog's sensor.
		assertEquals(5, valueOf(R.id.textView_small_A_value), 0);
		thermometer.turnOff();
		voltmeter.turnOff();
	}

	/** A paired stand-in FreeLinker, chosen in the scan dialog. */
	private void connectFreeLinker(StandInFreeLinker freeLinker) {
		standIn("00:11:22:33:44:AA", freeLinker);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The name carries the FreeLinker prefix with a hyphen and serial; callers wait for their
		// own values.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(pairedDevice("00:11:22:33:44:AA", "FLK-0001"))));
		((LinearLayout) openScanDialog().getDialog().findViewById(R.id.paired_devices)).getChildAt(0).performClick();
	}

	@Test
	public void eachFreeLinkerChannelShowsItsOwnSensorsValue() throws Exception {
		StandInFreeLinker freeLinker = new StandInFreeLinker();
		// Ports 0 and 2 are read on channels A and C.
		freeLinker.ports[0] = StandInSensor.mbl(33, 640, 0);
		freeLinker.ports[2] = StandInSensor.mbl(32, 101.3, 0);
		connectFreeLinker(freeLinker);
		// startsWith ignores the unit and any digits after the value.
		waitFor(() -> text(R.id.textView_small_A_value).startsWith("640") && text(R.id.textView_small_C_value).startsWith("101.3"));
		freeLinker.turnOff();
	}

	@Test
	public void pressureSensorSwitchesToItsPulseVariant() throws Exception {
		StandInFreeLinker freeLinker = new StandInFreeLinker();
		// Port 1 is read on channel B.
		freeLinker.ports[1] = StandInSensor.mbl(32, 101.3, 0);
		connectFreeLinker(freeLinker);
		waitFor(() -> "Gas Pressure".equals(text(R.id.textView_B_title)));
		android.widget.CheckBox change = (android.widget.CheckBox) find(R.id.cb_change_sensor_B);
		// The change checkbox appears for a sensor that has a variant.
		assertEquals(View.VISIBLE, change.getVisibility());
		change.performClick();
		waitFor(() -> "Gas Pressure (pulse)".equals(text(R.id.textView_B_title)));
		// The checkbox stays checked once the variant is in use.
		assertTrue(change.isChecked());
		freeLinker.turnOff();
	}
}

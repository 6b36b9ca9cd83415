/*
 * Tests that drive MainActivity through measurement runs and project files. setUp loads sensor
 * infos and starts a fresh activity; connect feeds the SDK over TCP from a local server backed by
 * the shared linker with one light sensor on port A, and setup fills the run dialog before a
 * button starts a real or test run. Samples arrive on other threads, so waitFor alternates
 * advancing the Robolectric clock with real sleeps until a condition holds. Tests then inspect the
 * chart's first series, toasts and saved .kdp files reopened after a restart. tearDown destroys
 * the activity before the linker is turned off.
 */
package com.ixvivik.kd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixvivik.kd.dialog.MeasureRunSetupDialog;
import com.ixvivik.kd.dialog.SensorSetupDialog;
import com.main.kdtesla.R;
import com.welsano.SMBLTCPDevice;
import com.welsano.WELSANO;
import com.welsano.standin.StandInLinker;
import com.welsano.standin.StandInSensor;
import com.welsano.standin.StandInTcpServer;

import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** A measurement run from MainActivity against the stand-in interface, and its project file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KDApplication.class)
public class MeasureRunTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * One linker serves each test's TCP server and is switched off in tearDown after the activity
	 * is destroyed.
	 */
	private final StandInLinker linker = new StandInLinker();

	@Before
	public void setUp() {
		ProgramSetting.getInstance()._showSoundWave = false;
		// The sensor table is a static field, filled from the app's assets before MainActivity
		// starts.
		WELSANO.SMBLSensorInfos = WELSANO.loadSensorInfos(RuntimeEnvironment.getApplication().getAssets());
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		linker.turnOff();
	}

	private void start(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		main = controller.get();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each of up to 300 rounds advances the looper clock by 50 ms and then sleeps 50 ms of real
	 * time, so a condition gets about 15 s before the test fails.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private ChartViewFragment chart() {
		return main.mExperimentFragment.mChartFragment;
	}

	private XYSeries series() {
		return chart().mDataset.getSeriesAt(0);
	}

	/** A light sensor (300 lx, swinging by 50) on port A, connected over TCP. */
	private void connect() throws Exception {
		linker.plug(0, StandInSensor.mbl(33, 300, 50));
		// The static port must be set before SMTConnectTCP so the SDK connects to this server.
		SMBLTCPDevice.PORT = new StandInTcpServer(linker).getPort();
		main.mSDK.SMTConnectTCP(main);
		// Slot 0 matches port 0 given to plug, so the wait ends once the SDK reports the sensor
		// there.
		waitFor(() -> main.mSDK.SMTGetConnectedSensors()[0] != null);
	}

	/** Opens the run setup from the menu and enters rate (Hz) and total time (s). */
	private MeasureRunSetupDialog setup(String hz, String seconds) {
		shadowOf(main).clickMenuItem(R.id.menu_measure_run);
		// Idling lets the dialog's fragment transaction commit, without which the lookup by tag
		// would find nothing.
		idle();
		MeasureRunSetupDialog dialog = (MeasureRunSetupDialog) main.getFragmentManager().findFragmentByTag("MeasureRunSetupDialog");
		View v = dialog.getView();
		((EditText) v.findViewById(R.id.measure_run_sampling_rate)).setText(hz);
		((Spinner) v.findViewById(R.id.measure_run_sampling_unit)).setSelection(MeasureSetting.SAMPLING_RATE_UNIT.Hz.ordinal());
		((EditText) v.findViewById(R.id.measure_run_total_time)).setText(seconds);
		((Spinner) v.findViewById(R.id.measure_run_total_time_unit)).setSelection(MeasureSetting.EXPERIMENT_TIME_UNIT.Second.ordinal());
		// The spinners are set by enum ordinal, so their item order has to follow the enum order.
		return dialog;
	}

	/**
	 * The button chooses the run kind: measure_run_start keeps the data, measure_run_test only
	 * charts it.
	 */
	private void run(String hz, String seconds, int button) {
		setup(hz, seconds).getView().findViewById(button).performClick();
		idle();
	}

	@Test
	public void tenHzForThreeSecondsFillsTheChartAndEndsByItself() throws Exception {
		connect();
		run("10", "3", R.id.measure_run_start);
		assertTrue(main.mRunning);
		waitFor(() -> series().getItemCount() > 0);
		assertTrue("charted while running", main.mRunning);
		// The subtitle shows elapsed time while running; its minutes stay at zero in a 3 s run.
		assertTrue(main.getActionBar().getSubtitle().toString().startsWith("Measuring: 00:0"));

		waitFor(() -> !main.mRunning);
		// 30 samples 0.1 s apart
		XYSeries s = series();
		// 10 Hz for 3 s gives 30 points; the last x is 29 × 0.1 = 2.9.
		assertEquals(30, s.getItemCount());
		assertEquals(2.9, s.getX(29), 1e-6);
		assertNotEquals(s.getY(0), s.getY(29), 1e-3);
		// The sensor swings by 50 around 300, so any sample lies within 50.01 of it.
		assertEquals(300, s.getY(29), 50.01);
		assertEquals(main.getString(R.string.measure_run_ended), ShadowToast.getTextOfLatestToast());
		assertFalse(chart().isBlankChartExistOrNochart());
	}

	@Test
	public void runEndsAtItsTotalTimeWithTheDevicesCountAndPausesTheSnapshot() throws Exception {
		connect();
		run("15", "2", R.id.measure_run_start);
		long start = SystemClock.uptimeMillis();
		waitFor(() -> series().getItemCount() >= 3);
		TextView value = main.findViewById(R.id.textView_small_A_value);
		// Clearing the small value view shows whether the snapshot reader writes to it while the
		// run goes on.
		value.setText("");
		waitFor(() -> series().getItemCount() >= 18);
		assertEquals("no snapshot read while running", "", value.getText().toString());
		waitFor(() -> !main.mRunning);
		// the device was given (int) (2 s x 15 Hz) = 29 samples
		assertEquals(29, series().getItemCount());
		// The run must end near its 2000 ms total, well before the end grace would force it.
		assertTrue(SystemClock.uptimeMillis() - start < 2000 + MainActivity.RUN_END_GRACE_MS / 2);
	}

	@Test
	public void darkBackgroundAndFontSizeOfTheSettingsDrawTheNextChart() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menu_program_setting);
		idle();
		View settings = main.getFragmentManager().findFragmentByTag("ProgramSettingDialog").getView();
		settings.findViewById(R.id.checkBox_graph_background_invert).performClick();
		settings.findViewById(R.id.radiobtn_graph_font_large).performClick();
		settings.findViewById(R.id.btn_setting_apply).performClick();
		connect();
		run("10", "1", R.id.measure_run_test);
		waitFor(() -> !main.mRunning);
		final StringBuilder drawn = new StringBuilder();
		((ViewGroup) chart().getView()).getChildAt(0).draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				drawn.append(Integer.toHexString(paint.getColor())).append(' ');
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.append(text).append(Integer.toHexString(paint.getColor())).append(' ').append(paint.getTextSize()).append(' ');
			}
		});
		// The first rectangle is the background, which the inverted setting draws opaque black.
		assertTrue(drawn.toString(), drawn.toString().startsWith("ff000000 "));
		// The time-axis title is drawn in opaque white at size 20.0 after the large font was
		// chosen.
		assertTrue(drawn.toString(), drawn.toString().contains(main.getString(R.string.chart_time_axis) + "ffffffff 20.0 "));
	}

	@Test
	public void stopFromTheMenuEndsTheRunEarly() throws Exception {
		connect();
		run("10", "60", R.id.measure_run_start);
		waitFor(() -> series().getItemCount() >= 5);
		// Choosing the run menu item while a run is going stops it.
		shadowOf(main).clickMenuItem(R.id.menu_measure_run);
		idle();
		assertFalse(main.mRunning);
		int count = series().getItemCount();
		// 60 s at 10 Hz would give 600 points, so fewer than 100 shows the run stopped early; the
		// project's count for series 0 must match the chart.
		assertTrue(String.valueOf(count), count < 100);
		assertEquals(count, main.mProject.datas.data_index[0]);
		// Waiting half a second and idling shows no sample arrives after the stop.
		Thread.sleep(500);
		idle();
		assertEquals(count, series().getItemCount());
	}

	@Test
	public void testRunIsChartedButNotKeptForSaving() throws Exception {
		connect();
		run("10", "1", R.id.measure_run_test);
		waitFor(() -> !main.mRunning);
		assertEquals(main.getString(R.string.chart_test_run), chart().mRenderer.getChartTitle());
		// 10 Hz for 1 s gives 10 points, charted under the test-run title, yet saving finds
		// nothing to keep.
		assertEquals(10, series().getItemCount());
		shadowOf(main).clickMenuItem(R.id.menu_project_save);
		assertEquals(main.getString(R.string.project_nothing_to_save), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedProjectOpensAfterARestartWithTheSameSeries() throws Exception {
		connect();
		run("10", "1", R.id.measure_run_start);
		waitFor(() -> !main.mRunning);
		int count = series().getItemCount();
		// The copy is sized at two doubles per point, taken from the series' mXY array, and later
		// compared within 1e-4.
		double[] saved = new double[2 * count];
		System.arraycopy(series().mXY, 0, saved, 0, saved.length);

		shadowOf(main).clickMenuItem(R.id.menu_project_save);
		AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// An empty name is refused: the dialog stays open and a toast explains why.
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(name.isShowing());
		assertEquals(main.getString(R.string.input_dialog_invalid_format_text_except_empty), ShadowToast.getTextOfLatestToast());
		((EditText) name.findViewById(R.id.editTextDialogUserInput)).setText("run1");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		File file = new File(main.getExternalFilesDir(MainActivity.PROJECT_DIR), "run1.kdp");
		assertTrue(file.exists());

		controller.pause().stop().destroy();
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// A restarted activity begins with a blank chart, so the series checked below can only
		// come from the opened file.
		assertTrue(chart().isBlankChartExistOrNochart());
		shadowOf(main).clickMenuItem(R.id.menu_project_open);
		ListView list = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
		assertEquals("run1.kdp", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		shadowOf(list).performItemClick(0);
		idle();
		assertEquals("Light (lx)", series().getTitle());
		assertEquals(count, series().getItemCount());
		for (int i = 0; i < saved.length; i++) {
			assertEquals(saved[i], series().mXY[i], 1e-4);
		}
	}

	@Test
	public void projectFromAFileBrowserIsShownAtStart() throws Exception {
		TeslaProject project = new TeslaProject();
		project.measureSetting = new MeasureSetting();
		project.measureSetting.setTotalTime(2, MeasureSetting.EXPERIMENT_TIME_UNIT.Second);
		project.chartSet = new MeasureRunSetupDialog.MeasureChartSet();
		project.chartSet.charted[2][0] = true;
		project.chartSet.titles[2][0] = "Oxygen Gas (%)";
		project.datas = new MeasureDatasforNetwork();
		// The data array is created for the series index of chart slot [2][0], matching the
		// charted flag and title set above, with room for 3 points.
		project.datas.create(MeasureRunSetupDialog.MeasureChartSet.seriesIndex(2, 0), 3);
		for (int i = 0; i < 3; i++) {
			// The third point gets y = 20 + 2 = 22, which the restarted activity must show.
			project.datas.add(8, i * 0.5, 20 + i);
		}
		File file = File.createTempFile("exp", ".kdp");
		project.save(file);
		controller.pause().stop().destroy();

		// as IntroActivity hands on a VIEW intent
		start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("project_file_path", file.getPath()));
		assertEquals("Oxygen Gas (%)", series().getTitle());
		assertEquals(3, series().getItemCount());
		assertEquals(22, series().getY(2), 1e-6);
		assertSame(MeasureSetting.ChartType.LINE_TIMEBASED, main.mExperimentFragment.getCurrentChartType());
	}

	@Test
	public void fileThatIsNotAProjectIsRefused() throws Exception {
		File file = File.createTempFile("notes", ".kdp");
		Files.write(file.toPath(), "not a project".getBytes());
		// openProject returns false for bytes that are not a project, shows the path in a toast
		// and leaves the chart blank.
		assertFalse(main.openProject(file.getPath()));
		assertEquals(main.getString(R.string.project_not_a_project, file.getPath()), ShadowToast.getTextOfLatestToast());
		assertTrue(chart().isBlankChartExistOrNochart());
	}

	@Test
	public void setupClampsTheRateAndShortensAnOverflowingTime() {
		MeasureRunSetupDialog dialog = setup("5000", "31");
		((Spinner) dialog.getView().findViewById(R.id.measure_run_total_time_unit)).setSelection(MeasureSetting.EXPERIMENT_TIME_UNIT.Day.ordinal());
		// Start is pressed with 5000 Hz over 31 days; the dialog must correct both values and stay
		// open instead of starting a run.
		dialog.getView().findViewById(R.id.measure_run_start).performClick();
		idle();
		TextView message = (TextView) dialog.getView().findViewById(R.id.measure_run_message);
		assertEquals(View.VISIBLE, message.getVisibility());
		assertTrue(message.getText().toString().contains(main.getString(R.string.measure_run_rate_changed)));
		// Both the rate change and the overflow are reported in the same message view.
		assertTrue(message.getText().toString().contains(main.getString(R.string.measure_run_overflow)));
		// 1000 Hz allows 1048 s: 17 min
		assertEquals("1000", ((EditText) dialog.getView().findViewById(R.id.measure_run_sampling_rate)).getText().toString());
		assertEquals("17", ((EditText) dialog.getView().findViewById(R.id.measure_run_total_time)).getText().toString());
		// The shortened time is stored with its unit changed to minutes.
		assertEquals(MeasureSetting.EXPERIMENT_TIME_UNIT.Minute, main.mMeasureSetting.total_time_unit);
		assertFalse(main.mRunning);
	}

	@Test
	public void photogateChoiceSetsTheRunsEventType() {
		// Each photogate option of the sensor setup maps to its own event type in the activity's
		// measure setting.
		main.SensorSetupDialogResult(SensorSetupDialog.SENSORSETUP_OPTION_PHOTOGATE_NUMBER);
		assertEquals(MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE_EVENTDRIVEN, main.mMeasureSetting.event_type);
		main.SensorSetupDialogResult(SensorSetupDialog.SENSORSETUP_OPTION_PHOTOGATE_TIME);
		assertEquals(MeasureSetting.MEASURE_EVENT_TYPE.PHOTOGATE, main.mMeasureSetting.event_type);
	}
}

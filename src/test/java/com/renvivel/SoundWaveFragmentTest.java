package com.renvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ixvivik.kd.KDApplication;
import com.ixvivik.kd.MainActivity;
import com.main.kdtesla.R;
import com.renritro.soundwave.AudioCapture;
import com.renritro.soundwave.ToneSource;

import org.achartengine.AChartRes;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

/** The sound wave in MainActivity, with a tone at the microphone. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KDApplication.class, qualifiers = "w360dp-h1280dp")
public class SoundWaveFragmentTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private SoundWaveFragment fragment;

	private void start(double amplitude, boolean grant) {
		start(1000, amplitude, grant);
	}

	private void start(double freq, double amplitude, boolean grant) {
		ToneSource.install(freq, amplitude);
		ToneSource.lastSampleRate = 0;
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof SoundWaveFragment)
				fragment = (SoundWaveFragment) f;
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private ToggleButton play() {
		return activity.findViewById(R.id.sound_wave_action_play);
	}

	/** Plays until the capture has processed a few frames. */
	private void startRecording() throws Exception {
		play().setChecked(true);
		AudioCapture capture = (AudioCapture) field(fragment, "getSoundTask");
		for (int i = 0; i < 150 && !capture.isDatainvalide(); i++)
			Thread.sleep(20);
		Thread.sleep(300);
	}

	private void record() throws Exception {
		startRecording();
		play().setChecked(false);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		activity.findViewById(R.id.sound_wave_action_options).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle();
	}

	private double[] screen(double x, double y) throws Exception {
		return ((TimeChart) field(fragment, "mChart")).toScreenPoint(new double[] { x, y });
	}

	private void tap(double x, double y) throws Exception {
		double[] p = screen(x, y);
		tapScreen((float) p[0], (float) p[1]);
	}

	private void tapScreen(float px, float py) throws Exception {
		View chart = (View) field(fragment, "mSoundWaveChartView");
		long t = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, px, py, 0));
		idle();
	}

	/** The stored cursor of the domain, {x, y}. */
	private double[] cursor(int domain) throws Exception {
		return new double[] { ((double[]) field(fragment, "XCurStored"))[domain],
				((double[]) field(fragment, "YCurStored"))[domain] };
	}

	@Test
	public void peakDetectionListsToneFirst() throws Exception {
		start(0.5, true);
		record();

		menu(R.id.sound_wave_action_peak_detection);

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("peakdetection_dialog");
		String first = ((TextView) dialog.getDialog().findViewById(R.id.peakview_dialog_peakslist)).getText().toString().split("\r\n")[0];
		assertTrue(first, first.endsWith("Fundamental"));
		assertEquals(1000, Double.parseDouble(first.substring(5, first.indexOf(' ', 5))), 11);
	}

	@Test
	public void settingsChangeSamplingRateAndAveraging() throws Exception {
		start(0.5, true);
		menu(R.id.sound_wave_action_settings);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog");

		((RadioButton) dialog.getDialog().findViewById(R.id.rb_sampling_rate_22050)).setChecked(true);
		((SeekBar) dialog.getDialog().findViewById(R.id.dialog_averaging_seekbar)).setProgress(3);
		dialog.getDialog().dismiss();
		idle();
		record();

		AudioCapture capture = (AudioCapture) field(fragment, "getSoundTask");
		assertEquals(22050, ToneSource.lastSampleRate);
		assertEquals(22050, capture.myConfg.sampleRate);
		assertEquals(3, capture.myConfg.doneMA);
		// bins are now 22050 / 2048 = 10.8 Hz apart
		assertEquals(2048, capture.myConfg.frameSize);
		assertEquals(1000, capture.peakFrequency, 11);
	}

	@Test
	public void tapOnTheAmplitudeBoxShowsTheLoudestSample() throws Exception {
		start(0.3, true);
		startRecording();
		// far above the wave: the cursor and its text box move there
		tap(0.05, 1.05);
		// inside that box, while recording
		tap(0.051, 1.0);
		play().setChecked(false);

		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("soundwave_textview_dialog");
		String text = ((TextView) dialog.getDialog().findViewById(R.id.amplitudeview_dialog_text)).getText().toString();
		assertTrue(text, text.startsWith("Amplitude = 0.30"));
		assertTrue(text, text.contains("SPL (dB) = 60"));
	}

	@Test
	public void tapOnASteepSampleSnapsTheCursorToIt() throws Exception {
		start(3000, 0.5, true);
		record();
		XYSeries wave = ((org.achartengine.model.XYMultipleSeriesDataset) field(fragment, "mDataset")).getSeriesAt(0);
		int k = 1;
		for (int i = 1; i < 50; i++)
			if (Math.abs(wave.getY(i + 1) - wave.getY(i)) > Math.abs(wave.getY(k + 1) - wave.getY(k)))
				k = i;

		tap(wave.getX(k), wave.getY(k));

		assertEquals(wave.getX(k), cursor(0)[0], 1e-9);
		assertEquals(wave.getY(k), cursor(0)[1], 1e-9);
	}

	@Test
	public void spectrumTapBelowItsOneLineBoxMovesTheCursor() throws Exception {
		start(0.5, true);
		activity.<ToggleButton>findViewById(R.id.sound_wave_action_type_toggleButton).setChecked(false);
		record();
		// far above the spectrum, so no sample is snapped to
		tap(2200, 0);
		double[] p = screen(cursor(1)[0], cursor(1)[1]);
		AChartRes res = AChartRes.getInstance();

		// below the one-line box of the spectrum, within the two-line box of the wave
		tapScreen((float) p[0] + 10, (float) p[1] + (res.OFFSET_TEXT_BG_BOTTOM_2 + res.OFFSET_TEXT_BG_BOTTOM) / 2f);

		assertTrue(p[1] < screen(cursor(1)[0], cursor(1)[1])[1] - 1);
	}

	@Test
	public void exportShowsTheFrozenWaveformInTheExperimentChart() throws Exception {
		start(0.5, true);
		record();

		activity.findViewById(R.id.sound_wave_action_domain).performClick();

		Object chart = field(field(activity, "mExperimentFragment"), "mChartFragment");
		XYSeries series = ((org.achartengine.model.XYMultipleSeriesDataset) field(chart, "mDataset")).getSeriesAt(0);
		assertEquals(1024, series.getItemCount());
		double max = 0;
		for (int i = 0; i < series.getItemCount(); i++)
			max = Math.max(max, series.getY(i));
		assertEquals(0.5, max, 0.01);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(chart, "mRenderer");
		assertEquals(1024 / 11025.0, renderer.getXAxisMax(), 1e-9);
		assertEquals(1.1, renderer.getYAxisMax(), 1e-9);
		// the experiment screen's chart shows it
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.expfrag_bottom_chart)).getChildCount());
	}

	@Test
	public void withoutRecordAudioRecordingDoesNotStart() throws Exception {
		start(0.5, false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

		play().setChecked(true);
		Thread.sleep(200);

		assertFalse(play().isChecked());
		assertEquals(0, ToneSource.lastSampleRate);
	}
}

/*
 * Runs MainActivity under Robolectric with ToneSource feeding a sine to the microphone, and drives
 * SoundWaveFragment through its play toggle, options popup and touches on its chart. Helpers read
 * private fields by reflection: the capture task, chart, renderer, dataset and stored cursors.
 * They turn chart values into screen points, so touches land on known data points. The capture
 * runs on its own thread in real time, so helpers poll isDataActive and sleep, then idle the main
 * looper so posted UI updates run. Each test builds a new activity, and tearDown takes it down.
 */
package com.renvivel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioRecord;
import android.media.MediaPlayer;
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

import com.ixvivik.kd.AppGlobalVar;
import com.ixvivik.kd.KDApplication;
import com.ixvivik.kd.MainActivity;
import com.main.kdtesla.R;
import com.renritro.soundwave.AudioCapture;
import com.renritro.soundwave.SoundWaveDialog;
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
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;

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
		// The tone is installed before the activity is built, so the first AudioRecord reads this
		// sine.
		ToneSource.install(freq, amplitude);
		// ToneSource sets the rate only when an AudioRecord is first served, so 0 afterwards means
		// nothing was recorded.
		ToneSource.lastSampleRate = 0;
		if (grant)
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The fragment is found by type among MainActivity's fragments.
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (f instanceof SoundWaveFragment)
				fragment = (SoundWaveFragment) f;
	}

	@After
	public void tearDown() {
		// Taking the activity down stops the capture and player, so nothing runs on into the next
		// test.
		controller.pause().stop().destroy();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so the field must be declared
		// there and not in a superclass.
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
		// This polls for up to 150 times 20 ms, about 3 s, for the first frame, then waits 300 ms
		// for a few more.
		for (int i = 0; i < 150 && !capture.isDataActive(); i++)
			Thread.sleep(20);
		Thread.sleep(300);
	}

	private void record() throws Exception {
		startRecording();
		play().setChecked(false);
		// the capture ends the frame it is reading (a block is 46 ms)
		Thread.sleep(200);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void menu(int id) {
		activity.findViewById(R.id.sound_wave_action_options).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The item is handed straight to the popup's listener, as a click on it would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
		idle();
	}

	private double[] screen(double x, double y) throws Exception {
		// This maps a data point {x, y} to pixels inside the chart view; touch then adds the
		// view's place in the window.
		return ((TimeChart) field(fragment, "mChart")).toScreenPoint(new double[] { x, y });
	}

	private void tap(double x, double y) throws Exception {
		double[] p = screen(x, y);
		tapScreen((float) p[0], (float) p[1]);
	}

	private void tapScreen(float px, float py) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, new double[] { px, py });
		// DOWN and UP share one time, which makes a tap with no hold.
		touch(t, MotionEvent.ACTION_UP, new double[] { px, py });
		idle();
	}

	/** A touch sent through the window at the chart's screen points {px, py}, one a finger. */
	private void touch(long time, int action, double[]... fingers) throws Exception {
		int[] at = new int[2];
		((View) field(fragment, "mSoundWaveChartView")).getLocationInWindow(at);
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] xy = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the order of the fingers, so finger i is pointer i.
			ids[i].id = i;
			xy[i] = new MotionEvent.PointerCoords();
			xy[i].x = (float) fingers[i][0] + at[0];
			xy[i].y = (float) fingers[i][1] + at[1];
		}
		// The pointer count comes from fingers, with zero meta, button, device, edge, source and
		// flags, and a precision of 1. The activity dispatches it through its window like a real
		// touch.
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers.length, ids, xy, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** The stored cursor of the domain, {x, y}. */
	private double[] cursor(int domain) throws Exception {
		// The tests use index 0 for the waveform and 1 for the spectrum.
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
		// The frequency runs from character 5 up to the next space; 11 Hz allows about one bin of
		// 10.8 Hz.
		assertEquals(1000, Double.parseDouble(first.substring(5, first.indexOf(' ', 5))), 11);
	}

	@Test
	public void settingsChangeSamplingRateAndAveraging() throws Exception {
		start(0.5, true);
		menu(R.id.sound_wave_action_settings);
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog");

		((RadioButton) dialog.getDialog().findViewById(R.id.rb_sampling_rate_22050)).setChecked(true);
		((SeekBar) dialog.getDialog().findViewById(R.id.dialog_averaging_seekbar)).setProgress(3);
		// This closes by dismiss rather than the exit button; the record that follows shows the
		// choices still take effect.
		dialog.getDialog().dismiss();
		idle();
		record();

		AudioCapture capture = (AudioCapture) field(fragment, "getSoundTask");
		assertEquals(22050, ToneSource.lastSampleRate);
		assertEquals(22050, capture.myConfg.sampleRate);
		assertEquals(3, capture.myConfg.doneMA);
		// bins are now 22050 / 2048 = 10.8 Hz apart
		assertEquals(2048, capture.myConfg.frameSize);
		// The 11 Hz tolerance is about one bin at the new frame size.
		assertEquals(1000, capture.peakFrequency, 11);
	}

	/** Opens Options > Settings, checks the button and closes the dialog with its exit button. */
	private void chooseSetting(int button) {
		menu(R.id.sound_wave_action_settings);
		android.app.Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog")).getDialog();
		((RadioButton) dialog.findViewById(button)).setChecked(true);
		// This closes by the dialog's own exit button, not by dismiss.
		dialog.findViewById(R.id.imageButton_sound_exit).performClick();
		idle();
	}

	@Test
	public void closedSettingsStayClosedWhenTheAppComesBack() throws Exception {
		start(0.5, true);
		chooseSetting(R.id.rb_sampling_rate_22050);
		chooseSetting(R.id.radioButton_wavesetup_wave);
		// The app goes to the background and comes back; a closed dialog must not be shown again.
		controller.pause().stop().start().resume();
		idle();

		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			assertFalse(dialog.isShowing());
		// Choosing the wave button sets wavetype to 1.
		assertEquals(1, ((AudioCapture) field(fragment, "getSoundTask")).wavetype);
	}

	@Test
	public void theCursorBoxShowsTheLoudestSampleAtTheStoredCursor() throws Exception {
		start(0.5, true);
		record();
		// A Canvas with no bitmap; ShadowCanvas records the rectangles and texts drawn on it.
		Canvas canvas = new Canvas();
		((View) field(fragment, "mSoundWaveChartView")).draw(canvas);

		double[] p = screen(cursor(0)[0], cursor(0)[1]);
		ShadowCanvas.RectPaintHistoryEvent box = shadowOf(canvas).getLastDrawnRect();
		// The box's corner is the cursor's pixel, truncated to int, less the AChartRes text
		// offsets.
		assertEquals((int) p[0] - AChartRes.getInstance().OFFSET_TEXT_BG_LEFT, box.left, 0);
		assertEquals((int) p[1] - AChartRes.getInstance().OFFSET_TEXT_BG_TOP, box.top, 0);
		assertEquals(Color.argb(40, 150, 150, 150), box.paint.getColor());
		// The second-to-last text drawn is the amplitude line of the box.
		String text = shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 2).text;
		// The loudest sample of a 0.5 tone shows as 0.500.
		assertTrue(text, text.startsWith("  Amplitude = 0.500"));
	}

	@Test
	public void dragSelectsARangeAndADoubleTapInsideZoomsToIt() throws Exception {
		start(0.5, true);
		record();
		// The three points share y 0.9, with m halfway between a and b.
		double[] a = screen(0.02, 0.9), b = screen(0.06, 0.9), m = screen(0.04, 0.9);
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, a);
		touch(t + 10, MotionEvent.ACTION_MOVE, b);
		// DOWN at a, a MOVE to b and UP at b drag out the range from 0.02 to 0.06.
		touch(t + 20, MotionEvent.ACTION_UP, b);
		touch(t + 100, MotionEvent.ACTION_DOWN, m);
		touch(t + 110, MotionEvent.ACTION_UP, m);
		// Two DOWNs at m 100 ms apart make a double tap, which is recognised on the second DOWN,
		// with no UP needed.
		touch(t + 200, MotionEvent.ACTION_DOWN, m);

		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(fragment, "mRenderer");
		assertEquals(0.02, renderer.getXAxisMin(), 1e-3);
		// The x axis now spans exactly the dragged range, to within 1e-3.
		assertEquals(0.06, renderer.getXAxisMax(), 1e-3);
	}

	@Test
	public void aSecondFingerPausesTheCapture() throws Exception {
		start(0.5, true);
		startRecording();
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, screen(0.02, 0.9));
		// The second finger's pointer index, 1, is shifted into the action; the event carries both
		// fingers.
		touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				screen(0.02, 0.9), screen(0.06, 0.9));

		// The capture is paused as soon as a second finger touches down.
		assertFalse(((AudioCapture) field(fragment, "getSoundTask")).isRecording());
	}

	@Test
	public void tapOnTheAmplitudeBoxShowsTheLoudestSample() throws Exception {
		openAmplitudeBox();

		String text = dialogText("soundwave_textview_dialog", R.id.amplitudeview_dialog_text);
		assertTrue(text, text.startsWith("Amplitude = 0.30"));
		// rms 0.3 / sqrt(2) = 0.212, and 20 log10(0.212 / 0.0002) gives 60.5 dB.
		assertTrue(text, text.contains("SPL (dB) = 60"));
	}

	/** Records a 0.3 tone, moves the cursor's text box far above the wave, taps inside it and stops. */
	private void openAmplitudeBox() throws Exception {
		start(0.3, true);
		startRecording();
		// far above the wave: the cursor and its text box move there
		tap(0.05, 1.05);
		// inside that box, while recording
		tap(0.051, 1.0);
		// Recording stops only after the tap inside the box has opened the dialog.
		play().setChecked(false);
	}

	private String dialogText(String tag, int id) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		return ((TextView) dialog.getDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void shownDialogsComeBackWhenTheActivityIsRecreated() throws Exception {
		// the amplitude dialog (a tap on the moved cursor box), peak detection and settings
		openAmplitudeBox();
		menu(R.id.sound_wave_action_peak_detection);
		menu(R.id.sound_wave_action_settings);
		DialogFragment settings = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog");
		((RadioButton) settings.getDialog().findViewById(R.id.rb_sampling_rate_22050)).setChecked(true);
		String amplitude = dialogText("soundwave_textview_dialog", R.id.amplitudeview_dialog_text);
		String peaks = dialogText("peakdetection_dialog", R.id.peakview_dialog_peakslist);

		// recreate rebuilds the activity; all three dialogs come back under their tags and must
		// keep their texts.
		controller.recreate();
		activity = controller.get();
		idle();

		assertEquals(amplitude, dialogText("soundwave_textview_dialog", R.id.amplitudeview_dialog_text));
		assertEquals(peaks, dialogText("peakdetection_dialog", R.id.peakview_dialog_peakslist));
		assertEquals(22050, ((SoundWaveDialog) activity.getSupportFragmentManager().findFragmentByTag("settings_dialog")).mysetconfig.sampleRate);
	}

	@Test
	public void removingTheFragmentStopsTheSineAndTheMicrophone() throws Exception {
		start(0.5, true);
		AudioCapture capture = (AudioCapture) field(fragment, "getSoundTask");
		// The speaker is enabled before recording, so play also starts the media player.
		capture.myConfg.isspeaker_enable = true;
		startRecording();
		MediaPlayer player = (MediaPlayer) field(fragment, "mediaPlayer");
		assertTrue(player.isPlaying());

		// commitNow removes the fragment at once, so the checks below see the result without
		// idling.
		activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();

		// The player is released (END) and the recorder is uninitialised.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) field(capture, "audioRecord")).getState());
	}

	@Test
	public void withoutTheSineFileTheSpeakerStaysSilent() throws Exception {
		// Setting this path as the data source throws IOException, as a missing file would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(AppGlobalVar.DIR_FILES, "sinewave3khz10sec.wav").getPath()),
				new IOException("no such file"));
		start(0.5, true);
		// as a device's player: a call in a wrong state throws
		shadowOf((MediaPlayer) field(fragment, "mediaPlayer")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		((AudioCapture) field(fragment, "getSoundTask")).myConfg.isspeaker_enable = true;

		record();

		// Recording still delivers data even though the speaker failed to start.
		assertTrue(((AudioCapture) field(fragment, "getSoundTask")).isDataActive());
	}

	@Test
	public void tapOnASteepSampleSnapsTheCursorToIt() throws Exception {
		// A 3000 Hz tone at 11025 Hz gives about 3.7 samples per period, so neighbouring samples
		// differ by a lot.
		start(3000, 0.5, true);
		record();
		XYSeries wave = ((org.achartengine.model.XYMultipleSeriesDataset) field(fragment, "mDataset")).getSeriesAt(0);
		int k = 1;
		// k becomes the sample, among 1 to 49, with the largest jump to the next one.
		for (int i = 1; i < 50; i++)
			if (Math.abs(wave.getY(i + 1) - wave.getY(i)) > Math.abs(wave.getY(k + 1) - wave.getY(k)))
				k = i;

		tap(wave.getX(k), wave.getY(k));

		assertEquals(wave.getX(k), cursor(0)[0], 1e-9);
		// The cursor lands on the sample itself, to within 1e-9, and not on a point between
		// samples.
		assertEquals(wave.getY(k), cursor(0)[1], 1e-9);
	}

	@Test
	public void spectrumTapBelowItsOneLineBoxMovesTheCursor() throws Exception {
		start(0.5, true);
		// Unchecking the type toggle switches the chart to the spectrum.
		activity.<ToggleButton>findViewById(R.id.sound_wave_action_type_toggleButton).setChecked(false);
		record();
		// far above the spectrum, so no sample is snapped to
		tap(2200, 0);
		// p is where the spectrum cursor landed after the tap far above.
		double[] p = screen(cursor(1)[0], cursor(1)[1]);
		AChartRes res = AChartRes.getInstance();

		// below the one-line box of the spectrum, within the two-line box of the wave
		tapScreen((float) p[0] + 10, (float) p[1] + (res.OFFSET_TEXT_BG_BOTTOM_2 + res.OFFSET_TEXT_BG_BOTTOM) / 2f);

		// A larger screen y is lower, so the cursor has moved down by more than a pixel.
		assertTrue(p[1] < screen(cursor(1)[0], cursor(1)[1])[1] - 1);
	}

	@Test
	public void exportShowsTheFrozenWaveformInTheExperimentChart() throws Exception {
		start(0.5, true);
		record();

		// The domain button exports the frozen waveform to the experiment screen.
		activity.findViewById(R.id.sound_wave_action_domain).performClick();

		Object chart = field(field(activity, "mExperimentFragment"), "mChartFragment");
		XYSeries series = ((org.achartengine.model.XYMultipleSeriesDataset) field(chart, "mDataset")).getSeriesAt(0);
		// 1024 points make one frame.
		assertEquals(1024, series.getItemCount());
		double max = 0;
		for (int i = 0; i < series.getItemCount(); i++)
			max = Math.max(max, series.getY(i));
		assertEquals(0.5, max, 0.01);
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) field(chart, "mRenderer");
		// 1024 samples at 11025 Hz last 0.0929 s, which becomes the x axis maximum.
		assertEquals(1024 / 11025.0, renderer.getXAxisMax(), 1e-9);
		// For a 0.5 tone the y axis tops out at 1.1.
		assertEquals(1.1, renderer.getYAxisMax(), 1e-9);
		// the experiment screen's chart shows it
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.expfrag_bottom_chart)).getChildCount());
		// a copy: recording another tone leaves it as it was
		double[] exported = Arrays.copyOf(series.mXY, 2048);
		// A quieter tone is installed for the next AudioRecord, so the new capture differs from
		// the export.
		ToneSource.install(1000, 0.2);
		record();
		// The first 2048 values of mXY must match exactly before and after.
		assertArrayEquals(exported, Arrays.copyOf(series.mXY, 2048), 0);
	}

	@Test
	public void withoutRecordAudioRecordingDoesNotStart() throws Exception {
		start(0.5, false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Setup asked only for the microphone, since it was not granted.
		assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);

		play().setChecked(true);
		Thread.sleep(200);

		// With no permission, the play toggle goes back to unchecked.
		assertFalse(play().isChecked());
		// Still 0, so no AudioRecord was ever read.
		assertEquals(0, ToneSource.lastSampleRate);
	}
}

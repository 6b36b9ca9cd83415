/*
 * Shows live microphone audio as a chart, either as normalized amplitude over time or as magnitude
 * in dB over frequency, fed by an AudioCapture task, and lets the user place cursors, drag out an
 * X range, double-tap to zoom and open peak, amplitude and settings dialogs. Each capture frame
 * arrives through AsyncTaskOnGetMicData, which rewrites the one chart series in place and redraws
 * the info box at the stored cursor. The static XCurStored/YCurStored hold one cursor per domain,
 * and the static axis bounds set by OnCreateViewChartSetDomainSettings feed touch clamping and the
 * double-tap reset. onAttach must run before onCreate, and onCreateView creates the capture task
 * before anything reads it. While recording in time domain with the speaker option on, a sine file
 * loops through MediaPlayer.
 */
package com.renvivel;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.renritro.soundwave.AmplitudeViewDialog;
import com.renritro.soundwave.AudioCapture;
import com.renritro.soundwave.PeakViewDialog;
import com.renritro.soundwave.Profiler;
import com.renritro.soundwave.ProgressMicDataListener;
import com.renritro.soundwave.SoundWaveChartSettings;
import com.renritro.soundwave.SoundWaveDialog;
import com.renritro.soundwave.SoundWaveUtil;
import com.main.kdtesla.R;
import com.ixvivik.kd.AppGlobalVar;
import com.ixvivik.kd.MainActivity;

import java.io.File;
import java.io.IOException;

import org.achartengine.AChartRes;
import org.achartengine.TOOLBARBUTTON;
import org.achartengine.chart.PointStyle;
import org.achartengine.chart.TimeChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SoundWaveFragment extends Fragment implements
		View.OnClickListener, ProgressMicDataListener {
	/**
	 * Index into XCurStored and YCurStored, which keep one cursor for each domain.
	 */
	private static final int TIME_DOMAIN = 0;
	private static final int FREQUENCY_DOMAIN = 1;
	/**
	 * Index into XCurOld and YCurOld; GET_SCREEN is also the second argument to every
	 * mChart.toScreenPoint call here.
	 */
	private static final int GET_SCREEN = 0;
	private static final int GET_REAL = 1;

	private static final int ORIENTATION_POTRAIT = 1;
	/**
	 * The full default view for the current domain, not the renderer's zoomed bounds. Touch
	 * clamping and the double-tap reset both read these, and being static they are shared by all
	 * instances.
	 */
	private static double XAxisMin;
	private static double XAxisMax;
	private static double YAxisMin;
	private static double YAxisMax;
	/**
	 * Color.argb takes alpha first, so every overlay color here is translucent over the chart.
	 */
	private static final int COLOR_RANGE_BG = Color.argb(80, 180, 180, 180);
	private static final int COLOR_SNAPTOPLOT_MARKER = Color.argb(150, 250, 40,
			40);
	private static final int COLOR_CURSOR_TEXT_BG = Color
			.argb(40, 150, 150, 150);
	private static final int COLOR_CURSOR_MARKER = Color
			.argb(150, 40, 40, 40);
	private static final int COLOR_FFTPEAK_MARKER = Color.argb(80, 250, 0, 0);
	/**
	 * Cursor anchors per domain: the time cursor starts at 0.015 s and amplitude 0.2, the
	 * frequency cursor at 440 and -10. Being static, the last placed cursor outlives the fragment.
	 */
	private static double[] XCurStored = { 0.015, 440 };
	private static double[] YCurStored = { 0.2, -10 };

	private Context mContext;
	private XYMultipleSeriesRenderer mRenderer;
	private XYMultipleSeriesDataset mDataset;
	private TimeChart mChart;
	private SoundWaveChartDraw mSoundWaveChartView;
	private XYSeries waveseries;
	private XYSeriesRenderer xySeriesRenderer;
	private AudioCapture getSoundTask = null;
	private boolean isTimeDomain = true;
	private SoundWaveZoomTouchHandler mTouchHandler;
	private LinearLayout rootLayout;
	private boolean isZoomIn = false;
	private boolean mDoubleBackPressed = false;
	/**
	 * Where the last touch-down landed; the move handler measures its drag against this point.
	 */
	private double[] XCurOld = { 0.0, 0.0 };
	private double[] YCurOld = { 0.0, 0.0 };
	/**
	 * Set by a drag of more than 20 px. Cleared by the next tap or by double-tapping inside the
	 * range to zoom to it.
	 */
	private boolean isRangeSelected = false;
	/**
	 * The current cursor in chart values. The outside check, the tap handler and the move handler
	 * all overwrite it.
	 */
	private double XCur = 0.0;
	private double YCur = 0.0;
	/**
	 * The renderer's Y bounds as captured during a pan or zoom drag; they give the vertical extent
	 * of the range points. Both stay 0.0 until such a drag happens.
	 */
	private double YAxisMinCur = 0.0;
	private double YAxisMaxCur = 0.0;
	/**
	 * Always ordered low then high, whichever way the finger dragged.
	 */
	private double[] rangeSelected = { 0.0, 0.0 };
	private static final int[] toolbarIds = { R.id.sound_wave_action_play,
			R.id.sound_wave_action_domain, R.id.sound_wave_action_options };

	/**
	 * Created in onCreate, prepared on each start by sinewaveplay and released in onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private SoundPool soundPool;
	private int sound_id;

	/**
	 * Builds a SoundPool with game and sonification attributes. No sound is loaded here, so
	 * WavePlay needs soundPool built and sound_id set first.
	 */
	public void initSounds(Context cntx)
	{
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();

		soundPool = new SoundPool.Builder()
				.setAudioAttributes(audioAttributes)
				.build();
	}

	/**
	 * Plays at full left and right volume, priority 1, with no repeat (loop 0) at normal rate 1.0.
	 * Calling it before initSounds leaves soundPool null.
	 */
	public void WavePlay()
	{
		soundPool.play(sound_id, 1, 1, 1, 0, 1.0f);
	}

	/**
	 * Extents of the cursor info box around its anchor pixel; the _2 set is used in frequency
	 * domain. initTextBoxOffset fills them from AChartRes.
	 */
	private int OFFSET_TEXT_BG_TOP;
	private int OFFSET_TEXT_BG_BOTTOM;
	private int OFFSET_TEXT_BG_LEFT;
	private int OFFSET_TEXT_BG_RIGHT;
	private int OFFSET_TEXT_BG_TOP_2;
	private int OFFSET_TEXT_BG_BOTTOM_2;
	private int OFFSET_TEXT_BG_LEFT_2;
	private int OFFSET_TEXT_BG_RIGHT_2;
	private Profiler mProfiler = new Profiler(false);
	/**
	 * TBB_POINT makes taps and drags place cursors and ranges. TBB_MOVE hands gestures to
	 * mTouchHandler for pan and zoom and stops the parent from intercepting them.
	 */
	TOOLBARBUTTON mTouchType = TOOLBARBUTTON.TBB_POINT;

	public static String TAG = "SoundWave";

	/**
	 * Keeps the context because onCreate runs afterwards and hands it to AChartRes before any view
	 * exists.
	 */
	@Override
	public void onAttach(Context mContext) {
		super.onAttach(mContext);
		this.mContext = mContext;
	}

	/**
	 * AChartRes.setInstance must come before initTextBoxOffset, which reads the offsets from that
	 * instance. Only the data source is set here; prepare waits until playback starts.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AChartRes.setInstance(mContext);
		initTextBoxOffset();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
				.setUsage(AudioAttributes.USAGE_MEDIA)
				.build());

		try {
			// The sine file is looked up in the app files directory. If setting it throws, the
			// exception is swallowed and the player stays without a source.
			String soundpath = AppGlobalVar.DIR_FILES.getPath() + File.separator + "sinewave3khz10sec.wav";
			mediaPlayer.setDataSource(soundpath);

			Log.d("sjh", "onCreate:  playsound");
		} catch (IOException ex) { }
	}

	/**
	 * A stopped MediaPlayer must be prepared again before start, so prepare runs on every start
	 * rather than once in onCreate. The flag is inverted: false starts looping playback and true
	 * stops it. When the sine file could not be set in onCreate (missing or unreadable), the player
	 * refuses prepare and stop, and the speaker stays silent.
	 */
	private void sinewaveplay(boolean stop){
		try {
			if(!stop) {
				mediaPlayer.prepare();
				mediaPlayer.setLooping(true);
				mediaPlayer.start();
			}
			else
			{
				mediaPlayer.stop();
			}
			Log.d("sjh", "onCreate:  playsound");
		} catch (IOException | IllegalStateException ex) { }
	}

	/**
	 * Stops and cancels the capture task, then frees the player. getSoundTask is created in
	 * onCreateView, so this expects a view to have been created.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getSoundTask.stop();
		getSoundTask.cancel(true);
		mediaPlayer.release();
	}

	/**
	 * Builds a one-series dataset and renderer, wraps them in a TimeChart, a drawing view and a
	 * zoom touch handler that shares the view and chart, then attaches the touch listener. It runs
	 * last because it needs mSoundWaveChartView. The bottom margin keeps the chart clear of the
	 * navigation bar.
	 */
	private LinearLayout OnCreateViewChart() {
		LinearLayout chartParentlayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.bottomMargin = AppGlobalVar.getNavigationBarSize(mContext);
		chartParentlayout.setLayoutParams(layoutParams);
		mRenderer = new XYMultipleSeriesRenderer();
		mDataset = new XYMultipleSeriesDataset();
		waveseries = new XYSeries("Waveform", 0);
		mDataset.addSeries(waveseries);
		xySeriesRenderer = new XYSeriesRenderer();
		xySeriesRenderer.setColor(Color.RED);
		xySeriesRenderer.setPointStyle(PointStyle.LINE);
		xySeriesRenderer.setScalenum(0);
		xySeriesRenderer.setLineWidth(2);
		mRenderer.addSeriesRenderer(xySeriesRenderer);
		mChart = new TimeChart(mContext, mDataset, mRenderer);
		mSoundWaveChartView = new SoundWaveChartDraw(mContext, mChart, mDataset);
		mTouchHandler = new SoundWaveZoomTouchHandler(mSoundWaveChartView,
				mChart);
		mSoundWaveChartView.setBackgroundColor(Color
				.argb(255, 255, 255, 255));
		chartParentlayout.addView(mSoundWaveChartView);
		AddChartOnTouchListener();
		return chartParentlayout;
	}

	/**
	 * The time domain spans frameSizeTime. The frequency domain spans frameSize / frameSizeTime /
	 * 4; with frameSize 4096 and frameSizeTime 0.1 that is 4096 / 0.1 / 4 = 10240.
	 */
	private double computeXAxisMax(boolean bTimeDomain) {
		return (bTimeDomain == true ? getSoundTask.myConfg.frameSizeTime
				: getSoundTask.myConfg.frameSize
						/ getSoundTask.myConfg.frameSizeTime / 4);
	}

	/**
	 * Sets the static default bounds, axis titles and label digits for the domain, then redraws.
	 * Time domain uses Y -1.1..1.1, a 10% margin around normalized ±1; frequency domain uses
	 * -120..10 dB. Because XAxisMax comes from frameSize and frameSizeTime, this must run again
	 * after every domain or config change.
	 */
	private void OnCreateViewChartSetDomainSettings() {
		if (isTimeDomain == true) {
			XAxisMin = 0.0;
			XAxisMax = computeXAxisMax(isTimeDomain);
			YAxisMin = -1.1;
			YAxisMax = 1.1;
			SoundWaveChartSettings.setChartSettings(mRenderer, "",
					getString(R.string.timedomain_series_x),
					getString(R.string.timedomain_series_y), XAxisMin,
					XAxisMax, YAxisMin, YAxisMax);
			mDataset.getSeriesAt(0).setTitle(
					getString(R.string.timedomain_series_y));
			mDataset.getSeriesAt(0).setXAxisTitle(
					getString(R.string.timedomain_series_x));
			// wavetype 1 gets SoundWaveUtil.SERIES_DIGIT X digits, other types 3.
			if ( getSoundTask.wavetype == 1 )
				mDataset.getSeriesAt(0).setDigitXY(SoundWaveUtil.SERIES_DIGIT,3);
			else
				mDataset.getSeriesAt(0).setDigitXY(3,3);
		} else {
			XAxisMin = 0.0;
			XAxisMax = computeXAxisMax(isTimeDomain);
			YAxisMin = -120.0;
			YAxisMax = 10.0;
			SoundWaveChartSettings.setChartSettings(mRenderer, "",
					getString(R.string.frequencydomain_series_x),
					getString(R.string.frequencydomain_series_y), XAxisMin,
					XAxisMax, YAxisMin, YAxisMax);
			mDataset.getSeriesAt(0).setTitle(
					getString(R.string.frequencydomain_series_y));
			mDataset.getSeriesAt(0).setXAxisTitle(
					getString(R.string.frequencydomain_series_x));
			mDataset.getSeriesAt(0).setDigitXY(1,3);
		}
		AsyncTaskUpdatePlot();
	}

	/**
	 * Copies the touch point into XCur/YCur. An X outside the default bounds is clamped to the
	 * nearer edge, but a Y outside is set to 0 rather than clamped. Returns true if either was
	 * outside. Example: time domain with XAxisMax 0.1, a touch at (0.2, 0.5) gives XCur 0.1, YCur
	 * 0.5 and returns true.
	 */
	private boolean OnTouchListnerCheckCursorOutsideChart(double[] realPoint) {
		boolean isOutside = false;
		XCur = realPoint[0];
		YCur = realPoint[1];
		if (XCur < XAxisMin) {
			XCur = XAxisMin;
			isOutside = true;
		} else if (XCur > XAxisMax) {
			XCur = XAxisMax;
			isOutside = true;
		}
		if (YCur < YAxisMin) {
			YCur = 0;
			isOutside = true;
		} else if (YCur > YAxisMax) {
			YCur = 0;
			isOutside = true;
		}
		return isOutside;
	}

	/**
	 * Interleaves into the series' backing array in place rather than adding points: for xval {0,
	 * 0.001} and yval {0.5, -0.2}, mXY begins 0, 0.5, 0.001, -0.2. Nothing is written unless mXY
	 * is longer than xval, so the series must already hold points added when play started.
	 */
	private void chardataupdate(XYSeries seriesAt, double[] xval, double[] yval) {
		if (seriesAt.mXY.length > xval.length) {
			for (int i = 0, idx = 0; i < xval.length; i++) {
				seriesAt.mXY[idx++] = xval[i];
				seriesAt.mXY[idx++] = yval[i];
			}
		}
	}
	/**
	 * Queues the text and its background rectangle on the chart view, then repaints.
	 */
	private void OnDrawCursorPlot(double XCur, double YCur, String posString,
			int colorbg, int[] rect) {
		mSoundWaveChartView.drawTextCursor(posString, rect[0], rect[1], rect[2], rect[3], colorbg);
		mSoundWaveChartView.repaint();
	}

	/**
	 * Redraws after each capture frame. The chart data is refreshed, then the info box at the
	 * stored cursor shows the loudest sample and SPL (time) or the FFT peak (frequency). In
	 * frequency domain a square also marks the peak. It returns early while the relevant capture
	 * array is still null.
	 */
	private void AsyncTaskUpdatePlot() {
		double[] screenPoint;
		double ampval;
		double timeval;
		int freqindex;
		int[] rect = { 0, 0, 0, 0 };
		String posString;
		if (isTimeDomain) {
			if ( getSoundTask.normMicData == null ) return;
			chardataupdate(mDataset.getSeriesAt(0), getSoundTask.timeMicData,
					getSoundTask.normMicData);

			// value get
			ampval = getSoundTask.normMicData[getSoundTask.loudIndex];
			timeval = getSoundTask.timeMicData[getSoundTask.loudIndex];

			// draw
			double[] XY = { XCurStored[TIME_DOMAIN], YCurStored[TIME_DOMAIN] };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
			// The box spans from LEFT/TOP before the anchor pixel to RIGHT/BOTTOM after it.
			rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT;
			rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP;
			rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT;
			rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM;

			posString = String.format(
					"  Amplitude = %.3f (%.3f)\r\n  SPL (dB) = %d", ampval,
					timeval, (int) getSoundTask.dBSPL);
			OnDrawCursorPlot(XCurStored[TIME_DOMAIN], YCurStored[TIME_DOMAIN], posString,
					COLOR_CURSOR_TEXT_BG, rect);
		} else {
			freqindex = getSoundTask.myConfg.frameSize/2;

			if ( getSoundTask.magnitudeMicData == null ) return;
			chardataupdate(mDataset.getSeriesAt(0), getSoundTask.freqMicData,
					getSoundTask.magnitudeMicData);
			double peakfreq = getSoundTask.freqMicData[getSoundTask.peakIndex];
			double peakmag = getSoundTask.magnitudeMicData[getSoundTask.peakIndex];
			int[] rect2 = { 0, 0, 0, 0 };

			// draw
			double[] XY = { XCurStored[FREQUENCY_DOMAIN], YCurStored[FREQUENCY_DOMAIN] };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
			rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT_2;
			rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP_2;
			rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT_2;
			rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM_2;
			posString = String.format("   Peak = %.1f (%.1f)", peakfreq,
					peakmag);
			OnDrawCursorPlot(XCurStored[FREQUENCY_DOMAIN], YCurStored[FREQUENCY_DOMAIN],
					posString, COLOR_CURSOR_TEXT_BG, rect);
			double[] XYPEAK = { peakfreq, peakmag };
			screenPoint = mChart.toScreenPoint(XYPEAK, GET_SCREEN);
			// 8 px each side gives a 16 by 16 px square centered on the peak.
			rect2[0] = (int) screenPoint[0] - 8;
			rect2[1] = (int) screenPoint[1] - 8;
			rect2[2] = (int) screenPoint[0] + 8;
			rect2[3] = (int) screenPoint[1] + 8;
			mSoundWaveChartView.drawRectFFTPeak(rect2[0], rect2[1],
					rect2[2], rect2[3], COLOR_FFTPEAK_MARKER);
		}
		mSoundWaveChartView.repaint();
	}

	/**
	 * touchIndex of 0 or more means a sample lies within 50 px vertically, so a small marker snaps
	 * to that sample's exact values. With -1, the cursor stays at the clamped touch point and the
	 * info box is drawn there, unless the tap falls inside the stored box. The chosen point
	 * becomes the stored cursor and the drag anchor.
	 */
	private void OnTouchListnerActionDownPlot(int touchIndex) {
		int[] rect = { 0, 0, 0, 0 };
		double[] screenPoint;
		String posString;
		double ampval;
		double timeval;
		// Returns early unless isDataActive() is true, because the loudIndex and peakIndex
		// lookups below need the capture arrays filled.
		if ( !getSoundTask.isDataActive()){
			Log.d(TAG, "OnTouchListnerActionDownPlot: sound wave not yet datas");
			return;
		}
		// A new tap drops any range, and pan is turned off so the next drag selects a range until
		// a long press turns pan back on.
		isRangeSelected = false;
		mRenderer.setPanEnabled(false);
		if (-1 < touchIndex) {
			XYSeries xyseries = mDataset.getSeriesAt(0);
			XCur = xyseries.getX(touchIndex);
			YCur = xyseries.getY(touchIndex);
			posString = isTimeDomain ? String.format("  (%.3f, %.3f)", XCur,
					YCur) : String.format("  (%.1f, %.1f)", XCur, YCur);
			double[] XY = { XCur, YCur };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
			// 5 px each side makes a 10 px snap marker.
			rect[0] = (int) screenPoint[0] - 5;
			rect[1] = (int) screenPoint[1] - 5;
			rect[2] = (int) screenPoint[0] + 5;
			rect[3] = (int) screenPoint[1] + 5;
			OnDrawCursorPlot(XCur, YCur, posString, COLOR_SNAPTOPLOT_MARKER,
					rect);
		} else {
			if ( getSoundTask.isRecording() ) {
				if (isTimeDomain) {
					// value get
					ampval = getSoundTask.normMicData[getSoundTask.loudIndex];
					timeval = getSoundTask.timeMicData[getSoundTask.loudIndex];

					double[] XY = { XCur, YCur };
					screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
					rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT;
					rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP;
					rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT;
					rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM;

					// text view show
					double[] XYStored = {XCurStored[TIME_DOMAIN], YCurStored[TIME_DOMAIN]};
					double[] storedscreenPoint = mChart.toScreenPoint(XYStored, GET_SCREEN);
					// Hit-tests the new point against the box drawn at the stored cursor, using
					// the same offsets that drew it. A hit keeps the cursor where it was and opens
					// the amplitude dialog.
					if ((screenPoint[0] > (storedscreenPoint[0] - OFFSET_TEXT_BG_LEFT))
							&& (screenPoint[1] > (storedscreenPoint[1] - OFFSET_TEXT_BG_TOP))
							&& (screenPoint[0] < (storedscreenPoint[0] + OFFSET_TEXT_BG_RIGHT))
							&& (screenPoint[1] < (storedscreenPoint[1] + OFFSET_TEXT_BG_BOTTOM))) {
						XCur = XCurStored[TIME_DOMAIN];
						YCur = YCurStored[TIME_DOMAIN];

						AmplitudeViewDialog amplitudeViewDialog = new AmplitudeViewDialog(
								getSoundTask);
						amplitudeViewDialog.show(getFragmentManager(),
								"soundwave_textview_dialog");
					} else {
						posString = String.format("  Amplitude = %.3f (%.3f)\r\n  SPL(dB) = %d",
								ampval, timeval, (int) getSoundTask.dBSPL);
						OnDrawCursorPlot(XCur, YCur, posString,
								COLOR_CURSOR_TEXT_BG, rect);
					}

				} else {
					double peakfreq = getSoundTask.freqMicData[getSoundTask.peakIndex];
					double peakmag = getSoundTask.magnitudeMicData[getSoundTask.peakIndex];
					double[] XY = { XCur, YCur };
					screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
					rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT_2;
					rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP_2;
					rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT_2;
					rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM_2;
					posString = String.format(
							"   Peak = %.1f (%.1f)", peakfreq,
							peakmag);
					int[] rect2 = { 0, 0, 0, 0 };
					OnDrawCursorPlot(XCur, YCur, posString,
							COLOR_CURSOR_TEXT_BG, rect);
					double[] XYPEAK = { peakfreq, peakmag };
					screenPoint = mChart.toScreenPoint(XYPEAK, GET_SCREEN);
					rect2[0] = (int) screenPoint[0] - 8;
					rect2[1] = (int) screenPoint[1] - 8;
					rect2[2] = (int) screenPoint[0] + 8;
					rect2[3] = (int) screenPoint[1] + 8;
					mSoundWaveChartView.drawRectFFTPeak(rect2[0], rect2[1],
							rect2[2], rect2[3], COLOR_FFTPEAK_MARKER);
				}
			}
			else {
				if (isTimeDomain) {
					// value get
					ampval = getSoundTask.normMicData[getSoundTask.loudIndex];
					timeval = getSoundTask.timeMicData[getSoundTask.loudIndex];

					double[] XY = { XCur, YCur };
					screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
					rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT;
					rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP;
					rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT;
					rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM;
					posString = String.format("  Amplitude = %.3f (%.3f)\r\n  SPL(dB) = %d",
							ampval, timeval, (int) getSoundTask.dBSPL);
					OnDrawCursorPlot(XCur, YCur, posString,
							COLOR_CURSOR_TEXT_BG, rect);

				} else {

					double peakfreq = getSoundTask.freqMicData[getSoundTask.peakIndex];
					double peakmag = getSoundTask.magnitudeMicData[getSoundTask.peakIndex];
					int[] rect2 = { 0, 0, 0, 0 };
					double[] XY = { XCur, YCur };
					screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
					rect[0] = (int) screenPoint[0] - OFFSET_TEXT_BG_LEFT_2;
					rect[1] = (int) screenPoint[1] - OFFSET_TEXT_BG_TOP_2;
					rect[2] = (int) screenPoint[0] + OFFSET_TEXT_BG_RIGHT_2;
					rect[3] = (int) screenPoint[1] + OFFSET_TEXT_BG_BOTTOM_2;

					double[] XYPEAK = { peakfreq, peakmag };
					double[] peakscreenPoint = mChart.toScreenPoint(XYPEAK, GET_SCREEN);
					// text view show
					double[] XYStored = {XCurStored[FREQUENCY_DOMAIN], YCurStored[FREQUENCY_DOMAIN]};
					double[] storedscreenPoint = mChart.toScreenPoint(XYStored, GET_SCREEN);
					// When not recording, a tap inside the stored frequency box keeps the old
					// cursor and draws nothing new, and no dialog opens.
					if ((screenPoint[0] > (storedscreenPoint[0] - OFFSET_TEXT_BG_LEFT_2))
							&& (screenPoint[1] > (storedscreenPoint[1] - OFFSET_TEXT_BG_TOP_2))
							&& (screenPoint[0] < (storedscreenPoint[0] + OFFSET_TEXT_BG_RIGHT_2))
							&& (screenPoint[1] < (storedscreenPoint[1] + OFFSET_TEXT_BG_BOTTOM_2))) {
						XCur = XCurStored[FREQUENCY_DOMAIN];
						YCur = YCurStored[FREQUENCY_DOMAIN];
					} else {
						posString = String.format("   Peak = %.1f (%.1f)", peakfreq,
								peakmag);
						OnDrawCursorPlot(XCur, YCur, posString,
								COLOR_CURSOR_TEXT_BG, rect);
						rect2[0] = (int) peakscreenPoint[0] - 8;
						rect2[1] = (int) peakscreenPoint[1] - 8;
						rect2[2] = (int) peakscreenPoint[0] + 8;
						rect2[3] = (int) peakscreenPoint[1] + 8;
						mSoundWaveChartView.drawRectFFTPeak(rect2[0], rect2[1],
								rect2[2], rect2[3], COLOR_FFTPEAK_MARKER);
					}
				}
			}
		}
        // Storing the cursor per domain makes the next frame's AsyncTaskUpdatePlot draw the box at
        // this spot.
        if ( isTimeDomain ) {
            XCurStored[TIME_DOMAIN] = XCur;
            YCurStored[TIME_DOMAIN] = YCur;
        }
        else {
            XCurStored[FREQUENCY_DOMAIN] = XCur;
            YCurStored[FREQUENCY_DOMAIN] = YCur;
        }

		double[] XY = { XCur, YCur };
		screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);

		// Index 0 is the screen pixel and index 1 the chart value. The move handler measures drag
		// distance from XCurOld[GET_SCREEN] and starts the range at XCurOld[GET_REAL].
		XCurOld[GET_SCREEN] = screenPoint[0];
		XCurOld[GET_REAL] = XCur;
		YCurOld[GET_SCREEN] = screenPoint[1];
		YCurOld[GET_REAL] = YCur;
	}

	/**
	 * Handles a drag from the touch-down anchor in two modes. With pan and zoom off, a horizontal
	 * move of more than 20 px selects a range. Example: anchor at 100 px, finger at 115 gives 15
	 * and nothing happens, while 130 gives 30 and the range is drawn. With pan or zoom on, a small
	 * marker follows at the anchor X and the current Y.
	 */
	private void OnTouchListnerActionMovePlot(float px, float py) {

		double[] screenPoint;
		String posString;
		// moving draw start
		int distance = (int) XCurOld[GET_SCREEN] - (int) px;
		distance = Math.abs(distance);
		int[] rect = { 0, 0, 0, 0 };
		// draw
		if (distance > 20 && !mRenderer.isPanEnabled() && !isZoomIn) {
			isRangeSelected = true;
			int startY, stopY;
			// The Y axis minimum maps to the lower screen edge, so it gives stopY and the maximum
			// gives startY, since screen y grows downward.
			double[] XYmin = { XCurOld[GET_REAL], mRenderer.getYAxisMin() };
			double[] XYmax = { XCur, mRenderer.getYAxisMax() };
			screenPoint = mChart.toScreenPoint(XYmin, GET_SCREEN);
			stopY = (int) screenPoint[1];
			screenPoint = mChart.toScreenPoint(XYmax, GET_SCREEN);
			startY = (int) screenPoint[1];
			int startX = 0, stopX = 0;

			// If getWriteLock returns null the six outline points are skipped, but the shaded
			// rectangle and the release below still run.
			XYSeries writeData = mSoundWaveChartView.mCursorDataPool
					.getWriteLock();
			if (writeData != null) {
				// The six points trace one edge up, across at YCur and down the other edge, left
				// to right. Example: anchor 0.02 s and drag to 0.05 give rangeSelected {0.02,
				// 0.05}; dragging back to 0.01 gives {0.01, 0.02}.
				if (XCur > XCurOld[GET_REAL]) {
					writeData.add(XCurOld[GET_REAL], YAxisMinCur);
					writeData.add(XCurOld[GET_REAL], YAxisMaxCur);
					writeData.add(XCurOld[GET_REAL], YCur);
					writeData.add(XCur, YCur);
					writeData.add(XCur, YAxisMaxCur);
					writeData.add(XCur, YAxisMinCur);
					startX = (int) XCurOld[GET_SCREEN];
					stopX = (int) px;
					rangeSelected[0] = XCurOld[GET_REAL];
					rangeSelected[1] = XCur;
				} else {
					writeData.add(XCur, YAxisMaxCur);
					writeData.add(XCur, YAxisMinCur);
					writeData.add(XCur, YCur);
					writeData.add(XCurOld[GET_REAL], YCur);
					writeData.add(XCurOld[GET_REAL], YAxisMinCur);
					writeData.add(XCurOld[GET_REAL], YAxisMaxCur);
					startX = (int) px;
					stopX = (int) XCurOld[GET_SCREEN];
					rangeSelected[0] = XCur;
					rangeSelected[1] = XCurOld[GET_REAL];
				}
			}
			mSoundWaveChartView.drawRectCursor(startX, startY, stopX, stopY,
					COLOR_RANGE_BG);

			// Make string
			String drawstring;
			if (isTimeDomain)
				drawstring = String.format("%.3f  :  %.3f", XCurOld[GET_REAL], XCur);
			else
				drawstring = String.format("%.1f  :  %.1f", XCurOld[GET_REAL], XCur);

			mSoundWaveChartView.mCursorDataPool.releaseWriteLock();
		}
		else if (mRenderer.isPanEnabled() || isZoomIn) {
			// Records the current renderer Y bounds, which the range outline later uses as its
			// vertical extent.
			YAxisMinCur = mRenderer.getYAxisMin();
			YAxisMaxCur = mRenderer.getYAxisMax();
			rect = new int[] { 0, 0, 0, 0 };
			double[] XY = { XCurOld[GET_REAL], YCur };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
			rect[0] = (int) screenPoint[0] - 5;
			rect[1] = (int) screenPoint[1] - 5;
			rect[2] = (int) screenPoint[0] + 5;
			rect[3] = (int) screenPoint[1] + 5;
			posString = isTimeDomain ? String.format("  (%.3f, %.3f)", XCur,
					YCur) : String.format("  (%.1f, %.1f)", XCur, YCur);
			OnDrawCursorPlot(XCurOld[GET_REAL], YCur, posString, COLOR_CURSOR_MARKER,
					rect);
		}
	}

	/**
	 * Reads from the AChartRes singleton, so onCreate must call setInstance first.
	 */
	private void initTextBoxOffset() {
		OFFSET_TEXT_BG_TOP = AChartRes.getInstance().OFFSET_TEXT_BG_TOP;
		OFFSET_TEXT_BG_LEFT = AChartRes.getInstance().OFFSET_TEXT_BG_LEFT;
		OFFSET_TEXT_BG_RIGHT = AChartRes.getInstance().OFFSET_TEXT_BG_RIGHT;
		OFFSET_TEXT_BG_BOTTOM = AChartRes.getInstance().OFFSET_TEXT_BG_BOTTOM;
		OFFSET_TEXT_BG_TOP_2 = AChartRes.getInstance().OFFSET_TEXT_BG_TOP_2;
		OFFSET_TEXT_BG_LEFT_2 = AChartRes.getInstance().OFFSET_TEXT_BG_LEFT_2;
		OFFSET_TEXT_BG_RIGHT_2 = AChartRes.getInstance().OFFSET_TEXT_BG_RIGHT_2;
		OFFSET_TEXT_BG_BOTTOM_2 = AChartRes.getInstance().OFFSET_TEXT_BG_BOTTOM_2;
	}

	/**
	 * The capture task is created and executed only when the field is null, so a recreated view
	 * reuses the running task. The chart is added before SetupUI because SetupUI applies domain
	 * settings to mRenderer and mDataset.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "SoundWaveFragment onCreateView");

		if (getSoundTask == null) {
			getSoundTask = new AudioCapture();
			getSoundTask.addProgressMicDataListener(this);
			getSoundTask.execute();
		}
		rootLayout = new LinearLayout(mContext);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout parentlayoutview = (LinearLayout) inflater
				.inflate(R.layout.soundwave_toolbar, null);
		rootLayout.addView(parentlayoutview);
		ToggleButton toggleTouchPoint = rootLayout
				.findViewById(R.id.sound_wave_action_chart_touch_point_zoom);

		toggleTouchPoint.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mTouchType = isChecked ? TOOLBARBUTTON.TBB_MOVE : TOOLBARBUTTON.TBB_POINT;
			}
		});

		ToggleButton toggleTypeTool = rootLayout
				.findViewById(R.id.sound_wave_action_type_toggleButton);
		// Checked means time domain; axes and titles are applied again for the new domain.
		toggleTypeTool.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isTimeDomain = isChecked;
				OnCreateViewChartSetDomainSettings();
			}
		});

		ToggleButton toggleplay = rootLayout
				.findViewById(R.id.sound_wave_action_play);
		// Starting clears the series and adds the capture arrays in full, so later frames can
		// overwrite the points in place through chardataupdate. The sine only plays in time
		// domain. Stopping halts the sine when the speaker option is on, then the capture.
		toggleplay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && !checkRecordAudioPermission()) {
					// Without RECORD_AUDIO the AudioRecord cannot start: the toggle goes back off.
					buttonView.setChecked(false);
				} else if (isChecked) {
					getSoundTask.start();
					mDataset.getSeriesAt(0).clear();
					if(isTimeDomain) {
						if (getSoundTask.myConfg.isspeaker_enable) sinewaveplay(false);
						mDataset.getSeriesAt(0).add(
								getSoundTask.timeMicData,
								getSoundTask.normMicData,
								getSoundTask.timeMicData.length, 0.0);
					}
					else {
						mDataset.getSeriesAt(0).add(
								getSoundTask.freqMicData,
								getSoundTask.magnitudeMicData,
								getSoundTask.freqMicData.length, 0.0);
					}
				} else {
					if (getSoundTask.myConfg.isspeaker_enable) sinewaveplay(true);
					getSoundTask.stop();
				}
			}
		});

		// ===================button

		ImageButton btnSwap = rootLayout
				.findViewById(R.id.sound_wave_action_domain);
		// Exports only while playback is off and capture data exists. The renderer settings are
		// copied into a new renderer, but the same waveseries and xySeriesRenderer objects go to
		// MainActivity.ExportWaveformchart.
		btnSwap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!((ToggleButton) rootLayout
						.findViewById(R.id.sound_wave_action_play))
						.isChecked() && getSoundTask.isDataActive()) {

					XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
					XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
					SoundWaveChartSettings.setRendercopy(renderer, mRenderer);
					dataset.addSeries(waveseries);
					renderer.addSeriesRenderer(xySeriesRenderer);

					((MainActivity) getActivity())
							.ExportWaveformchart(renderer,dataset);
				}
			}
		});

		ImageButton buttonOptions = rootLayout
				.findViewById(R.id.sound_wave_action_options);
		// Peak detection opens only once data exists. Settings first stops capture and unchecks
		// play, which also runs the play listener's stop branch, then shows the dialog.
		buttonOptions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(mContext, v);
				popup.inflate(R.menu.soundwave_setting_option);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.sound_wave_action_peak_detection:
							if ( getSoundTask.isDataActive()) {
								PeakViewDialog peakviewDialog = PeakViewDialog.newInstance(
												   	            getSoundTask.freqMicData,getSoundTask.magnitudeMicData,
																getSoundTask.myConfg.frameSize);
								peakviewDialog
									.show(getFragmentManager(),"peakdetection_dialog");
							}
							return true;
						case R.id.sound_wave_action_settings:
							getSoundTask.stop();

							ToggleButton toggleplaysettings = rootLayout
									.findViewById(R.id.sound_wave_action_play);
							toggleplaysettings.setChecked(false);

							final SoundWaveDialog dialogFragment = new SoundWaveDialog(getSoundTask.myConfg,getSoundTask.wavetype);
							dialogFragment.show(getFragmentManager(),"settings_dialog");

							// executePendingTransactions makes the dialog exist now, so
							// getDialog() is non-null when the dismiss listener is set.
							getFragmentManager().executePendingTransactions();
							// This replaces the dialog's own dismiss listener, which a
							// DialogFragment sets to itself, so the call to
							// dialogFragment.onDismiss passes the event on after applying the new
							// settings.
							dialogFragment.getDialog().setOnDismissListener( new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									 Log.d(TAG,
											"onMenuItemClick: show sound wave onDismiss : "+dialogFragment.mysetconfig.sampleRate+" getSoundTask.sampleRate : "+ getSoundTask.myConfg.sampleRate);
									 Setupconfiguration(dialogFragment);
									 dialogFragment.onDismiss(dialog);
								}
							});
							return true;
						default:
							return false;
						}
					}
				});
				popup.show();
			}
		});
		// ===================button

		LinearLayout chartview = OnCreateViewChart();
		rootLayout.addView(chartview);

		SetupUI();
		// Check Permission
		if(checkRecordAudioPermission() != true) {
			ActivityCompat.requestPermissions((Activity)mContext, new String[]{Manifest.permission.RECORD_AUDIO},SoundWaveUtil.REQUESTCODE_RECORD_AUDIO);
		}

		return rootLayout;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Each event goes to the GestureDetector first, for long press and double tap, then is routed
	 * by pointer index. The first pointer places cursors, drags ranges or, on ACTION_UP, selects
	 * the touched point's value. A second pointer pauses recording. Only move mode forwards events
	 * to mTouchHandler. Returning true consumes each event so later events of the gesture keep
	 * arriving.
	 */
	private void AddChartOnTouchListener() {
		final GestureDetector mGestureDetector = new GestureDetector(mContext,
				new MyGestureDetector());

		mSoundWaveChartView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mGestureDetector.onTouchEvent(event);
				Log.d("soundwave", "chart action : " + event.getAction());
				float px = event.getX();
				float py = event.getY();
				int pointerIndex = event.getActionIndex();

                boolean isMove = false;
                if (mTouchType ==TOOLBARBUTTON.TBB_MOVE) isMove =true;
				// In move mode the parent may not intercept, so drags pan or zoom the chart
				// instead of scrolling the container.
				mSoundWaveChartView.getParent().requestDisallowInterceptTouchEvent(isMove);
				switch (pointerIndex) {
				case 0: {
					if (event.getAction() == MotionEvent.ACTION_DOWN
							|| (event.getAction() == MotionEvent.ACTION_MOVE && !isMove)) {
						double[] TouchPoint = mChart.toRealPoint(event.getX(), event.getY(), 0);
						// The outside check runs first because it also sets XCur, which the range
						// test then reads. Since || short-circuits, a touch outside the chart
						// never reaches the range test. Touches inside a selected range are
						// ignored so a double tap there can zoom to it. A drag in point mode passes
						// the same tests, and its XCur is the moving end of the range.
						if ( OnTouchListnerCheckCursorOutsideChart(TouchPoint)
						   || (isRangeSelected && (XCur > rangeSelected[0]) && (XCur < rangeSelected[1])))
							; // Do nothing over range selected
							else if (event.getAction() == MotionEvent.ACTION_MOVE)
							OnTouchListnerActionMovePlot(px, py);
							else
							OnTouchListnerActionDownPlot(getTouchPointXIndex(TouchPoint));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// A point found under the finger turns the touch-value display on for
							// it; otherwise the display is turned off.
							SeriesSelection[] point = mChart
									.getSeriesAndPointForScreenCoordinateMulti(new Point(
											px, py));
							if (point != null) {
								mRenderer.mFlag_TouchPointValueShow = true;
								mChart.setTouchValueSelection(point);
							}
							else {
								mRenderer.mFlag_TouchPointValueShow = false;
							}
						if (isZoomIn) {
							isZoomIn = false;
						}
					}
					break;
				}
				case 1: {
					if ( getSoundTask.isRecording() ) {
						OnItemSelectedPause();
					}
					break;
				}
				 }
				if(isZoomEvent(event.getAction())) {
					if (isMove) mTouchHandler.handleTouch(event);
				}
                mSoundWaveChartView.repaint();
				return true;
			}
		});
	}

	/**
	 * Scans from index 0 and stops at the first sample farther in X than the one before, which
	 * relies on X values rising. Example: samples at 0, 0.001, 0.002, 0.003 and a touch at 0.0016
	 * give distances 0.0016, 0.0006, 0.0004, then 0.0014, so the scan stops at index 2. If that
	 * sample is more than 50 screen px from the touch vertically, -1 means no snap.
	 */
	private int getTouchPointXIndex(double[] touchPoint) {

		XYSeries xyseries = mDataset.getSeriesAt(0);
		double[] closepoint = new double[2];
		double closedist = Double.MAX_VALUE;
		int closeindex = 0;

		for (int i = 0; i < xyseries.getItemCount(); i++) {

			double dist = getDistance(touchPoint[0], xyseries.getX(i));

			if (closedist > dist) {
				closedist = dist;
				closeindex = i;
				closepoint[0] = xyseries.getX(i);
				closepoint[1] = xyseries.getY(i);
			} else {
				break;
			}
		}

		double closescreendist = getDistance(
				mChart.toScreenPoint(touchPoint)[1],
				mChart.toScreenPoint(closepoint)[1]);

		if (closescreendist > 50)
			return -1;

		return closeindex;
	}

	private double getDistance(double pointStart, double pointStop) {
		// |pointStart - pointStop|
		return Math.sqrt(Math.pow(pointStart - pointStop, 2));
	}

	/**
	 * Long press enables panning and clears drawn shapes, so the next drag takes the move
	 * handler's pan branch.
	 */
	private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			mRenderer.setPanEnabled(true);
			mSoundWaveChartView.clearAllShapes();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (isRangeSelected) {
				double[] realpoint = mChart.toRealPoint(e.getX(), e.getY(), 0);
				if (rangeSelected[0] < realpoint[0] && realpoint[0] < rangeSelected[1]) {
					mRenderer.setXAxisMin(rangeSelected[0]);
					mRenderer.setXAxisMax(rangeSelected[1]);
					isRangeSelected = false;
				}
			} else {
				if ( getSoundTask.normMicData == null ) return false;
				double ampval = getSoundTask.normMicData[getSoundTask.loudIndex];
				if ((ampval > YAxisMax) && isTimeDomain) {
					mRenderer.setYAxisMin(-ampval);
					mRenderer.setYAxisMax(ampval);
				} else {
					mRenderer.setYAxisMin(YAxisMin);
					mRenderer.setYAxisMax(YAxisMax);
				}
				mRenderer.setXAxisMin(XAxisMin);
				mRenderer.setXAxisMax(XAxisMax);
			}
			return false;

		}
	}

	/**
	 * Called by AudioCapture through ProgressMicDataListener for each new frame.
	 */
	@Override
	public void AsyncTaskOnGetMicData() {
		AsyncTaskUpdatePlot();
	}

	private boolean checkRecordAudioPermission(){
		if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * wavetype 0 shows the domain toggle and takes the domain from its state, hiding the export
	 * button. Any other wavetype shows the export button, hides the toggle and fixes time domain.
	 * Either way the chart settings are applied again.
	 */
	public void SetupUI(){
			if ( getSoundTask.wavetype == 0 ) {
				rootLayout.findViewById(R.id.sound_wave_action_domain).setVisibility(View.GONE);
				rootLayout.findViewById(R.id.sound_wave_action_type_toggleButton).setVisibility(View.VISIBLE);
				isTimeDomain = ((ToggleButton) rootLayout.findViewById(R.id.sound_wave_action_type_toggleButton)).isChecked();
			}
			else {
				rootLayout.findViewById(R.id.sound_wave_action_domain).setVisibility(View.VISIBLE);
				rootLayout.findViewById(R.id.sound_wave_action_type_toggleButton).setVisibility(View.GONE);
				isTimeDomain = true;
			}
			OnCreateViewChartSetDomainSettings();
	}

	/**
	 * Acts only when the dialog's config or wavetype differs from the current one. wavetype 1
	 * applies fixed capture values with a 44100 Hz rate and takes only the speaker flag from the
	 * dialog; otherwise the dialog's whole config is used.
	 */
	public void Setupconfiguration(SoundWaveDialog dialogFragment) {
        if ((!SoundWaveUtil.isSame(getSoundTask.myConfg, dialogFragment.mysetconfig)) || ( getSoundTask.wavetype !=  dialogFragment.settingswavetype )) {
				if ( dialogFragment.settingswavetype == 1 ){
					getSoundTask.myConfg.update(44100, 8, 1, SoundWaveUtil.getNearPower2(44100));
					getSoundTask.myConfg.isspeaker_enable = dialogFragment.mysetconfig.isspeaker_enable;
					getSoundTask.wavetype = 1;
				}
				else {
					getSoundTask.wavetype = 0;

					getSoundTask.myConfg.update(dialogFragment.mysetconfig);
				}
				SetupUI();

        }
    }

	/**
	 * Maps the stored cursor of the current domain back to screen pixels, because pixel positions
	 * change with orientation while the stored chart values stay the same.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged: sound wave..");
		if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
			int currentOrientation = newConfig.orientation;
		}
		int[] rect = {};
		double[] screenPoint;
		String posString;
		if (isTimeDomain) {
			double timeval = XCurStored[TIME_DOMAIN];
			double ampval = YCurStored[TIME_DOMAIN];

			// draw
			posString = String.format("  (%.3f, %.3f)", timeval, ampval);

			double[] XY = { XCurStored[TIME_DOMAIN], YCurStored[TIME_DOMAIN] };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
		} else {
			double freqval = XCurStored[FREQUENCY_DOMAIN];
			double magval = YCurStored[FREQUENCY_DOMAIN];

			// draw
			posString = String.format("  (%.1f, %.1f)", freqval, magval);

			double[] XY = { XCurStored[FREQUENCY_DOMAIN], YCurStored[FREQUENCY_DOMAIN] };
			screenPoint = mChart.toScreenPoint(XY, GET_SCREEN);
		}
		rect = new int[] { 0, 0, 0, 0 };
		rect[0] = (int) screenPoint[0] - 5;
		rect[1] = (int) screenPoint[1] - 5;
		rect[2] = (int) screenPoint[0] + 5;
		rect[3] = (int) screenPoint[1] + 5;
	}

	/**
	 * Unchecking play runs the play listener's stop branch, so this pause takes the same path as
	 * the toolbar button.
	 */
	private void OnItemSelectedPause() {
		((ToggleButton) rootLayout.findViewById(R.id.sound_wave_action_play)).setChecked(false);
	}

	// ACTION_DOWN, ACTION_UP, ACTION_MOVE, ACTION_POINTER_UP and the second pointer's down/up
	private boolean isZoomEvent(int action) {
		return action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_POINTER_UP
				|| action == MotionEvent.ACTION_POINTER_2_DOWN || action == MotionEvent.ACTION_POINTER_2_UP;
	}
}

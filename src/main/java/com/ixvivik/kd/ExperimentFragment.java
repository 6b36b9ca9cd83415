/*
 * Stacks a top snapshot area above a chart fragment and forwards calls from the rest of the app to
 * these child fragments. The snapshot area has a large and a small child fragment, and only one of
 * them is visible at a time. A double tap on either one toggles between them, tells an optional
 * listener, and resizes the chart to the parent height minus the visible snapshot's height. Sensor
 * changes that arrive before the view exists are held in the init fields and replayed at the end
 * of onCreateView. Snapshot heights are measured by global layout listeners registered in
 * onResume, because heights read as zero until layout has run.
 */
package com.ixvivik.kd;

import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;
import com.ixvivik.kd.dialog.MeasureRunSetupDialog;

public class ExperimentFragment extends Fragment{

	// -------------------------------------------------------------------------
	// Define various identifiers
	// -------------------------------------------------------------------------
	public final static String FRAGMENT_ID = "experiment_frag";

	// ----------------------------------------
	// TOP-SNAPSHOT interface (Strategy Pattern)
	// ----------------------------------------
	public interface SnapshotView {
		/**
		 * Operations that the host forwards to a snapshot view; the same gesture listener instance
		 * is handed to both the large and the small snapshot through setGestureListener.
		 */
		void updateSnapshotValue(int idx, String value);
		void setProgressBarVisibility(int value);
		void onChangeSensor(ScSensorInfo[] connectedSensors, boolean isConnected, boolean isSL2InnerSensorShow, WELSANO sdk);
		void setGestureListener(GestureDetector.SimpleOnGestureListener simpleOnGestureListener);
	}

	public interface ExperimentFragmentSnapshotDoubleTapListener {
		/**
		 * Receives the new large-view state after every toggle, including the initial false from
		 * onCreateView if the listener is set before then.
		 */
		void onSnapshotDoubleTap(boolean largeViewShow);
	}

	// ----------------------------------------
	// Member Variables
	// ----------------------------------------
	private View mView;
	private SnapshotLargeFragment mLargeFragment;
	private SnapshotSmallFragment mSmallFragment;
	private LinearLayout mLargeLayout;
	private LinearLayout mSmallLayout;
	/**
	 * Last nonzero measured heights; updateGraphHeight falls back on them when getHeight returns
	 * 0, as it does for a layout set to GONE.
	 */
	private int mSmallLayoutHeight;
	private int mLargeLayoutHeight;
	private boolean mLargeViewShow = false;
	public  ChartViewFragment mChartFragment;
	/**
	 * Pending sensor state stored by onSensorChanged while mView is null, then replayed from
	 * onCreateView; onSensorChanged resets these fields to null and false once the view exists.
	 */
	ScSensorInfo[] initSensors = null;
	boolean initInterfaceConnected = false;
	boolean initIsSL2InnerSensorShow = false;
	WELSANO  initSDK = null;
	private ExperimentFragmentSnapshotDoubleTapListener mDoubleTapListener;
	
	// -------------------------------------------------------------------------
	// Override Fragment methods etc
	// -------------------------------------------------------------------------
	public ExperimentFragment() {
	}
	
	public void setSnapshotDoubleTapListener(ExperimentFragmentSnapshotDoubleTapListener listener) {
		mDoubleTapListener = listener;
	}

	public MeasureSetting.ChartType getCurrentChartType() {
		// Like the other chart forwarders below, this requires onCreateView to have run first,
		// because mChartFragment is assigned there.
		return mChartFragment.getCurrentChartType();
	}

	public void deleteLastChart() {
		mChartFragment.deleteLastChart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.experimentfragment, container, false);

		// ----------------------------------------
		// Top snapshot double tap feature
		// This handles double tap shared by large and small top snapshot
		// ----------------------------------------
		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent event) {
				// The same listener is given to both snapshots, so a double tap on either one
				// flips the current mode.
				showSnapShotFragment(!mLargeViewShow);
				return true;
			}
		};

		mLargeLayout = (LinearLayout)mView.findViewById(R.id.layout_top_snapshot_large);
		// The child fragments come from the inflated layout and are found by id through the child
		// fragment manager, so they exist only after inflation.
		mLargeFragment = (SnapshotLargeFragment)getChildFragmentManager().findFragmentById(R.id.expfrag_top_snapshot_large);
		mLargeFragment.setGestureListener(gestureListener);
		
		mSmallLayout = (LinearLayout) mView.findViewById(R.id.layout_top_snapshot_small);
		mSmallFragment = (SnapshotSmallFragment)getChildFragmentManager().findFragmentById(R.id.expfrag_top_snapshot_small);
		mSmallFragment.setGestureListener(gestureListener);
		
		mChartFragment = (ChartViewFragment) getChildFragmentManager().findFragmentById(R.id.expfrag_bottom_chart);

		

		// Starts in small mode. Heights are not measured yet at this point, so the chart size set
		// here is corrected later by the layout listeners added in onResume.
		showSnapShotFragment(false);
		// Replays any sensor change queued before the view existed. If nothing was queued, it
		// passes null sensors and false flags.
		onSensorChanged(initSensors, initInterfaceConnected, initIsSL2InnerSensorShow, initSDK);
		return mView;
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onResume() {		
		super.onResume();
		mLargeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Keeps the cached value when the layout reports 0. A hidden large layout stays at
				// 0, so this listener stays registered until the layout is shown and measured.
				mLargeLayoutHeight = mLargeLayout.getHeight() == 0 ? mLargeLayoutHeight : mLargeLayout.getHeight();				
				if (mLargeLayoutHeight != 0) {
					updateGraphHeight();
					
					// Before API 16 only the older removeGlobalOnLayoutListener name exists;
					// removing the listener here stops the resize from running on every later
					// layout pass.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mLargeLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mLargeLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}			
		});
				
		mSmallLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mSmallLayoutHeight = mSmallLayout.getHeight() == 0 ? mSmallLayoutHeight : mSmallLayout.getHeight();
				if (mSmallLayoutHeight != 0) {
					updateGraphHeight();
					
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						mSmallLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						mSmallLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			}			
		});
		

	}
	
	private void showSnapShotFragment(final boolean show) {			
		mLargeViewShow = show;
		mLargeLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		// Reads the field that was just set, so the two layouts always have opposite visibility.
		mSmallLayout.setVisibility(mLargeViewShow ? View.GONE : View.VISIBLE);
		if (mDoubleTapListener != null) {
			mDoubleTapListener.onSnapshotDoubleTap(show);
		}
		updateGraphHeight();
	}
	
	private void updateGraphHeight() {		
		// The hidden layout is GONE and reads 0, so the cached height is used instead. Example:
		// parent 1200 and small snapshot 200 give a chart height of 1000.
		int snapshotHeight = mLargeViewShow ? mLargeLayout.getHeight() : mSmallLayout.getHeight();
		if (snapshotHeight == 0) {
			snapshotHeight = mLargeViewShow ? mLargeLayoutHeight : mSmallLayoutHeight;
		}
		int parentHeight = mView.getHeight();
		mChartFragment.full_screen_height = parentHeight - snapshotHeight;
		mChartFragment.resizeView(mChartFragment.full_screen_height);
	}

//	==========================================================
//	Android 디바이스 회전 반영 
	public void onAndroidDeviceRotated() {
		// Returns early when called before onCreateView has assigned the layouts.
		if(mLargeLayout == null || mSmallLayout == null) {
			return;
		}
		// Unlike updateGraphHeight, this uses the full display height minus the action bar height
		// and the snapshot height. Example: 1920 − (112 + 300) = 1508.
		int snapshotHeight = mLargeViewShow ? mLargeLayout.getHeight() : mSmallLayout.getHeight();
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int screenHeight = size.y;
		int titleBarHeight = getActivity().getActionBar().getHeight();
		mChartFragment.full_screen_height = screenHeight - (titleBarHeight + snapshotHeight);
		mChartFragment.resizeView(mChartFragment.full_screen_height);
	}
//	==========================================================
	public boolean isSnapshotSizeLarge() {
		return mLargeViewShow;
	}

	public boolean[][] getVisibledMeasureByUnit() {
		return mLargeFragment.getVisibledMeasureByUnit();
	}

	// -------------------------------------------------------------------------
	// Forwarding to the snapshot views
	// -------------------------------------------------------------------------
	public void setSnapshotCheckBoxEnabled(final boolean enabled) {
		if (mLargeFragment != null) {
			mLargeFragment.setCheckBoxEnabled(enabled);
		}					
	}

	public void setAddSensorButtonEnabled(final boolean enabled) {
		if (mLargeFragment != null) {
			mLargeFragment.setAddSensorButtonEnabled(enabled);
		}
		if (mSmallFragment != null) {
			mSmallFragment.setAddSensorButtonEnabled(enabled);
		}
	}
	
	public void onSensorChanged(ScSensorInfo[] connectedSensors, boolean isConnected, boolean isSL2InnerSensorShow, WELSANO sdk) {
		if(mView == null) {
			// Called too early: the arguments are stored so that onCreateView can apply them once
			// the child fragments exist.
			Log.e("kbm", "View 가 초기화 되지 않았는데 change_sensors 가 호출되었다!");
			initSensors =connectedSensors;
			initInterfaceConnected =isConnected;
			initIsSL2InnerSensorShow =isSL2InnerSensorShow;
			initSDK =sdk;
			return;
		}
		if (mLargeFragment != null) {
			mLargeFragment.onChangeSensor(connectedSensors, isConnected, isSL2InnerSensorShow, sdk);
		}
		if (mSmallFragment != null) {
			mSmallFragment.onChangeSensor(connectedSensors, isConnected, isSL2InnerSensorShow, sdk);
		}
		// Always true at this point, because the null case returned above; clears the state queued
		// before the view existed.
		if(mView != null) {
			initSensors = null;
			initInterfaceConnected = false;
			initIsSL2InnerSensorShow = false;
			initSDK = null;
		}
	}

	public void setProgressBarVisibility(int value) {
		if (mLargeFragment != null) {
			mLargeFragment.setProgressBarVisibility(value);
		}
		if (mSmallFragment != null) {
			mSmallFragment.setProgressBarVisibility(value);
		}					
	}

	public void updateSnapshotValue(int idx, String smallValue, String largeValue) {
		if(mView == null) {
			Log.e("Critical","View 가 초기화 되지 않았는데 change_sensors 가 호출되었다!");
			return;
		}			
		// Only the visible snapshot receives the new value, so the hidden one keeps its old text
		// until the next update after a toggle.
		if (mLargeViewShow == true) {
			mLargeFragment.updateSnapshotValue(idx, largeValue);
		} else {
			mSmallFragment.updateSnapshotValue(idx, smallValue);
		}						
	}

	public boolean loadChart (TeslaProject teslaProject) {
		// Returns the chart fragment's own success flag unchanged; saveChart below works the same
		// way.
		return mChartFragment.LoadChartviewFromProject(teslaProject);

	}
	public boolean saveChart (TeslaProject teslaProject) {
		return mChartFragment.GetChartViewinfomation(teslaProject);
	}

	public void invalidateChart() {
		// Forwards with true; what the flag means is decided by the chart fragment.
		mChartFragment.Invalidatechart(true);
	}

	public void createChart(int powerByChannel) {
		mChartFragment.createChartView(powerByChannel);
	}

	public void onUpdateFinished() {
		mChartFragment.Updatafinish();
	}

	public boolean initChart(TeslaProject proj, MeasureRunSetupDialog.MeasureChartSet measureSet, boolean isTestRun, MeasureSetting measureSetting) {
		// Returns the chart fragment's result as is, passing along the project, the chart set
		// chosen in the run-setup dialog, the test-run flag and the measure settings.
		return mChartFragment.updatechartByActivity(proj, measureSet, isTestRun, measureSetting);
	}

	public boolean isBlankChartExistOrNoChart() {
		return mChartFragment.isBlankChartExistOrNochart();
	}
}

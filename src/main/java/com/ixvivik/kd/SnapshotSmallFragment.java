/*
 * Shows one row for each of four channels, with the sensor's name and its latest value.
 * onCreateView inflates the layout and caches each row's views by channel index. onChangeSensor
 * then shows or hides the rows and sets the titles or a fallback message, and updateSnapshotValue
 * fills in values by the same index. setGestureListener and the other setters use the cached
 * views, so they depend on onCreateView having run first.
 */
package com.ixvivik.kd;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

/**
 * The compact snapshot: one value per channel (A to D). A double tap switches to the large one,
 * through the listener ExperimentFragment shares with SnapshotLargeFragment.
 */
public class SnapshotSmallFragment extends Fragment implements ExperimentFragment.SnapshotView {
	/**
	 * The three id arrays run in parallel by channel index 0 to 3 (A to D), and onCreateView
	 * copies them in that order into the view arrays.
	 */
	private static final int[] layoutIds = { R.id.layout_small_channel_A, R.id.layout_small_channel_B,
			R.id.layout_small_channel_C, R.id.layout_small_channel_D };
	private static final int[] titleIds = { R.id.textView_small_A_title, R.id.textView_small_B_title,
			R.id.textView_small_C_title, R.id.textView_small_D_title };
	private static final int[] valueIds = { R.id.textView_small_A_value, R.id.textView_small_B_value,
			R.id.textView_small_C_value, R.id.textView_small_D_value };

	private View mView;
	private GestureDetector mGestureDetector;
	private final LinearLayout[] mLayouts = new LinearLayout[4];
	private final TextView[] mTitles = new TextView[4];
	private final TextView[] mValues = new TextView[4];
	private TextView mMessage;
	private Button mBtnAddWirelessSensor;
	private ProgressBar mProgressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.snapshotsmallfragment, container, false);
		for (int i = 0; i < 4; ++i) {
			mLayouts[i] = (LinearLayout) mView.findViewById(layoutIds[i]);
			mTitles[i] = (TextView) mView.findViewById(titleIds[i]);
			mValues[i] = (TextView) mView.findViewById(valueIds[i]);
		}
		mMessage = (TextView) mView.findViewById(R.id.textView_small_msg);
		mBtnAddWirelessSensor = (Button) mView.findViewById(R.id.button_add_wireless_sensor_small_snapshot);
		mProgressBar = (ProgressBar) mView.findViewById(R.id.progressbar_snapshot_small);
		return mView;
	}

	public void setAddSensorButtonEnabled(boolean en) {
		mBtnAddWirelessSensor.setVisibility(en ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		// mView is set only in onCreateView, so calling this earlier would fail on a null view.
		mGestureDetector = new GestureDetector(getActivity(), listener);
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The view consumes a touch only when the detector reports it handled the event.
				return mGestureDetector.onTouchEvent(event);
			}
		});
	}

	@Override
	public void setProgressBarVisibility(int visibility) {
		// Any value other than VISIBLE, including INVISIBLE, becomes GONE, so the bar never holds
		// empty space.
		mProgressBar.setVisibility(visibility == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	@Override
	public void updateSnapshotValue(int idx, String val) {
		// An index outside 0 to 3 is silently ignored; val is trimmed, so it must not be null.
		if (idx >= 0 && idx < mValues.length) {
			mValues[idx].setText(val.trim());
		}
	}

	@Override
	public void onChangeSensor(ScSensorInfo[] infos, boolean isConnected, boolean isSL2InnerSensorShow, WELSANO sdk) {
		if (mView == null) {
			return;
		}
		boolean found = false;
		for (int i = 0; i < 4; ++i) {
			// When infos is not null it must have at least four entries, since every index 0 to 3
			// is read.
			boolean shown = infos != null && infos[i] != null;
			mLayouts[i].setVisibility(shown ? View.VISIBLE : View.GONE);
			if (shown) {
				found = true;
				mTitles[i].setText(infos[i].BasicInfo.fullname);
			} else {
				// Clearing a hidden channel's value stops an old reading from showing when that
				// channel's row appears again.
				mValues[i].setText("");
			}
		}
		if (found) {
			mMessage.setText("");
		} else {
			// With no sensor in any channel, isConnected chooses which of the two prompts is
			// shown.
			mMessage.setText(isConnected ? R.string.message_connect_sensor : R.string.message_connect_interface);
		}
	}
}

/*
 * A fragment that shows up to four sensor channels, A to D, each with up to four unit rows of
 * readings plus per-channel action buttons and a shared message panel. onCreateView inflates the
 * layout and groups each channel's views into a SnapshotLargeView, using parallel id arrays
 * indexed by channel. onChangeSensor sets which channels, buttons and panels are visible from an
 * ScSensorInfo array and the SDK's interface. updateSnapshotValue writes newline-separated
 * readings into the unit rows, and getVisibledMeasureByUnit reads the per-unit checkboxes back.
 * onCreateView must run first, since every other method uses the views it stores, and only
 * onChangeSensor checks for this.
 */
package com.ixvivik.kd;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.WirelessDevice;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.InterfaceType;

public class SnapshotLargeFragment extends Fragment implements ExperimentFragment.SnapshotView {
	public final String FRAGMENT_ID = "shapshot_large";

	/**
	 * All the one-dimensional id arrays are parallel: entry k belongs to channel k (A is 0, D is
	 * 3). onCreateView reads them all with the same index, so each must keep four entries in the
	 * same channel order.
	 */
	private static final int[] textViewTitleIds = { R.id.textView_A_title,
			R.id.textView_B_title, R.id.textView_C_title, R.id.textView_D_title };
	private static final int[] textViewNameIds = { R.id.textView_A_name,
			R.id.textView_B_name, R.id.textView_C_name, R.id.textView_D_name };
	private static final int[] linearLayoutIds = { R.id.layout_channel_A,
			R.id.layout_channel_B, R.id.layout_channel_C, R.id.layout_channel_D };
	private static final int[] calibrationButtonIds = {
			R.id.snapshot_btn_calibration_a, R.id.snapshot_btn_calibration_b,
			R.id.snapshot_btn_calibration_c, R.id.snapshot_btn_calibration_d };
	private static final int[] zeroSetButtonIds = {
			R.id.snapshot_btn_zeroset_a, R.id.snapshot_btn_zeroset_b,
			R.id.snapshot_btn_zeroset_c, R.id.snapshot_btn_zeroset_d };
	private static final int[] sensorSetButtonIds = {
			R.id.snapshot_btn_setting_a, R.id.snapshot_btn_setting_b,
			R.id.snapshot_btn_setting_c, R.id.snapshot_btn_setting_d };
	private static final int[] gageViewButtonIds = {
			R.id.snapshot_btn_gauge_a, R.id.snapshot_btn_gauge_b,
			R.id.snapshot_btn_gauge_c, R.id.snapshot_btn_gauge_d };

	private static final int[] changeSensorCBIds = { R.id.cb_change_sensor_A,
			R.id.cb_change_sensor_B, R.id.cb_change_sensor_C,
			R.id.cb_change_sensor_D };

	private static final int[] btnSensorIndividualDisconnectIds = {
			R.id.btn_disconnect_A, R.id.btn_disconnect_B, R.id.btn_disconnect_C,
			R.id.btn_disconnect_D };

	private static final int[] btnDevelopModeIds = {
			R.id.snapshot_btn_develop_a, R.id.snapshot_btn_develop_b,
			R.id.snapshot_btn_develop_c, R.id.snapshot_btn_develop_d };	

	/**
	 * Each row is one channel and each column is one unit row; a row's length sets how many
	 * UnitView objects that channel gets.
	 */
	private static final int[][] unitViewIds = {
			{ R.id.view_channel_A_unit1, R.id.view_channel_A_unit2,
					R.id.view_channel_A_unit3, R.id.view_channel_A_unit4 },
			{ R.id.view_channel_B_unit1, R.id.view_channel_B_unit2,
					R.id.view_channel_B_unit3, R.id.view_channel_B_unit4 },
			{ R.id.view_channel_C_unit1, R.id.view_channel_C_unit2,
					R.id.view_channel_C_unit3, R.id.view_channel_C_unit4 },
			{ R.id.view_channel_D_unit1, R.id.view_channel_D_unit2,
					R.id.view_channel_D_unit3, R.id.view_channel_D_unit4 } };
	private View mView;
	private GestureDetector mGestureDetector;
	private LinearLayout mLinearLayoutDevice;
	private LinearLayout mLinearLayoutSL2InnerPanel;
	private LinearLayout mLinearLayoutDeviceDisconnect;
	private Button mdevicedisconnectbutton;
	private TextView mdeviceinfoTextView;
	private TextView mdeviceinfoTextView2;
	private Button mBtnAddWirelessSensor;
	private FrameLayout mLinearLayoutLargeMsg;
	private TextView mLargeTextView;
	private ImageView mLargeImageView;
	private ProgressBar mProgressBar;

	
	MainActivity main=new MainActivity();
	
	/**
	 * One slot per channel. onChangeSensor loops to a literal 4, so this length and the id arrays
	 * have to stay at four together.
	 */
	private SnapshotLargeView[] mSnapshotLargeViews = new SnapshotLargeView[4];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.snapshotlargefragment, container, false);

		for (int index = 0; index < mSnapshotLargeViews.length; ++index) {
			LinearLayout[] unitViews = new LinearLayout[unitViewIds[index].length];
			for (int i = 0; i < unitViews.length; ++i) {
				unitViews[i] = ((LinearLayout) mView
						.findViewById(unitViewIds[index][i]));
			}
			mSnapshotLargeViews[index] = new SnapshotLargeView(
					((TextView) mView.findViewById(textViewTitleIds[index])),
					((TextView) mView.findViewById(textViewNameIds[index])),
					unitViews,
					((LinearLayout) mView.findViewById(linearLayoutIds[index])),
					((CheckBox)mView.findViewById(changeSensorCBIds[index])),
					((ImageButton)mView.findViewById(calibrationButtonIds[index])),
					((ImageButton)mView.findViewById(zeroSetButtonIds[index])),
					((ImageButton)mView.findViewById(sensorSetButtonIds[index])),
					((ImageButton)mView.findViewById(gageViewButtonIds[index])),					
					((ImageButton)mView.findViewById(btnSensorIndividualDisconnectIds[index])),
					((ImageButton)mView.findViewById(btnDevelopModeIds[index])));
		}
		mLinearLayoutDevice = ((LinearLayout) mView.findViewById(R.id.layout_snapshot_device));
		mLinearLayoutSL2InnerPanel = ((LinearLayout) mView.findViewById(R.id.layout_snapshot_sl2_inner));
		mLinearLayoutDeviceDisconnect = ((LinearLayout) mView.findViewById(R.id.layout_device_disconnect));
		mdeviceinfoTextView = ((TextView) mView.findViewById(R.id.layout_device_info_text));
		mdeviceinfoTextView2 = ((TextView) mView.findViewById(R.id.layout_device_info_text2));
		mdevicedisconnectbutton = ((Button) mView.findViewById(R.id.button_interface_disconnect));
		mBtnAddWirelessSensor = ((Button) mView.findViewById(R.id.button_add_wireless_sensor_large_snapshot));
		mLinearLayoutLargeMsg = ((FrameLayout) mView.findViewById(R.id.layout_snapshot_lmsg));
		mLargeTextView = ((TextView) mView.findViewById(R.id.textView_snapshot_large_msg));
		mLargeImageView = ((ImageView) mView.findViewById(R.id.imageView_snapshot_large_msg));
		mProgressBar = ((ProgressBar) mView.findViewById(R.id.progressbar_snapshot_large));
		return mView;
	}

	/**
	 * Returns a [channel][unit] grid in which true means that unit's measure checkbox is checked.
	 * For example, after onChangeSensor puts a WIRELESS_MOTION_106 sensor on channel B, results[1]
	 * is {true, false, false, true}.
	 */
	public boolean[][] getVisibledMeasureByUnit() {
		boolean[][] results = new boolean[mSnapshotLargeViews.length][];
		for (int i = 0; i < results.length; ++i) {
			results[i] = mSnapshotLargeViews[i].getVisibledMeasureByUnit();
		}
		return results;
	}

	/**
	 * Before onCreateView the array slots are still null, so the first access throws. The
	 * exception is caught and logged, and no checkbox changes.
	 */
	public void setCheckBoxEnabled(boolean en) {
		try{
			for (int i = 0; i < mSnapshotLargeViews.length; i++) {				
				mSnapshotLargeViews[i].mSensorChangeCheckBox.setEnabled(en);
			}
		}catch(NullPointerException e){
			Log.e("SnapshotLargeFragment", "NullPointerException");
		}
	}

	/**
	 * Disabling hides each channel's disconnect button with GONE, but the add-sensor button with
	 * INVISIBLE, so the add button keeps its space in the layout.
	 */
	public void setAddSensorButtonEnabled(boolean en) {
		for (int i = 0; i < mSnapshotLargeViews.length; i++) {
				mSnapshotLargeViews[i].mSensorIndividualDisconnectButton
					.setVisibility(en ? View.VISIBLE : View.GONE);
		}
		mBtnAddWirelessSensor.setVisibility(en ? View.VISIBLE : View.INVISIBLE);
	}			
	

	/**
	 * Only one detector is made per fragment, and touches on the root view are passed to it. A
	 * second call only logs an error, and the listener it passes is ignored.
	 */
	@Override
	public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
		if (mGestureDetector == null) {
			mGestureDetector = new GestureDetector(getActivity(), listener);
			mView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return mGestureDetector.onTouchEvent(event);
				}
			});
		} else {
			Log.e("Critical", "setGestureListener 가 두번 호출 되었다! 버그일 가능성이 높다!");
		}

	}	

	/**
	 * VISIBLE shows the bar and starts a background thread that sleeps 1000 ms, then hides the bar
	 * through runOnUiThread, because views may only be changed on the UI thread. Any exception in
	 * that thread is caught and ignored.
	 */
	@Override
	public void setProgressBarVisibility(int visibility) {
		switch(visibility){
		case View.VISIBLE:{
			mProgressBar.setVisibility(View.VISIBLE);
			// hide the progress bar again after one second
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mProgressBar.setVisibility(View.GONE);
							}
						});
					} catch (Exception e) {
					}
					
				}
			}).start();
		}break;
		case View.INVISIBLE:
		case View.GONE:{
			mProgressBar.setVisibility(View.GONE);
		}break;
		// Only VISIBLE, INVISIBLE and GONE are accepted; any other value throws.
		default:{
			
			throw new IllegalArgumentException("잘못된 값이 들어왔습니다.");
		}
		}
	}

	/**
	 * Indexes outside 0 to 3 are ignored. Trimming removes leading and trailing whitespace and
	 * newlines, so "  1.2\n3.4\n" becomes two lines and fills exactly two rows.
	 */
	@Override
	public void updateSnapshotValue(int sensorIndex, String val) {
		if (sensorIndex >= 0 && sensorIndex < mSnapshotLargeViews.length) {
			mSnapshotLargeViews[sensorIndex].setUnitText(val.trim());
		}
	}

	/**
	 * Rebuilds the whole snapshot display. It resets the unit checkboxes, sets the panel and
	 * interface widgets, then lays out each channel from infos[i], and last picks the image and
	 * message text.
	 */
	@Override
	public void onChangeSensor(ScSensorInfo[] infos, boolean isSensorMode,
			boolean isSL2Connected, WELSANO sdk) {		
		
		// This can be called before the view exists. Without this return, the field accesses below
		// would fail.
		if(mView == null) {
			Log.e("kbm", "아직 View 가 만들어지지 않았는데, 이 함수부터 호출되었다!");
			return;
		}
		// Every unit checkbox goes back to checked before the per-sensor rules run, so rows a
		// previous sensor unchecked don't stay unchecked.
		for (int i = 0; i < mSnapshotLargeViews.length; ++i) {
			mSnapshotLargeViews[i].clearCheckBoxs();
		}
		
		final boolean sensorfound;
		
		// In sensor mode, exactly one of two panels is shown: the SL2 inner panel when SL2 is
		// connected, otherwise the device-disconnect layout. Outside sensor mode both are hidden.
		if(isSensorMode) {
			mLinearLayoutSL2InnerPanel.setVisibility(isSL2Connected ? View.VISIBLE : View.GONE);
			mLinearLayoutDeviceDisconnect.setVisibility(isSL2Connected ? View.GONE : View.VISIBLE);

		} else {
			mLinearLayoutSL2InnerPanel.setVisibility(View.GONE);
			mLinearLayoutDeviceDisconnect.setVisibility(View.GONE);
		}
		
		// The disconnect button is hidden whenever the interface description contains "USB". Both
		// info text views get the same string.
		if (sdk != null) {		
			final String interfaceInfo=sdk.mInterfacesimpleinfo;
			if(interfaceInfo.contains("USB"))
				mdevicedisconnectbutton.setVisibility(View.GONE);
			else
				mdevicedisconnectbutton.setVisibility(View.VISIBLE);
			
			mdeviceinfoTextView.setText(interfaceInfo);
			mdeviceinfoTextView2.setText(interfaceInfo);

		} 
		// With no sensor info, all four channels are hidden. sensorfound is false, which leads to
		// the connect-sensor message in sensor mode.
		if (infos == null) {
			for (int i = 0; i < 4; ++i) {
				mSnapshotLargeViews[i].mLinearLayout.setVisibility(View.GONE);
			}
			sensorfound = false;			
		} else {
			boolean found = false;
			// Channel i is driven by infos[i], so infos needs at least four entries. found becomes
			// true if any one of them is non-null.
			for (int i = 0; i < 4; ++i) {
				LinearLayout layout = mSnapshotLargeViews[i].mLinearLayout;
				TextView textTitleView = mSnapshotLargeViews[i].mTextTitleView;
				TextView textNameView = mSnapshotLargeViews[i].mTextNameView;
				ImageButton calibrationButton = mSnapshotLargeViews[i].mCalibrationButton;
				ImageButton zeroSetButton = mSnapshotLargeViews[i].mZeroSetButton;
				ImageButton sensorSetButton =mSnapshotLargeViews[i].mSensorSetButton;
				ImageButton gageViewButton =mSnapshotLargeViews[i].mGageViewButton;	
				ImageButton developmodeButton = mSnapshotLargeViews[i].mDevelopModeButton;
				

				if (infos[i] == null) {
					layout.setVisibility(View.GONE);
				} else {
					found = true;
					layout.setVisibility(View.VISIBLE);
					textTitleView.setText(infos[i].BasicInfo.fullname);
					 
					// The name row is filled only for a wireless interface, using wireless
					// connection i. The connection array index therefore has to match the channel
					// index.
					InterfaceType interfaceType = sdk.mInterface.InterfaceDevice.getDeviceType();
					
					if (interfaceType== InterfaceType.WIRELESSSENSOR) {
						final WirelessDevice wd = (WirelessDevice) sdk.mInterface.InterfaceDevice;
						textNameView.setText((wd.getWirelessConnections()[i]).getDevicename());
					} else {
						textNameView.setText("");
					}
					// Each capability flag above zero shows its button. The settings button is
					// shown if either isSetting or isSpecialFucntion is positive.
					if(infos[i].CalibrationInfo.isUserCalibration > 0)							
						calibrationButton.setVisibility(View.VISIBLE);
					else
						calibrationButton.setVisibility(View.GONE);
					
					if(infos[i].CalibrationInfo.isZeroSet > 0)
						zeroSetButton.setVisibility(View.VISIBLE);
					else
						zeroSetButton.setVisibility(View.GONE);
					
					if(infos[i].CalibrationInfo.isSetting > 0)
						sensorSetButton.setVisibility(View.VISIBLE);
					else if(infos[i].CalibrationInfo.isSpecialFucntion > 0)
						sensorSetButton.setVisibility(View.VISIBLE);						
					else
						sensorSetButton.setVisibility(View.GONE);
					
					if(infos[i].CalibrationInfo.isGaugeView > 0)
						gageViewButton.setVisibility(View.VISIBLE);
					else
						gageViewButton.setVisibility(View.GONE);
					
					// The develop button needs both the developer flag and a wireless interface.
					if ( AppGlobalVar.isCheckDeveloper && interfaceType==InterfaceType.WIRELESSSENSOR) 
						developmodeButton.setVisibility(View.VISIBLE);	
					else
						developmodeButton.setVisibility(View.GONE);
					
					
					// uid_code decides the sensor-change checkbox: it is visible and unchecked for
					// MBL_PRESSURE_032, visible and checked for MBL_PRESSURE_099, and hidden
					// otherwise. WIRELESS_MOTION_106 also unchecks unit rows 1 and 2.
					switch (infos[i].uid_code) {

					case MBL_PRESSURE_032:
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(false);
						break;
					case WIRELESS_MOTION_106:
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);
						mSnapshotLargeViews[i].mUnitViews[1].mEnabledMeasureCheckBox.setChecked(false);
						mSnapshotLargeViews[i].mUnitViews[2].mEnabledMeasureCheckBox.setChecked(false);
						break;
					case MBL_PRESSURE_099:
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.VISIBLE);
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setChecked(true);
						break;
					
						
					default:
						mSnapshotLargeViews[i].mSensorChangeCheckBox.setVisibility(View.GONE);
						break;
					}

				}
			}
			sensorfound=found;
		}
		
		// Branches are checked in order: master/slave value 2 wins over sensor mode, and the
		// device panel shows only when neither holds. The first branch leaves the message frame's
		// visibility as it was.
		if (MainActivity.main_master_slave_check == 2) {// master_slave 2이면 share 이미지와 텍스트 출력
			mLargeTextView.setText(getText(R.string.experiment_Sharing));
			mLinearLayoutDevice.setVisibility(View.GONE);
			mLargeImageView.setImageResource(R.drawable.doubleclick);
		} 
		else if (isSensorMode) {// 인터페이스를 달거면 센서닽기 창 출력(메시지 창 포함)
			mLinearLayoutDevice.setVisibility(View.GONE);
			mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);
				// When a sensor is present, the double-click hint is kept and the method returns.
				// Otherwise it falls through to the connect-sensor prompt.
				if (sensorfound) {									
					mLargeImageView.setImageResource(R.drawable.doubleclick);
					mLargeTextView.setText(getText(R.string.message_change_doubleclick));
					return;
				}
				mLargeImageView.setImageResource(R.drawable.sensor_connect);
				mLargeTextView.setText(getText(R.string.message_connect_sensor));
				
			  
		} else {// 인터페이스가 없으면 디바이스 패널출력
			mLinearLayoutDevice.setVisibility(View.VISIBLE);
			mLinearLayoutLargeMsg.setVisibility(View.VISIBLE);
			mLargeImageView.setImageResource(R.drawable.interface_connect);
			mLargeTextView.setText(getText(R.string.message_connect_interface));
		}
	}

	/**
	 * Holds the views of one channel. The enclosing fragment reads its private fields directly.
	 */
	class SnapshotLargeView {
		private TextView mTextTitleView;
		private TextView mTextNameView;
		private UnitView[] mUnitViews;
		private LinearLayout mLinearLayout;
		private CheckBox mSensorChangeCheckBox;
		private ImageButton mCalibrationButton;
		private ImageButton mZeroSetButton;
		private ImageButton mSensorSetButton;
		private ImageButton mGageViewButton;
		private  ImageButton mSensorIndividualDisconnectButton;	
		private ImageButton mDevelopModeButton;

		SnapshotLargeView(TextView view, TextView nameView, LinearLayout[] layouts, 
				LinearLayout linearLayout, CheckBox sensorChangeCheckBox, ImageButton calibrationButton,
				ImageButton zeroSetButton, ImageButton sensorSetButton, ImageButton gageViewButton, ImageButton btnSensorIndividualDisconnect, ImageButton developModeButton) {
			this.mTextTitleView = view;
			this.mTextNameView = nameView;

			// Each unit layout must contain both unit_text_view and unit_enabled_checkbox, because
			// they are looked up inside that layout.
			this.mUnitViews = new UnitView[layouts.length];
			for (int i = 0; i < layouts.length; ++i) {
				this.mUnitViews[i] = new UnitView(
						layouts[i],
						((TextView) layouts[i].findViewById(R.id.unit_text_view)),
						((CheckBox) layouts[i]
								.findViewById(R.id.unit_enabled_checkbox)));
			}
			this.mLinearLayout = linearLayout;
			this.mSensorChangeCheckBox = sensorChangeCheckBox;
			this.mCalibrationButton = calibrationButton;
			this.mZeroSetButton = zeroSetButton;
			this.mSensorSetButton = sensorSetButton;
			this.mGageViewButton = gageViewButton;
			this.mSensorIndividualDisconnectButton = btnSensorIndividualDisconnect;
			this.mDevelopModeButton=developModeButton;

		}

		/**
		 * Row i shows line i of val. Rows past the last line become INVISIBLE, so they keep their
		 * space. For "a\nb", rows 0 and 1 show, 2 and 3 are hidden, and any lines beyond four are
		 * dropped.
		 */
		public void setUnitText(String val) {
			String[] unitTexts = val.split("\n");
			for (int i = 0; i < mUnitViews.length; ++i) {
				if (i < unitTexts.length) {
					mUnitViews[i].mView.setVisibility(View.VISIBLE);
					mUnitViews[i].mUnitTextView.setText(unitTexts[i]);
				} else {
					mUnitViews[i].mView.setVisibility(View.INVISIBLE);
				}
			}
		}

		public boolean[] getVisibledMeasureByUnit() {
			boolean[] results = new boolean[mUnitViews.length];
			for (int i = 0; i < results.length; ++i) {
				results[i] = mUnitViews[i].mEnabledMeasureCheckBox.isChecked();
			}
			return results;
		}
		
		/**
		 * Sets every unit's checkbox to checked, so getVisibledMeasureByUnit reports true for
		 * every unit until something unchecks it.
		 */
		public void clearCheckBoxs(){
			for (int i = 0 ;i < mUnitViews.length; ++i){
				mUnitViews[i].mEnabledMeasureCheckBox.setChecked(true);
			}
		}

		/**
		 * Groups one unit row's container, value text and enable checkbox; setVisibility acts on
		 * the container, mView.
		 */
		class UnitView {
			private View mView;
			private TextView mUnitTextView;
			private CheckBox mEnabledMeasureCheckBox;

			UnitView(View view, TextView textView, CheckBox checkBox) {
				this.mView = view;
				this.mUnitTextView = textView;
				this.mEnabledMeasureCheckBox = checkBox;
			}
		}


	}


}

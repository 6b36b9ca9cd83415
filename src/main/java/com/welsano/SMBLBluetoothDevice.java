package com.welsano;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;

import java.util.UUID;

/**
 * Base of the Bluetooth linkers. A device has four connection slots, each with its own
 * ConnectState; the subclasses run the links and put what they receive, or replies they make up
 * themselves, into the receive queue with addMsgSmartLinkerQueue.
 */
public abstract class SMBLBluetoothDevice extends SMBLDevice {
	private static final String TAG = "SMBLBluetoothDevice";

	public enum ConnectState {
		NONE,
		CONNECTING,
		CONNECTED
	}

	// Serial Port Profile
	protected static final UUID MY_UUID_SECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	protected static final UUID MY_UUID_INSECURE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected final Context mContext;
	protected final SMBLInterface parentInterface;
	protected final BluetoothAdapter mAdapter;
	protected final String mDeviceAddress;
	protected final String mDeviceName;
	protected BluetoothType mDeviceType;

	/**
	 * Connection attempts started so far; connect() starts one only while this is below 1.
	 */
	protected int connectcount = 0;
	protected ConnectState[] mState = new ConnectState[] { ConnectState.NONE, ConnectState.NONE, ConnectState.NONE,
			ConnectState.NONE };

	/**
	 * The last run request, for devices that answer it themselves.
	 */
	protected I2C_IoTimeEventDesc mdescrun = new I2C_IoTimeEventDesc();
	protected int mMeasureInterval_ms = 0;

	private final Object mDisconnectLock = new Object();
	// set when a slot connects, cleared once the loss of the link has been reported or the device
	// was closed on purpose
	private boolean mLinkUp = false;

	/**
	 * @param kind a BluetoothType ordinal
	 */
	public SMBLBluetoothDevice(Context context, SMBLInterface smblInterface, String address, int kind, String name) {
		mContext = context;
		parentInterface = smblInterface;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mDeviceAddress = address;
		mDeviceName = name;
		mDeviceType = BluetoothType.values()[kind];
	}

	public void setDeviceType(BluetoothType type) {
		mDeviceType = type;
	}

	@Override
	public ConnectionType getDeviceConnectType() {
		return ConnectionType.BLUETOOTH;
	}

	@Override
	public String getDeviceName() {
		return mDeviceName;
	}

	/**
	 * The state of slot 0, which holds the link of the single-link linkers.
	 */
	public synchronized ConnectState getState() {
		return mState[0];
	}

	public synchronized void setState(ConnectState state, int index) {
		Log.d(TAG, "setState slot " + index + " : " + mState[index] + " -> " + state);
		mState[index] = state;
		if (state == ConnectState.CONNECTED) {
			synchronized (mDisconnectLock) {
				mLinkUp = true;
			}
		}
	}

	@Override
	public int checkSensorConnected(int channel) {
		return (mState[channel] == ConnectState.CONNECTED) ? SMBLInterface.SMBL_CONNECT_STATUS_TRUE
				: SMBLInterface.SMBL_CONNECT_STATUS_FALSE;
	}

	/**
	 * Writes to the link of slot index; returns the bytes written or -1 when that slot is not
	 * connected.
	 */
	protected abstract int write(byte[] buffer, int offset, int length, int index);

	/**
	 * Called by a link that was lost. Marks every slot NONE and has the interface drop this
	 * device, which tells the app. This happens once per connection, and not at all when the
	 * device was closed on purpose or is no longer the interface's device.
	 */
	protected void disconnect() {
		synchronized (mDisconnectLock) {
			if (!mLinkUp) {
				return;
			}
			mLinkUp = false;
		}
		Log.e(TAG, "link lost: " + mDeviceAddress);
		for (int i = 0; i < mState.length; i++) {
			setState(ConnectState.NONE, i);
		}
		if (parentInterface != null && parentInterface.InterfaceDevice == this) {
			parentInterface.setInterfaceDisconnect();
		}
	}

	@Override
	public void closeDevice() {
		synchronized (mDisconnectLock) {
			mLinkUp = false;
		}
		clearRecvQueue();
	}
}

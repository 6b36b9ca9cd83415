/*
 * Wraps one BLE GATT link to a wireless sensor. connect() opens the link, and the callback then
 * discovers services, picks the serial characteristics and turns on notifications through the
 * configuration descriptor before it reports readiness with onWirelessReceivedGatt. writeBytes and
 * onCharacteristicWrite share mWritePending under mWriteLock, so each write waits for the previous
 * write's completion callback, up to a timeout. close() sets mClosed, so the disconnect that
 * follows is not reported to the listener as a lost link.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * A wireless sensor reached over BLE GATT. The sensor's serial service is the one that has both a
 * notifying and a writable characteristic; notifications carry the received bytes and writes
 * carry the outgoing packets. Every callback reports the slot index the sensor was made with.
 */
public class WirelessSensor {
	private static final String TAG = "WirelessSensor";
	/**
	 * The standard Client Characteristic Configuration descriptor; writing it tells the peer to
	 * start sending notifications or indications.
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	/**
	 * The longest time writeBytes waits for the previous write's completion before it writes
	 * anyway.
	 */
	private static final int WRITE_TIMEOUT_MS = 500;

	public interface OnConnectionListener {
		void onWirelessDisconnect(int index);

		/**
		 * The services are found and notifications are on, so the sensor can be used.
		 */
		void onWirelessReceivedGatt(int index);
	}

	public interface DataReceivedListener {
		void onWirelessDataReceived(int sensorIndex, byte[] bytes, int numberOfBytes);
	}

	private final BluetoothDevice mDevice;
	private final Context mContext;
	private final int mIndex;

	private OnConnectionListener mConnectionListener;
	private DataReceivedListener mDataReceivedListener;

	private BluetoothGatt mGatt;
	private BluetoothGattCharacteristic mWriteCharacteristic;
	private final Object mWriteLock = new Object();
	/**
	 * Set once the stack accepts a write and cleared by onCharacteristicWrite; read and written
	 * only while holding mWriteLock.
	 */
	private boolean mWritePending = false;
	private boolean mClosed = false;

	public WirelessSensor(BluetoothDevice device, Context context, byte index) {
		mDevice = device;
		mContext = context;
		mIndex = index;
	}

	public void setOnConnectionListener(OnConnectionListener listener) {
		mConnectionListener = listener;
	}

	public void setDataReceiveListener(DataReceivedListener listener) {
		mDataReceivedListener = listener;
	}

	public void connect() {
		// autoConnect false makes one direct attempt, and TRANSPORT_LE forces LE on dual-mode
		// devices; writeBytes still returns -1 until discovery sets mWriteCharacteristic.
		mGatt = mDevice.connectGatt(mContext, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
	}

	/**
	 * Closes on purpose, so no disconnect is reported.
	 */
	public void close() {
		// Set before disconnect() so the disconnected state it causes is not reported as a lost
		// link.
		mClosed = true;
		if (mGatt != null) {
			mGatt.disconnect();
			mGatt.close();
			mGatt = null;
		}
	}

	/**
	 * Writes data[offset .. offset+length) in one GATT write and waits until the previous write
	 * has finished. Returns length, or -1 when the sensor is not ready or the write is refused.
	 */
	@SuppressWarnings("deprecation")
	public int writeBytes(byte[] data, int offset, int length) {
		// Read once into a local so that a close() that nulls mGatt does not change the gatt used
		// for the rest of the call.
		BluetoothGatt gatt = mGatt;
		if (gatt == null || mWriteCharacteristic == null) {
			return -1;
		}
		// Copies the slice so the characteristic holds exactly length bytes: data of 20 bytes with
		// offset 4 and length 8 sends bytes 4 to 11.
		byte[] value = new byte[length];
		System.arraycopy(data, offset, value, 0, length);
		synchronized (mWriteLock) {
			long end = System.currentTimeMillis() + WRITE_TIMEOUT_MS;
			// When the deadline passes with a write still pending, the loop ends and the new write
			// goes ahead.
			while (mWritePending && System.currentTimeMillis() < end) {
				try {
					// Math.max(1, ...) avoids wait(0), which would block with no limit when the
					// deadline has just passed.
					mWriteLock.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					return -1;
				}
			}
			mWriteCharacteristic.setValue(value);
			if (!gatt.writeCharacteristic(mWriteCharacteristic)) {
				Log.e(TAG, (mIndex + 1) + " write refused");
				return -1;
			}
			// Set only after the stack accepted the write, so a refused write leaves the flag
			// unchanged.
			mWritePending = true;
		}
		return length;
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.d(TAG, (mIndex + 1) + " connection state " + newState + ", status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The services can only be looked up once connected; onServicesDiscovered carries
				// the set-up on.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED && !mClosed) {
				// Reached only for a lost link, because close() has already set mClosed.
				if (mConnectionListener != null) mConnectionListener.onWirelessDisconnect(mIndex);
			}
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattCharacteristic notify = null;
			for (BluetoothGattService service : gatt.getServices()) {
				BluetoothGattCharacteristic n = null;
				BluetoothGattCharacteristic w = null;
				for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
					int p = c.getProperties();
					// Takes the first matching characteristic of each kind, and both must belong
					// to the same service for it to count.
					if (n == null && (p & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) n = c;
					if (w == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) w = c;
				}
				if (n != null && w != null) {
					notify = n;
					mWriteCharacteristic = w;
					break;
				}
			}
			if (notify == null) {
				Log.e(TAG, (mIndex + 1) + " no serial service, status " + status);
				// A sensor without a serial service is reported as disconnected unless it was
				// closed on purpose.
				if (!mClosed && mConnectionListener != null) mConnectionListener.onWirelessDisconnect(mIndex);
				return;
			}
			gatt.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor cccd = notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			// With no configuration descriptor there is nothing to write, so readiness is reported
			// at once.
			if (cccd == null) {
				if (mConnectionListener != null) mConnectionListener.onWirelessReceivedGatt(mIndex);
				return;
			}
			// Indication is chosen only when the characteristic cannot notify; one that offers
			// both uses notification.
			boolean indicate = (notify.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
			cccd.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(cccd);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			// Reports readiness whatever the status; the only descriptor this class writes is the
			// configuration descriptor.
			if (mConnectionListener != null) mConnectionListener.onWirelessReceivedGatt(mIndex);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			synchronized (mWriteLock) {
				// Wakes a writer waiting in writeBytes whether or not the write succeeded.
				mWritePending = false;
				mWriteLock.notifyAll();
			}
		}

		// before API 33
		@Override
		@SuppressWarnings("deprecation")
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// received drops null or empty values before calling the listener.
			received(characteristic.getValue());
		}

		// API 33 and up
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			received(value);
		}

		private void received(byte[] value) {
			if (value != null && value.length > 0 && mDataReceivedListener != null) {
				mDataReceivedListener.onWirelessDataReceived(mIndex, value, value.length);
			}
		}
	};
}

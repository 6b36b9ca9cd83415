package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

/**
 * Bluetooth link with four connection slots. Slot i uses mConnectThread[i], mConnectedThread[i]
 * and mState[i], and all writes here go through slot 0.
 */
public class SmartLinker extends SMBLBluetoothDevice {
	
	private static final String TAG = "SmartLinker";

	protected ConnectThread[] mConnectThread = new ConnectThread[4];
	protected ConnectedThread[] mConnectedThread = new ConnectedThread[4];

	/**
	 * 컨스트럭터
	 */
	public SmartLinker(Context context, SMBLInterface smblInterface, String address, int kind, String name) {

		super(context, smblInterface, address, kind, name);
		// kind is taken as a BluetoothType ordinal, so a kind outside the enum range throws. The
		// type chosen here decides the write path and getDeviceType().
		mSMBLDeviceType = BluetoothType.values()[kind];
	}

	/**
	 * 연결 시작. 원하는 장치에 연결합니다.
	 */
	@Override
	public int connect() {
		// While a connection is pending or up, no new attempt is started.
		if (getState() == ConnectState.CONNECTING) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		} else if (getState() == ConnectState.CONNECTED) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}

		// 커넥션 카운트가 1회 미만일 경우에만 시도한다.
		if (connectcount < 1) {
			BluetoothDevice dev = mAdapter.getRemoteDevice(mDeviceAddress);
			this.startConnectThread(dev, false);

			// connect시도 count 증가
			connectcount++;
		}

		// The attempt runs on ConnectThread, so success only shows up later through the slot
		// state.
		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	@Override
	public void setDisconnect() {
		Log.e(TAG, "setDisconnect  ");
		for (int i = 0; i < 4; i++) {
			if (this.mConnectThread[i] != null) {
				this.mConnectThread[i].cancel();
				this.mConnectThread[i] = null;
			}
			if (this.mConnectedThread[i] != null) {
				this.mConnectedThread[i].cancel();
				this.mConnectedThread[i] = null;
			}
		}
		// All four slots are reset to NONE, including those that had no thread.
		for (int index = 0; index < 4; index++)
			this.setState(ConnectState.NONE, index);
	}

	@Override
	public void closeDevice() {
		super.closeDevice();
	}

	@Override
	public int writeBytes(byte[] buffer, int bufferLength, I2C_IoTimeEventDesc desc) {

		int writeLength;
		switch (this.mSMBLDeviceType) {
		case SMARTLINKER:
			// SMARTLINKER writes raw bytes to slot 0. The box types go through
			// interpretToSensorBox, which can drop a stop command and return 0.
			writeLength = write(buffer, 0, bufferLength, 0);
			break;
		case SMARTCART:
		case SENSORBOX:
		case KD_WEATHER:
			writeLength = interpretToSensorBox(buffer, bufferLength);
			break;
		default:
			throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}

		return writeLength;
	}

	@Override
	public InterfaceType getDeviceType() {

		InterfaceType interfType;
		switch (this.mSMBLDeviceType) {
			case SMARTLINKER:
				interfType = InterfaceType.SMARTLINKER;
				break;
			case SENSORBOX: 
				interfType = InterfaceType.SMARTSENSORBOX;
				break;
			case SMARTCART:
				interfType = InterfaceType.SMARTCART;
				break;
			case KD_WEATHER:
				interfType = InterfaceType.KD_WEATHER;
				break;
			default:
				throw new IllegalArgumentException("스마트링커, 센서박스가 아닌 다른 인터페이스가 올 수 없습니다.");
		}

		return interfType;
	}

	private boolean sb_IsMeasureRunning = false;
	private long mSensorBoxCommandGap = Long.MAX_VALUE;
	private BluetoothType mSMBLDeviceType = BluetoothType.SMARTLINKER;

	@Override
	public boolean isMeasuring() {
		switch (this.mSMBLDeviceType) {
		case SENSORBOX:
		case SMARTCART:
		case KD_WEATHER:
			return sb_IsMeasureRunning;
		default:
			return super.isMeasuring();
		}
	}

	/**
	 * 센서박스 명령행위 조정용
	 * 
	 * @param buffer
	 * @param length
	 */
	private int interpretToSensorBox(byte[] buffer, int length) {
		SMBLMessage message = SMBLMessage.parsePacket(buffer, length);

		if (message == null) {
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}

		switch (message.getCommand()) {
		// RUN_QUERY marks measuring as started. STOP_QUERY marks it stopped and is rate-limited:
		// one sent at t=5000 ms blocks another until after t=6000 ms. A dropped command returns 0
		// and does not move the timestamp, but it still clears the measuring flag.
		case SMBLInterface.MTSYNC_CMD_RUN_QUERY:
			sb_IsMeasureRunning = true;
			break;
		case SMBLInterface.MTSYNC_CMD_STOP_QUERY:
			sb_IsMeasureRunning = false;
			if (mSensorBoxCommandGap != Long.MAX_VALUE && 1000L >= (Calendar.getInstance().getTimeInMillis() - mSensorBoxCommandGap)) {
				Log.d(TAG, "1000 ms 간격보다 작으면, write message를 무시한다(보내지 않는다).");
				return 0;
			} else {// 1초 경과 후 apk에서 명령이 날아오면 보낸다.
				mSensorBoxCommandGap = Calendar.getInstance().getTimeInMillis();
				Log.d(TAG, "1000 ms 간격보다 크면 보낸다.");
			}
			break;
		}
		return write(buffer, 0, length, 0);
	}

	@Override
	protected synchronized int write(byte[] rawOutBuffer, int offset, int len, int index) {

		// Gives -1 when the slot is not connected. ConnectedThread.write gives 0 on IOException
		// and len otherwise.
		if (mState[index] != ConnectState.CONNECTED || mConnectedThread[index] == null) {
			Log.e(TAG, "write error mState = " + mState);
			return -1;
		}

		return mConnectedThread[index].write(rawOutBuffer, offset, len);
	}

	/**
	 * 비어 있는 연결 슬롯을 찾아 접속 스레드를 시작하고 그 index를 돌려준다.
	 * 
	 * @param device
	 * @param secure
	 */
	private synchronized int startConnectThread(BluetoothDevice device, boolean secure) {
		Log.d(TAG, "connect to: " + device);
        // Cancel any thread attempting to make a connection
        // Start the thread to connect with the given device

		int slot = -1;
		
		// Picks the first slot with no connected thread. If all four are busy, the method throws.
		for( int index = 0 ; index < mConnectedThread.length ; index++)
		{
			if (mConnectedThread[index] == null) {
				slot = index;
				break;// 비었으니까.
			}
		}
		
		if( slot < 0 )
		{
			throw new IllegalArgumentException("뭐지? 위에서 다 체크했기때문에 0이 나올 수가 없는데..");
		}
		
		
		// 커넥트스레드 체크
		if (mState[slot] == ConnectState.CONNECTING && mConnectThread[slot] != null) {
			mConnectThread[slot].cancel();
			mConnectThread[slot] = null;
		}

		// 커넥티드스레드 체크
		if (mConnectedThread[slot] != null) {
			mConnectedThread[slot].cancel();
			mConnectedThread[slot] = null;
		}

		// Start the thread to connect with the given device
		mConnectThread[slot] = new ConnectThread(device, secure, slot);
		mConnectThread[slot].start();

		// startConnectedThread locks the same object, so a fast success waits until CONNECTING is set
		// and then overwrites it with CONNECTED.
		setState(ConnectState.CONNECTING, slot);
		return slot;
	}

	private synchronized void startConnectedThread(BluetoothSocket socket, BluetoothDevice device, final String socketType, int slot) {
		Log.d(TAG, "connected, Socket Type:" + socketType);

		// run() clears its own slot before calling here, so this cancel does not close the socket
		// that was just connected.
		if (mConnectThread[slot] != null) {
			mConnectThread[slot].cancel();
			mConnectThread[slot] = null;
		}

		if (mConnectedThread[slot] != null) {
			mConnectedThread[slot].cancel();
			mConnectedThread[slot] = null;
		}

		mConnectedThread[slot] = new ConnectedThread(socket, socketType, device.getAddress(), slot);
		mConnectedThread[slot].start();

		setState(ConnectState.CONNECTED, slot);
	}

	@Override
	public int getAckTimeoutMS() {
		return 400;
	}
	
	@Override
	public int getSleepTimeoutMS() {
		return 150;
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private final int mIndex;
		private String mSocketType;

		public ConnectThread(BluetoothDevice device, boolean secure, int slot) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";
			mIndex = slot;

			// Get a BluetoothSocket for a connection with the
			// given BluetoothDevice
			try {
				if (secure) {

					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);

				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket=" + mmSocket);
			setName("SMBLBluetoothDevice@ConnectThread");

			// 연결시도하기전에 search중지
			mAdapter.cancelDiscovery();

			// Make a connection to the BluetoothSocket
			try {
				Log.d(TAG, "mmSocket.connect() start");

				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				try {
					mmSocket.close();
					// On failure the slot goes back to NONE so a later attempt can reuse it.
					setState(ConnectState.NONE, mIndex);
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				return;
			}catch (Exception e){
				setState(ConnectState.NONE, mIndex);
				return;
			}

			// Reset the ConnectThread because we're done
			synchronized (this) {
				// 외부에서 의도적으로 close한 경우 접근할 수 있으므로 NULL 처리.
				mConnectThread[mIndex] = null;
			}

			// Start the connected thread
			startConnectedThread(mmSocket, mmDevice, mSocketType, mIndex);
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
			}
		}
	}

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public final String mAddress;
		public final int mIndex;

		private boolean isClosed = false;

		public ConnectedThread(BluetoothSocket socket, String socketType, String address, int slot) {
			Log.d(TAG, "create ConnectedThread: " + socketType);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;

			mIndex = slot;

			mAddress = address;

			// Get the BluetoothSocket input and output streams
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "temp sockets not created", e);
			}

			mmInStream = tmpIn;
			mmOutStream = tmpOut;
		}

		@Override
		public void run() {
			Log.i(TAG, "BEGIN mConnectedThread");
			setName("SMBLBluetoothDevice@ConnectedThread");
			// The buffer is reused on every read, and only the first readBufferLength bytes are
			// passed on.
			byte[] buffer = new byte[8192]; // read buffer
			int readBufferLength; // returned by read()

			// Keep listening to the InputStream while connected
			while (true) {
				try {

					// Read from the InputStream
					readBufferLength = mmInStream.read(buffer);

					if (readBufferLength > 0) {
						SmartLinker.this.addMsgSmartLinkerQueue(buffer, readBufferLength);
					}
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					disconnect();
					break;
				}
			}
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public synchronized int write(byte[] buffer, int offset, int length) {
			try {
				mmOutStream.write(buffer, offset, length);
				return length;
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
				return 0;
			}
		}

		public void cancel() {

			// Makes cancel() safe to call more than once.
			if (isClosed)
				return;

			try {
				Log.d("kbm", "Bluetooth Device # ConnectedThread@cancel");

				isClosed = true;

				mmInStream.close();
				mmOutStream.close();
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed", e);
			}
		}
	}

}

/*
 * Connects one Bluetooth device on a background thread and keeps reading from it there. That
 * thread opens an insecure RFCOMM socket and publishes the socket and its output stream under the
 * object's monitor. It then passes each block it reads to addMsgSmartLinkerQueue until the stream
 * fails. write and closeSocket hold the same monitor, so a close never clears the stream while a
 * write is running. Text commands from MBLSimpleCommand and userCalibrationInfo go out as one
 * SMBLMessage through writeBytes in slot 0.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * FreeLinker2 and MAX CUBE TAB PLUS over Bluetooth. They speak the native packet protocol on one
 * RFCOMM link in slot 0, and take FreeLinker text commands wrapped in a packet, as over USB.
 */
public class FreeLinker2 extends SMBLBluetoothDevice {
	private static final String TAG = "FreeLinker2";
	static final int MTSYNC_CMD_SIMPLE_TEXT_COMMAND = 369098753;

	private BluetoothSocket mSocket;
	private OutputStream mOutStream;

	public FreeLinker2(Context context, SMBLInterface smblInterface, String address, int kind, String name) {
		super(context, smblInterface, address, kind, name);
	}

	/**
	 * Starts the one connection attempt in the background and reports the slot state; success
	 * shows up on a later call.
	 */
	@Override
	public int connect() {
		// A pending or live link is reported as it is and never starts a second thread.
		if (getState() == ConnectState.CONNECTING) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		} else if (getState() == ConnectState.CONNECTED) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		// A thread is started only while the inherited connectcount is below 1, and the counter is
		// raised first. Until the thread succeeds, the caller gets DEVICE_NOT_CONNECT.
		if (connectcount < 1) {
			connectcount++;
			final BluetoothDevice device = mAdapter.getRemoteDevice(mDeviceAddress);
			setState(ConnectState.CONNECTING, 0);
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectAndRead(device);
				}
			}, "FreeLinker2@ConnectThread").start();
		}
		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	private void connectAndRead(BluetoothDevice device) {
		InputStream in;
		BluetoothSocket socket = null;
		try {
			// Android advises stopping discovery before connect, as discovery slows the
			// connection.
			mAdapter.cancelDiscovery();
			socket = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
			socket.connect();
			in = socket.getInputStream();
			synchronized (this) {
				mSocket = socket;
				mOutStream = socket.getOutputStream();
			}
		} catch (IOException e) {
			Log.e(TAG, "connect failed", e);
			try {
				if (socket != null) socket.close();
			} catch (IOException e2) {
				Log.e(TAG, "close() of socket failed", e2);
			}
			// A failed attempt leaves slot 0 in NONE, with the socket closed.
			setState(ConnectState.NONE, 0);
			return;
		}
		// Reached only after the socket and its stream are published, so write never sees
		// CONNECTED while the stream is still null.
		setState(ConnectState.CONNECTED, 0);

		byte[] buffer = new byte[8192];
		while (true) {
			try {
				int count = in.read(buffer);
				if (count < 0) {
					throw new IOException("end of stream");
				}
				if (count > 0) {
					addMsgSmartLinkerQueue(buffer, count);
				}
			} catch (IOException e) {
				Log.e(TAG, "disconnected", e);
				boolean closedOnPurpose;
				synchronized (this) {
					// closeSocket sets mSocket to null, so a socket that no longer matches was
					// closed by setDisconnect, and disconnect() is called only for links that
					// dropped on their own.
					closedOnPurpose = (mSocket != socket);
				}
				if (!closedOnPurpose) {
					disconnect();
				}
				break;
			}
		}
	}

	private synchronized void closeSocket() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of socket failed", e);
			}
		}
		mSocket = null;
		mOutStream = null;
	}

	@Override
	public void setDisconnect() {
		Log.e(TAG, "setDisconnect  ");
		// Clears all four slots (0 to 3) before closing the socket, so a write racing with the
		// close fails the state check.
		for (int i = 0; i < 4; i++) {
			setState(ConnectState.NONE, i);
		}
		closeSocket();
	}

	@Override
	public void closeDevice() {
		super.closeDevice();
	}

	@Override
	protected synchronized int write(byte[] buffer, int offset, int length, int index) {
		// Returns -1 when the slot is not connected, 0 when the stream throws, and the full length
		// when the write succeeds.
		if (mState[index] != ConnectState.CONNECTED || mOutStream == null) {
			return -1;
		}
		try {
			mOutStream.write(buffer, offset, length);
			return length;
		} catch (IOException e) {
			Log.e(TAG, "Exception during write", e);
			return 0;
		}
	}

	@Override
	public int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc desc) {
		// desc is not used, and the bytes always go to slot 0, the one RFCOMM link.
		return write(buffer, 0, length, 0);
	}

	@Override
	public InterfaceType getDeviceType() {
		return (mDeviceType == BluetoothType.MAX_CUBE_TAB_PLUS) ? InterfaceType.MAX_CUBE_TAB_PLUS : InterfaceType.FREELINKER2;
	}

	/**
	 * Sleeps sleep ms, sends the command lowercased and trimmed in a 32-byte zero-padded body, and
	 * sleeps waitack ms. No reply is read.
	 */
	@Override
	public String MBLSimpleCommand(String command, int sleep, int waitack) {
		SystemClock.sleep(sleep);
		byte[] body = new byte[32];
		byte[] text = command.toLowerCase().trim().getBytes();
		System.arraycopy(text, 0, body, 0, text.length);
		SMBLMessage message = SMBLMessage.createMessage(MTSYNC_CMD_SIMPLE_TEXT_COMMAND, body, 0, body.length);
		writeBytes(message.getByteArray(), message.length(), null);
		SystemClock.sleep(waitack);
		return null;
	}

	/**
	 * Port numbers go out one-based. With useADC the command ends in 0, otherwise in 1.
	 */
	@Override
	public void userCalibrationInfo(ScSensorInfo sensorInfo, int portNum, double[][] userCalibValue, boolean useADC) {
		// For portNum 2 without useADC, the text "S{22,3,1}\r\n" becomes "s{22,3,1}" after
		// lowercasing and trimming, followed by zero bytes up to 32.
		MBLSimpleCommand("S{22," + (portNum + 1) + "," + (useADC ? 0 : 1) + "}\r\n", 100, 100);
	}
}

package com.welsano;

import android.util.Log;

import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The native packet protocol over a TCP socket. The peer is a setting: HOST and PORT, which start
 * from the system properties smbl.tcp.host and smbl.tcp.port (default 127.0.0.1:5001).
 */
public class SMBLTCPDevice extends SMBLDevice {
	private static final String TAG = "SMBLTCPDevice";
	private static final int CONNECT_TIMEOUT_MS = 3000;

	public static String HOST = System.getProperty("smbl.tcp.host", "127.0.0.1");
	public static int PORT = Integer.getInteger("smbl.tcp.port", 5001);

	private Socket mSocket;
	private OutputStream mOutStream;
	private boolean mConnecting = false;
	private boolean mConnectFailed = false;

	/**
	 * The socket is opened on a background thread, so the first calls report connecting; the
	 * receive thread it then runs fills the receive queue. A failed connect is not tried again:
	 * later calls report not connected.
	 */
	@Override
	public synchronized int connect() {
		if (mSocket != null) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		}
		if (mConnectFailed) {
			return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
		}
		if (!mConnecting) {
			mConnecting = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					connectAndRead();
				}
			}, "SMBLTCPDevice@ReadThread").start();
		}
		return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
	}

	private void connectAndRead() {
		Socket socket = new Socket();
		InputStream in;
		try {
			socket.connect(new InetSocketAddress(HOST, PORT), CONNECT_TIMEOUT_MS);
			in = socket.getInputStream();
			synchronized (this) {
				mOutStream = socket.getOutputStream();
				mSocket = socket;
				mConnecting = false;
			}
		} catch (IOException e) {
			Log.e(TAG, "connect to " + HOST + ":" + PORT + " failed", e);
			try {
				socket.close();
			} catch (IOException e2) {
				// nothing more to release
			}
			synchronized (this) {
				mConnecting = false;
				mConnectFailed = true;
			}
			return;
		}

		byte[] buffer = new byte[4096];
		try {
			int count;
			while ((count = in.read(buffer)) >= 0) {
				if (count > 0) {
					addMsgSmartLinkerQueue(buffer, count);
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "disconnected", e);
		}
		closeDevice();
	}

	@Override
	public synchronized void closeDevice() {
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
		closeDevice();
		clearRecvQueue();
	}

	/**
	 * Returns the bytes written, or 0 when not connected or the write failed.
	 */
	@Override
	public synchronized int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc desc) {
		if (mOutStream == null) {
			return 0;
		}
		try {
			mOutStream.write(buffer, 0, length);
			mOutStream.flush();
			return length;
		} catch (IOException e) {
			Log.e(TAG, "Exception during write", e);
			return 0;
		}
	}

	@Override
	public InterfaceType getDeviceType() {
		return InterfaceType.TCP;
	}

	@Override
	public ConnectionType getDeviceConnectType() {
		return ConnectionType.TCP;
	}
}

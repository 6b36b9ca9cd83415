/*
 * Robolectric shadow for BluetoothSocket whose connect looks up a StandInLink by the remote
 * device's address in the static DEVICES map. The socket's streams are then that link's streams.
 * Tests register a link under an address before the SDK connects. close marks the socket closed
 * and tells the link.
 */
package com.welsano;

import android.bluetooth.BluetoothSocket;

import com.welsano.standin.StandInLink;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/** A Bluetooth serial socket whose peer is the stand-in device registered under its address. */
@Implements(BluetoothSocket.class)
public class StandInSocketShadow {
	/**
	 * Static and shared by every socket and test; entries are replaced by put, never removed here.
	 */
	public static final Map<String, StandInLink> DEVICES = new HashMap<String, StandInLink>();
	@RealObject
	private BluetoothSocket mReal;
	private StandInLink mLink;
	private volatile boolean mClosed;

	@Implementation
	protected void connect() throws IOException {
		// Set only here, so getInputStream and getOutputStream need a successful connect first.
		mLink = DEVICES.get(mReal.getRemoteDevice().getAddress());
		if (mLink == null) {
			throw new IOException("no device");
		}
		mLink.open();
		// close can run on another thread while open blocks. Checking afterwards makes connect
		// fail even though the link opened.
		if (mClosed) {
			throw new IOException("socket closed");   // as a socket closed while connecting
		}
	}

	@Implementation
	protected InputStream getInputStream() {
		return mLink.getInputStream();
	}

	@Implementation
	protected OutputStream getOutputStream() {
		return mLink.getOutputStream();
	}

	@Implementation
	protected void close() {
		// Set before closeByApp so that a connect still inside open sees it once open returns.
		mClosed = true;
		if (mLink != null) {
			mLink.closeByApp();
		}
	}
}

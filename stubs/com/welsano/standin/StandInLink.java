package com.welsano.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the wire between the app and an interface device (Bluetooth serial link, TCP
 * socket, USB bulk pipe). What the app writes goes to the device's received(); what the device
 * sends is queued until the app reads it. Turning the device off closes the wire: a blocked read
 * then fails as a lost link does. mute drops every reply; corrupt flips a byte of each reply.
 */
public abstract class StandInLink {
	private final LinkedBlockingQueue<byte[]> mToApp = new LinkedBlockingQueue<byte[]>();
	private byte[] mHead;
	private int mHeadPos;
	private volatile boolean mOff = false;
	private final Object mReadLock = new Object();

	public volatile boolean mute = false;
	public volatile boolean corrupt = false;

	/** Bytes the app wrote; the device answers through send(). */
	protected abstract void received(byte[] data, int length);

	protected void send(byte[] data) {
		if (mute || mOff) {
			return;
		}
		byte[] copy = data.clone();
		if (corrupt && copy.length > 12) {
			copy[copy.length - 1] ^= 0x5A;
		}
		mToApp.add(copy);
	}

	public void turnOff() {
		mOff = true;
		mToApp.add(new byte[0]);
	}

	/** The app opens the wire; this fails while the device is off. */
	public void open() throws IOException {
		if (mOff) {
			throw new IOException("device off");
		}
		mToApp.clear();
		mHead = null;
	}

	/** The app closed its end: a blocked read ends. */
	public void closeByApp() {
		mToApp.add(new byte[0]);
	}

	public boolean isOff() {
		return mOff;
	}

	/**
	 * Reads what the device sent, waiting up to timeoutMs; 0 when nothing came, -1 once the device
	 * is off.
	 */
	public int read(byte[] buffer, int length, int timeoutMs) throws IOException {
		synchronized (mReadLock) {
			return readLocked(buffer, length, timeoutMs);
		}
	}

	private int readLocked(byte[] buffer, int length, int timeoutMs) throws IOException {
		if (mHead == null && mOff && mToApp.isEmpty()) {
			return -1;
		}
		try {
			if (mHead == null) {
				mHead = (timeoutMs < 0) ? mToApp.take() : mToApp.poll(timeoutMs, TimeUnit.MILLISECONDS);
				mHeadPos = 0;
			}
		} catch (InterruptedException e) {
			throw new IOException("interrupted");
		}
		if (mHead == null) {
			return mOff ? -1 : 0;
		}
		if (mHead.length == 0) {
			mHead = null;
			return -1;
		}
		int n = Math.min(length, mHead.length - mHeadPos);
		System.arraycopy(mHead, mHeadPos, buffer, 0, n);
		mHeadPos += n;
		if (mHeadPos == mHead.length) {
			mHead = null;
		}
		return n;
	}

	/** The app's reading end; a read after the device went off throws, as a broken link does. */
	public InputStream getInputStream() {
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				byte[] tmp = new byte[len];
				int n = StandInLink.this.read(tmp, len, -1);
				if (n < 0) {
					throw new IOException("link lost");
				}
				System.arraycopy(tmp, 0, b, off, n);
				return n;
			}

			@Override
			public void close() {
				closeByApp();
			}
		};
	}

	/** The app's writing end. */
	public OutputStream getOutputStream() {
		return new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				if (mOff) {
					throw new IOException("link lost");
				}
				byte[] data = new byte[len];
				System.arraycopy(b, off, data, 0, len);
				synchronized (StandInLink.this.mToApp) {
					received(data, len);
				}
			}
		};
	}
}

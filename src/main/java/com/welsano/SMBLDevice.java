package com.welsano;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The transport SMBLInterface talks through. writeBytes takes whole protocol packets; the replies
 * are read back through hasReadData/readBytes by SMBLInterface's receive thread and handed to
 * preprocessMessage one packet at a time.
 *
 * Devices that produce their replies themselves put them into the receive queue with
 * addMsgSmartLinkerQueue; every call notifies mReadSyncObj, which waitReadData waits on.
 */
public abstract class SMBLDevice {

	protected final Object mReadSyncObj = new Object();

	private final LinkedList<byte[]> mRecvQueue = new LinkedList<byte[]>();
	// bytes of the queue head already handed out by readBytes
	private int mRecvHeadPos = 0;

	private volatile boolean mIsMeasuring = false;

	public abstract int connect();

	public abstract void closeDevice();

	public abstract void setDisconnect();

	public abstract InterfaceType getDeviceType();

	public abstract ConnectionType getDeviceConnectType();

	public abstract int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc desc);

	public String getDeviceName() {
		return "";
	}

	public int getAckTimeoutMS() {
		return 400;
	}

	public int getSleepTimeoutMS() {
		return 0;
	}

	/**
	 * Copies length bytes of buffer into the receive queue, so the caller may reuse its buffer.
	 */
	protected void addMsgSmartLinkerQueue(byte[] buffer, int length) {
		byte[] copy = new byte[length];
		System.arraycopy(buffer, 0, copy, 0, length);
		synchronized (mRecvQueue) {
			mRecvQueue.add(copy);
		}
		synchronized (mReadSyncObj) {
			mReadSyncObj.notifyAll();
		}
	}

	protected void clearRecvQueue() {
		synchronized (mRecvQueue) {
			mRecvQueue.clear();
			mRecvHeadPos = 0;
		}
	}

	public boolean hasReadData() {
		synchronized (mRecvQueue) {
			return !mRecvQueue.isEmpty();
		}
	}

	/**
	 * Moves up to length queued bytes into buffer, joining queued pieces in order, and returns the
	 * count. A piece that does not fit stays queued from where this call stopped.
	 */
	public int readBytes(byte[] buffer, int length) {
		int count = 0;
		synchronized (mRecvQueue) {
			while (count < length && !mRecvQueue.isEmpty()) {
				byte[] head = mRecvQueue.getFirst();
				int n = Math.min(length - count, head.length - mRecvHeadPos);
				System.arraycopy(head, mRecvHeadPos, buffer, count, n);
				count += n;
				mRecvHeadPos += n;
				if (mRecvHeadPos == head.length) {
					mRecvQueue.removeFirst();
					mRecvHeadPos = 0;
				}
			}
		}
		return count;
	}

	/**
	 * Waits up to timer ms for addMsgSmartLinkerQueue, returning at once when data is queued.
	 */
	public void waitReadData(int timer) {
		synchronized (mReadSyncObj) {
			if (hasReadData()) {
				return;
			}
			try {
				mReadSyncObj.wait(timer);
			} catch (InterruptedException e) {
				// the wait just ends early
			}
		}
	}

	/**
	 * Sees every received packet before SMBLInterface handles it. The run ack starts and the stop
	 * ack ends measuring for isMeasuring. The packet itself is returned unchanged.
	 */
	public SMBLMessage preprocessMessage(SMBLMessage msg, SMBLInterface smblInterface) {
		switch (msg.getCommand()) {
			case SMBLInterface.MTSYNC_CMD_RUN_ACK:
				mIsMeasuring = true;
				break;
			case SMBLInterface.MTSYNC_CMD_STOP_ACK:
				mIsMeasuring = false;
				break;
		}
		return msg;
	}

	/**
	 * True between the device's run ack and its stop ack. SMBLInterface stops a stream whose data
	 * arrives while this is false.
	 */
	public boolean isMeasuring() {
		return mIsMeasuring;
	}

	public void userCalibrationInfo(ScSensorInfo sensorInfo, int portNum, double[][] userCalibValue, boolean useADC) {
	}

	/**
	 * Sends a text command to linkers that take them. Others ignore it; the result is null.
	 */
	public String MBLSimpleCommand(String command, int sleep, int waitack) {
		return null;
	}

	public void MBLSetPhotogateMode(PHOTOGATE_MODE mode) {
	}

	public void updateSensor(int port, boolean enable) {
	}

	/**
	 * Devices without extra sensor slots add none and return -1.
	 */
	public int addSensor(String address) {
		return -1;
	}

	public boolean addSensorEnabled() {
		return false;
	}

	public List<String> getConnectedSensorAddressList() {
		return new ArrayList<String>();
	}

	public int checkSensorConnected(int channel) {
		return SMBLInterface.SMBL_CONNECT_STATUS_FALSE;
	}

	public void disconnectIndividualSensor(int position) {
	}

	/**
	 * Formats a value the way FreeLinker reads and writes numbers: sign, one digit, five decimals
	 * and a signed one-digit exponent. 0.02f gives "+2.00000E-2".
	 */
	public static String floatFormatForFreeLinker(float value) {
		String s = String.format(Locale.US, "%+.5E", value);
		int e = s.indexOf('E');
		// Java writes the exponent with at least two digits ("E-02"); keep one
		return s.substring(0, e + 2) + Integer.parseInt(s.substring(e + 2));
	}
}

/*
 * Gives the program a USB link to one of a fixed set of devices and sends and receives data over
 * bulk transfers. connect() walks the UsbManager device list and keeps only devices that
 * findMenteeInterface accepts. On the first pass it asks the user for permission and reports not
 * connected, so the caller must call it again. A later pass opens the device and picks a bulk OUT
 * and bulk IN endpoint. writeBytes and readBytes use the shared connection and endpoints, and
 * MBLSimpleCommand wraps text commands for the two FreeLinker-style types.
 */
package com.welsano;

import android.app.PendingIntent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.util.HashMap;
import java.util.Iterator;

public class SMBLUSBDevice extends SMBLDevice {

	/**
	 * The result of requestPermission is delivered through this intent.
	 */
	PendingIntent mPermissionIntent;
	UsbDevice mDevice;
	private UsbManager mManager;

	/**
	 * Public, so callers can change the value that getAckTimeoutMS reports.
	 */
	public int ACK_CMD_TIMEOUT_MS = 100;

	/**
	 * Each interface tried in connect restarts this text with an assignment, so only the last
	 * interface's trace remains.
	 */
	public String debug_msg = "";

	UsbEndpoint epOut = null;
	UsbEndpoint epIn = null;
	UsbDeviceConnection connection = null;

	/**
	 * Set once a bulk OUT/IN pair is found; while it is true, connect returns CONNECTED without
	 * scanning.
	 */
	private boolean IsMenteeconneted = false;
	/**
	 * True once this object has asked for permission; closeDevice clears it, so the next connect
	 * asks again.
	 */
	private boolean usbPermissionFlg = false;
	private BluetoothType BTDeviceType = BluetoothType.NONE;

	public SMBLUSBDevice(UsbManager usbManager, PendingIntent permissionIntent) {
		this.mManager = usbManager;
		this.mPermissionIntent = permissionIntent;
	}

	@Override
	public ConnectionType getDeviceConnectType() {
		return ConnectionType.USB;
	}

	@Override
	public void closeDevice() {
		// IsMenteeconneted is left as it is here; setDisconnect clears it before calling this
		// method.
		if (connection != null) {
			connection.close();
			this.mDevice = null;
			this.connection = null;
			this.epOut = null;
			this.epIn = null;
		}
		usbPermissionFlg = false;
	}

	@Override
	public String getDeviceName() {
		return "";
	}

	@Override
	public InterfaceType getDeviceType() {

		// Gives NONE until setDeviceType has been called, and SENSORBOX maps to SMARTSENSORBOX.
		switch (BTDeviceType) {
		case MAX_CUBE_TAB_PLUS:
			return InterfaceType.MAX_CUBE_TAB_PLUS;
		case FREELINKER2:
			return InterfaceType.FREELINKER2;
		case FREELINKER:
			return InterfaceType.FREELINKER;
		case SMARTLINKER:
			return InterfaceType.SMARTLINKER;
		case SENSORBOX:
			return InterfaceType.SMARTSENSORBOX;
		case SMARTCART:
			return InterfaceType.SMARTCART;
		case KD_WEATHER:
			return InterfaceType.KD_WEATHER;
		default:
			return InterfaceType.NONE;
		}
	}

	/**
	 * MBLSimpleCommand and userCalibrationInfo only send anything when this has set FREELINKER2 or
	 * MAX_CUBE_TAB_PLUS.
	 */
	public void setDeviceType(BluetoothType BTType) {
		BTDeviceType = BTType;
	}

	@Override
	public boolean hasReadData() {
		return true;
	}

	@Override
	public void setDisconnect() {
		this.IsMenteeconneted = false;
		closeDevice();
	}

	@Override
	public int getAckTimeoutMS() {
		return this.ACK_CMD_TIMEOUT_MS;
	}

	@Override
	public int connect() {

		if (this.IsMenteeconneted)
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;

		HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
		Iterator<UsbDevice> ite = deviceList.values().iterator();

		while (ite.hasNext()) {
			UsbDevice device = ite.next();

			UsbInterface[] usbinfs = this.findMenteeInterface(device);

			// 멘티의 USB 장치를 찾지 못하면 건너 뜁니다.
			if (usbinfs == null) {
				continue;
			}

			// 권한체크후 권한이 없으면 장치 접근 요청 합니다.
			else if (mManager.hasPermission(device) && usbPermissionFlg) {

				// 이미 엔드포인터가 등록되어있다면 접속되었으므로 건너뜁니다.
				if ((this.epOut != null) && (this.epIn != null)) {
					this.IsMenteeconneted = true;
					return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
				}

				else {
					mDevice = device;
					// A null connection skips the rest of this branch, and the scan moves on to
					// the next device.
					connection = mManager.openDevice(device);

					if (connection != null) {
						this.IsMenteeconneted = true;

						// epOut and epIn are not reset for each interface, so they can pair across
						// interfaces. For example, a bulk OUT on interface 0 and a bulk IN on
						// interface 1 connect at interface 1. A later endpoint with the same
						// direction replaces an earlier one.
						for (int i = 0; i < usbinfs.length; i++) {

							UsbInterface curintf = usbinfs[i];
							debug_msg = " curintf.getInterfaceClass() = "
									+ curintf.getInterfaceClass() + "\n";
							if (connection.claimInterface(curintf, true)) {
								debug_msg += "claimInterface "
										+ i + " SUCCESS";
							} else {
								debug_msg += "claimInterface "
										+ i + " Fail";
							}

							for (int i2 = 0; i2 < curintf.getEndpointCount(); i2++) {

								UsbEndpoint curendPoint = curintf.getEndpoint(i2);
								debug_msg += curendPoint.toString()
										+ "\n gettype = "
										+ curendPoint.getType();
								// Only bulk endpoints count; interrupt and control endpoints are
								// ignored.
								if (curendPoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
									if (curendPoint.getDirection() == UsbConstants.USB_DIR_OUT)
									{
										this.epOut = curendPoint;
									} else {
										this.epIn = curendPoint;
									}
								}
							}

							if ((this.epOut == null) || (this.epIn == null)) {
								debug_msg += "\n eend point error\n";
								this.IsMenteeconneted = false;
							}

							if ((this.epOut == null) || (this.epIn == null)) {
								continue;
							} else {
								debug_msg += "\n eend point OK\n";
								this.IsMenteeconneted = true;
								return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
							}
						}
						// No bulk IN/OUT pair: this device's connection is closed, with its endpoints.
						this.IsMenteeconneted = false;
						connection.close();
						connection = null;
						this.epOut = null;
						this.epIn = null;
					}
				}
			} else {
				// Permission is requested only once per close cycle, and the method returns
				// without checking later devices.
				if (usbPermissionFlg == false) {
					mManager.requestPermission(device, mPermissionIntent);
					usbPermissionFlg = true;
				}

				return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
			}
		}

		// Reached when no device matched, or when each opened device lacked a bulk pair.
		if (this.IsMenteeconneted)
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		else
			return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	/**
	 * Returns every interface of a device whose product and vendor ids match one of five fixed
	 * pairs, and null for any other device, after logging the ids.
	 */
	private UsbInterface[] findMenteeInterface(UsbDevice device) {

		UsbInterface[] usbinfs = null;
		Log.e("kbm", "findMenteeInterface PID: " + device.getProductId() + "  vid:" + device.getVendorId());
		Log.e("kbm", "getDeviceName: " + device.getDeviceName());
		Log.e("kbm", "getProductName: " + device.getProductName());
		Log.e("kbm", "getManufacturerName: " + device.getManufacturerName());

		if (((device.getProductId() == 30617) && (device.getVendorId() == 5251))
				|| ((device.getProductId() == 22336) && (device.getVendorId() == 1155))
				|| ((device.getProductId() == 10016) && (device.getVendorId() == 1351))
				|| ((device.getProductId() == 24577) && (device.getVendorId() == 1027))
				|| ((device.getProductId() == 60000) && (device.getVendorId() == 4292)))
		{
			usbinfs = new UsbInterface[device.getInterfaceCount()];

			// 인터페이스 개체의 모든 집합을 불러옴.
			for (int i = 0; i < device.getInterfaceCount(); i++) {
				usbinfs[i] = device.getInterface(i);
			}

			return usbinfs;
		} else {
			return null;
		}

	}

	@Override
	public int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc desc) {

		int i;
		int ret = 0;
		int sentdata = 0;

		// A closed or unconfigured link reports 0 bytes sent and makes no transfer.
		if (!this.IsMenteeconneted || (this.epOut == null))
			return 0;

		// Up to three bulk transfers with a 10 ms timeout each, each sending what is left. A return
		// of 0 ends the loop with what was sent so far, and a negative return adds nothing and is
		// retried. With length = 64, a first return of 64 ends the loop with 64.
		for (i = 0; i < 3; i++) {
			ret = connection.bulkTransfer(epOut, buffer, sentdata, length - sentdata, 10);

			if (ret == 0) {
				break;
			} else if (ret > 0) {
				sentdata += ret;

				if (sentdata >= length)
					break;
				else
					continue;
			}
		}

		// The result can be less than length; three negative returns in a row give 0.
		return sentdata;
	}

	@Override
	public int readBytes(byte[] buffer, int length) {

		int recvData = 0;

		if (!this.IsMenteeconneted || (this.epIn == null))
			return 0;
		else
			recvData = connection.bulkTransfer(epIn, buffer, length, 10);

		return recvData;
	}

	@Override
	public void waitReadData(int timer) {
		try {
			// An interrupt ends the sleep early, and the exception is discarded.
			Thread.sleep(timer);
		} catch (Exception e) {
		}
	}

	@Override
	public void userCalibrationInfo(ScSensorInfo SensorInfo, int PortNum, double[][] UserCalibValue, boolean UseADC) {

		InterfaceType freeLinkerType = this.getDeviceType();

		if (freeLinkerType == InterfaceType.FREELINKER2 || freeLinkerType == InterfaceType.MAX_CUBE_TAB_PLUS) {
			// PortNum is zero-based, so PortNum 0 with UseADC sends "S{22,1,0}\r\n".
			if (UseADC)
				MBLSimpleCommand("S{22," + (PortNum + 1) + ",0}\r\n", 100, 100);
			else
				MBLSimpleCommand("S{22," + (PortNum + 1) + ",1}\r\n", 100, 100);
		}
	}

	public void debugtostmsg(String message) {
	}

	@Override
	public String MBLSimpleCommand(String Command, int sleep, int waitack) {

		InterfaceType freeLinkerType = this.getDeviceType();

		// For other device types the method returns null without sleeping or writing.
		if (freeLinkerType == InterfaceType.FREELINKER2 || freeLinkerType == InterfaceType.MAX_CUBE_TAB_PLUS) {
			// Sleeps sleep ms before and waitack ms after the write. No reply is read, and the result
			// is always null.
			SystemClock.sleep(sleep);

			byte[] buffer = createFreeLinkerPayload(Command);

			SMBLMessage message = SMBLMessage.createMessage(FreeLinker2.MTSYNC_CMD_SIMPLE_TEXT_COMMAND, buffer, 0,
					buffer.length);
			byte[] raw = message.getByteArray();

			// Writes message.length() bytes of the framed message.
			this.writeBytes(raw, message.length(), null);

			SystemClock.sleep(waitack);
		}

		return null;
	}

	/**
	 * The command is lowercased and trimmed, then its default-charset bytes are copied into a
	 * zero-filled 32-byte buffer. For example, "S{22,1,0}\r\n" becomes "s{22,1,0}" (9 bytes)
	 * followed by 23 zeros. A command longer than 32 bytes makes arraycopy throw
	 * IndexOutOfBoundsException.
	 */
	private byte[] createFreeLinkerPayload(String Command) {

		byte[] buffer = new byte[32];
		Command = Command.toLowerCase();
		Command = Command.trim();
		byte[] bytes = Command.getBytes();
		System.arraycopy(bytes, 0, buffer, 0, bytes.length);
		return buffer;
	}
}

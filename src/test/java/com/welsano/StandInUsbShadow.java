package com.welsano;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.welsano.standin.StandInLink;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** A USB connection whose bulk endpoints are the wire to the stand-in device in DEVICE. */
@Implements(UsbDeviceConnection.class)
public class StandInUsbShadow extends ShadowUsbDeviceConnection {
	static volatile StandInLink DEVICE;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		try {
			if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
				DEVICE.getOutputStream().write(buffer, offset, length);
				return length;
			}
			// the app reads into the start of its buffer
			return DEVICE.read(buffer, length, timeout);
		} catch (IOException e) {
			return -1;
		}
	}
}

/*
 * Holds what every Bluetooth sensor link shares: the device, a sensor index, a listener and a
 * connection type label. Subclasses set the label and supply connect, disconnect and write, and
 * they report progress through the listener.
 */
package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;

import com.welsano.SMBLBluetoothDevice;

public class WirelessConnection {

    protected BluetoothDevice mDevice;
    public int sensorIndex = -1;
    protected int mSensorIndex;
    protected WirelessConnectionListener mListener;
    protected String bluetoothConnectionType;

    public WirelessConnection(BluetoothDevice device, int sensorIndex, WirelessConnectionListener listener) {
        this.mDevice = device;
        this.mSensorIndex = sensorIndex;
        this.mListener = listener;
    }

    public String getDevicename() {
        return mDevice.getName();
    }

    public String getDeviceAddress() {
        return mDevice.getAddress();
    }

    /**
     * Each callback carries the index passed to the constructor, which lets one listener tell
     * several links apart.
     */
    public interface WirelessConnectionListener {
        void onReceivedData(int index, byte[] bytes, int numberOfBytes);
        void onConnectStateChanged(int index, SMBLBluetoothDevice.ConnectState state);
        void onDisconnected(int index);
        void onConnected(int index);
    }

    /**
     * Returns null until a subclass constructor sets the label; the subclasses here set "BLE" or
     * "CLASSIC".
     */
    public String getWirelessConnectionType() {
        return bluetoothConnectionType;
    }


    /**
     * The base versions throw IllegalArgumentException, so every concrete link must override
     * connect, disconnect and write.
     */
    public void connect() {
        throw new IllegalArgumentException("반드시 오버라이드를 하세요");
    }
    public void disconnect() {
        throw new IllegalArgumentException("반드시 오버라이드를 하세요");
    }
    public int write(byte[] data, int offset, int length) {
        throw new IllegalArgumentException("반드시 오버라이드를 하세요");
    }
}

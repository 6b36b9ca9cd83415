/*
 * Adapts a WirelessSensor to the WirelessConnection contract for BLE devices. connect first waits
 * for the device to be bonded, then builds a sensor that reports back to this object. This object
 * forwards each connect, disconnect and data event to the listener, tagged with the sensor index.
 * write and disconnect act on that sensor, so they have nothing to work on until connect has
 * created it.
 */
package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.welsano.SMBLBluetoothDevice;
import com.welsano.WirelessSensor;

public class WirelessBLEConnection extends WirelessConnection implements WirelessSensor.OnConnectionListener, WirelessSensor.DataReceivedListener {
    private WirelessSensor mSensor;
    private Context mContext;
    private String TAG = "WirelessBLEConnection";
    /**
     * The context is only kept for the WirelessSensor built in connect, so no sensor exists until
     * connect runs.
     */
    public WirelessBLEConnection(Context context, BluetoothDevice device, int sensorIndex, WirelessConnectionListener listener) {
        super(device, sensorIndex, listener);
        mContext = context;
        bluetoothConnectionType = "BLE";

    }

    @Override
    public void onWirelessDisconnect(int index) {
        mListener.onDisconnected(index);
    }

    @Override
    public void onWirelessReceivedGatt(int index) {
        mListener.onConnected(index);
    }

    @Override
    public void onWirelessDataReceived(int sensorIndex, byte[] bytes, int numberOfBytes) {
        mListener.onReceivedData(sensorIndex,bytes,numberOfBytes);
    }

    @Override
    public void connect() {
        // Runs on the caller's thread and sleeps in it, so this method can hold that thread for
        // the whole bond wait below.
        if(mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            Log.d("packet/bonding","createBond : "+mDevice.createBond()); //페어링 되지 않은기기는 먼저 페어링요청하고 페어링이 완료될때까지 대기
        }
        Log.d("packet/bonding","mDevice.getBondState() : "+mDevice.getBondState());
        int bondRetry = 100;
        // Both BONDING and NONE keep the loop waiting, so a bond request that never starts also
        // ends in the timeout. The counter drops once per pass, so the 100th pass, after 100 × 200
        // ms, reports onDisconnected and no GATT link is opened.
        while(mDevice.getBondState() == BluetoothDevice.BOND_BONDING || mDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Log.d("packet/bonding","getBondState() : "+mDevice.getBondState()+ " waitCount : "+bondRetry);
                Thread.sleep(200);
                if(--bondRetry == 0) {  //20초까지 대기, 실패시 disconnect
                    mListener.onDisconnected(mSensorIndex);
                    return;
                }

            } catch (InterruptedException e) {
                Log.e("packet/bonding","InterruptedException e : ",e);
            }
        }

        Log.d(TAG,"bonding 끝");
        // The sensor index is narrowed to a byte here, so values outside -128..127 wrap around.
        mSensor = new WirelessSensor(mDevice, mContext, (byte)mSensorIndex);
        mSensor.setOnConnectionListener(this);
        mSensor.setDataReceiveListener(this);
        mSensor.connect();
        Log.d(TAG,mSensorIndex+"번째에 새 객체 만들고 연결 시도");

        // CONNECTING is reported right after mSensor.connect() is issued; onConnected comes later,
        // through onWirelessReceivedGatt.
        mListener.onConnectStateChanged(mSensorIndex, SMBLBluetoothDevice.ConnectState.CONNECTING);
    }

    @Override
    public void disconnect() {
        if(mSensor != null) {
            mSensor.close();
            mSensor = null;
        }
    }

    @Override
    public int write(byte[] data, int offset, int length) {
        // Returns -1 when no sensor exists, either before connect or after disconnect; otherwise
        // it returns the sensor's own result.
        if(mSensor != null)
            return mSensor.writeBytes(data, offset, length);
        return -1;
    }



}

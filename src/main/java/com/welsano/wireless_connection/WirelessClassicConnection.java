/*
 * Opens a Bluetooth Classic RFCOMM socket to the device and moves bytes over it. connect creates
 * the socket on the caller's thread, then a worker thread blocks in the socket connect. On success
 * the worker starts a ConnectedThread that feeds incoming bytes to the listener and serves write.
 * On failure it closes the socket and reports onDisconnected. mSocket and mConnectedThread are
 * shared between the caller and these threads, and disconnect decides what to close by which of
 * them is set.
 */
package com.welsano.wireless_connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.welsano.SMBLBluetoothDevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class WirelessClassicConnection  extends WirelessConnection {

    private String TAG = "WIRELESSClassicConnection";

    private BluetoothDevice mDevice;
    private BluetoothSocket mSocket;
    private ConnectedThread mConnectedThread;

    /**
     * Both UUID constants hold the same value, so SECURE only chooses between the secure and the
     * insecure socket call.
     */
    protected final UUID MY_UUID_SECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    protected final UUID MY_UUID_INSECURE =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private String mSocketType;
    /**
     * Never reassigned in this class, so connect takes the insecure socket call and mSocketType
     * reads "Insecure".
     */
    private boolean SECURE = false;

    public WirelessClassicConnection(BluetoothDevice device, int sensorIndex, WirelessConnectionListener listener) {
        super(device, sensorIndex, listener);

        // This private mDevice hides the base field; super and this line set both to the same
        // device.
        this.mDevice = device;
        this.mSensorIndex = sensorIndex;
        mSocketType = SECURE ? "Secure":"Insecure";
        bluetoothConnectionType = "CLASSIC";
    }

    @Override
    public void connect() {

        // If socket creation throws, mSocket stays null, so mSocket.connect() in the worker throws
        // NullPointerException, which the catch-all turns into onDisconnected.
        BluetoothSocket socket = null;

        try {
            if (SECURE) {
                socket = mDevice.createRfcommSocketToServiceRecord(
                        MY_UUID_SECURE);
            } else {
                socket = mDevice.createInsecureRfcommSocketToServiceRecord(
                        MY_UUID_INSECURE);
            }
        } catch (IOException e) {
            Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
        }

        mSocket = socket;

        Log.d(TAG, "connect to: " + mDevice);

        // CONNECTING is reported on the caller's thread; every later callback from this connect
        // comes from the worker thread.
        mListener.onConnectStateChanged(mSensorIndex, SMBLBluetoothDevice.ConnectState.CONNECTING);
        Thread t = new Thread(new Runnable() {
            public void run() {
                Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket=" + String.valueOf(mSocket));

                // Make a connection to the BluetoothSocket


                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    Log.d(TAG, "mmSocket.connect() start");
                    mSocket.connect();
                } catch (IOException e) {
                    Log.e(TAG, "mmSocket.connect() fail.."+e.toString());
                    // Close the socket
                    try {
                        // On failure the socket is closed and NONE is reported. If close itself
                        // throws, NONE is skipped, but onDisconnected below still runs.
                        mSocket.close();
                        mListener.onConnectStateChanged(mSensorIndex, SMBLBluetoothDevice.ConnectState.NONE);
                    } catch (IOException e2) {
                        Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
                    }
                    mListener.onDisconnected(mSensorIndex);
                    return;
                } catch (Exception e) {
                    mListener.onDisconnected(mSensorIndex);
                    return;
                }

                Log.d(TAG, "connected, Socket Type:" + mSocketType);
                // The reader thread starts before CONNECTED and onConnected are sent, so
                // onReceivedData can reach the listener before onConnected does.
                mConnectedThread = new ConnectedThread(mSocket, mSocketType, mDevice.getAddress(), mSensorIndex);
                mConnectedThread.start();

                mListener.onConnectStateChanged(mSensorIndex, SMBLBluetoothDevice.ConnectState.CONNECTED);
                mListener.onConnected(mSensorIndex);
            }
        });
        t.start();
    }

    @Override
    public int write(byte[] bytes, int offset, int length) {
        // Returns -1 when there is no reader thread, which covers before a successful connect and
        // after disconnect; otherwise it returns ConnectedThread.write's count.
        if (mConnectedThread != null) {
            return mConnectedThread.write(bytes, offset, length);
        }
        return -1;
    }

    @Override
    public void disconnect() {
        // After a connection succeeded this closes it, once; later writes return -1. While the
        // connect is still in progress it closes the socket, so the pending connect fails.
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        } else if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connecting socket failed", e);
            }
        }
    }

    /**
     * Owns an open socket: run forwards incoming bytes to the listener until a read fails, write
     * sends bytes out, and cancel closes the streams and the socket.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        public final int mIndex;
        public final String mAddress;
        private boolean isClosed = false;

        public ConnectedThread(BluetoothSocket socket, String socketType, String address, int index) {
            Log.d(TAG, "create ConnectedThread: " + socketType);
            mmSocket = socket;
            mIndex = index;
            mAddress = address;

            // The streams are fetched once here and then used by run and write for the whole life
            // of the thread.
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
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

            // One 8 KiB buffer is reused for every read, so a listener must copy or consume the
            // bytes before returning, because the next read overwrites them.
            byte[] buffer = new byte[1024*8];
            int bytes;
            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // Only positive counts are forwarded; the count tells the listener how much of
                    // the shared buffer is valid.
                    if(bytes > 0) {
                        mListener.onReceivedData(mIndex, buffer, bytes);
                    }
                } catch (IOException e) {
                    // An IOException from read reports onDisconnected and ends the thread, so no
                    // further data callbacks follow.
                    Log.e(TAG, "disconnected", e);
                    mListener.onDisconnected(mIndex);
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
            // Returns length when the stream write succeeds and 0 when it throws; synchronized
            // makes concurrent calls through this method take turns on the stream.
            int numberOfSentBytes = 0;
            try {
                mmOutStream.write(buffer, offset, length);
                numberOfSentBytes = length;
            } catch (IOException e) {
                Log.e(TAG, "Exception during write", e);
            }
            return numberOfSentBytes;
        }



        public void cancel() {
            // isClosed is set before anything is closed, so a second call returns at once even if
            // the first close threw.
            if(isClosed) return;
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

/*
 * Bridges an app-side SMBL command protocol to up to four Bluetooth sensors, each held in a slot
 * numbered 0 to 3 that indexes every per-sensor array here. App commands enter through writeBytes
 * and interpretWirelessSensor. Some are answered at once by queuing SMBL replies. Others become
 * sensor commands that WirelessSensorWriteThread sends to one slot or to all slots. Sensor bytes
 * return through the WirelessConnectionListener callbacks into per-slot parsers: names, snapshots
 * and versions update shared state or produce replies, while measurement frames go to
 * WirelessSensorMeasureSyncThread, which merges equal counts from each slot into one message.
 * Replies wait in mAppMsgQueue until AppMessageWriteThread, restarted on each connection, forwards
 * them.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.renritro.common.ByteUtil;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SMBL_DEVICE_STATE;
import com.welsano.wireless_connection.WirelessBLEConnection;
import com.welsano.wireless_connection.WirelessClassicConnection;
import com.welsano.wireless_connection.WirelessConnection;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

///////////////////////////////////////////////////////////////////////////////////////////////////////////
// 블루투스를 이용한 무선센서와의 통신 담당
public class WirelessDevice extends SMBLBluetoothDevice implements WirelessConnection.WirelessConnectionListener {
    private static final String TAG = "WirelessDevice";

    // Wireless-Dev task raw data
    public WirelessConnection [] mWirelessConnections = new WirelessConnection[4];
    /**
     * Slot-indexed like the connections; addSensorEnabled counts its non-null entries and
     * setDisconnect closes and clears them.
     */
    private WirelessSensor [] mWirelessSensorDevices = new WirelessSensor[4];

    /**
     * Collects ACK_MEASURE payloads per slot while measuring and emits them in aligned batches;
     * created in the constructor but only started by a RUN query.
     */
    private WirelessSensorMeasureSyncThread mWsMeasureSyncThread;
    /**
     * Forwards replies queued in mAppMsgQueue; replaced by a fresh thread on every onConnected and
     * interrupted by setDisconnect.
     */
    private AppMessageWriteThread mAppMessageWriteThread;

    /**
     * Serialises commands bound for sensors; each entry carries a slot index, where -1 means every
     * open connection.
     */
    private WirelessSensorWriteThread mWriteThread;

    /**
     * One receive parser per slot, each created with a 4096-byte buffer, so partial packets from
     * different sensors are reassembled separately.
     */
    private WirelessSensorMessage.WirelessSensorMessageRecvParser [] mWirelessParserList = new WirelessSensorMessage.WirelessSensorMessageRecvParser[4];

    /**
     * Holds replies for the app; producers add and notify while holding this queue's monitor,
     * which is the one the writer thread waits on.
     */
    private Queue<SMBLMessage> mAppMsgQueue = new LinkedBlockingQueue<SMBLMessage>();
    /**
     * Bit i is set when slot i reported a known name and cleared on disconnect or on a failed name
     * or snapshot type check; it is sent as the first byte of every connect-status reply.
     */
    private byte mBitflag_SensorConnected = (byte) 0;

    /**
     * Batches are emitted only while the smallest queue length exceeds this value; this class
     * never changes it, so any min of 1 or more triggers a batch.
     */
    private int mBufferFlushCount = 0;
    /**
     * True only after ACK_NAME gives a known name, false again on disconnect; slots that are false
     * add no values to a measurement batch.
     */
    private boolean [] mSensorConnected = new boolean[4];
    /**
     * Filled by findSensorIDBySensorName and read by both decoders to choose how many values a
     * packet holds and whether they are floats or shorts.
     */
    private SENSOR_ID_CODE[] mWirelessSensorCodes = new SENSOR_ID_CODE[4];

    /**
     * Flat staging area for decoded values; positions run on from one slot to the next, and
     * interpretToSMBLMessage reads them back in the same order.
     */
    private int[] mSensorDataBuffer = new int[4096];
    /**
     * Reused for every batch; interpretToSMBLMessage clears it first, so only bytes up to its
     * position are sent.
     */
    private ByteBuffer mConvertBuffer = ByteBuffer.allocate(4096);

    /**
     * Timestamp written into each batch; reset to 0 when measuring starts and advanced after each
     * batch.
     */
    private int mMeasureRealtime = 0;
    /**
     * Latest snapshot values per slot, up to eight each; snapshot queries are answered from these
     * stored values.
     */
    private int [][] mSensorSnapshotValue = new int[4][8];
    /**
     * Numeric ID from the name lookup; 0 means no recognised sensor in the slot.
     */
    private int [] mSensorIds = new int[4];
    private int [] mSensorDetectCodes = new int[4]; // 센서 인식 상태를 보관하고 있다가 I2C 읽기 요청이 들어오면 해당정보를 전달한다.
    private boolean [] mIsInitSensorInfo = new boolean[4]; // 최초로 센서인식된 센서에 대해서 가져와야할 정보를 수신했는지 여부

    /**
     * Set by a RUN query and cleared by STOP; while it is false, any measurement frame that
     * arrives triggers another stop command.
     */
    private boolean mIsMeasureRunning = false;
    /**
     * Parameters of the last full snapshot query, reused by the simple query so it need not carry
     * them again.
     */
    private I2C_IoTimeEventDesc mSnapshotReadQuery_LastParam = null;

    /**
     * N in the one-in-N decimation of measurement frames, recomputed by wireLessMeasureStart from
     * the requested interval.
     */
    private int mExtractFrequencyCount = 1; //n개 중에 1개씩 추출
    // 측정 데이터 추출용 카운트
    private int [] mRemainedIgnoreDataCount = new int[4];

    public static final String firmware_version = "114";

    // 마지막으로 접속한 센서 인덱스
    public int lastConnectSensorIndex = 0;
    /**
     * Set when a known name arrives and cleared once the version reply for lastConnectSensorIndex
     * has been handled.
     */
    public boolean isConnectSensorVersioncheck = false;
    // Request Name 수신응답을 위한 플래그
    private byte mAckNameFlag = 0;
    /**
     * The same callback passed to the superclass; version replies are only built when it is
     * non-null.
     */
    private SMBLInterface smblInterface;

    /**
     * With every pending bit cleared, the next ACK_NAME to arrive finds the flag at zero and sends
     * a connect-status reply straight away.
     */
    public void clearAckFlag() {
        mAckNameFlag = 0;
    }

    // 연결된 센서의 코드를 취득하기 위한 인터페이스
    public WirelessConnection[] getWirelessConnections() {
        // Returns the field itself, so callers see later slot changes and can alter the array.
        return mWirelessConnections;
    }

    public SENSOR_ID_CODE[] getWirelessSensorCodes() {
        return mWirelessSensorCodes;
    }

    public SENSOR_ID_CODE getWirelessSensorCodesIndex(int i) {
        // The index must be 0 to 3; slots never named hold SC_UNKNOWN from the constructor.
        return mWirelessSensorCodes[i];
    }

    // 센서 접속 상태 가져오는 인터페이스 함수
    public boolean [] getSensorConnected() {
        // Returns the live array rather than a copy.
        return this.mSensorConnected;
    }
    /**
     * I2C requests and snapshot channels carrying this slave address are answered from the
     * wireless sensor state held here.
     */
    public static final int WIRELESS_SENSOR_SLAVEADDRESS = 0x44;

    /**
     * The parsers exist and the write thread is running before any sensor can connect; filling the
     * codes with SC_UNKNOWN makes both decoders skip a slot until its name is known.
     */
    public WirelessDevice(Context context, SMBLInterface callback,
                          String deviceAddress, int deviceType, String deviceName) {
        super(context, callback, deviceAddress, deviceType, deviceName);
        initWirelessParser();
        initWirelessSensorThread();
        smblInterface = callback;
        Arrays.fill(mWirelessSensorCodes, SENSOR_ID_CODE.SC_UNKNOWN);
    }
    @Override
    public int connect() {
        // An aggregate state of CONNECTING or CONNECTED is reported as is; otherwise one
        // connection attempt is started while the inherited connectcount is below 1.
        if (getState() == ConnectState.CONNECTING) return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
        else if (getState() == ConnectState.CONNECTED) return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;

        if(connectcount < 1 ) {
            addWirelessSensor(mAdapter.getRemoteDevice(mDeviceAddress));
            connectcount++;
        }
        // The connection result arrives later through the listener callbacks, so this path reports
        // not connected even after starting an attempt.
        return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
    }

    @Override
    protected void disconnect() {
    }

    @Override
    public void setDisconnect() {
        // Teardown order: stop the reply writer, close sensor devices, reset every slot state to
        // NONE, drop the connections, then interrupt the command writer.
        if (mAppMessageWriteThread != null) {
            mAppMessageWriteThread.interrupt();
            mAppMessageWriteThread = null;
        }

        for (int i = 0; i < mWirelessSensorDevices.length; i++) {
            if (mWirelessSensorDevices[i] != null) {
                mWirelessSensorDevices[i].close();
                mWirelessSensorDevices[i] = null;
            }
        }
        // States are set to NONE before the connections are closed, so getState already reports
        // NONE during teardown.
        for (int i = 0; i < super.mState.length; i++) setState(ConnectState.NONE, i);

        for (int i = 0; i < mWirelessConnections.length; i++) {
            if (mWirelessConnections[i] != null) {
                mWirelessConnections[i].disconnect();
                mWirelessConnections[i] = null;
            }
        }
        mWriteThread.__cancel();
    }

    @Override
    public int getSleepTimeoutMS() {
        return 150;
    }
    @Override
    public int getAckTimeoutMS() { return 400; }

    @Override
    public synchronized ConnectState getState() {
        int countConnected = 0;
        int countConnecting = 0;
        for(int i = 0 ;  i < super.mState.length ; i++){
            switch(super.mState[i]){           // 타입별 카운트
                case CONNECTING: countConnecting++;break;
                case CONNECTED: countConnected++;break;
            }
        }

        if(countConnecting > 0) {
            Log.e("WirelessDevice" ,"return Connecting count : "+countConnecting);
            return ConnectState.CONNECTING;         // 최종 타입
        }else if(countConnected > 0) {
            Log.e("WirelessDevice" ,"return Connected count : "+countConnected);
            return ConnectState.CONNECTED;         // 최종 타입
        }else{
            return ConnectState.NONE;         // 최종 타입
        }
    }

    @Override
    public void closeDevice() {
        super.closeDevice();
    }

    @Override
    public int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc descParam) {
        return interpretWirelessSensor(buffer, length, descParam);
        // 연속되는 SMBL Header 를 처리할 수 없을 것으로 예상됨.
    }

    @Override
    protected synchronized int write(byte[] buffer, int offset, int length, int state_index) {
        // Check that we're actually connected before trying anything
        if (super.mState[state_index] != ConnectState.CONNECTED || mWirelessConnections[state_index] == null)
        {
            Log.e(TAG , "write error mState = " + super.mState);
            return -1;
        }
        return mWirelessConnections[state_index].write(buffer,offset,length);
    }

    @Override
    public InterfaceType getDeviceType()
    {
        return InterfaceType.WIRELESSSENSOR;
    }

    public String getWirelessConnectionType(){
        // Reports the transport type of the slot that version queries go to.
        return mWirelessConnections[lastConnectSensorIndex].getWirelessConnectionType();
    }

    @Override
    public boolean addSensorEnabled()
    {
        int count = 0;
        for (int i = 0; i < mWirelessSensorDevices.length; i++) {
            if ( mWirelessSensorDevices[i] != null) count++;
        }

        return ( 4 > count);
    }

    // Wireless 접속장치(Task)를 추가한다.
    @Override
    public int addSensor(String deviceAddress) {
        BluetoothDevice device = mAdapter.getRemoteDevice(deviceAddress);
        return addWirelessSensor( device );
    }

    @Override
    public boolean isMeasuring()
    {
        return mIsMeasureRunning;
    }

    private int addWirelessSensor(BluetoothDevice device)
    {
        int index = -1;

        // Discovery is cancelled first, as Android advises before opening a Bluetooth connection.
        mAdapter.cancelDiscovery();

        for (int i = 0; i < mWirelessConnections.length; i++) {
            if ( mWirelessConnections[i] == null )
            {
                index = i;
                break;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Log.d("packet/bonding", "name : " + device.getName() + " address : " + device.getAddress() + " type : " + device.getType() + " Build.VERSION : " + Build.VERSION.SDK_INT + " getClass() : " + device.getBluetoothClass());
        }

        // 4개의 센서 슬롯이 다 차있는 경우
        if (index < 0) {
            return -1;
        }

        // BLE is used only on API 24 or newer, outside Chromium, for devices typed LE or dual;
        // classic-only devices and every other case fall through to a classic connection.
        if (Build.VERSION_CODES.JELLY_BEAN_MR2 <= Build.VERSION.SDK_INT && !Consts.IsChromium && (device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL || device.getType() == BluetoothDevice.DEVICE_TYPE_LE)) {                // 클래식과 ble version check type = classic : 1, le : 2, dual : 3
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                Log.d("packet/bonding", "WirelessBLEConnection");
                mWirelessConnections[index] = new WirelessBLEConnection(mContext, device, index, this);                             // 동일명이지만 위임객체생성
                mWirelessConnections[index].connect();
                return index;
            }
        }
        Log.d("packet/bonding", "WirelessClassicConnection");
        mWirelessConnections[index] = new WirelessClassicConnection(device, index, this);
        mWirelessConnections[index].connect();
        return index;
    }

    private void initWirelessParser()
    {
        // Each parser gets its own 4096-byte buffer.
        for (int i = 0; i < mWirelessParserList.length; i++) {
            mWirelessParserList[i] = new WirelessSensorMessage.WirelessSensorMessageRecvParser(4096);
        }
    }

    private void initWirelessSensorThread()
    {
        // Four queues, one per slot; the thread itself is started only by a RUN query.
        mWsMeasureSyncThread = new WirelessSensorMeasureSyncThread(4);
        // The write thread starts at once, so commands can be queued as soon as a slot connects.
        mWriteThread = new WirelessSensorWriteThread();
        mWriteThread.__start();
    }

    private int fillWirelessSensorDataBuffer(int wsensor_index, int [] ws_nodeCount, ByteBuffer origin_buffer, int write_posStart)
    {
        if ( !mSensorConnected[wsensor_index] )
        {
            ws_nodeCount[wsensor_index] = 0;
            return write_posStart;
        }
        boolean isFloat = false;
        float convert = 10000.0f;
        int nodeCount = 1;
        int nodeCountPose = 0;
        // The layouts must match processWirelessSnapshotPacket: force gives four unscaled shorts,
        // RGB C three shorts, fine dust and humidity two shorts, magnetic 108 and CO2 one short,
        // and the rest one float; shorts and floats are scaled by 10000 unless noted.
        switch( mWirelessSensorCodes[wsensor_index] )
        {
            case SC_UNKNOWN:
                return write_posStart;
            case WIRELESS_MAGNETIC_FIELD_108:
            case WIRELESS_CO2_111C:
                nodeCount = 1;
                isFloat = false;
                break;
            case WIRELESS_MAGNETIC_FIELD_108_50:
                nodeCount = 1;
                isFloat = true;
                break;
            case WIRELESS_FINE_DUST_115:
            case WIRELESS_HUMIDITY_117:
                nodeCount = 2;
                isFloat = false;
                break;
            case WIRELESS_FORCE_105:
                nodeCount = 4;
                convert = 1.0f;
                isFloat = false;
                break;
            case WIRELESS_RGB_112C:
                nodeCount = 3;
                isFloat = false;
                break;
            case WIRELESS_RGB_112L:
            case WIRELESS_RGB_112U:
                nodeCount = 1;
                isFloat = true;
                break;
            default:
                nodeCount = 1;
                isFloat = true;
                break;
        }

        for( int i = 0 ; i < nodeCount ; i++ )
        {
            nodeCountPose = i;

            // When isFloat is set, a 4-byte float is read and scaled; otherwise a 2-byte short
            // is read. With convert at 10000, the float 1.2345 becomes 12345 and the short 3
            // becomes 30000. Force keeps convert at 1, so its shorts pass through unchanged.
            if( isFloat )
                mSensorDataBuffer[write_posStart++] = (int)(origin_buffer.getFloat() * convert);
            else
                mSensorDataBuffer[write_posStart++] = (int)(origin_buffer.getShort() * convert);
        }
        // nodeCountPose ends as nodeCount - 1, so this adds nodeCount, and the counts build up
        // across packets: two humidity packets leave the slot at 4.
        ws_nodeCount[wsensor_index] += ( nodeCountPose + 1 );
        return write_posStart;
    }

    // ======================================Write=====================================
    // 센서 종류별로 다른값을 적재한다.

    private static final int DATA128_ALLOC_SIZE = IIC_READ_BYTE_NUM.IIC_DATA32.mValue;

    private void interpretToSMBLMessage(int nodeCount, int [] ws_nodeCount)
    {
        if ( 0 >= nodeCount )  return;

        mConvertBuffer.clear();
        mConvertBuffer.order(ByteOrder.LITTLE_ENDIAN);

        // 먼저 4개의 SMBL_READ_BYTE_VALUE 개수를 적재한다. ( 현재는 노드 갯수만큼 할당한다 )
        for (int j = 0; j < 4; j++) {
            // For example, three humidity frames give slot 0 a count of 6, so its size field is 6
            // * DATA128_ALLOC_SIZE; a slot with no values gets 0.
            int allocSize = ws_nodeCount[j] * DATA128_ALLOC_SIZE;
            mConvertBuffer.putInt(allocSize);
        }

        // 측정 시간을 적재한다.
        mConvertBuffer.putInt(mMeasureRealtime);

        int readBufferPos = 0;
        // Reads values in the order fillWirelessSensorDataBuffer wrote them, so the counts must
        // match what was written.
        for( int i = 0 ; i < ws_nodeCount.length ; i++ )
        {
            for ( int index = 0; index < ws_nodeCount[i] ; index++)
            {
                mConvertBuffer.putInt(mSensorDataBuffer[readBufferPos++]);
            }
        }

        SMBLMessage measureACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK,mConvertBuffer.array(),0,mConvertBuffer.position());
        // Goes straight to the inherited app sink and bypasses mAppMsgQueue, since this already
        // runs on the sync thread.
        addMsgSmartLinkerQueue(measureACK.getByteArray(), measureACK.length());

        // Time moves by the app's requested interval per frame, not by the interval sent to the
        // sensor: a 2000 ms request with one frame adds 2000.
        mMeasureRealtime += (mMeasureInterval_ms * nodeCount);
    }

    private void wirelessWrite(byte[] buffer, int wsensor_index)
    {
        for( int i = 0 ; i < mWirelessConnections.length ; i++ )
        {
            // Read once, since a connection callback may null the slot meanwhile.
            WirelessConnection connection = mWirelessConnections[i];
            if ( null == connection ) continue;
            if ( 0 > wsensor_index || wsensor_index == i )
            {
                writeCmdLog(i,buffer);
                connection.write(buffer,0,buffer.length);
            }
        }
    }
    private void writeCmdLog(int index, byte[] buffer){
        // Takes the 12 bytes after a 2-byte prefix, Base64-decodes them and logs the command named
        // by the first decoded byte; the buffer must hold at least 14 bytes or arraycopy throws.
        final int cmdPacketLength = 12;
        byte[] cmdPacket_forLog = new byte[cmdPacketLength];
        System.arraycopy(buffer,2,cmdPacket_forLog,0,cmdPacketLength);//cmd packet 12byte 추출
        Log.d("packet/write",(index+1)+"번 Write cmd : "+ WirelessSensorMessage.Command.valueOf(Base64.decode(cmdPacket_forLog, Base64.NO_PADDING | Base64.NO_WRAP | Base64.NO_CLOSE)[0]));
    }

    // ======================================Callback=====================================
    // 접속 상태변화 ----------------------------------------------------------------
    @Override
    public void onConnectStateChanged(int wsensor_index, ConnectState state)
    {
        // Only records the slot state; slot resources are released in onDisconnected.
        setState(state, wsensor_index);
    }


    // 데이터 읽기 --------------------------------------------------------------

    @Override
    public void onReceivedData(int wsensor_index, byte[] recvdata, int datalength) {
        // Runs on whatever thread the connection delivers data on; the handler below is
        // synchronized to keep slots from interleaving.
        wirelessSensor_processRecvBuffer(wsensor_index, recvdata, datalength);
    }

    // 접속성공
    @Override
    public void onConnected(int wsensor_index) {
        // Every new connection interrupts the current reply writer and starts another; messages
        // still in mAppMsgQueue stay there for the new thread.
        setState(ConnectState.CONNECTED, wsensor_index);

        if (mAppMessageWriteThread != null) {
            mAppMessageWriteThread.interrupt();
            mAppMessageWriteThread = null;
        }

        mAppMessageWriteThread = new AppMessageWriteThread();
        mAppMessageWriteThread.start();
    }

    // 접속해제
    @Override
    public void onDisconnected(int wsensor_index) {
        // Releases the slot, forgets its identity and moves version queries elsewhere; when it was
        // the last connection, the command writer stops and the superclass disconnects.
        setState(ConnectState.NONE, wsensor_index);

        // Null-checked because this runs both from the connection callback and from
        // disconnectIndividualSensor.
        if (mWirelessConnections[wsensor_index] != null) {
            mWirelessConnections[wsensor_index].disconnect();
            mWirelessConnections[wsensor_index] = null;
        }

        //연결상태 센서정보 초기화
        mSensorIds[wsensor_index] = 0;
        mSensorConnected[wsensor_index] = false;
        // When the slot that version queries go to disconnects, they go to a sensor still
        // connected, or to slot 0 when none is.
        if (!mSensorConnected[lastConnectSensorIndex]) {
            // Picks the highest connected slot, because later matches overwrite earlier ones.
            lastConnectSensorIndex = 0;
            for (int i = 0; i < mSensorConnected.length; i++) {
                if (mSensorConnected[i]) lastConnectSensorIndex = i;
            }
        }

        // Clearing the bit removes the slot from status replies and from the sync thread's next
        // start.
        mBitflag_SensorConnected &= ~(1 << wsensor_index);
        mSensorDetectCodes[wsensor_index] = (mSensorIds[wsensor_index]); //0
        // With this false, the next connect-status query sends REQ_NAME to a sensor in this slot
        // again.
        mIsInitSensorInfo[wsensor_index] = false;

        // Any remaining connection keeps the interface up.
        for (int i = 0; i < mWirelessConnections.length; i++) {
            if (null != mWirelessConnections[i]) {
                return;
            }
        }

        Log.d(TAG, "연결된 센서가 없습니다. 인터페이스 연결을 해제합니다.");
        // The command writer is interrupted, and the superclass then tears down the interface.
        mWriteThread.__cancel();
        super.disconnect();
    }

    // ====================== 데이터 처리 ===================================================================
    private synchronized void wirelessSensor_processRecvBuffer(final int wsensor_index, byte[] receiveData, int bytes) {
        Log.d("packet/read",(wsensor_index+1)+"번 push : length : "+bytes+" : "+ ByteUtil.asciiBytesToString(receiveData , bytes));
        mWirelessParserList[wsensor_index].pushBytes(receiveData, 0, bytes);
        for (int loop = 0; loop < 10; loop++) {
            WirelessSensorMessage sensorMessage = mWirelessParserList[wsensor_index].createFromRecvBuffer();
            if (null == sensorMessage) {
                break;
            }
            Log.d("packet/read", (wsensor_index+1) + " 번 센서 수신 : " + sensorMessage.Cmd.toString());
            // 아래 나머지는 버퍼에 들어온 명령문을 UI에 전달하기위해 반환되는 부분
            switch (sensorMessage.Cmd) {
                case ACK_CMD_FORKD:
                {
                    // 1501, 1502 and 1503 map to the OS-update init, write and end replies and any
                    // other value to ACK_CMD; in every case the payload is 16 zero bytes.
                    int cmdvalue = (Integer) sensorMessage.Params[0];
                    Log.d("kbm", wsensor_index + "cmdvalue= " + cmdvalue);
                    ByteBuffer cmdBuffer = ByteBuffer.allocate(16);
                    cmdBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    cmdBuffer.clear();
                    SMBLMessage cmdACK;
                    switch (cmdvalue) {
                        case 1501:
                            cmdBuffer.putInt(0);
                            cmdBuffer.putInt(0);
                            cmdACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_OSUPDATE_INIT_ACK, cmdBuffer.array(), 0, cmdBuffer.capacity());
                            break;
                        case 1502:
                            cmdACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_OSUPDATE_WRITE_ACK, cmdBuffer.array(), 0, cmdBuffer.capacity());
                            break;
                        case 1503:
                            cmdACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_OSUPDATE_END_ACK, cmdBuffer.array(), 0, cmdBuffer.capacity());
                            break;
                        default:
                            cmdACK = SMBLMessage.createMessage(SMBLInterface.ACK_CMD, cmdBuffer.array(), 0, cmdBuffer.capacity());
                            break;
                    }
                    // Sent through mAppMsgQueue so the reply leaves on the writer thread, not this
                    // receive thread.
                    addMsgSmartLinkerQueue_delayedByWirelessSensor(cmdACK);
                    break;
                }
                case ACK_MEASURE : // 데이터
                    // The count starts at 0 after wireLessMeasureStart, so the first frame passes;
                    // with N = 4, frames 1, 5 and 9 pass. A skipped frame continues the parse
                    // loop, so it also skips the notify below.
                    if (--mRemainedIgnoreDataCount[wsensor_index] > 0) continue; // n개 중에 1개씩 통과한다.
                    mRemainedIgnoreDataCount[wsensor_index] = mExtractFrequencyCount;

                    // 데이터 처리
                    ByteBuffer Buffer = ByteBuffer.wrap((byte [])sensorMessage.Params[1]);
                    // Params[1] holds the frame payload; it is read as little-endian from position
                    // 0.
                    Buffer.order(ByteOrder.LITTLE_ENDIAN);
                    Buffer.position(0);

                    // 패킷처리
                    if (true == mIsMeasureRunning)
                    {
                        // The buffer is queued whole, and the sync thread decodes it later from
                        // this position.
                        mWsMeasureSyncThread.add(Buffer, wsensor_index);
                    }
                    else
                    {
                        // 측정 종료요청을 보낸다.
                        wirelessMeasureStop();
                    }

                    // Wakes one thread waiting on the inherited mReadSyncObj, and only for frames
                    // that passed decimation.
                    synchronized (mReadSyncObj)
                    {
                        mReadSyncObj.notify();
                    }
                    break;
                case ACK_USER_CALIBRATION:
                case ACK_RESET_USER_CALIBRATION:
                    Log.d("packet/read", (wsensor_index+1) + " 번 센서, " + Arrays.toString(sensorMessage.getByteArray()));
                    break;
                case ACK_NAME:
                    // SensorType을 ASCII값으로 내려놓는다. 해당값을 받아서 대입
                    String sensorName = (String)sensorMessage.Params[1];
                    // Trimmed and lowercased so the name matches the lowercase switch labels.
                    sensorName = sensorName.trim().toLowerCase();
                    Log.d("kbm", (wsensor_index+1) +" 번 센서 sensorName = "+sensorName);

                    // 인식된 시리얼번호로 센서의 이름을 판단한다.
                    int SensorID =findSensorIDBySensorName(sensorName,wsensor_index);
                    mSensorIds[wsensor_index] =SensorID  ;

                    Log.d("sjh", (wsensor_index+1) +" 번 센서 ACK_NAME sensorName = "+sensorName);
                    // A known name makes the slot connected, makes it the target for version
                    // queries and sets its status bit.
                    if ( 0 != mSensorIds[wsensor_index] )
                    {
                        mSensorConnected[wsensor_index] = true;
                        lastConnectSensorIndex = wsensor_index; //마지막 접속 센서를 설정 이값은 다시 명시적인 disconnect로 제거해야함
                        this.isConnectSensorVersioncheck =true;

                        Log.d("kbm", "lastConnectSensorIndex change  : "+lastConnectSensorIndex +" 번 센서 sensorName = "+sensorName);
                        // 센서 접속 비트플래그 설정
                        mBitflag_SensorConnected |= (1 << wsensor_index);
                        // Kept so later I2C one-channel reads on this slot return the ID.
                        mSensorDetectCodes[wsensor_index] = (mSensorIds[wsensor_index]);

                        // UV/EMF 센서 접속 시 read_sensor_info 안함
                        if (sensorName.equals("wl112l") || sensorName.equals("wl112c") || sensorName.equals("wl112u") || sensorName.equals("wl108m") || sensorName.equals("wl108f")) {

                        } else {
                            // For the five names above the flag stays false, so their slots are
                            // asked for their names again on every connect-status query; other
                            // slots are skipped after the first reply.
                            mIsInitSensorInfo[wsensor_index] = true;
                        }

                        // Photo gate sensors are given a setup command with mode 0 and option 0 as
                        // soon as they are named.
                        if (mWirelessSensorCodes[wsensor_index] == SENSOR_ID_CODE.WIRELESS_PHOTO_GATE_120)
                        {
                            // 계측정밀도는 현재 고정값(0) 기준으로 설정
                            photoGateUserSetup(wsensor_index,0,0);
                        }
                    }
                    else
                    {
                        // 어떤사유로 센서이름받기에 실패하면 접속이 불가능함.
                        mBitflag_SensorConnected &= ~(1 << wsensor_index);
                        mSensorConnected[wsensor_index] = false;
                        // Version queries fall back to slot 0 even when another slot is still
                        // connected.
                        lastConnectSensorIndex = 0;
                    }

                    Log.d("sjh", "ackName Flag = "+mAckNameFlag +" sensorIndex : "+ wsensor_index );
                    // One status reply covers all pending name requests: requests to slots 0 and 2
                    // set 0b101, the first reply leaves 0b100 and the second reaches 0 and sends
                    // the reply. An unrequested ACK_NAME finds 0 and sends one as well.
                    mAckNameFlag &= ~(1 << wsensor_index);
                    if(mAckNameFlag == 0) {
                        // Reply bytes: connected-slot bit flags, then 0, -1, -1.
                        byte [] connectstatus = new byte[]{getWirelessSensorConnectedFlag(), 0,-1,-1};
                        SMBLMessage wlsenorConnectACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK, connectstatus, 0, connectstatus.length);
                        addMsgSmartLinkerQueue_delayedByWirelessSensor(wlsenorConnectACK);

                        Log.d("sjh", "mAckNameFlag status = "+connectstatus[0]);
                    }
                    break;

                case ACK_SNAPSHOT:
                case ACK_MULTI_SNAPSHOT:
                case ACK_MULTI_SNAPSHOT_FULL_UNIT:
                    // Params[1] holds the snapshot payload; its leading bytes differ by command
                    // type and are handled inside.
                    processWirelessSnapshotPacket( wsensor_index, ByteBuffer.wrap((byte [])sensorMessage.Params[1]), sensorMessage.Cmd );
                    break;

                case ACK_USER_SENSOR_SETUP:

                    break;

                case ACK_READ_REG:
                    break;

                case ACK_WRITE_REG:
                    break;

                case ACK_READ_FIRMWARE_VERSION:
                    String versionName = (String)sensorMessage.Params[1];
                    String versionName_superFix = versionName.trim().toLowerCase();
                    Log.d("kbm", wsensor_index +" 번 센서 versionName = "+versionName_superFix);
                    // The first character is dropped and the rest is parsed as a decimal number,
                    // so "v114" gives 114; text that is not digits makes parseInt throw
                    // NumberFormatException.
                    String version = versionName_superFix.substring(1);
                    // Only the slot that version queries go to answers, which lets a query written
                    // to one sensor get one reply.
                    if(smblInterface != null && wsensor_index == lastConnectSensorIndex){
                        this.isConnectSensorVersioncheck = false;
                        //마지막 접속센서가 나의 센서라면 처리시작
                        int decideVersion = Integer.parseInt(version);
                        ByteBuffer versionBuffer = ByteBuffer.allocate(16);
                        versionBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        versionBuffer.clear();
                        versionBuffer.putInt(decideVersion);
                        versionBuffer.putInt(decideVersion);
                        // The version is written twice and the reply carries the first 8 bytes of
                        // the 16-byte buffer.
                        SMBLMessage versionACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_GET_VERSION_ACK, versionBuffer.array(), 0, 8);
                        addMsgSmartLinkerQueue_delayedByWirelessSensor(versionACK);
                    }
                    break;

                default: Log.e("packet/read","추가해야할 타입이 있다"); break;
            }
        }
    }

    @Override
    public void disconnectIndividualSensor(int index){
        // The superclass handles its part first; local slot cleanup then runs as if the connection
        // had dropped.
        super.disconnectIndividualSensor(index);
        onDisconnected(index);
    }
    //==========================interpret API==================================================
    // 데이터 측정 중지
    private void wirelessMeasureStop() {
        // A REQ_MEASURE with interval 0 is queued for every slot; this is how measurement stops.
        Log.d("packet/measure/stop","wirelessMeasureStop");
        WirelessSensorMessage msg;
        msg = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_MEASURE, new Object[]{(short)0});
        byte[] buffer = msg.getByteArray();
        mWriteThread.add(buffer, -1);
    }
    private boolean RGBChangeCheck(int wsensor_index, int cmdvalue, SENSOR_ID_CODE interpetId, WirelessSensorMessage.Command cmd){

        if(cmd == WirelessSensorMessage.Command.ACK_MEASURE) return false;

        int recognisedValue = interpetId.mValue; //RGB센서이면 sensorValue가 RGB 3개중하나가 들어옴..이값이맞는지 아닌지 확인해야함.
        int reportedValue    = 0;
        switch(cmdvalue){
            case 0: reportedValue = SENSOR_ID_CODE.WIRELESS_RGB_112L.mValue; break;
            case 1: reportedValue = SENSOR_ID_CODE.WIRELESS_RGB_112C.mValue; break;
            case 2: reportedValue = SENSOR_ID_CODE.WIRELESS_RGB_112U.mValue; break;
        }
        Log.d("sjh", "앱이 인식한 센서 id = "+recognisedValue + " 받은데이터 센서타입 id = "+reportedValue);
        if(reportedValue != recognisedValue){
            mBitflag_SensorConnected = (byte)((~(1 << wsensor_index)) & mBitflag_SensorConnected);
            return true;
        }
        return false;
    }

    private boolean MAGNETICChangeCheck(int wsensor_index, int cmdvalue, SENSOR_ID_CODE interpetId, WirelessSensorMessage.Command cmd){

        if(cmd == WirelessSensorMessage.Command.ACK_MEASURE) return false;

        int recognisedValue = interpetId.mValue; //자기장센서이면 sensorValue가 2개중하나가 들어옴..이값이맞는지 아닌지 확인해야함.
        int reportedValue    = 0;
        switch(cmdvalue){
            case 0: reportedValue = SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108.mValue; break;
            case 1: reportedValue = SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108_50.mValue; break;
        }
        Log.d("sjh", "앱이 인식한 센서 id = "+recognisedValue + " 받은데이터 센서타입 id = "+reportedValue);
        if(reportedValue != recognisedValue){
            mBitflag_SensorConnected = (byte)((~(1 << wsensor_index)) & mBitflag_SensorConnected);
            return true;
        }
        return false;
    }
    private void processWirelessSnapshotPacket(int wsensor_index , ByteBuffer byteBuffer, WirelessSensorMessage.Command cmd) {
        // D1 값은 SnapBuffer에 2Byte 단위로 적재해야한다

        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        boolean isFloat = false;
        float convert = 10000.0f;
        int nodeCount = 0;
        int RGBcmdtype = -1;
        //데이터값 관련한 처리
        if(cmd == WirelessSensorMessage.Command.ACK_MULTI_SNAPSHOT )
        {
            // Multi snapshots begin with a type byte for the RGB and magnetic checks and a
            // sequence byte that is skipped; plain snapshots leave the type at -1.
            RGBcmdtype = byteBuffer.get();
            byteBuffer.get(); // cmd data1 전용(시퀀스)
        }

        //측정 값(node) setting
        if(cmd == WirelessSensorMessage.Command.ACK_MULTI_SNAPSHOT_FULL_UNIT ){
            // Full-unit snapshots carry one leading unit byte that is skipped.
            byteBuffer.get(); // 센서 단위
        }

        // Keep these cases in step with fillWirelessSensorDataBuffer so snapshots and batches
        // decode the same way.
        switch( mWirelessSensorCodes[wsensor_index] )
        {
            case SC_UNKNOWN:
                return;
            case WIRELESS_MAGNETIC_FIELD_108:
                if(MAGNETICChangeCheck(wsensor_index, RGBcmdtype, mWirelessSensorCodes[wsensor_index],cmd)) return;
                nodeCount = 1;
                isFloat = false;
                break;
            case WIRELESS_MAGNETIC_FIELD_108_50:
                if(MAGNETICChangeCheck(wsensor_index, RGBcmdtype, mWirelessSensorCodes[wsensor_index],cmd)) return;
                nodeCount = 1;
                isFloat = true;
                break;
            case WIRELESS_CO2_111C:
                nodeCount = 1;
                isFloat = false;
                break;
            case WIRELESS_FINE_DUST_115:
            case WIRELESS_HUMIDITY_117:
                nodeCount = 2;
                isFloat = false;
                break;
            case WIRELESS_FORCE_105:
                nodeCount = 4;
                convert = 1.0f;
                isFloat = false;
                break;
            case WIRELESS_RGB_112C:
                if(RGBChangeCheck(wsensor_index, RGBcmdtype, mWirelessSensorCodes[wsensor_index],cmd)) return;
                nodeCount = 3;
                isFloat = false;
                break;
            case WIRELESS_RGB_112L:
            case WIRELESS_RGB_112U:
                if(RGBChangeCheck(wsensor_index, RGBcmdtype, mWirelessSensorCodes[wsensor_index],cmd)) return;
                nodeCount = 1;
                isFloat = true;
                break;
            default:
                nodeCount = 1;
                isFloat = true;
                break;
        }

        // At most four values are stored, which fits the eight kept per slot; entries beyond
        // nodeCount keep older values.
        for( int i = 0 ; i < nodeCount ; i++ )
        {
            if( isFloat )
                mSensorSnapshotValue[wsensor_index][i] = (int)(byteBuffer.getFloat() * convert);
            else
                mSensorSnapshotValue[wsensor_index][i] = (int)(byteBuffer.getShort() * convert);
        }
    }

    private int findSensorIDBySensorName(String sensorName,int index)
    {
        int rvalue = 0;
        switch (sensorName)
        {
            case "wl100t":
                rvalue = 0x12345678;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100;
                break;
            case "wl101v":
                rvalue = 0x20000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_VOLTAGE_101;
                break;
            case "wl102c":
                rvalue = 0x27000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_CURRENT_102;
                break;
            case "wl103p":
                rvalue = 0x25000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_PRESSURE_103;
                break;
            case "wl104ph":
            case "wl104p":
                rvalue = 0x28000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_PH_104;
                break;
            case "wl105f":
                rvalue = 0x29000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_FORCE_105;
                break;
            case "wl106m":
                rvalue = 0x30000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_MOTION_106;
                break;
            case "wl107ec":
            case "wl107e":
                rvalue = 0x33000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_CONDUCTIVITY_107;
                break;
            case "wl108m":
                rvalue = 0x32000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108;
                break;
            case "wl108f":
                rvalue = 0x43000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_MAGNETIC_FIELD_108_50;
                break;
            case "wl109g":
                rvalue = 0x31000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_GALVANOMETER_109;
                break;
            case "wl111c":
                rvalue = 0x35000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_CO2_111C;
                break;
            case "wl112c":
                rvalue = 0x37000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_RGB_112C;
                break;
            case "wl112l":
                rvalue = 0x36000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_RGB_112L;
                break;
            case "wl112u":
                rvalue = 0x38000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_RGB_112U;
                break;
            case "wl113o":
                rvalue = 0x39000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_O2_113;
                break;
            case "wl114e":
                rvalue = 0x40000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_ELECTRODE_AMPLIFIER_114;
                break;
            case "wl115p":
                rvalue = 0x41000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_FINE_DUST_115;
                break;
            case "wl116p":
                rvalue = 0x42000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_PRESSURE_116;
                break;
            case "wl117h":
                rvalue = 0x44000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_HUMIDITY_117;
                break;
            case "wl118d":
                rvalue = 0x45000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_DISSOLVED_OXYGEN_118;
                break;
            case "wl119s":
                rvalue = 0x46000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_SALINITY_119;
                break;
            case "wl120p":
                rvalue = 0x47000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_PHOTO_GATE_120;
                break;
            case "wl121e":
                rvalue = 0x48000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_EKG_121;
                break;
            case "wl122s":
                rvalue = 0x49000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_SPIROMETER_122;
                break;
            case "wl123t":
                rvalue = 0x50000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_TEMPERATURE_123;
                break;
            case "wl124s":
                rvalue = 0x51000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_SOUND_LEVEL_124;
                break;
            case "wl126r":
                rvalue = 0x53000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_RADIATION_126;
                break;
            case "wl127q":
                rvalue = 0x54000001;
                mWirelessSensorCodes[index] = SENSOR_ID_CODE.WIRELESS_CHARGE_127;
                break;
            default:
                Log.e("sjh","정의되지 않은 센서 값이 들어왔습니다.. 들어온 이름은 "+sensorName+" 입니다.");
                // Returning 0 makes ACK_NAME treat the slot as not connected.
                rvalue = 0;
                break;
        }

        return rvalue;
    }

    // SMBL 명령 코드를 로그용 문자열로 변환한다.
    private String getSMBLCmdString(int cmd)
    {
        switch (cmd)
        {
            case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_QUERY: return "SNAPSHOT_READ_QUERY";
            case SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY: return "CONNECT_STATUS_QUERY";
            case SMBLInterface.MTSYNC_CMD_GET_VERSION_QUERY: return "GET_VERSION_QUERY";
            case SMBLInterface.MTSYNC_CMD_GET_VERSION_ACK: return "GET_VERSION_ACK";
            case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK: return "SNAPSHOT_READ_BYTE_ACK";
            case SMBLInterface.MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK: return "READ_BYTE_VARIABLE_ACK";
            case SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY: return "SENSORCHECKDATA_SIMPLE_QUERY";
            case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY: return "READ_SIMPLE_QUERY";
            case 352321554: return "CONNECT_STATUS_ACK";
            case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY: return "I2C_ONECHANNEL_READ_32BYTE_QUERY";
            case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK: return "I2C_ONECHANNEL_READ_32BYTE_ACK";
            default: return Integer.toString(cmd);
        }
    }

    // 마지막으로 접속한 센서에만 전송한다.
    private void wlsensor_lastconnect_write(byte[] buffer)
    {
        // Writes straight to the connection, bypassing the write queue, so the request is not held
        // up behind queued commands.
        int index = lastConnectSensorIndex;
        if (index >= 0 && index <= 4)
        {
            if (mWirelessConnections[index] != null)
            {
                mWirelessConnections[index].write(buffer, 0, buffer.length);
                Log.d("kbm", "wlsensor_lastconnect_write :  str= " + ByteUtil.asciiBytesToString(buffer, buffer.length));
            }
        }
    }

    // 앱에서 내려온 SMBL 명령을 해석하여 무선센서 명령으로 전달하거나 직접 응답한다.
    private int interpretWirelessSensor(byte[] buffer, int length, I2C_IoTimeEventDesc descParam)
    {
        // Handles the first SMBL message in the buffer; replies are queued for the app writer and
        // sensor commands go to the write thread or straight to a connection.
        SMBLMessage smblMessage = SMBLMessage.parsePacket(buffer, length);
        if (null == smblMessage)
        {
            Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
            return 0;
        }

        switch (smblMessage.getCommand())
        {
            case SMBLInterface.MTSYNC_CMD_CONNECT_QUERY:
                // Connect queries are answered locally without contacting any sensor.
                addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_CONNECT_OK, null, 0, 0));
                break;

            case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_QUERY:
            case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY:
            {
                // Reply layout: four little-endian ints at offsets 0, 4, 8 and 12 hold per-channel
                // byte sizes, and values follow from offset 16.
                ByteBuffer snapshotBuffer = ByteBuffer.allocate(128);
                snapshotBuffer.order(ByteOrder.LITTLE_ENDIAN);
                boolean isRequested = false;
                if (descParam != null)
                {
                    // New snapshot requests go only to enabled channels that have a connection.
                    // The reply below is built at once from stored values, so it shows the
                    // snapshot received before this query.
                    byte[] snapshotRequest = WirelessSensorMessage.REQ_SNAPSHOT.getByteArray();
                    for (int i = 0; i < 4; i++)
                    {
                        if (descParam.ChannelEnable[i] == 1 && mWirelessConnections[i] != null)
                        {
                            mWriteThread.add(snapshotRequest, i);
                            isRequested = true;
                        }
                    }
                }

                // When no channel was asked, no reply of any kind is queued.
                if (isRequested)
                {
                    // READ_SIMPLE_QUERY 는 이전 요청의 파라미터를 재사용한다.
                    I2C_IoTimeEventDesc lastParam = mSnapshotReadQuery_LastParam;
                    // A simple query reuses the stored parameters; a full query, or a simple one
                    // with nothing stored, reads them from the message and stores them.
                    if (SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY != smblMessage.getCommand() || lastParam == null)
                    {
                        lastParam = new I2C_IoTimeEventDesc();
                        lastParam.DeserializeData(smblMessage.getBuffer(), SMBLMessage.HEADER_SIZE);
                        mSnapshotReadQuery_LastParam = lastParam;
                    }

                    snapshotBuffer.clear();
                    snapshotBuffer.putInt(0);
                    snapshotBuffer.putInt(0);
                    snapshotBuffer.putInt(0);
                    snapshotBuffer.putInt(0);

                    boolean isEmpty = true;
                    int dataPos = 0;
                    for (int i = 0; i < 4; i++)
                    {
                        if (lastParam.ChannelEnable[i] == 1 && lastParam.SlaveAddr[i] == WIRELESS_SENSOR_SLAVEADDRESS)
                        {
                            // Each size is MultiCount * 4 bytes. With channels 0 and 2 both at
                            // MultiCount 2, the sizes are 8 and 8, values fill offsets 16 to 31
                            // and the reply length is 32; dataPos runs on across channels.
                            snapshotBuffer.putInt(i * 4, lastParam.MultiCount[i] * 4);
                            for (int j = 0; j < lastParam.MultiCount[i]; j++)
                            {
                                snapshotBuffer.putInt(dataPos + 16, mSensorSnapshotValue[i][j]);
                                dataPos += 4;
                            }
                            isEmpty = false;
                        }
                    }

                    SMBLMessage snapshotACK;
                    // The fail reply is sent when no channel is enabled with the wireless slave
                    // address.
                    if (!isEmpty)
                    {
                        snapshotACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK, snapshotBuffer.array(), 0, dataPos + 16);
                    }
                    else
                    {
                        snapshotACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK, null, 0, 0);
                    }
                    addMsgSmartLinkerQueue_delayedByWirelessSensor(snapshotACK);
                }
                break;
            }

            case SMBLInterface.MTSYNC_CMD_RUN_QUERY: // 측정 시작
                // mdescrun is inherited; its TimeInterval_US sets the sensor interval and the
                // timestamp step.
                mdescrun.DeserializeData(smblMessage.getBuffer(), SMBLMessage.HEADER_SIZE);
                // The start command is queued before old frames are cleared and the flag is set,
                // then the sync thread starts with a fresh snapshot of connected slots.
                wireLessMeasureStart(mdescrun.TimeInterval_US);
                mWsMeasureSyncThread.clearQueue();
                mIsMeasureRunning = true;
                if (mWsMeasureSyncThread != null)
                {
                    mWsMeasureSyncThread.__start();
                }
                addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_ACK, null, 0, 0));
                break;

            case SMBLInterface.MTSYNC_CMD_STOP_QUERY: // 측정 중지
                // The stop command is queued, then the flag drops and the sync thread is
                // cancelled, which also empties its queues.
                wirelessMeasureStop();
                mIsMeasureRunning = false;
                mWsMeasureSyncThread.__cancel();
                addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_STOP_ACK, null, 0, 0));
                break;

            case SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY:
            {
                Log.d("kbm", "MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY-1");
                // REQ_NAME is written directly to each connection, bypassing the write queue.
                // Nothing is sent while measuring or to slots whose info has already been
                // received; when no slot is asked, the status is answered at once.
                byte[] nameRequest = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_NAME, new Object[0]).getByteArray();
                boolean nameRequested = false;
                for (int i = 0; i < mWirelessConnections.length; i++)
                {
                    if (mWirelessConnections[i] != null && !mIsMeasureRunning && !mIsInitSensorInfo[i])
                    {
                        mWirelessConnections[i].write(nameRequest, 0, nameRequest.length);
                        Log.d("kbm", "writeData : " + Arrays.toString(nameRequest) + " str= " + ByteUtil.asciiBytesToString(nameRequest, nameRequest.length));
                        // Each bit marks a slot whose name reply is still due; ACK_NAME clears it
                        // and replies when none are left.
                        mAckNameFlag |= (1 << i);
                        nameRequested = true;
                        Log.d("sjh", "reqName Flag = " + mAckNameFlag);
                    }
                }
                if (!nameRequested) {
                    // Reply bytes match the ACK_NAME path: status flags, 0, -1, -1.
                    addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK, new byte[]{getWirelessSensorConnectedFlag(), 0, -1, -1}, 0, 4));
                }
                Log.d("kbm", "MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY-2");
                break;
            }

            case SMBLInterface.MTSYNC_CMD_GET_VERSION_QUERY:
                // Only the slot that version queries go to is asked; the reply is built when its
                // ACK_READ_FIRMWARE_VERSION arrives.
                wlsensor_lastconnect_write(new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_READ_FIRMWARE_VERSION, new Object[0]).getByteArray());
                break;

            case SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY:
                // Acknowledged without sending anything to a sensor.
                addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK, null, 0, 0));
                break;

            case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY:
            {
                I2C_ReadWriteSimpleDesc simpleDesc = new I2C_ReadWriteSimpleDesc();
                simpleDesc.DeserializeData(smblMessage.getBuffer(), SMBLMessage.HEADER_SIZE);
                SMBLMessage readACK;
                // For the wireless address, the slot's detect code is written little-endian over
                // the first 4 bytes of RWData and the whole descriptor is echoed back; Channel
                // must be 0 to 3.
                if (simpleDesc.SlaveAddr == WIRELESS_SENSOR_SLAVEADDRESS)
                {
                    ByteBuffer rwBuffer = ByteBuffer.wrap(simpleDesc.RWData);
                    rwBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    rwBuffer.putInt(0, mSensorDetectCodes[simpleDesc.Channel]);
                    byte[] ackData = simpleDesc.serializeData();
                    readACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK, ackData, 0, ackData.length);
                }
                else
                {
                    readACK = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK, null, 0, 0);
                }
                addMsgSmartLinkerQueue_delayedByWirelessSensor(readACK);
                break;
            }

            case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY:
                // Writes are acknowledged without being sent to any sensor.
                addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_ACK, null, 0, 0));
                break;

            default:
                break;
        }
        return length;
    }

    private class WirelessSensorWriteThread
    {
        private Thread mSyncThread;
        private boolean mRun = false;

        private Queue<Pair<byte[],Integer>> mWirelessWriteQueue = new LinkedBlockingQueue<Pair<byte[],Integer>>();

        public void clear()
        {
            synchronized (mWirelessWriteQueue)
            {
                mWirelessWriteQueue.clear();
            }
        }

        /**
         * add does not notify the worker, so a new entry is picked up within the 50 ms wait.
         */
        public void add(byte[] write_buffer, int wsensor_index)
        {
            synchronized (mWirelessWriteQueue)
            {
                Pair<byte[],Integer> pair = new Pair<byte[],Integer>(write_buffer, wsensor_index);
                mWirelessWriteQueue.add(pair);
            }
        }

        private Object mWriteWaitObject = new Object();
        public void __start()
        {
            mRun = true;
            mSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while(true)
                    {
                        try {
                            synchronized( mWriteWaitObject )
                            {
                                if ( false == mWirelessWriteQueue.isEmpty() )
                                {
                                    Log.d("packet/Queue","Queue size : "+mWirelessWriteQueue.size());
                                    synchronized (mWirelessWriteQueue) {
                                        // The entry is taken and written while holding the queue
                                        // lock, so add blocks while a Bluetooth write runs.
                                        Pair<byte[],Integer> info = mWirelessWriteQueue.poll();
                                        wirelessWrite(info.first , info.second);
                                    }
                                }
                                else
                                {
                                    mWriteWaitObject.wait(50);
                                }
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Exception during write", e);
                            break;
                        }
                    }
                }
            });
            mSyncThread.start();
        }

        public void __cancel()
        {
            mRun = false;
            if ( mSyncThread != null )
            {
                synchronized( mWriteWaitObject )
                {
                    mWriteWaitObject.notifyAll();
                }

                try {
                    mSyncThread.interrupt();
                    mSyncThread = null;
                } catch (Exception e) {
                    Log.e(TAG, "Exception during write", e);
                }
            }
        }
    }

    private class WirelessSensorMeasureSyncThread
    {
        final List<Queue<ByteBuffer>> SensorDataQueueList = new ArrayList<Queue<ByteBuffer>>();
        private Thread mSyncThread;
        private boolean[] mSensorDetectState;
        private int mmMinDataSize = 0;
        private boolean mRun = false;

        WirelessSensorMeasureSyncThread(int listCount)
        {
            for( int j = 0 ; j < listCount ; j++ )
            {
                SensorDataQueueList.add(new LinkedBlockingQueue<ByteBuffer>());
            }

            mSensorDetectState = new boolean[listCount];
        }

        public void clearQueue()
        {
            synchronized (SensorDataQueueList)
            {
                for( Queue<ByteBuffer> queue: SensorDataQueueList )
                {
                    queue.clear();
                }
            }
        }


        public Queue<ByteBuffer> get(int wsensor_index)
        {
            return SensorDataQueueList.get(wsensor_index);
        }

        public void add(ByteBuffer write_buffer, int wsensor_index)
        {
            Queue<ByteBuffer> queue = get(wsensor_index);
            synchronized (queue) {
                queue.add(write_buffer);
            }
        }

        public void __start()
        {
            for( int j = 0 ; j < mSensorDetectState.length ; j++ )
            {
                // Takes a snapshot of which slots are connected when measuring starts. A sensor
                // that connects later is not counted in min until the next start; one that
                // disconnects is left out of min at once.
                mSensorDetectState[j] = 1 == ((mBitflag_SensorConnected >> j) & 0x00000001);
            }

            mRun = true;
            mSyncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while( mRun )
                    {
                        try {
                            Thread.sleep(100);
                            synchronized (SensorDataQueueList)
                            {
                                int min = Integer.MAX_VALUE;
                                int max = -1;
                                for( int i = 0 ; i < mSensorDetectState.length ; i++ )
                                {
                                    if ( mSensorDetectState[i] && mSensorConnected[i] )
                                    {
                                        min = Math.min(min, SensorDataQueueList.get(i).size());
                                    }
                                }
                                // With no counted slot, min becomes 0 and no batch is sent.
                                if ( Integer.MAX_VALUE == min )
                                {
                                    min = 0;
                                }

                                if (mBufferFlushCount < min) {
                                    int writePos = 0;
                                    int[] ws_nodeCount = new int[4];
                                    // Each of the four queues is polled min times; frames polled
                                    // from a slot that is not connected are dropped and its count
                                    // stays 0.
                                    for( int j = 0; j < 4; j++) // 보유한 데이터중 센서노드마다 min 의 개수만큼 다 긁어낸다
                                    {
                                        for( int i = 0 ; i < min ; i++ )
                                        {
                                            writePos = fillWirelessSensorDataBuffer(j,ws_nodeCount, SensorDataQueueList.get(j).poll(), writePos);
                                        }
                                    }
                                    // For example, min 2 with humidity in slot 0 and force in slot
                                    // 1 gives counts 4 and 8 and twelve staged values.
                                    interpretToSMBLMessage(min, ws_nodeCount);
                                }
                                for( int i = 0 ; i < 4 ; i++ )
                                {
                                    max = Math.max( SensorDataQueueList.get(i).size(), max );
                                }
                                // Discards the whole backlog once any slot has five or more frames
                                // waiting.
                                if ( 5 <= max ) // 센서당 큐의 갯수가 5개 이상일 경우 다 비워버린다.
                                {
                                    for( Queue<ByteBuffer> queue: SensorDataQueueList )
                                    {
                                        queue.clear();
                                    }
                                }
                            }
                        } catch (InterruptedException e)
                        {
                        }
                    }
                }
            });
            mSyncThread.start();
        }

        public void __cancel()
        {
            mRun = false;

            if ( mSyncThread != null )
            {
                mSyncThread.interrupt();
                mSyncThread = null;
            }

            for(int i = 0 ; i < SensorDataQueueList.size() ; i++)
            {
                Queue<ByteBuffer> queue = get(i);
                queue.clear();
            }

            Arrays.fill(mSensorDetectState, false);
        }
    }

    private void addMsgSmartLinkerQueue_delayedByWirelessSensor(SMBLMessage sendMessage)
    {
        synchronized (mAppMsgQueue) {
            mAppMsgQueue.add(sendMessage);
            mAppMsgQueue.notify();
        }
    }
    private class AppMessageWriteThread extends Thread {
        /**
         * Waits for replies, moves all of them to a local list while holding the lock, then sends
         * them after releasing it, so producers are not blocked while messages are sent. An
         * interrupt during the wait ends the thread.
         */
        private ArrayList<SMBLMessage> mList = new ArrayList<SMBLMessage>();


        @Override
        public void run() {
            try {
                while (true) {

                    synchronized (mAppMsgQueue) {
                        while (mAppMsgQueue.isEmpty()) {
                            mAppMsgQueue.wait();
                        }

                        while (false == mAppMsgQueue.isEmpty()) {
                            mList.add(mAppMsgQueue.poll());
                        }
                    }

                    for (int i = 0; i < mList.size(); i++) {
                        SMBLMessage message = mList.get(i);

                        addMsgSmartLinkerQueue(message.getByteArray(), message.length());
                    }

                    mList.clear();
                }
            }
            catch (InterruptedException e)
            {
                // 스레드 종료
            }
        }
    }

    public byte getWirelessSensorConnectedFlag() {
        // Bit i set means slot i has a recognised sensor; sent as the first byte of connect-status
        // replies.
        return mBitflag_SensorConnected;
    }
    /**
     * Converts the µs interval into the command the sensor understands. The sent interval is
     * clamped to 10–500 ms, and longer intervals are split into N equal steps of at most 500 ms,
     * keeping one frame in N. For example, 2,000,000 µs gives 2000 ms, so 500 ms is sent and N
     * is 4; 700,000 µs gives 350 ms sent and N 2. 5,000 µs gives 5 ms, so 10 ms is sent and N
     * is 1.
     */
    private void wireLessMeasureStart(int TimeInterval_US) {

        Log.d("packet/measure/start","wireLessMeasureStart");
        int recvTimeInterval_ms = TimeInterval_US / 1000;
        // Ceiling division by 500 gives N, at least 1: 2000 ms gives (2000 + 499) / 500 = 4.
        mExtractFrequencyCount = Math.max( ((recvTimeInterval_ms + 499) / 500) , 1);
        int checkedRanged_ms = Math.max(Math.min(recvTimeInterval_ms / mExtractFrequencyCount, 500), 10);

        // 카운트 초기화
        Arrays.fill(mRemainedIgnoreDataCount,0);
        Log.d("packet/measure/start","checkedRangeMS : "+checkedRanged_ms);

        recvTimeInterval_ms = checkedRanged_ms;
        WirelessSensorMessage msg;
        msg = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_MEASURE, new Object[]{(short)recvTimeInterval_ms});
        final byte[] writeData = msg.getByteArray();

        // Clearing pending commands means the start command goes out next.
        mWriteThread.clear();

        mWriteThread.add(writeData, -1);

        mMeasureRealtime = 0;
        // The timestamp step uses the requested interval, not the clamped one sent to the sensor.
        mMeasureInterval_ms = (int)(TimeInterval_US / 1000.0);                    // US -> ms로 계산한다.

        // The same start command is queued again after 200 ms, so it is sent twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    mWriteThread.add(writeData, -1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public List<String> getConnectedSensorAddressList()
    {
        List<String> list = new ArrayList<String>();
        for( int i = 0 ; i < mWirelessConnections.length ; i++ )
        {
            if ( null != mWirelessConnections[i] )
            {
                String address = mWirelessConnections[i].getDeviceAddress();
                list.add(address);
            }
        }

        return list;
    }

    @Override
    public void userCalibrationInfo(ScSensorInfo sensor_info, int sensorIndex, double[][] dataSet, boolean useADC) {
        WirelessSensorMessage msg;
        WirelessSensorMessage.Command cmd = WirelessSensorMessage.Command.REQ_RESET_USER_CALIBRATION;
        float converte = 0;
        if ( 0 < dataSet.length && 0 < dataSet[0].length )
        {
            cmd = WirelessSensorMessage.Command.REQ_USER_CALIBRATION;
            converte = (int)Math.floor(dataSet[0][0] * 10.0) / 10.0f;
        }

        msg = new WirelessSensorMessage(cmd, new Object[]{converte});
        byte[] buffer = msg.getByteArray();
        mWriteThread.add(buffer, sensorIndex);
    }

    public String photoGateUserSetup (int sensorIndex,int mode, int option){
        // Queues a user setup command with mode and option for one slot; always returns null.
        byte[] buffer;
        buffer = new WirelessSensorMessage(WirelessSensorMessage.Command.REQ_USER_SENSOR_SETUP, new Object[]{mode, option}).getByteArray();
        mWriteThread.add(buffer, sensorIndex);

        return null;
    }
}

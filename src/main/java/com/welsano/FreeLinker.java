/*
 * Makes a Bluetooth serial unit answer the binary SmartLinker-style request protocol of
 * SMBLBluetoothDevice. Incoming request packets reach writeBytes, are turned into short ASCII
 * commands of the form S{...} on connection slot 0, and are answered with generated ACK packets.
 * Those ACKs wait in mGeneratedMsgQueue until FreeLinkerFakeDelayThread forwards them one by one.
 * Text frames that ConnectedThread reads are cut at '{' and '}' and sorted into ACK replies,
 * firmware or battery text, sensor values or sensor-id lists. Parsed values refresh per-port
 * snapshot fields and, while measuring, are batched into RUN_READ_BYTE_VARIABLE_ACK packets. A
 * connection must exist first, because the delay thread that delivers queued replies only starts
 * in startConnectedThread.
 */
package com.welsano;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Pattern;

public class FreeLinker extends SMBLBluetoothDevice {
	private static final String TAG = "FreeLinker";

	/**
	 * Size of both the per-read buffer and the frame accumulation buffer; processRecvBuffer
	 * discards pending bytes rather than exceed it.
	 */
	private static final int FREELINKER_BUFSIZE = 8192;

	/**
	 * Four connection slots, indexed the same way as the inherited mState array;
	 * startConnectThread takes the first slot whose ConnectedThread is null.
	 */
	protected ConnectedThread[] mConnectedThread = new ConnectedThread[4];
	protected ConnectThread[] mConnectThread = new ConnectThread[4];

	/**
	 * Every device reply is framed between this start byte and UART_ETX; processRecvBuffer hands
	 * each complete frame to processOneMsg as a string.
	 */
	private final static byte UART_STX = 0x7B; // '{'
	private final static byte UART_ETX = 0x7D; // '}'
	/**
	 * A value token is accepted only in exponent form with five fractional digits and a one-digit
	 * signed exponent, for example "+1.23456E+0".
	 */
	private final static String FREELINKER_VALUE_PATTERN = "^[+,-]\\d+.\\d{5}[E][+,-]\\d$";
	/**
	 * In single-channel streaming the flush count is rounded up to a multiple of this count of
	 * values.
	 */
	private final static int FREELINKER_SINGLE_CHANNEL_MODE_COUNT = 6;
	private final static int MBL_SENSORS_SLAVEADDRESS = 0x22;
	private final static int MBLSENSOR_ID_NUM_PHOTOGATE = 0x17;
	private final static int MBL_ACK_CMD_TIMEOUT_MS = 1000; 
	private final static int ACK_CMD_FREELINKER_TIMEOUT_MS = 500; 

	/**
	 * Indexed by sensor id to get the code written into I2C read replies; 102 entries, and -1
	 * marks ids that have no code.
	 */
	private static int MBL_SENSOR_DETECT_CODES[] = { 0x4D303030, 0x4D303031, 0x4D303032, 0x4D303033, 0x4D303034,
			0x4D303035, 0x4D303036, 0x4D303037, 0x4D303038, 0x4D303039,

			0x4D303130, 0x4D303131, 0x4D303132, 0x4D303133, 0x4D303134,
			0x4D303135, 0x4D303136, 0x4D303137, 0x4D303138, 0x4D303139,

			0x4D303230, 0x4D303231, 0x4D303232, 0x4D303233, 0x4D303234,
			0x4D303235, 0x4D303236, 0x4D303237, 0x4D303238, 0x4D303239,

			0x4D303330, 0x4D303331, 0x4D303332, 0x4D303333, 0x4D303334,
			0x4D303335, 0x4D303336, 0x4D303337, -1, 0x4D303339,

			0x4D303430, -1, 0x4D303432, -1, 0x4D303434,
			-1, -1, 0x4D303437, -1, -1,

			0x4D303530, -1, -1, -1, -1,
			-1, 0x4D303536, -1, -1, 0x4D303539,

			0x4D303630, 0x4D303631, 0x4D303632, 0x4D303633, -1,
			0x4D303635, 0x4D303636, 0x4D303637, 0x4D303638, 0x4D303639,

			-1, -1, 0x4D303732, -1, 0x4D303734,
			0x4D303735, 0x4D303736, 0x4D303737, -1, -1,

			-1, -1, -1, -1, -1,
			0x4D303835, 0x4D303836,

			0x4D303837, 0x4D303838, 0x4D303839, 0x4D303930, 0x4D303931,
			0x4D303932, 0x4D303933, 0x4D303934, 0x4D303935, 0x4D303936,

			0x4D303937, 0x4D303938, 0x4D303939, -1, -1 };

	/**
	 * Worker that drains mGeneratedMsgQueue; it is replaced on every successful connection and
	 * interrupted on setDisconnect.
	 */
	private FreeLinkerFakeDelayThread mGeneratedMsgDelayedHandleThread;
	private Queue<SMBLMessage> mGeneratedMsgQueue = new LinkedBlockingQueue<SMBLMessage>();

	/**
	 * Set only for the duration of WaitforACK so processOneMsg knows how to read the reply frame;
	 * reset to UNKNOWN afterwards.
	 */
	private MBLMessageType lastRequestMessage = MBLMessageType.UNKNOWN;
	/**
	 * Cleared by every sendCommand and set when a reply frame counts as an ACK, so WaitforACK
	 * reports only replies to the latest command.
	 */
	private boolean ack_flg;

	private long mTimeMillis = Calendar.getInstance().getTimeInMillis();
	private int mFreeLinkerCount = 0;

	private int mBufferCount = 0;
	/**
	 * Holds received bytes across reads until a whole '{...}' frame is present; mBufferCount is
	 * its fill level.
	 */
	private byte[] mReceivedBuffer = new byte[FREELINKER_BUFSIZE];
	private List<Integer> mParseValueList = new ArrayList<Integer>();

	private boolean mIsSingleChannelMode = false;
	/**
	 * Latest parsed values, one per position in the value message (for multi-channel, one per
	 * port), scaled by 10000; snapshot replies read these.
	 */
	private int[] mSensorSnapshotValues = new int[32];

	private boolean mIsMeasuring = false;
	/**
	 * Measurement values collected between flushes; in multi-channel mode they are interleaved
	 * four per frame, in single-channel mode one per frame.
	 */
	private int[] mSensorDataBuffer = new int[4096];
	private int mSensorDataBufferCount = 0;
	/**
	 * Frames to collect before a measurement packet is sent, computed in startMeasure.
	 */
	private int mBufferFlushCount = 0;
	private ByteBuffer mConvertBuffer = ByteBuffer.allocate(4096);
	private int mSingleChannel = 0;
	/**
	 * Millisecond timestamp written into each measurement packet; advanced by interval times frame
	 * count after each one.
	 */
	private int mMeasureRealtime = 0;

	/**
	 * Sensor id per port as last reported by the device, or 99 for a port whose id 32 was switched
	 * by updateSensor.
	 */
	private int[] mSensorIds = new int[8];
	/**
	 * Holds 99 for ports reporting id 32 and -1 for all others; starts as all -1 from the
	 * constructor.
	 */
	private int[] mEnabledChangeSensorInfos = new int[8];
	private boolean[] mIsSensorChanged = new boolean[8];
	private boolean mNeedSensorUpdates = false;
	private boolean mIsSensorConnected[] = new boolean[8];
	/**
	 * Bit i is set while port i reports a nonzero sensor id; snapshot replies and sensor-status
	 * replies derive their channel data from it.
	 */
	private byte mSensorConnectedBitFlag = 0;
	private int[] mSensorDetectCodes = new int[8];
	/**
	 * Request descriptor kept from the last full snapshot query so the simple variant, which
	 * carries no parameters, can reuse it.
	 */
	private I2C_IoTimeEventDesc mSnapshotReadQueryLastParam = null;

	private int measure_data_index = 0;
	
	private  PHOTOGATE_MODE photogate_mode = PHOTOGATE_MODE.PHOTOGATE_MODE_NONE;

	public FreeLinker(Context context, SMBLInterface smblInterface, String address, int kind, String name) {
		super(context, smblInterface, address, kind, name);

		// -1 means no port has a switchable sensor yet, until parseConnectedSensorId reports one.
		Arrays.fill(mEnabledChangeSensorInfos, -1);
	}

	@Override
	public int connect() {
		// Already connecting: report that without starting a second attempt.
		if (getState() == ConnectState.CONNECTING) {
			return SMBL_DEVICE_STATE.DEVICE_CONNECTING._state;
		} else if (getState() == ConnectState.CONNECTED) {
			// When connected, this command is sent and the call waits up to two seconds for a
			// reply, but returns CONNECTED whether or not an ACK arrives.
			sendCommand("S{10,3}");
			WaitforACK(2000, MBLMessageType.UNKNOWN);
			return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
		} else if (connectcount < 1) {
			startConnectThread(mAdapter.getRemoteDevice(mDeviceAddress), false);
			connectcount++;
		}
		return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
	}

	@Override
	public void setDisconnect() {
		Log.e(TAG, "setDisconnect  ");
		for (int i = 0; i < 4; i++) {
			if (mConnectThread[i] != null) {
				mConnectThread[i].cancel();
				mConnectThread[i] = null;
			}
			if (mConnectedThread[i] != null) {
				mConnectedThread[i].cancel();
				mConnectedThread[i] = null;
			}
		}
		// Interrupting the delay thread ends its loop through InterruptedException; queued
		// messages stay in mGeneratedMsgQueue for the next connection.
		if (mGeneratedMsgDelayedHandleThread != null) {
			mGeneratedMsgDelayedHandleThread.interrupt();
			mGeneratedMsgDelayedHandleThread = null;
		}
		for (int i = 0; i < 4; i++) {
			setState(ConnectState.NONE, i);
		}
	}

	@Override
	public void closeDevice() {
		super.closeDevice();
	}

	@Override
	public int writeBytes(byte[] data, int len, I2C_IoTimeEventDesc desc) {
		// Every outgoing packet is interpreted here instead of being written to the socket; the
		// return value is the byte count consumed, or 0 if no packet parsed.
		return interpretToFreelinker(data, len);
	}

	@Override
	public String MBLSimpleCommand(String cmd, int sleep, int waitack) {
		// Sleeps before and after the command to pace the device; no reply is read, so the result
		// is always null.
		SystemClock.sleep(sleep);
		sendCommand(cmd);

		SystemClock.sleep(waitack);
		return null;
	}

	@Override
	public void MBLSetPhotogateMode(PHOTOGATE_MODE mode) {
		photogate_mode = mode;
	}
	
	@Override
	public InterfaceType getDeviceType() {
		return InterfaceType.FREELINKER;
	}

	@Override
	public boolean isMeasuring() {
		return mIsMeasuring;
	}

	@Override
	public void updateSensor(int port, boolean enable) {
		// Only flags the port; the next sensor-status reply reports 0 once, and the next id
		// message with id 32 on this port is turned into 99.
		mIsSensorChanged[port] = enable;
		mNeedSensorUpdates = true;
	}

	private int interpretToFreelinker(byte[] buffer, int buffersize) {
		// Exactly one packet is expected per call; anything that fails to parse is dropped with a
		// log entry.
		SMBLMessage msg = SMBLMessage.parsePacket(buffer, buffersize);

		if (msg == null) {
			Log.e("Critical", "1개의 메시지가 있을 것이라 기대했는데!!!");
			return 0;
		}

		switch (msg.getCommand()) {
			// connect check
			case SMBLInterface.MTSYNC_CMD_CONNECT_QUERY:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_CONNECT_OK, null, 0, 0));
				break;

			case SMBLInterface.MTSYNC_CMD_SNAPSHOT_WRITE_QUERY:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SNAPSHOT_WRITE_ACK, null, 0, 0));
				break;

			// measure start
			case SMBLInterface.MTSYNC_CMD_RUN_QUERY:
				// The run descriptor supplies the sample interval and the ChannelEnable array that
				// startMeasure and interpretToSmartLinkerMessage later read.
				mdescrun.DeserializeData(msg.getBuffer(), SMBLMessage.HEADER_SIZE);
				startMeasure(mdescrun.TimeInterval_US);
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_ACK, null, 0, 0));
				break;

			// measure stop
			case SMBLInterface.MTSYNC_CMD_STOP_QUERY:
				stopMeasure();
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_STOP_ACK, null, 0, 0));
				break;

			// sensor connection check
			case SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY: {
				byte[] outbuf = new byte[4];
				outbuf[0] = checkSensorConnectNonBlock();
				outbuf[1] = (byte) 0;
				outbuf[2] = (byte) -1;
				outbuf[3] = (byte) -1;

				// After updateSensor, one status reply claims no sensors, so the receiver sees a
				// change before the real bits return on the next query.
				if (mNeedSensorUpdates) {
					mNeedSensorUpdates = false;
					outbuf[0] = 0;
				}
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK, outbuf, 0, outbuf.length));
			}
			break;

			// snapshot read
			case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_QUERY:
			case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY: {
				// Asks the device for a fresh value message; the reply is parsed later, so this
				// ACK carries the values from earlier replies.
				sendCommand("S{10,5}");
				
				// 기존 Message 값 얻고..
				I2C_IoTimeEventDesc desc;
				// A simple query without a cached descriptor falls back to deserializing the
				// packet like a full query.
				if (SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY == msg.getCommand() && mSnapshotReadQueryLastParam != null) {
					desc = mSnapshotReadQueryLastParam;
				} else {
					desc = new I2C_IoTimeEventDesc();
					desc.DeserializeData(msg.getBuffer(), SMBLMessage.HEADER_SIZE);
					mSnapshotReadQueryLastParam = desc;
				}

				// ChannelEnable 값..
				desc.ChannelEnable[0] = (byte) (mSensorConnectedBitFlag & 0x0001);
				// Channels 0 to 3 take bits 0 to 3 of mSensorConnectedBitFlag, overriding what the
				// request asked for; the cached descriptor is changed as well.
				desc.ChannelEnable[1] = (byte) (mSensorConnectedBitFlag >> 1 & 0x0001);
				desc.ChannelEnable[2] = (byte) (mSensorConnectedBitFlag >> 2 & 0x0001);
				desc.ChannelEnable[3] = (byte) (mSensorConnectedBitFlag >> 3 & 0x0001);

				// 이렇게 SmartLinker 쪽에 보내면 ChannelEnable 이 현재값으로 송신해야 되는것..
				ByteBuffer buf = ByteBuffer.allocate(128);
				buf.order(ByteOrder.LITTLE_ENDIAN);
				buf.clear();
				// Four little-endian ints form the header: the data byte count for each channel,
				// filled in below, with 0 for absent channels.
				buf.putInt(0);
				buf.putInt(0);
				buf.putInt(0);
				buf.putInt(0);
				int bufdataSize = 0;
				boolean noChannel = true;
				// Example: flag 0b0101 with neither id equal to 99 gives header 4,0,4,0 and two
				// values, so the ACK carries 16 + 8 = 24 bytes; an id of 99 makes that channel's
				// count 8 and appends a zero int.
				for (int i = 0; i < 4; i++) {
					if (desc.ChannelEnable[i] == 1) {
						noChannel = false;
						buf.putInt(i * 4, 4);
						buf.putInt(bufdataSize + 16, mSensorSnapshotValues[i]);
						bufdataSize += 4;
						if (mSensorIds[i] == 99) {
							buf.putInt(i * 4, 8);
							buf.putInt(bufdataSize + 16, 0);
							bufdataSize += 4;
						}
					}
				}

				// With no connected port there is nothing to report, so a failure ACK replaces the
				// data reply.
				if (noChannel) {
					addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage
							.createMessage(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK, null, 0, 0));
				} else {
					addMsgSmartLinkerQueue_delayedByFreeLinker(
							SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK, buf.array(), 0, 16 + bufdataSize));
				}
			}
			break;
			
			case SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK, null, 0, 0));
				break;
			// firmware version query
			case SMBLInterface.MTSYNC_CMD_GET_VERSION_QUERY:
				Log.d("sjh", "freelink MTSYNC_CMD_GET_VERSION_QUERY");
				sendCommand("S{10,4}");				
				// Only a reply recognised as an ACK within 500 ms produces a version ACK;
				// otherwise the query goes unanswered. Its payload is four zero bytes.
				if(WaitforACK(ACK_CMD_FREELINKER_TIMEOUT_MS, MBLMessageType.FIRMWARE_VERSION))
				{
					Log.d("sjh", "FIRMWARE_VERSION S{10,4} ack");
					addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_GET_VERSION_ACK, new byte[4], 0, 4));
				}
			break;
			// I2C EEPROM read/write
			case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY:
				ByteBuffer depack = msg.getBuffer();
				I2C_ReadWriteSimpleDesc i2crdesc = new I2C_ReadWriteSimpleDesc();
				i2crdesc.DeserializeData(depack, SMBLMessage.HEADER_SIZE);

				// Only the sensor-id slave address is emulated: the first four data bytes become,
				// little-endian, the detect code of the requested channel.
				if(i2crdesc.SlaveAddr == MBL_SENSORS_SLAVEADDRESS) {
					ByteBuffer rwData = ByteBuffer.wrap(i2crdesc.RWData);
					rwData.order(ByteOrder.LITTLE_ENDIAN);
					rwData.putInt(0, mSensorDetectCodes[i2crdesc.Channel]);

					byte[] desbuf = i2crdesc.serializeData();
					addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(
							SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK, desbuf, 0, desbuf.length));
				} else {
					addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage
							.createMessage(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK, null, 0, 0));
				}

				break;
			case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY:
				addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_ACK, null, 0, 0));
				break;
			
			default:
				Log.e(TAG, "UNAHNDLED MESSAGE : 0x" + Integer.toHexString(msg.getCommand()));
				break;
		}

		return buffersize;
	}

	private void addMsgSmartLinkerQueue_delayedByFreeLinker(SMBLMessage msg) {
		// notify wakes the delay thread blocked in wait on this same queue monitor.
		synchronized (mGeneratedMsgQueue) {
			mGeneratedMsgQueue.add(msg);
			mGeneratedMsgQueue.notify();
		}
	}

	private byte checkSensorConnectNonBlock() {
		// While measuring, no query is sent to the device and the cached bit flag is returned as
		// it stands.
		if (mIsMeasuring == false) {
			sendCommand("S{20}");
		}
		return mSensorConnectedBitFlag;
	}

	private void startMeasure(int timeMicrosecond) {
		// Example: 20000 µs gives 0.02 s, sent to the device as the period.
		float timeSecond = (float) (timeMicrosecond / 1000000.0);

		// 1.주기 설정
		String txt_sample = SMBLDevice.floatFormatForFreeLinker(timeSecond);
		sendCommand("S{12," + txt_sample + "}");

		SystemClock.sleep(200);
		sendCommand("S{10,1}");
		
		SystemClock.sleep(100);
		measure_data_index = 0;

		mMeasureRealtime = 0;
		mSensorDataBufferCount = 0;
		mIsMeasuring = true;
		// Example: 20000 µs gives an interval of 20 ms, added per frame to mMeasureRealtime.
		mMeasureInterval_ms = (int) (timeMicrosecond / 1000.0);
		int channelcount = 0;
		int ch = -1;
		for (int i = 0; i < 4; i++) {
			if (1 == mdescrun.ChannelEnable[i]) {
				channelcount++;
				ch = i;
			}
		}
		
		// Aims at about one packet per 0.1 s. Example: 0.02 s gives 5; 0.1 s gives 0 because of
		// float rounding, and the clamp raises it to 1.
		int pushcount = (int) (0.1 / timeSecond);
		
		mBufferFlushCount = pushcount;
		if (mBufferFlushCount < 1)
			mBufferFlushCount = 1;
		// Single-channel mode needs exactly one enabled channel and an interval under 50000 µs.
		// Example: a flush count of 5 is raised by 1 to 6.
		if (channelcount == 1 && timeMicrosecond < 50000) { // single channel
			mIsSingleChannelMode = true;
			mSingleChannel = ch;
			// round the flush count up to a multiple of FREELINKER_SINGLE_CHANNEL_MODE_COUNT
			if (mBufferFlushCount % FREELINKER_SINGLE_CHANNEL_MODE_COUNT != 0)
				mBufferFlushCount += FREELINKER_SINGLE_CHANNEL_MODE_COUNT
						- (mBufferFlushCount % FREELINKER_SINGLE_CHANNEL_MODE_COUNT);
		} else {
			mIsSingleChannelMode = false;
			mSingleChannel = -1;
		}

	}

	private void stopMeasure() {
		// The sleep gives the device time to stop streaming before values stop being buffered.
		sendCommand("S{10,0}");
		SystemClock.sleep(200);
		mIsMeasuring = false;
	}

	private synchronized int startConnectThread(BluetoothDevice device, boolean secure) {
		Log.d(TAG, "connect to: " + device);

		int nfreeindex = -1;
		// Only ConnectedThread slots are checked; a slot still holding a ConnectThread is reused
		// below.
		for (int i = 0; i < mConnectedThread.length; i++) {
			if (mConnectedThread[i] == null) {
				nfreeindex = i;
				break;
			}
		}
		if (nfreeindex < 0) {
			throw new IllegalArgumentException("뭐지? 위에서 다 체크했기때문에 0이 나올 수가 없는데..");
		}

		// 현재 연결 상태가 CONNECTING 상태이면 해당 ConnectThread를 종료합니다.
		if (mState[nfreeindex] == ConnectState.CONNECTING) {
			// A pending attempt in the chosen slot is cancelled so two sockets never race for one
			// slot.
			if (mConnectThread[nfreeindex] != null) {
				mConnectThread[nfreeindex].cancel();
				mConnectThread[nfreeindex] = null;
			}
		}

		// 현재 연결되어 있는 ConnectedThread를 종료합니다.
		if (mConnectedThread[nfreeindex] != null) {
			mConnectedThread[nfreeindex].cancel();
			mConnectedThread[nfreeindex] = null;
		}

		// 파라미터로 넘겨받은 디바이스 정보로 새로운 ConnectThread를 시작합니다.
		mConnectThread[nfreeindex] = new ConnectThread(device, secure, nfreeindex);
		mConnectThread[nfreeindex].start();

		// 연결 상태를 변경합니다.
		setState(ConnectState.CONNECTING, nfreeindex);
		return nfreeindex;
	}

	private synchronized void startConnectedThread(BluetoothSocket socket, BluetoothDevice device, final String socketType, int nindex) {

		Log.d(TAG, "connected, Socket Type:" + socketType);

		// 현재 연결 상태가 CONNECTING 상태이면 해당 ConnectThread를 종료합니다.
		if (mConnectThread[nindex] != null) {
			mConnectThread[nindex].cancel();
			mConnectThread[nindex] = null;
		}

		// 현재 연결되어 있는 ConnectedThread를 종료합니다.
		if (mConnectedThread[nindex] != null) {
			mConnectedThread[nindex].cancel();
			mConnectedThread[nindex] = null;
		}

		// 파라미터로 넘겨받은 디바이스 정보들로 ConnectedThread를 새롭게 시작합니다.
		mConnectedThread[nindex] = new ConnectedThread(socket, socketType, device.getAddress(), nindex);
		mConnectedThread[nindex].start();

		// 연결 상태를 변경합니다.
		setState(ConnectState.CONNECTED, nindex);

		// The delay thread is restarted so queued ACKs begin flowing only once a socket exists.
		if (mGeneratedMsgDelayedHandleThread != null) {
			mGeneratedMsgDelayedHandleThread.interrupt();
			mGeneratedMsgDelayedHandleThread = null;
		}
		mGeneratedMsgDelayedHandleThread = new FreeLinkerFakeDelayThread();
		mGeneratedMsgDelayedHandleThread.start();
	}

	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;
		private String mSocketType;
		private final int mIndex;

		public ConnectThread(BluetoothDevice device, boolean secure, int nindex) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			mSocketType = secure ? "Secure" : "Insecure";
			mIndex = nindex;
			// 블루투스 소켓 객체 생성
			try {
				// Socket UUIDs come from the base class; a creation failure leaves mmSocket null.
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(MY_UUID_SECURE);
				} else {
		            tmp = device.createInsecureRfcommSocketToServiceRecord(MY_UUID_INSECURE);
				}
			} catch (IOException e) {
				Log.e(TAG, "Socket Type: " + mSocketType + "create() failed", e);
			}
			mmSocket = tmp;
		}

		@Override
		public void run() {
			// Runs on its own thread so the blocking connect does not hold up connect().
			Log.i(TAG, "BEGIN mConnectThread SocketType:" + mSocketType + "mmSocket=" + mmSocket);
			setName("SMBLBluetoothDevice@ConnectThread");

			// Cancel discovery before connecting
			mAdapter.cancelDiscovery();

			// BluetoothSocket를 이용한 BluetoothDevice와의 소켓 연결
			try {

				Log.d(TAG, "mmSocket.connect() start");
			
				// Blocks until the RFCOMM link opens or fails.
				mmSocket.connect();
			} catch (IOException e) {
				Log.e(TAG, "mmSocket.connect() fail.." + e.toString());
				// 소켓연결에 실패한 경우
				try {
					// 소켓을 닫습니다.
					mmSocket.close();

					// 연결 상태를 변경합니다.
					setState(ConnectState.NONE, mIndex);
				} catch (IOException e2) {
					Log.e(TAG, "unable to close() " + mSocketType + " socket during connection failure", e2);
				}
				return;
			}
			catch (Exception e) {
				setState(ConnectState.NONE, mIndex);
				return;
			}

			// ConnectThread 초기화
			synchronized (this) {
				// Clearing the slot first matters: startConnectedThread cancels any ConnectThread
				// in the slot, which would close this same socket.
				mConnectThread[mIndex] = null;
			}
			startConnectedThread(mmSocket, mmDevice, mSocketType, mIndex);
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect " + mSocketType + " socket failed", e);
			}
		}
	}
	
	private boolean WaitforACK(int timeout, MBLMessageType msg_type){
		// processOneMsg reads this to decide how to interpret the next frames; the finally block
		// restores UNKNOWN on every exit.
		lastRequestMessage = msg_type;
		try {
			synchronized (this) {
				// Waits on this object's monitor, which processOneMsg notifies when an ACK frame
				// arrives; a timeout simply returns the current ack_flg.
				wait(timeout);
			}
		} catch (InterruptedException ex) {
			Log.e("kbm", "WaitforACK InterruptedException.........");
			return false;
		} finally {
			lastRequestMessage = MBLMessageType.UNKNOWN;
		}
		
		return ack_flg;
	}
	
	
	private void sendCommand(String command) {
		// Reset before writing so an ACK left over from an earlier command cannot satisfy the next
		// WaitforACK.
		ack_flg = false;
		byte[] send = command.getBytes();
		write(send, 0, send.length, 0);
	}
	
	@Override
	protected synchronized int write(byte[] buffer, int offset, int length, int index) {
		// Commands fail with -1 unless the slot is connected and has a live reader/writer thread.
		if(mState[index] == ConnectState.CONNECTED && mConnectedThread[index] != null) {
			return mConnectedThread[index].write(buffer, offset, length);
		}
		Log.e(TAG, "write error mState = " + mState);
		return -1;
	}	

	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;

		public final int mIndex;
		public final String mAddress;

		private boolean isClosed = false;
		
		public ConnectedThread(BluetoothSocket socket, String socketType, String address, int nindex) {
			Log.d(TAG, "create ConnectedThread: " + socketType);
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			mIndex = nindex;
			mAddress = address;
			// BluetoothSocket의 inputStream과 outputStream을 얻습니다.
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
			byte[] buffer = new byte[FREELINKER_BUFSIZE];
			int countcheck;

			while (true) {
				try {
					// Blocks until bytes arrive; each chunk is passed on immediately, and framing
					// is left to processRecvBuffer.
					countcheck = mmInStream.read(buffer);

					if (countcheck > 0) {
						processRecvBuffer(buffer, countcheck);
					}
				} catch (IOException e) {
					Log.e(TAG, "disconnected", e);
					// A read failure ends this thread after calling the base class disconnect.
					disconnect();
					break;
				}
			}
		}

		public synchronized int write(byte[] buffer, int offset, int length) {
			try {
				mmOutStream.write(buffer, offset, length);
				return length;
			} catch (IOException e) {
				Log.e(TAG, "Exception during write", e);
				disconnect();

				return 0;
			}
		}

		public void cancel() {
			// The flag keeps repeated cancels from closing the streams and socket twice.
			if(isClosed)
				return;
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

	// region parse recv value

	private void processRecvBuffer(byte[] buff, int count) {

		// On overflow everything buffered is dropped and the new chunk starts at index 0.
		if(mBufferCount + count >= FREELINKER_BUFSIZE) {
			Log.e("Critical", "프리링커용 수신 버퍼의 크기를 늘려야 한다!!!!!! 최대크기 = " + FREELINKER_BUFSIZE + ", 현재크기 = " + (mBufferCount + count));
			mBufferCount = 0;
		}
		
		System.arraycopy(buff, 0, mReceivedBuffer, mBufferCount, count);
		mBufferCount += count;
		int offset = -1;
		int remaining = mBufferCount;
		while (remaining >= 3) {
			// Scans for the next start byte after the last consumed frame end; offset starts at -1
			// so the search begins at index 0.
			int startctrlindex = ArrayUtil.indexOf(mReceivedBuffer, offset + 1, mBufferCount, UART_STX);
			if (startctrlindex < 0) {
				break;
			}
			int endctrlindex = ArrayUtil.indexOf(mReceivedBuffer, startctrlindex + 1, mBufferCount, UART_ETX);
			if (endctrlindex < 0) {
				break;
			}
			// Bytes between a previous frame end and the next start byte are skipped; only the
			// braces and their content form the message.
			processOneMsg(new String(mReceivedBuffer, startctrlindex, endctrlindex - startctrlindex + 1));
			offset = endctrlindex;
			remaining = mBufferCount - (endctrlindex + 1);
			// Each processed frame also notifies mReadSyncObj for any waiter in the base class.
			synchronized (mReadSyncObj) {
				mReadSyncObj.notify();
			}
		}

		// 데이터 땡겨와서 버퍼 지워주는 부분 필요
		if (offset >= 0) {
			// Leftover bytes after the last frame are moved to the front. Example: "{12}{3"
			// processes "{12}" and keeps "{3" with mBufferCount 2. If no frame was found, nothing
			// moves and bytes keep accumulating.
			int lastindex = 0;
			for (int i = offset + 1; i < mBufferCount; i++) {
				mReceivedBuffer[lastindex++] = mReceivedBuffer[i];
			}
			mBufferCount = lastindex;
		}
	}
	private String mFirmwareVersion="";
	public String getFirmwareVersion(){
		return mFirmwareVersion;
	}
	
	private void processOneMsg(String msg) {
		Log.d("sjh","freelinker msg : "+ msg);
		// Reply-type handling runs before the generic checks; a parsed battery level returns at
		// once, while other types fall through to the ACK and value parsing below.
		switch(lastRequestMessage){

			case REQUEST_BATTERY_VALUE: {
				int start = msg.indexOf(UART_STX);
				int end = msg.indexOf(UART_ETX);
				try {
					// Takes the digits between the braces; a non-numeric frame falls through to
					// the generic handling.
					int batteryLevel = Integer.parseInt(msg.substring(start + 1, end));
					parentInterface.setBatteryFlag(batteryLevel);
					return;
				} catch (NumberFormatException e) {
					break;
				}
			}
		
			case FIRMWARE_VERSION:
				
				int stxLocation = msg.indexOf(UART_STX);
				int endLocation = msg.indexOf(UART_ETX);
				// Stores the frame content and continues, so a frame containing "Ver-" also sets
				// ack_flg below.
				mFirmwareVersion= msg.substring(stxLocation+1, endLocation);
				
				Log.d("sjh", "FIRMWARE_VERSION : "+mFirmwareVersion);
			break;
			default:
				break;
		}
		
		// The device identification frame and any frame containing "Ver-" count as ACKs and wake
		// WaitforACK.
		if(msg.equals("{Science Cube MAX}")){
			synchronized(this){
				ack_flg = true;
				notifyAll();
			}
				
		}else if(msg.contains("Ver-")){
			synchronized(this){
				ack_flg = true;
				notifyAll();
			}
			
		}else {
			// Frames that are not exponent-form value lists are tried as comma-separated sensor-id
			// lists.
			if(!parseSnapshotValue(msg)){
				parseConnectedSensorId(msg);		
			}
		}
	}

	private boolean parseSnapshotValue(String msg) {
		try {
			Log.e(TAG, "mblsensorsnapshot_msgparsing = " + msg + ", gap : "
					+ (Calendar.getInstance().getTimeInMillis() - mTimeMillis) + ", count : " + (++mFreeLinkerCount));
			mTimeMillis = Calendar.getInstance().getTimeInMillis();
			// Any exponent marker makes this a value frame: it is consumed here (true) even if its
			// values are discarded.
			if (msg.contains("E-") || msg.contains("E+")) {
				msg = msg.replace('{', '#');
				msg = msg.replace('}', '#');
				msg = msg.replaceAll("#", "");
				// Braces are removed and tokens split on single spaces; tokens that do not match
				// FREELINKER_VALUE_PATTERN are ignored. Example: "+1.23456E+0" becomes the int
				// 12345 after scaling by 10000 and truncation.
				String[] splitValue = msg.trim().split(" ");
				mParseValueList.clear();
				for (int i = 0; i < splitValue.length; i++) {
					if (true == Pattern.matches(FREELINKER_VALUE_PATTERN, splitValue[i])) {
						mParseValueList.add((int) (10000 * Float.parseFloat(splitValue[i])));
					}
				}

				int streamChannel = 4;
				// In multi-channel mode a frame must carry whole groups of four values, one per
				// port.
				if (mIsSingleChannelMode == false && mParseValueList.size() % streamChannel != 0) {
					Log.d(TAG, "데이터가 부정확하게 왔으므로 반영하지 않고 버린다.");
					return true;
				}
				// More values than the 32 snapshot slots are treated as corrupt.
				if (mParseValueList.size() > mSensorSnapshotValues.length) {
					Log.d(TAG, "데이터가 부정확하게 왔으므로 반영하지 않고 버린다.");
					return true;
				}

				for (int i = 0; i < mParseValueList.size(); i++) {
					mSensorSnapshotValues[i] = mParseValueList.get(i);
				}
				if (mIsMeasuring) {
					// Overflowing the 4096-value buffer discards everything collected since the
					// last flush.
					if (mSensorDataBufferCount + mParseValueList.size() > mSensorDataBuffer.length) {
						Log.d(TAG, "데이터가 부정확하게 왔으므로 반영하지 않고 버린다.");
						mSensorDataBufferCount = 0;
						return true;
					}
					for (int i = 0; i < mParseValueList.size(); i++) {
						mSensorDataBuffer[mSensorDataBufferCount + i] = mSensorSnapshotValues[i];
					}
					mSensorDataBufferCount += mParseValueList.size();
					int coutcheck = mSensorDataBufferCount;
					// Frames count as groups of four values in multi-channel mode and as single
					// values otherwise. Example: with a flush count of 1, one four-value message
					// is one frame and is sent at once.
					if (mIsSingleChannelMode == false) {
						coutcheck /= streamChannel;
					}
					// Flushes as soon as the frame count reaches the target; the count may exceed
					// it when one message brings several frames.
					if (coutcheck >= mBufferFlushCount) {
						interpretToSmartLinkerMessage(coutcheck);
						mSensorDataBufferCount = 0;
					}
				}
				
				return true;
			} else {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean parseConnectedSensorId(String msg) {

		// Only short frames are taken as id lists, for example "{5,0,32,0}" of length 10.
		if (msg.length() <= 19) {
			msg = msg.replace('{', ' ');
			msg = msg.replace('}', ' ');
			Log.d(TAG, "mblchecksensorconnect freelinkrecivestring: " + msg);

			String ids[];
			ids = msg.split(",");

			// At most eight ports are read, matching mSensorIds; extra entries are ignored.
			for (int i = 0; i < ids.length && i < mSensorIds.length; i++) {
				ids[i] = ids[i].replaceAll(" ", "");

				// Tokens with a sign or exponent belong to value frames, so the id list is
				// abandoned.
				if (ids[i].contains("-") || ids[i].contains("+") || ids[i].contains("E")) {
					return false;
				}

				try {
					mSensorIds[i] = Integer.parseInt(ids[i]);
					// Id 32 marks a switchable sensor; once updateSensor has flagged the port, it
					// is reported as 99.
					if (mSensorIds[i] != 32) {
						mEnabledChangeSensorInfos[i] = -1;
					} else {
						mEnabledChangeSensorInfos[i] = 99;
						if (mIsSensorChanged[i]) {
							mSensorIds[i] = mEnabledChangeSensorInfos[i];
						}
					}
				} catch (NumberFormatException e) {
					return false;
				}

				// Example: "{5,0,32,0}" sets bits 0 and 2, giving 0b0101, and takes detect codes
				// from the table at ids 5 and 32 (or 99).
				if (0 != mSensorIds[i]) {
					mSensorConnectedBitFlag = (byte) (mSensorConnectedBitFlag | (1 << i));
					// Ids outside the 102-entry table get -1.
					if (mSensorIds[i] >= 0 && mSensorIds[i] < MBL_SENSOR_DETECT_CODES.length) {
						mSensorDetectCodes[i] = MBL_SENSOR_DETECT_CODES[mSensorIds[i]];
					} else {
						mSensorDetectCodes[i] = -1;
					}
				} else {
					// A zero id clears only this port's bit; ports beyond the list's length keep
					// their previous state.
					mSensorConnectedBitFlag = (byte) (mSensorConnectedBitFlag & (~(1 << i)));
					mIsSensorConnected[i] = false;
				}

			}
		}
		return false;
	}

	private void interpretToSmartLinkerMessage(int measureFrameCount) {
		// Nothing is sent for zero frames.
		if (measureFrameCount <= 0)
			return;

		mConvertBuffer.clear();
		mConvertBuffer.order(ByteOrder.LITTLE_ENDIAN);

		// Every enabled channel gets the same byte count: IIC_DATA32's value times the frame
		// count.
		int totalByteLength = IIC_READ_BYTE_NUM.IIC_DATA32.mValue * measureFrameCount;
		if (mIsSingleChannelMode) {
			for (int i = 0; i < 4; i++) {
				boolean isSubscribedChannel = (i == mSingleChannel);
				if (isSubscribedChannel) {
					mConvertBuffer.putInt(totalByteLength);
				} else {
					mConvertBuffer.putInt(0);
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				boolean isSubscribedChannel = (1 == mdescrun.ChannelEnable[i]);
				if (isSubscribedChannel) {
					mConvertBuffer.putInt(totalByteLength);
				} else {
					mConvertBuffer.putInt(0);
				}
			}
		}

		// The header is followed by the timestamp of the first frame in this packet.
		mConvertBuffer.putInt(mMeasureRealtime);

		// Single-channel data are already consecutive; multi-channel data are de-interleaved per
		// enabled port. Example: port 1 with two frames reads positions 1 and 5.
		if (mIsSingleChannelMode) {
			for (int i = 0; i < measureFrameCount; i++) {
				mConvertBuffer.putInt(mSensorDataBuffer[i]);
			}
		} else {
			for (int i = 0; i < 4; i++) {
				boolean isSubscribedChannel = (1 == mdescrun.ChannelEnable[i]);
				if (isSubscribedChannel) {
					char c = (char) (i + 'a');
					String msg = "channel = " + c;
					for (int z = 0; z < measureFrameCount; z++) {
						int pos = i + (z * 4);
						mConvertBuffer.putInt(mSensorDataBuffer[pos]);
						msg += ", " + Integer.toHexString(mSensorDataBuffer[pos]);
					}
				}
			}
		}

		// Measurement packets go straight to the base queue rather than through the 50 ms delay
		// thread.
		SMBLMessage msg = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK, mConvertBuffer.array(), 0, mConvertBuffer.position());
		addMsgSmartLinkerQueue(msg.getByteArray(), msg.length());
		// Example: 6 frames at 20 ms move the next timestamp forward by 120.
		mMeasureRealtime += (mMeasureInterval_ms * measureFrameCount);

	}

	// endregion parse recv value

	@Override
	public void userCalibrationInfo(ScSensorInfo info, int index, double[][] userCalibValue, boolean isSensorApply) {
		// Port numbers on the wire start at 1, and the last field is 0 when applying. Example:
		// index 0, applied, sends "S{22,1,0}" with CRLF, with 500 ms sleeps before and after.
		MBLSimpleCommand("S{22," + (index + 1) + "," + (isSensorApply ? 0 : 1) + "}\r\n", ACK_CMD_FREELINKER_TIMEOUT_MS, ACK_CMD_FREELINKER_TIMEOUT_MS);
	}

	@Override
	public int getAckTimeoutMS() {
		return ACK_CMD_FREELINKER_TIMEOUT_MS;
	}

	@Override
	public int getSleepTimeoutMS() {
		return 0;
	}

	// region FreeLinker FakeDelayThread
	private class FreeLinkerFakeDelayThread extends Thread {
		private ArrayList<SMBLMessage> mList = new ArrayList<SMBLMessage>();

		@Override
		public void run() {
			try {
				while (true) {
					synchronized (mGeneratedMsgQueue) {
						// The loop guards against spurious wakeups; the queue monitor is released
						// while waiting.
						while (mGeneratedMsgQueue.isEmpty()) {
							mGeneratedMsgQueue.wait();
						}
						while (mGeneratedMsgQueue.isEmpty() == false) {
							// Everything pending is moved under the lock so the delays below run
							// without blocking producers.
							mList.add(mGeneratedMsgQueue.poll());
						}
					}

					for (int i = 0; i < mList.size(); i++) {
						Log.d(TAG, "handle delayed Message!!!!");
						// Each generated reply is delayed by 50 ms before being handed to the base
						// class queue.
						Thread.sleep(50);
						SMBLMessage msg = mList.get(i);
						addMsgSmartLinkerQueue(msg.getByteArray(), msg.length());
					}
					mList.clear();
				}
			} catch (InterruptedException e) {
				// interrupted: stop the thread
			}
		}
	}
	
	/**
	 * Kinds of expected reply that WaitforACK sets and processOneMsg checks against the next
	 * frames.
	 */
	enum MBLMessageType{
		UNKNOWN,
		REQUEST_BATTERY_VALUE,
		BATTERY_VALUE_ACK,
		FIRMWARE_VERSION
	}

// endregion
}

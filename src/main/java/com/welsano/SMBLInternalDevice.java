package com.welsano;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.welsano.enums.ConnectionType;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One of the phone's own sensors, read through SensorManager and offered on channel 0 as if it
 * were a linker: the packets SMBLInterface writes are answered here with the replies a linker
 * would give. The sensor scan reads the sensor's *_INNER ID at INNER_ADDRESS. Values go out as
 * int(value * 10000), like FreeLinker's; snapshots carry the latest event, and a run takes the
 * first value of the latest event at the run's interval, as many as its count, and streams them
 * in one packet about every 100 ms.
 */
public class SMBLInternalDevice extends SMBLDevice {
	private static final String TAG = "SMBLInternalDevice";
	// replies are queued this much later, after the caller has started waiting for them
	private static final int REPLY_DELAY_MS = 50;
	private static final int FLUSH_PERIOD_MS = 100;
	// the address the catalog scans for the phone's sensors
	private static final int INNER_ADDRESS = 0x7E;

	private final SensorManager mSensorManager;
	private final Sensor mSensor;
	private final SENSOR_ID_CODE mInnerCode;
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

	private final float[] mLastValues = new float[8];
	private int mLastValueCount = 0;

	private final int[] mFrames = new int[4096];
	private int mFrameCount = 0;
	private int mMeasureRealtime = 0;
	private int mMeasureInterval_ms = 0;
	private int mMeasureRemain = 0;
	private ScheduledFuture<?> mFlushTask;
	private ScheduledFuture<?> mSampleTask;

	private final SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			synchronized (SMBLInternalDevice.this) {
				mLastValueCount = Math.min(event.values.length, mLastValues.length);
				System.arraycopy(event.values, 0, mLastValues, 0, mLastValueCount);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * @param sensorType the android.hardware.Sensor type to read; only types with an *_INNER
	 *                   sensor connect
	 */
	public SMBLInternalDevice(SensorManager sensorManager, int sensorType) {
		mSensorManager = sensorManager;
		mInnerCode = innerCode(sensorType);
		mSensor = (sensorManager != null && mInnerCode != null) ? sensorManager.getDefaultSensor(sensorType) : null;
	}

	/** The *_INNER sensor SMBLInterface converts for a host sensor type, or null. */
	private static SENSOR_ID_CODE innerCode(int sensorType) {
		switch (sensorType) {
			case Sensor.TYPE_ACCELEROMETER:
				return SENSOR_ID_CODE.SC_TRIAXIALACCELERATION_INNER;
			case Sensor.TYPE_GYROSCOPE:
				return SENSOR_ID_CODE.SC_GYROSCOPE_INNER;
			case Sensor.TYPE_LIGHT:
				return SENSOR_ID_CODE.SC_LIGHT_INNER;
			case Sensor.TYPE_MAGNETIC_FIELD:
				return SENSOR_ID_CODE.SMBL_GEOMEGNETIC_INNER;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				return SENSOR_ID_CODE.SMBL_HUMIDITY_INNER;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				return SENSOR_ID_CODE.SMBL_AIRTEMPERATURE_INNER;
			default:
				return null;
		}
	}

	@Override
	public int connect() {
		if (mSensor == null) {
			return SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state;
		}
		mSensorManager.registerListener(mListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		return SMBL_DEVICE_STATE.DEVICE_CONNECTED._state;
	}

	@Override
	public void closeDevice() {
		stopMeasure();
		if (mSensor != null) {
			mSensorManager.unregisterListener(mListener);
		}
		clearRecvQueue();
		mExecutor.shutdownNow();
	}

	@Override
	public void setDisconnect() {
		closeDevice();
	}

	@Override
	public InterfaceType getDeviceType() {
		return InterfaceType.INTERNAL;
	}

	@Override
	public ConnectionType getDeviceConnectType() {
		return ConnectionType.INTERNAL;
	}

	/**
	 * Answers one packet. Returns 0 when it does not parse, otherwise length, also for commands
	 * that get no answer.
	 */
	@Override
	public int writeBytes(byte[] buffer, int length, I2C_IoTimeEventDesc desc) {
		SMBLMessage msg = SMBLMessage.parsePacket(buffer, length);
		if (msg == null) {
			return 0;
		}
		switch (msg.getCommand()) {
			case SMBLInterface.MTSYNC_CMD_CONNECT_QUERY:
				reply(SMBLInterface.MTSYNC_CMD_CONNECT_OK, null, 0);
				break;
			case SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY: {
				// channel 0 reports both its cable (bit 0) and its sensor (bit 16) while the phone
				// has the sensor
				int flag = (mSensor != null) ? 0x00010001 : 0;
				byte[] body = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(flag).array();
				reply(SMBLInterface.MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK, body, body.length);
				break;
			}
			case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_QUERY:
			case SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY:
				replySnapshot();
				break;
			case SMBLInterface.MTSYNC_CMD_RUN_QUERY: {
				I2C_IoTimeEventDesc run = new I2C_IoTimeEventDesc();
				run.DeserializeData(msg.getBuffer(), SMBLMessage.HEADER_SIZE);
				startMeasure(run.TimeInterval_US, run.ReadWriteCount);
				reply(SMBLInterface.MTSYNC_CMD_RUN_ACK, null, 0);
				break;
			}
			case SMBLInterface.MTSYNC_CMD_STOP_QUERY:
				stopMeasure();
				reply(SMBLInterface.MTSYNC_CMD_STOP_ACK, null, 0);
				break;
			case SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY:
				reply(SMBLInterface.MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK, null, 0);
				break;
			// there is no I2C bus behind the phone's sensors: a read at INNER_ADDRESS gives the ID
			case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY:
				if (msg.getBuffer().get(13) == INNER_ADDRESS) {
					byte[] body = ByteBuffer.allocate(I2C_ReadWriteSimpleDesc.SERIALIZED_SIZE).order(ByteOrder.LITTLE_ENDIAN).putInt(4, mInnerCode.mValue).array();
					reply(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK, body, body.length);
				} else {
					reply(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK, null, 0);
				}
				break;
			case SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY:
				reply(SMBLInterface.MTSYNC_CMD_I2C_ONECHANNEL_WRITE_FAIL_ACK, null, 0);
				break;
			default:
				Log.e(TAG, "UNHANDLED MESSAGE : 0x" + Integer.toHexString(msg.getCommand()));
				break;
		}
		return length;
	}

	private void reply(int command, byte[] body, int length) {
		final SMBLMessage msg = SMBLMessage.createMessage(command, body, 0, length);
		mExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				addMsgSmartLinkerQueue(msg.getByteArray(), msg.length());
			}
		}, REPLY_DELAY_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Channel 0 carries every value of the latest event as a 32-bit int; the other channels are
	 * empty.
	 */
	private synchronized void replySnapshot() {
		if (mLastValueCount == 0) {
			reply(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK, null, 0);
			return;
		}
		ByteBuffer buf = ByteBuffer.allocate(16 + 4 * mLastValueCount).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(4 * mLastValueCount).putInt(0).putInt(0).putInt(0);
		for (int i = 0; i < mLastValueCount; i++) {
			buf.putInt((int) (mLastValues[i] * 10000));
		}
		reply(SMBLInterface.MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK, buf.array(), buf.capacity());
	}

	private synchronized void startMeasure(int timeIntervalUs, int count) {
		stopMeasure();
		mFrameCount = 0;
		mMeasureRealtime = 0;
		mMeasureInterval_ms = timeIntervalUs / 1000;
		mMeasureRemain = count;
		mSensorManager.unregisterListener(mListener);
		mSensorManager.registerListener(mListener, mSensor, timeIntervalUs);
		mSampleTask = mExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				sample();
			}
		}, 0, timeIntervalUs, TimeUnit.MICROSECONDS);
		mFlushTask = mExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				flushFrames();
			}
		}, FLUSH_PERIOD_MS, FLUSH_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	private synchronized void stopMeasure() {
		if (mFlushTask != null) {
			mFlushTask.cancel(false);
			mSampleTask.cancel(false);
			mFlushTask = null;
		}
	}

	private synchronized void sample() {
		if (mMeasureRemain > 0 && mFrameCount < mFrames.length) {
			mFrames[mFrameCount++] = (int) (mLastValues[0] * 10000);
			mMeasureRemain--;
		}
	}

	/**
	 * Same layout as FreeLinker's stream: the byte length per channel, the run time in ms of the
	 * first frame, then one int per frame for channel 0. The run ends after its last frame.
	 */
	private synchronized void flushFrames() {
		if (mFrameCount == 0) {
			return;
		}
		ByteBuffer buf = ByteBuffer.allocate(20 + 4 * mFrameCount).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(IIC_READ_BYTE_NUM.IIC_DATA32.mValue * mFrameCount).putInt(0).putInt(0).putInt(0);
		buf.putInt(mMeasureRealtime);
		for (int i = 0; i < mFrameCount; i++) {
			buf.putInt(mFrames[i]);
		}
		SMBLMessage msg = SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK, buf.array(), 0, buf.capacity());
		addMsgSmartLinkerQueue(msg.getByteArray(), msg.length());
		mMeasureRealtime += mMeasureInterval_ms * mFrameCount;
		mFrameCount = 0;
		if (mMeasureRemain == 0) {
			stopMeasure();
		}
	}
}

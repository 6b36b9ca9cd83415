package com.welsano;

import android.app.PendingIntent;
import android.content.Context;
import android.content.res.AssetManager;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.util.Xml;

import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.ScanDetectValue;
import com.welsano.data.UnitAccess;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.CALIBRATION_TYPE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SCC_DATA_TYPE;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * The sensor SDK as the app uses it: connects one interface, finds the sensors plugged into its
 * four channels and reads, calibrates and measures them through {@link SMBLInterface}.
 */
public class WELSANO implements SMBLInterface.SMBLInterfaceListener {
	private static final String TAG = "WELSANO";
	/** The sensor catalog file in assets. */
	public static final String SENSOR_CATALOG = "sensor_catalog.xml";

	/** The sensor catalog, read at start-up by {@link #loadSensorInfos(AssetManager)}. */
	public static ScSensorInformations SMBLSensorInfos = new ScSensorInformations();

	public final SMBLInterface mInterface = new SMBLInterface(this);
	/** Names the connected interface for the user; "" while none is. */
	public String mInterfacesimpleinfo = "";

	private final ScSensorInfo[] mConnectedSensors = new ScSensorInfo[4];
	private boolean mClosed = false;
	private float mMeasureIntervalMs = 0;

	public boolean SMTConnectBluetooth(Context context, BluetoothType type, String address, String name) {
		mInterfacesimpleinfo = name + " (" + address + ")";
		return connect(context, SMBLInterface.SMBL_INTERFACE_DEVICE_TYPE_BLUETOOTH, type.ordinal(), address, name, null, null, null);
	}

	public boolean SMTConnectUSB(Context context, UsbManager usbManager, PendingIntent permissionIntent) {
		mInterfacesimpleinfo = "USB";
		return connect(context, SMBLInterface.SMBL_INTERFACE_DEVICE_TYPE_USB, 0, null, null, usbManager, permissionIntent, null);
	}

	/** The peer is the setting SMBLTCPDevice.HOST / PORT. */
	public boolean SMTConnectTCP(Context context) {
		mInterfacesimpleinfo = "TCP " + SMBLTCPDevice.HOST + ":" + SMBLTCPDevice.PORT;
		return connect(context, SMBLInterface.SMBL_INTERFACE_DEVICE_TYPE_TCP, 0, null, null, null, null, null);
	}

	/** Reads the host's sensor of sensorType (an android.hardware.Sensor type) as the sensor on channel 0. */
	public boolean SMTConnectInternal(Context context, SensorManager sensorManager, int sensorType) {
		mInterfacesimpleinfo = "Internal";
		return connect(context, SMBLInterface.SMBL_INTERFACE_DEVICE_TYPE_INTERNAL, sensorType, null, null, null, null, sensorManager);
	}

	private synchronized boolean connect(Context context, int interfaceType, int kind, String address, String name,
			UsbManager usbManager, PendingIntent permissionIntent, SensorManager sensorManager) {
		clearSensors();
		return mInterface.initDevice(context, interfaceType, kind, address, name, usbManager, permissionIntent, sensorManager);
	}

	/**
	 * Polled about once a second. Connects the interface when it is not yet, and when a channel's
	 * plug state changed scans the channels again, reads the new sensors' set-up and tells the
	 * interface which sensors to watch.
	 * @return 1 sensors changed, -1 the interface just connected, -2 no interface, -3 connecting,
	 *         0 nothing new
	 */
	public synchronized int SMTDetectSensor() {
		if (mClosed || mInterface.InterfaceDevice == null) {
			return SMBLInterface.SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT;
		}
		int ret = mInterface.SensorDetect();
		if (ret != SMBLInterface.SMBL_CONNECT_STATUS_TRUE) {
			return ret;
		}
		mInterface.sensordetect_for_command_skip = true;
		try {
			mInterface.ScanSensor(mConnectedSensors);
			mInterface.InitSensor(mConnectedSensors);
			mInterface.SetI2cSensorCheckData(mConnectedSensors);
		} finally {
			mInterface.sensordetect_for_command_skip = false;
		}
		return ret;
	}

	/** The sensors on channels 0..3, null where none is. */
	public ScSensorInfo[] SMTGetConnectedSensors() {
		return mConnectedSensors;
	}

	/** Reads the current values of the sensor on channel into datas; false when none came. */
	public synchronized boolean SMTOneshot(int channel, double[] datas) {
		ScSensorInfo sensor = mConnectedSensors[channel];
		return sensor != null && mInterface.oneshot(channel, sensor, datas, 0);
	}

	/** Applies the range or mode chosen in sensorinfo to the sensor on channel. */
	public synchronized boolean SMTSensorControl(ScSensorInfo sensorinfo, int channel) {
		return mInterface.SetSensorControl(sensorinfo, channel);
	}

	/**
	 * Calibrates the sensor on channel with count points (rows of value, shown value, ADC code);
	 * count 0 returns it to its factory calibration.
	 */
	public synchronized boolean SMTSetCalibration(int channel, double[][] points, int count) {
		ScSensorInfo sensor = mConnectedSensors[channel];
		return sensor != null && mInterface.SetCalibration(sensor, channel, points, count);
	}

	/**
	 * Starts measuring the channels set in channelMask every intervalUs microseconds, for
	 * runningMs milliseconds (0 or less: until stopped).
	 */
	public synchronized boolean SMTMeasureStart(long channelMask, double intervalUs, double runningMs) {
		mMeasureIntervalMs = (float) (intervalUs / 1000.0);
		return mInterface.measureStart_normal(channelMask, mConnectedSensors, intervalUs, runningMs);
	}

	/**
	 * Takes up to count of the samples measured on channel since the last call.
	 * @return the number of values, 0 when none is waiting, -1 for a channel not measured
	 */
	public synchronized int SMTMeasureRead(int channel, double[] datas, double[] times, int count) {
		return mInterface.measureReadDatas(mConnectedSensors, channel, datas, times, count, mMeasureIntervalMs);
	}

	public synchronized boolean SMTMeasureStop() {
		return mInterface.measureStop(mConnectedSensors);
	}

	/** Disconnects the interface; the app hears it through the next SMTDetectSensor. */
	public synchronized void SMTDisconnect() {
		mInterface.setInterfaceDisconnect();
	}

	/** Releases the interface for good, when the app ends. */
	public synchronized void SMTClose() {
		mClosed = true;
		if (mInterface.InterfaceDevice != null) {
			mInterface.closeinterface();
		}
		clearSensors();
	}

	public boolean isClosed() {
		return mClosed;
	}

	/** The interface was disconnected or its link lost: its sensors are gone. */
	@Override
	public void onDisconnectInterface() {
		Log.i(TAG, "interface disconnected: " + mInterfacesimpleinfo);
		clearSensors();
		mInterfacesimpleinfo = "";
	}

	private void clearSensors() {
		for (int i = 0; i < mConnectedSensors.length; i++) {
			mConnectedSensors[i] = null;
		}
	}

	/**
	 * Reads the sensor catalog (assets/sensor_catalog.xml): sensor elements describe each sensor,
	 * scan elements the addresses probed, in order, with the IDs that name a sensor there. Returns
	 * an empty catalog when the file cannot be read.
	 */
	public static ScSensorInformations loadSensorInfos(AssetManager assets) {
		ScSensorInformations infos = new ScSensorInformations();
		Map<String, ScSensorInfo> sensors = new HashMap<String, ScSensorInfo>();
		ScSensorInfo sensor = null;
		ScSensorInfo.UnitInfo unit = null;
		ScScanInfo scan = null;
		try (InputStream in = assets.open(SENSOR_CATALOG)) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, "UTF-8");
			for (int e = p.getEventType(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
				if (e != XmlPullParser.START_TAG) {
					continue;
				}
				switch (p.getName()) {
					case "sensor":
						sensor = new ScSensorInfo();
						sensor.uid = p.getAttributeValue(null, "uid");
						sensor.uid_code = SENSOR_ID_CODE.valueOf(sensor.uid);
						sensor.BasicInfo.fullname = p.getAttributeValue(null, "name");
						sensor.SCCAccess.nsccAddress = Integer.decode(p.getAttributeValue(null, "address"));
						sensor.SCCAccess.nsccAccessType = I2C_PROTOCOL_TYPE.valueOf(p.getAttributeValue(null, "access"));
						sensor.SCCAccess.nsccSpeed = I2C_CLK_SPEED.IIC_CLK_100KHZ;
						sensor.SCCAccess.nsccReadbyteNum = IIC_READ_BYTE_NUM.valueOf(p.getAttributeValue(null, "bytes")).mValue;
						sensor.SCCAccess.nsccDataType = SCC_DATA_TYPE.valueOf(p.getAttributeValue(null, "dtype"));
						sensor.CalibrationInfo.ncalibrationType = CALIBRATION_TYPE.valueOf(p.getAttributeValue(null, "caltype"));
						sensor.CalibrationInfo.isUserCalibration = intAttribute(p, "usercal");
						sensor.CalibrationInfo.isZeroSet = intAttribute(p, "zeroset");
						sensor.CalibrationInfo.isSetting = intAttribute(p, "setting");
						sensor.CalibrationInfo.isGaugeView = intAttribute(p, "gauge");
						sensor.CalibrationInfo.userCalibrationPoints = doublesAttribute(p, "calpoints");
						sensors.put(sensor.uid, sensor);
						break;
					case "read": {
						UnitAccess access = new UnitAccess();
						access.nsccWordAddress = Integer.decode(p.getAttributeValue(null, "word"));
						access.nsccSetupType = I2C_PROTOCOL_TYPE.READ_ADC_DATA;
						String setup = p.getAttributeValue(null, "setup");
						if (setup != null) {
							access.nsccSetupType = I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA;
							access.nsccSetupWordAddress = Integer.decode(setup);
							access.nsccSetupBytenum = 1;
							access.sccSetupDatas = intAttribute(p, "data");
						}
						sensor.SCCAccess.unitAccessList.add(access);
						break;
					}
					case "unit":
						unit = new ScSensorInfo.UnitInfo();
						unit.unit_subname = p.getAttributeValue(null, "name");
						unit.rangeListIndex = sensor.BasicInfo.UnitList.size();
						sensor.BasicInfo.UnitList.add(unit);
						break;
					case "range": {
						ScSensorInfo.RangeInfo range = new ScSensorInfo.RangeInfo();
						range.description = p.getAttributeValue(null, "desc");
						range.min = Double.parseDouble(p.getAttributeValue(null, "min"));
						range.digit = intAttribute(p, "digit");
						range.cal_func_index = intAttribute(p, "func");
						range.controloption = intAttribute(p, "option");
						unit.Ranges.add(range);
						break;
					}
					case "func": {
						CalibrationFunction f = new CalibrationFunction();
						f.ncalFunction = SENSOR_CAL_FUNCS.valueOf(p.getAttributeValue(null, "type"));
						f.ncalpoint = intAttribute(p, "points");
						double[] params = doublesAttribute(p, "params");
						System.arraycopy(params, 0, f.FunctionParams, 0, params.length);
						sensor.CalibrationInfo.calFuncList.add(f);
						break;
					}
					case "scan":
						scan = new ScScanInfo();
						scan.sccAddress = p.getAttributeValue(null, "address");
						scan.nsccAddress = Integer.decode(scan.sccAddress);
						scan.nsccAccessType = I2C_PROTOCOL_TYPE.valueOf(p.getAttributeValue(null, "access"));
						scan.nsccSpeed = I2C_CLK_SPEED.IIC_CLK_100KHZ;
						scan.nsccReadbyteNum = IIC_READ_BYTE_NUM.valueOf(p.getAttributeValue(null, "bytes"));
						scan.nsccWordAddress = Integer.decode(p.getAttributeValue(null, "word"));
						infos.ScanList.add(scan);
						break;
					case "detect": {
						ScanDetectValue detect = new ScanDetectValue();
						detect.nminV = Long.decode(p.getAttributeValue(null, "id"));
						String max = p.getAttributeValue(null, "max");
						detect.nmaxV = (max == null) ? detect.nminV : Long.decode(max);
						detect.sensorID = p.getAttributeValue(null, "sensor");
						detect.sensorInfo = sensors.get(detect.sensorID);
						scan.DetectList.add(detect);
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "sensor catalog unreadable", e);
			return new ScSensorInformations();
		}
		return infos;
	}

	private static int intAttribute(XmlPullParser p, String name) {
		String value = p.getAttributeValue(null, name);
		return value == null ? 0 : Integer.decode(value);
	}

	private static double[] doublesAttribute(XmlPullParser p, String name) {
		String value = p.getAttributeValue(null, name);
		if (value == null) {
			return new double[0];
		}
		String[] parts = value.trim().split("\\s+");
		double[] result = new double[parts.length];
		for (int i = 0; i < parts.length; i++) {
			result[i] = Double.parseDouble(parts[i]);
		}
		return result;
	}
}

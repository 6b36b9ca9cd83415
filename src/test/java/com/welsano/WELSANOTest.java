/*
 * Drives the WELSANO SDK end to end under Robolectric against the StandIn device classes. These
 * are reached over a local TCP server, USB bulk transfers or Bluetooth sockets through the two
 * shadows, plus the host SensorManager. Each test connects one interface and polls SMTDetectSensor
 * until sensors are found. It then checks identification, oneshot reads, timed measurement,
 * calibration, firmware update, battery reports or link loss. Some tests reach private fields and
 * methods of SMBLInterface by reflection to drive packet handling or calibration reads directly.
 * setUp reloads the static sensor-info table before each test, and tearDown closes the SDK and
 * turns the linker off.
 */
package com.welsano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.standin.StandInFreeLinker;
import com.welsano.standin.StandInLink;
import com.welsano.standin.StandInLinker;
import com.welsano.standin.StandInSensor;
import com.welsano.standin.StandInTcpServer;
import com.welsano.standin.StandInWirelessSensor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { StandInSocketShadow.class, StandInUsbShadow.class })
public class WELSANOTest {
	// Module id given to the K-type modules below; the SDK is expected to classify it as
	// SMBL_KTYPE_O2.
	private static final int O2_ID = 0x4B334241;
	private final Application app = RuntimeEnvironment.getApplication();
	private final WELSANO sdk = new WELSANO();
	// Shared by the TCP, USB and SmartLinker tests; turned off in tearDown after the SDK is
	// closed.
	private final StandInLinker linker = new StandInLinker();

	@Before
	public void setUp() {
		// The table is static, so every test reloads it from the application's assets before
		// connecting.
		WELSANO.SMBLSensorInfos = WELSANO.loadSensorInfos(app.getAssets());
	}

	@After
	public void tearDown() {
		sdk.SMTClose();
		linker.turnOff();
	}

	/** Polls as SensorDetectTimer does until the sensors were scanned (1) and nothing changes. */
	private int detect() throws InterruptedException {
		int ret = 0;
		boolean scanned = false;
		// Up to 60 polls 50 ms apart, about 3 s. The loop ends once some poll returned 1 and a
		// later one returned 0; for example, returns 0, 1, 0 stop after the third poll.
		for (int i = 0; i < 60 && !(scanned && ret == 0); i++) {
			ret = sdk.SMTDetectSensor();
			scanned |= ret == 1;
			Thread.sleep(50);
		}
		// Reports 1 if any poll returned 1, even when later polls changed nothing; otherwise the
		// last code, such as -2.
		return scanned ? 1 : ret;
	}

	private void connectBluetooth(StandInLink device, BluetoothType type) {
		// The default adapter must report enabled before the SDK's Bluetooth connect runs.
		Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// Every Bluetooth test uses this one address, so the put replaces the previous test's
		// device.
		StandInSocketShadow.DEVICES.put("00:11:22:33:44:55", device);
		sdk.SMTConnectBluetooth(app, type, "00:11:22:33:44:55", type.name());
	}

	private void connectTcp() throws Exception {
		// The SDK reads the static port, so it must be set to the server's port before
		// SMTConnectTCP.
		SMBLTCPDevice.PORT = new StandInTcpServer(linker).getPort();
		sdk.SMTConnectTCP(app);
	}

	@Test
	public void tcpLinkerFindsTwoSensorsWhoseValuesChange() throws Exception {
		// The assertions below accept 300 ± 50.01 for this module and require two reads 300 ms
		// apart to differ.
		linker.plug(0, StandInSensor.mbl(33, 300, 50));
		linker.plug(2, StandInSensor.ktype(O2_ID, 20.9, 6144 / 20.9, 20.9, 0.5));
		connectTcp();
		assertEquals(1, detect());
		ScSensorInfo[] sensors = sdk.SMTGetConnectedSensors();
		// The sensor array is indexed by linker port, so port 2's module is at index 2 and index 1
		// stays empty.
		assertEquals(SENSOR_ID_CODE.MBL_ILLUMINATION_033, sensors[0].uid_code);
		assertEquals(SENSOR_ID_CODE.SMBL_KTYPE_O2, sensors[2].uid_code);
		double[] first = new double[4];
		double[] later = new double[4];
		assertTrue(sdk.SMTOneshot(0, first));
		Thread.sleep(300);
		assertTrue(sdk.SMTOneshot(0, later));
		// With a delta, assertNotEquals passes only when the two values differ by more than 1e-6.
		assertNotEquals(first[0], later[0], 1e-6);
		assertEquals(300, later[0], 50.01);
		assertTrue(sdk.SMTOneshot(2, later));
		assertEquals(20.9, later[0], 0.6);

		// unplugging a sensor is detected; the other stays
		linker.unplug(0);
		// The unplug is a change, so the scan reports 1 again, and only port 0's slot is cleared.
		assertEquals(1, detect());
		assertNull(sdk.SMTGetConnectedSensors()[0]);
		assertEquals(SENSOR_ID_CODE.SMBL_KTYPE_O2, sdk.SMTGetConnectedSensors()[2].uid_code);
	}

	@Test
	public void refusedTcpConnectIsReportedAsNotConnected() throws Exception {
		// Port 0 makes the OS pick a free port; closing the socket leaves nothing listening there,
		// so the connect is refused.
		ServerSocket free = new ServerSocket(0);
		SMBLTCPDevice.PORT = free.getLocalPort();
		free.close();
		assertFalse(sdk.SMTConnectTCP(app));
		int ret = -3;
		// Polls up to 40 times 50 ms while the code stays -3. The refusal must then settle to -2
		// and stay there on the next poll.
		for (int i = 0; i < 40 && ret == -3; i++) {
			Thread.sleep(50);
			ret = sdk.SMTDetectSensor();
		}
		assertEquals(-2, ret);
		assertEquals(-2, sdk.SMTDetectSensor());
	}

	@Test
	public void internalDeviceShowsTheHostSensorAndRunsItsCount() throws Exception {
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager host = Shadows.shadowOf(manager);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		host.addSensor(light);
		assertTrue(sdk.SMTConnectInternal(app, manager, Sensor.TYPE_LIGHT));
		// One event is sent before detection; every later read of the light sensor must return its
		// 321.5.
		host.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 321.5f }).build());
		assertEquals(1, detect());
		assertEquals(SENSOR_ID_CODE.SC_LIGHT_INNER, sdk.SMTGetConnectedSensors()[0].uid_code);
		double[] v = new double[100];
		double[] times = new double[100];
		assertTrue(sdk.SMTOneshot(0, v));
		assertEquals(321.5, v[0], 1e-3);
		// 20 Hz for 0.5 s
		assertTrue(sdk.SMTMeasureStart(1, 50000, 500));
		Thread.sleep(1000);
		// The period of 50000 and the duration of 500 give 500 / 50 = 10 samples, timed 0 to 9 ×
		// 0.05 = 0.45 s. The 1 s sleep leaves time for the run to end.
		assertEquals(10, sdk.SMTMeasureRead(0, v, times, 100));
		assertEquals(0.45, times[9], 1e-9);
		assertEquals(321.5, v[9], 1e-3);
	}

	@Test
	public void closedInterfaceConnectsAndMeasuresAgain() throws Exception {
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
		Shadows.shadowOf(manager).addSensor(light);
		assertTrue(sdk.SMTConnectInternal(app, manager, Sensor.TYPE_LIGHT));
		// Closing the interface directly must leave it in a state where SMTConnectInternal
		// succeeds again.
		sdk.mInterface.closeinterface();
		assertTrue(sdk.SMTConnectInternal(app, manager, Sensor.TYPE_LIGHT));
		// The event is sent after the reconnect so the listener registered by the second connect
		// receives it.
		Shadows.shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 321.5f }).build());
		assertEquals(1, detect());
		double[] v = new double[100];
		assertTrue(sdk.SMTMeasureStart(1, 50000, 500));
		Thread.sleep(1000);
		assertEquals(10, sdk.SMTMeasureRead(0, v, new double[100], 100));
		assertEquals(321.5, v[9], 1e-3);
	}

	/** A private field of the interface. */
	private Object field(String name) throws Exception {
		// Reads a private field from sdk.mInterface by name. The tests using it expect the field
		// to exist before any connect.
		Field f = SMBLInterface.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(sdk.mInterface);
	}

	@Test
	public void runPacketStoresEachEnabledChannelsOwnSamples() throws Exception {
		// Both arrays are indexed by channel; only channels 1 and 2 are enabled, each with
		// MultiCount 1.
		boolean[] enabled = (boolean[]) field("m_Measure_enable_ch");
		I2C_IoTimeEventDesc desc = (I2C_IoTimeEventDesc) field("m_measure_I2CDesc");
		for (int ch = 1; ch <= 2; ch++) {
			enabled[ch] = true;
			desc.MultiCount[ch] = 1;
		}
		// counts of channels 1 to 3 at 12, then channel 1's two samples and channel 2's two
		ByteBuffer body = ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN);
		// Seven little-endian ints fill the 28 bytes exactly: counts 2, 2 and 0, then samples 11
		// and 12 for channel 1, then 21 and 22 for channel 2.
		body.putInt(2).putInt(2).putInt(0).putInt(11).putInt(12).putInt(21).putInt(22);
		Method process = SMBLInterface.class.getDeclaredMethod("ProcessPacket", SMBLMessage.class);
		process.setAccessible(true);
		// Calls the private packet handler directly with a RUN_READ_VARIABLE_ACK packet wrapping
		// the body; no device is connected.
		process.invoke(sdk.mInterface, SMBLMessage.createMessage(SMBLInterface.MTSYNC_CMD_RUN_READ_VARIABLE_ACK, body.array(), 0, 28));
		int[] data = (int[]) field("m_MeasureBuff_data");
		// Each channel's samples are expected to start at channel × 0x100000: 0x100000 for channel
		// 1 and 0x200000 for channel 2.
		assertEquals(11, data[0x100000]);
		assertEquals(12, data[0x100000 + 1]);
		assertEquals(21, data[2 * 0x100000]);
		assertEquals(22, data[2 * 0x100000 + 1]);
	}

	@Test
	public void measureStreamUpdatesTheSnapshotWithItsSamples() throws Exception {
		linker.plug(3, StandInSensor.mbl(32, 101.3, 0));
		connectTcp();
		assertEquals(1, detect());
		double[] v = new double[4];
		assertTrue(sdk.SMTOneshot(3, v));
		// The snapshot is expected to hold 32 bytes per channel, so channel 3's raw word sits at 3
		// × 32 = 96.
		ByteBuffer snapshot = (ByteBuffer) field("SensorSnapshotData");
		int raw = snapshot.getInt(3 * 32);
		// Mask 1 << 3 = 8 selects only channel 3, with a period of 10000, that is 10 ms as the
		// later test's times show.
		assertTrue(sdk.SMTMeasureStart(1 << 3, 10000, 0));
		Thread.sleep(400);
		assertTrue(sdk.SMTMeasureStop());
		// With a spread of 0 every streamed sample has the raw value of the oneshot, so the
		// snapshot word must be unchanged.
		assertEquals(raw, snapshot.getInt(3 * 32));
	}

	/** A wireless thermometer (23.5 °C) connected as the interface, its sensor found. */
	private StandInWirelessSensor connectThermometer() throws Exception {
		StandInWirelessSensor thermometer = new StandInWirelessSensor("WL100T", StandInSensor.mbl(100, 23.5, 0));
		// The wireless sensor is itself the interface, and its one sensor appears on channel 0.
		connectBluetooth(thermometer, BluetoothType.WIRELESS_SENSOR);
		assertEquals(1, detect());
		return thermometer;
	}

	@Test
	public void wirelessChannelDroppingItsLinkLeavesTheOthersAlone() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		StandInSocketShadow.DEVICES.put("00:11:22:33:44:98", new StandInWirelessSensor("WL101V", StandInSensor.mbl(101, 1.5, 0)));
		// Connects a second wireless sensor, registered under its own address, as a further
		// channel.
		sdk.mInterface.addSensor("00:11:22:33:44:98");
		assertEquals(1, detect());
		ScSensorInfo thermometerInfo = sdk.SMTGetConnectedSensors()[0];
		// the device clears channel 1's connected bit, as when a sensor reports another mode
		Field connected = WirelessDevice.class.getDeclaredField("mBitflag_SensorConnected");
		connected.setAccessible(true);
		// Writing 1 keeps only bit 0 (channel 0) set and clears channel 1's bit.
		connected.setByte(sdk.mInterface.InterfaceDevice, (byte) 1);
		assertEquals(1, sdk.SMTDetectSensor());
		assertNull(sdk.SMTGetConnectedSensors()[1]);
		// assertSame requires channel 0's info to be the same object, not one rebuilt by the scan.
		assertSame(thermometerInfo, sdk.SMTGetConnectedSensors()[0]);
		thermometer.turnOff();
	}

	@Test
	public void barometerPhotogateAndThe099VariantAreToldApart() throws Exception {
		// The barometer's oneshot is expected to give three values: pressure in v[0], about 0 in
		// v[1] and temperature in v[2].
		linker.plug(0, StandInSensor.barometer(1013.25, 21.0));
		linker.plug(1, StandInSensor.mbl(99, 101.3, 0));
		linker.plug(2, StandInSensor.photogate(1));
		connectTcp();
		assertEquals(1, detect());
		ScSensorInfo[] sensors = sdk.SMTGetConnectedSensors();
		assertEquals(SENSOR_ID_CODE.SMBL_BAROMETER, sensors[0].uid_code);
		assertEquals(SENSOR_ID_CODE.MBL_PRESSURE_099, sensors[1].uid_code);
		assertEquals(SENSOR_ID_CODE.SMBL_PHOTOGATE_DIGITAL, sensors[2].uid_code);
		double[] v = new double[4];
		assertTrue(sdk.SMTOneshot(0, v));
		assertEquals(1013.25, v[0], 0.5);
		assertEquals(0, v[1], 5);
		assertEquals(21.0, v[2], 0.2);
		assertTrue(sdk.SMTOneshot(2, v));
		assertEquals(1, v[0], 1e-9);
	}

	/** Attaches the linker as the sensor box's USB device (VID 1155, PID 22336) with bulk IN and OUT. */
	private void connectUsb() {
		// Endpoint address 0x81 has the direction bit set, making it IN; 0x01 is OUT. Attribute 2
		// marks both as bulk with 64-byte packets.
		UsbInterface intf = new UsbInterface(0, 0, "data", 10, 0, 0);
		intf.setEndpoints(new UsbEndpoint[] { new UsbEndpoint(0x81, 2, 64, 0), new UsbEndpoint(0x01, 2, 64, 0) });
		UsbConfiguration config = new UsbConfiguration(1, "c", 0, 50);
		config.setInterfaces(new UsbInterface[] { intf });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1155, 22336, 0, 0, 0, "KD", "Linker", "1",
				new UsbConfiguration[] { config }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
		// Passing true also grants the app permission for the device.
		Shadows.shadowOf(usb).addOrUpdateUsbDevice(device, true);
		// Bulk transfers from the SDK now go to the shared linker through StandInUsbShadow.
		StandInUsbShadow.DEVICE = linker;
		sdk.SMTConnectUSB(app, usb, null);
	}

	@Test
	public void usbLinkerFindsItsSensorAndReadsIt() throws Exception {
		linker.plug(1, StandInSensor.mbl(61, 120, 10));
		connectUsb();
		assertEquals(1, detect());
		// The interface description must name the USB transport.
		assertTrue(sdk.mInterfacesimpleinfo.contains("USB"));
		assertEquals(SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061, sdk.SMTGetConnectedSensors()[1].uid_code);
		double[] v = new double[4];
		assertTrue(sdk.SMTOneshot(1, v));
		assertEquals(120, v[0], 10.01);
	}

	@Test
	public void wirelessSensorIsFoundByItsNameAndReadsItsValue() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		assertEquals(SENSOR_ID_CODE.WIRELESS_TEMPERATURE_100, sdk.SMTGetConnectedSensors()[0].uid_code);
		assertEquals(23.5, read(0), 0.001);
		thermometer.turnOff();
	}

	@Test
	public void wirelessRepliesComeInStepWithTheirQueries() throws Exception {
		StandInWirelessSensor thermometer = connectThermometer();
		StandInSocketShadow.DEVICES.put("00:11:22:33:44:98", new StandInWirelessSensor("WL101V", StandInSensor.mbl(101, 1.5, 0)));
		StandInSocketShadow.DEVICES.put("00:11:22:33:44:97", new StandInWirelessSensor("WL101V", StandInSensor.mbl(101, 2.5, 0)));
		for (String address : new String[] { "00:11:22:33:44:98", "00:11:22:33:44:97" }) {
			sdk.mInterface.addSensor(address);
			assertEquals(1, detect());
		}
		// No link is registered under this address, so the shadow's connect throws IOException for
		// this channel.
		sdk.mInterface.addSensor("00:11:22:33:44:96");   // out of reach
		double[] expected = { 23.5, 1.5, 2.5 };
		// 90 steps make 30 rounds of channels 0, 1, 2, with a status poll before each round that
		// must report no change. After the first round's double reads, single reads must return
		// their own channel's value; for example, i = 4 reads channel 1 and expects 1.5.
		for (int i = 0; i < 90; i++) {   // as the timers poll: status, then each channel's value
			if (i % 3 == 0) {
				assertEquals(0, sdk.SMTDetectSensor());
			}
			assertEquals(expected[i % 3], i < 3 ? read(i) : oneshot(i % 3), 0.001);
		}
		thermometer.turnOff();
	}

	@Test
	public void wirelessMeasurementKeepsItsIntervalAndGoesOnWithTheSensorLeft() throws Exception {
		StandInWirelessSensor thermometer = new StandInWirelessSensor("WL100T", StandInSensor.mbl(100, 23.5, 0));
		StandInWirelessSensor voltmeter = new StandInWirelessSensor("WL101V", StandInSensor.mbl(101, 1.5, 0));
		// Later the version query must return "115" from this sensor once the thermometer is gone.
		voltmeter.version = "v115";
		connectBluetooth(thermometer, BluetoothType.WIRELESS_SENSOR);
		assertEquals(1, detect());
		StandInSocketShadow.DEVICES.put("00:11:22:33:44:98", voltmeter);
		sdk.mInterface.addSensor("00:11:22:33:44:98");
		assertEquals(1, detect());
		WirelessDevice wireless = (WirelessDevice) sdk.mInterface.InterfaceDevice;
		// every 700 ms: the samples' times step as their arrivals do
		assertTrue(sdk.SMTMeasureStart(3, 700000, 0));
		double[] datas = new double[100];
		double[] times = new double[100];
		long firstAt = 0;
		long lastAt = 0;
		double lastTime = 0;
		// Polls for 2.6 s every 20 ms. It records when the first and last non-empty reads arrived
		// and the time of the last sample.
		for (long end = System.currentTimeMillis() + 2600; System.currentTimeMillis() < end; Thread.sleep(20)) {
			int n = sdk.SMTMeasureRead(0, datas, times, 100);
			if (n > 0) {
				lastAt = System.currentTimeMillis();
				firstAt = (firstAt == 0) ? lastAt : firstAt;
				lastTime = times[n - 1];
			}
		}
		// At 700 ms per sample, 2.6 s gives samples at 0, 0.7, 1.4 and maybe 2.1 s.
		assertTrue(lastTime >= 1.4);
		// The span of sample times must match the wall-clock span of their arrival within 250 ms;
		// for example, a last time of 2.1 s needs 1850 to 2350 ms.
		assertEquals(lastTime * 1000, lastAt - firstAt, 250);
		// the thermometer goes: the voltmeter's samples still come
		thermometer.turnOff();
		// Waits up to 50 × 20 ms = 1 s for channel 0's connected flag to clear.
		for (int i = 0; i < 50 && wireless.getSensorConnected()[0]; i++) {
			Thread.sleep(20);
		}
		// Drains channel 1's buffered samples so the read after the sleep counts only new ones.
		sdk.SMTMeasureRead(1, datas, times, 100);
		Thread.sleep(1600);
		// 1.6 s at 700 ms must bring at least one new sample for channel 1.
		assertTrue(sdk.SMTMeasureRead(1, datas, times, 100) > 0);
		assertTrue(sdk.SMTMeasureStop());
		// and version queries go to it
		assertEquals("115", sdk.mInterface.getFirmwareVer());
		assertEquals("CLASSIC", wireless.getWirelessConnectionType());
		voltmeter.turnOff();
	}

	@Test
	public void wirelessSensorDisconnectedWhileConnectingStaysDisconnected() throws Exception {
		final CountDownLatch reached = new CountDownLatch(1);
		// open blocks until the latch is released, which keeps the connect in CONNECTING while the
		// test disconnects.
		StandInWirelessSensor slow = new StandInWirelessSensor("WL100T", StandInSensor.mbl(100, 23.5, 0)) {
			@Override
			public void open() throws IOException {
				try {
					reached.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				super.open();
			}
		};
		connectBluetooth(slow, BluetoothType.WIRELESS_SENSOR);
		WirelessDevice wireless = (WirelessDevice) sdk.mInterface.InterfaceDevice;
		// SMTConnectBluetooth must return while the socket connect is still blocked.
		assertEquals(SMBLBluetoothDevice.ConnectState.CONNECTING, wireless.getState());
		// Disconnecting marks the socket closed. When open then completes, the shadow's connect
		// throws, and the state must end NONE, not connected.
		sdk.SMTDisconnect();
		reached.countDown();
		// Gives the connect thread time to finish after open is released.
		Thread.sleep(300);
		assertEquals(SMBLBluetoothDevice.ConnectState.NONE, wireless.getState());
		slow.turnOff();
	}

	@Test
	public void smartLinkerOverBluetoothFindsItsSensors() throws Exception {
		linker.plug(0, StandInSensor.mbl(61, 120, 10));
		linker.plug(1, StandInSensor.mbl(33, 300, 50));
		// The same linker used over TCP is reached here as a SmartLinker socket.
		connectBluetooth(linker, BluetoothType.SMARTLINKER);
		assertEquals(1, detect());
		assertEquals(SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061, sdk.SMTGetConnectedSensors()[0].uid_code);
		assertEquals(SENSOR_ID_CODE.MBL_ILLUMINATION_033, sdk.SMTGetConnectedSensors()[1].uid_code);
		double[] v = new double[4];
		assertTrue(sdk.SMTOneshot(0, v));
		assertEquals(120, v[0], 10.01);
		assertEquals("123", sdk.mInterface.getFirmwareVer());
	}

	/** A firmware image the linker takes: its magic, the new version, then filler. */
	private static byte[] firmware(int version, int size) {
		// The filler loop writes size − 8 bytes. It fills the image exactly only when
		// FIRMWARE_MAGIC is four bytes; a longer one makes put throw BufferOverflowException.
		ByteBuffer image = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
		image.put(StandInLinker.FIRMWARE_MAGIC).putInt(version);
		for (int i = 8; i < size; i++) {
			// Filler bytes wrap, for example i = 300 gives 44.
			image.put((byte) i);
		}
		return image.array();
	}

	@Test
	public void firmwareUpdatesInstallTheImage() throws Exception {
		linker.plug(0, StandInSensor.mbl(33, 300, 50));
		connectBluetooth(linker, BluetoothType.SMARTLINKER);
		assertEquals(1, detect());
		// Each update path must leave the linker reporting the version written into its image: 124
		// here, then 125 from a 513-byte image.
		assertTrue(sdk.mInterface.frimwareUpdate_for_kdprotocol(firmware(124, 700)));
		assertEquals("124", sdk.mInterface.getFirmwareVer());
		assertTrue(sdk.mInterface.frimwareUpdate_for_newinterface(firmware(125, 513), new ProgressDialog(app), new Activity()));
		assertEquals("125", sdk.mInterface.getFirmwareVer());
	}

	@Test
	public void freeLinkerFindsItsSensorsAndSwitchesARange() throws Exception {
		StandInFreeLinker freeLinker = new StandInFreeLinker();
		StandInSensor light = StandInSensor.mbl(33, 2000, 0);
		// Three ranges with full scales of 600, 6000 and 60000. In the first range a true value of
		// 2000 reads as 600.
		light.fullScale = new double[] { 600, 6000, 60000 };
		freeLinker.ports[0] = light;
		freeLinker.ports[2] = StandInSensor.mbl(32, 101.3, 0);
		connectBluetooth(freeLinker, BluetoothType.FREELINKER);
		assertEquals(1, detect());
		ScSensorInfo[] sensors = sdk.SMTGetConnectedSensors();
		assertEquals(SENSOR_ID_CODE.MBL_PRESSURE_032, sensors[2].uid_code);
		assertEquals(600, read(0), 0.01);
		sensors[0].BasicInfo.UnitList.get(0).uRangeSelectedIndex = 1;
		// Selecting index 1 must reach the device as range number 2 and read the true 2000.
		assertTrue(sdk.SMTSensorControl(sensors[0], 0));
		assertEquals(2, freeLinker.ranges[0]);
		assertEquals(2000, read(0), 0.01);
		freeLinker.turnOff();
	}

	/** FreeLinker and a wireless sensor answer a snapshot with the values of the one before, so this reads twice. */
	private double read(int channel) throws InterruptedException {
		// The first result is discarded, and 200 ms pass before the read that counts.
		sdk.SMTOneshot(channel, new double[4]);
		Thread.sleep(200);
		return oneshot(channel);
	}

	private double oneshot(int channel) {
		double[] v = new double[4];
		// Only the first value of the reply is returned.
		assertTrue(sdk.SMTOneshot(channel, v));
		return v[0];
	}

	@Test
	public void lostLinkDropsTheInterfaceAndItsSensors() throws Exception {
		StandInFreeLinker freeLinker = new StandInFreeLinker();
		freeLinker.ports[1] = StandInSensor.mbl(32, 101.3, 0);
		// Checks a FreeLinker on channel 1, then a SmartLinker on channel 0, one after the other
		// under the same address.
		loseLink(freeLinker, BluetoothType.FREELINKER, 1);
		// so does a SmartLinker's
		linker.plug(0, StandInSensor.mbl(33, 300, 50));
		loseLink(linker, BluetoothType.SMARTLINKER, 0);
	}

	/** Connects device with a sensor on channel, turns it off and waits for the SDK to drop both. */
	private void loseLink(StandInLink device, BluetoothType type, int channel) throws Exception {
		connectBluetooth(device, type);
		assertEquals(1, detect());
		device.turnOff();
		// Waits up to 50 × 20 ms = 1 s for the channel to be cleared.
		for (int i = 0; i < 50 && sdk.SMTGetConnectedSensors()[channel] != null; i++) {
			Thread.sleep(20);
		}
		assertNull(sdk.SMTGetConnectedSensors()[channel]);
		// Losing the link must also clear the interface description and make detection report -2.
		assertEquals("", sdk.mInterfacesimpleinfo);
		assertEquals(-2, sdk.SMTDetectSensor());
	}

	@Test
	public void unknownSensorIsLeftOutAndSilentOrGarbledRepliesFailARead() throws Exception {
		// Id 77 is expected to match no entry in the sensor table, so port 0 stays empty while
		// port 1 is found.
		linker.plug(0, StandInSensor.mbl(77, 1, 0));
		linker.plug(1, StandInSensor.mbl(32, 101.3, 0));
		connectTcp();
		assertEquals(1, detect());
		assertNull(sdk.SMTGetConnectedSensors()[0]);
		double[] v = new double[4];
		// A garbled reply and then no reply must each fail the read, and a normal reply after them
		// must succeed again.
		linker.corrupt = true;
		assertFalse(sdk.SMTOneshot(1, v));
		linker.corrupt = false;
		linker.mute = true;
		assertFalse(sdk.SMTOneshot(1, v));
		linker.mute = false;
		assertTrue(sdk.SMTOneshot(1, v));
		assertEquals(101.3, v[0], 0.01);
	}

	@Test
	public void batteryStateReachesTheNotifier() throws Exception {
		final List<String> states = new ArrayList<String>();
		// Records each report as "state remain" in arrival order.
		sdk.mInterface.setBatteryNotifier((state, remain) -> states.add(state + " " + remain));
		linker.battery = 10;
		connectTcp();
		// Only the notifier is checked here, not detect's return.
		detect();
		// A battery level of 10 must be reported first as LowAlert with remain 10; a level of
		// 10100 as FullCharged with remain 100.
		assertEquals("LowAlert 10", states.get(0));
		linker.battery = 10100;
		sdk.SMTDetectSensor();
		assertEquals("FullCharged 100", states.get(states.size() - 1));
	}

	/** Plugs module into port B of the linker reached over TCP, connected until it is found. */
	private StandInSensor connectOnB(StandInSensor module) throws Exception {
		linker.plug(1, module);
		connectTcp();
		assertEquals(1, detect());
		return module;
	}

	@Test
	public void userCalibrationMovesTheConvertedValueAndResetRestoresIt() throws Exception {
		// The third argument is the value's ADC factor, so the factory ADC is 6144 at 20.9, as in
		// the 6000 case below.
		StandInSensor o2 = connectOnB(StandInSensor.ktype(O2_ID, 20.9, 6144 / 20.9, 20.9, 0));
		double[] v = new double[4];
		assertTrue(sdk.SMTOneshot(1, v));
		double adc = sdk.mInterface.GetSnapshotADCValue(1);
		double[][] points = new double[8][3];
		// Only row 0 is filled: reference 25.0 with the current value and ADC. With a count of 2
		// the module must end up holding two user points and read 25.0.
		points[0] = new double[] { 25.0, v[0], adc };
		assertTrue(sdk.SMTSetCalibration(1, points, 2));
		assertEquals(2, o2.userPointCount());
		assertTrue(sdk.SMTOneshot(1, v));
		assertEquals(25.0, v[0], 0.01);
		// A null table with count 0 must restore the factory reading of 20.9.
		assertTrue(sdk.SMTSetCalibration(1, null, 0));
		assertTrue(sdk.SMTOneshot(1, v));
		assertEquals(20.9, v[0], 0.01);
	}

	/** Writes data into a K-type module's memory at reg, as its 'W' 'Z' command does. */
	private static void poke(StandInSensor module, int reg, ByteBuffer data) {
		// Frame: 'W', 'Z', 0xA5, the register, the data length as one byte, then the data. The
		// length byte wraps above 255 bytes of data.
		byte[] command = ByteBuffer.allocate(5 + data.capacity()).put(new byte[] { 'W', 'Z', (byte) 0xA5, (byte) reg, (byte) data.capacity() }).put(data.array()).array();
		assertTrue(module.write(command, command.length));
	}

	private static ByteBuffer le(int size) {
		// K-type module data is written little-endian.
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** Reads the calibration of the K-type module on channel again, as its init does. */
	private boolean readKtypeCalibration(int channel) throws Exception {
		// Private method, called with the channel's current info; its Boolean result is unboxed.
		Method read = SMBLInterface.class.getDeclaredMethod("Read_Ktype_Calibrationinfos", ScSensorInfo.class, int.class);
		read.setAccessible(true);
		return (Boolean) read.invoke(sdk.mInterface, sdk.SMTGetConnectedSensors()[channel], channel);
	}

	@Test
	public void ktypeForcedTypeReadsItsPointsAndAFailedReadKeepsTheCalibration() throws Exception {
		// factory ADC 6000 at 20.9 %, within the oxygen module's bounds, and a type byte of 0 that
		// the oxygen module's forced two-point type overrides
		StandInSensor o2 = StandInSensor.ktype(O2_ID, 20.9, 6000 / 20.9, 20.9, 0);
		// Writes type byte 0, which the oxygen module's forced type must override.
		poke(o2, 0x13, le(1));
		connectOnB(o2);
		assertEquals(20.9, oneshot(1), 0.01);
		// With another address the module no longer answers, so the read fails. After the address
		// is restored, the value must still be 20.9, showing the earlier calibration was kept.
		o2.address = 0x72;   // the module stops answering
		assertFalse(readKtypeCalibration(1));
		o2.address = StandInSensor.KTYPE_ADDRESS;
		assertEquals(20.9, oneshot(1), 0.01);
	}

	@Test
	public void ktypeCalibrationWithNaNValuesIsRejected() throws Exception {
		StandInSensor o2 = connectOnB(StandInSensor.ktype(O2_ID, 20.9, 6144 / 20.9, 20.9, 0));
		assertTrue(readKtypeCalibration(1));
		// a factory point that decodes to NaN
		poke(o2, 0x14, le(4).putFloat(0, Float.NaN));
		assertFalse(readKtypeCalibration(1));
		// Restores the factory value so that only the next case can fail.
		poke(o2, 0x14, le(4).putFloat(0, 20.9f));
		// a user point that decodes to NaN, with user data selected
		poke(o2, 0x44, le(4).putFloat(0, Float.NaN));
		poke(o2, 0x60, le(2).putShort(0, (short) 6144));
		poke(o2, 0x43, le(1).put(0, (byte) 2));
		assertFalse(readKtypeCalibration(1));
		// Zeroing the user point, its ADC and the selector must make the read succeed again.
		poke(o2, 0x44, le(4));
		poke(o2, 0x60, le(2));
		poke(o2, 0x43, le(1));
		assertTrue(readKtypeCalibration(1));
		// a thermocouple module (seven points) without its user points: the user gain is 0 / 0
		ScSensorInfo module = sdk.SMTGetConnectedSensors()[1];
		// Reclassifies the found module in place as a thermocouple with the K-temperature function
		// and two extra functions, three in all.
		module.uid_code = SENSOR_ID_CODE.SMBL_KTYPE_KTEMPERATURE;
		module.CalibrationInfo.calFuncList.get(0).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_C;
		module.CalibrationInfo.calFuncList.add(new CalibrationFunction());
		module.CalibrationInfo.calFuncList.add(new CalibrationFunction());
		ByteBuffer adc = le(14);
		for (int i = 0; i < 7; i++) {
			// Seven ADC points from 7000 down to 1000 in steps of 1000, at register 0x30 with type
			// byte 8.
			adc.putShort(2 * i, (short) (7000 - 1000 * i));
		}
		poke(o2, 0x13, le(1).put(0, (byte) 8));
		poke(o2, 0x30, adc);
		assertFalse(readKtypeCalibration(1));
	}

	@Test
	public void measurementStreamsSamplesUntilStopped() throws Exception {
		linker.plug(3, StandInSensor.mbl(32, 101.3, 2));
		connectTcp();
		assertEquals(1, detect());
		assertTrue(sdk.SMTMeasureStart(1 << 3, 10000, 0));
		Thread.sleep(600);
		double[] datas = new double[200];
		double[] times = new double[200];
		int n = sdk.SMTMeasureRead(3, datas, times, 200);
		// 600 ms at 10 ms gives about 60 samples; more than 20 are required.
		assertTrue(n > 20);
		assertEquals(101.3, datas[n - 1], 2.01);
		// Sample k must be timed at 0.01 × k s; for example, n = 50 puts the last one at 0.49.
		assertEquals(0.01 * (n - 1), times[n - 1], 1e-9);
		// Channel 0 is outside mask 8, so reading it must return -1.
		assertEquals(-1, sdk.SMTMeasureRead(0, datas, times, 200));
		assertTrue(sdk.SMTMeasureStop());
		// Stopping the measurement must also stop the linker's run.
		assertTrue(!linker.isRunning());
	}
}

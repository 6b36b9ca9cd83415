package com.welsano.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/**
 * Stands in for a wireless sensor over Bluetooth serial, speaking WirelessSensorMessage frames:
 * "{{", 16 Base64 characters of a 12-byte body (command byte, data, byte sum of the first 11
 * bytes), "}}". It answers 'N' with 'n' and its name (e.g. WL100T), 'V' with 'v' and its
 * firmware version ("v" and digits), 'S' with 's' and its value now as a float, little-endian,
 * at body byte 2. The value follows the clock of the StandInSensor it measures with. 'C' with a
 * float (big-endian, body byte 1) calibrates it at one point: its value now reads that float from
 * then on; answered 'c'. 'X' drops that calibration, answered 'x'. 'M' with an interval (ms, a
 * big-endian short at body byte 1) sends, every interval from then on, 'm' with its value as 's'
 * does; 0 stops that. A frame with a bad sum is not answered.
 */
public class StandInWirelessSensor extends StandInLink {
	public final String name;
	public final StandInSensor sensor;
	public volatile String version = "v114";
	/** Added to the sensor's quantity by the user calibration, 0 without one. */
	private volatile double mOffset = 0;
	private final StringBuilder mLine = new StringBuilder();
	private Thread mMeasure;

	public StandInWirelessSensor(String name, StandInSensor sensor) {
		this.name = name;
		this.sensor = sensor;
	}

	@Override
	protected synchronized void received(byte[] data, int length) {
		mLine.append(new String(data, 0, length, StandardCharsets.US_ASCII));
		int start;
		int end;
		while ((start = mLine.indexOf("{{")) >= 0 && (end = mLine.indexOf("}}", start + 2)) >= 0) {
			String body = mLine.substring(start + 2, end);
			mLine.delete(0, end + 2);
			byte[] b;
			try {
				b = Base64.getDecoder().decode(body);
			} catch (IllegalArgumentException e) {
				continue;
			}
			if (b.length == 12 && sum(b) == b[11]) {
				command(b);
			}
		}
	}

	private static byte sum(byte[] b) {
		byte s = 0;
		for (int i = 0; i < 11; i++) {
			s += b[i];
		}
		return s;
	}

	private byte[] value() {
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat((float) (sensor.quantity() + mOffset)).array();
	}

	private void reply(char command, byte[] data) {
		byte[] b = new byte[12];
		b[0] = (byte) command;
		System.arraycopy(data, 0, b, 2, Math.min(data.length, 9));
		b[11] = sum(b);
		send(("{{" + Base64.getEncoder().withoutPadding().encodeToString(b) + "}}").getBytes(StandardCharsets.US_ASCII));
	}

	private static byte[] text(String s) {
		byte[] t = new byte[9];
		Arrays.fill(t, (byte) ' ');
		byte[] a = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(a, 0, t, 0, Math.min(a.length, 9));
		return t;
	}

	private void command(byte[] b) {
		switch (b[0]) {
			case 'N':
				reply('n', text(name));
				break;
			case 'V':
				reply('v', text(version));
				break;
			case 'S':
				reply('s', value());
				break;
			case 'M':
				measure(ByteBuffer.wrap(b, 1, 2).getShort());
				break;
			case 'C':
				mOffset = ByteBuffer.wrap(b, 1, 4).getFloat() - sensor.quantity();
				reply('c', new byte[0]);
				break;
			case 'X':
				mOffset = 0;
				reply('x', new byte[0]);
				break;
			default:
				break;
		}
	}

	/** Starts sending 'm' every intervalMs (0 stops), until the next 'M' or the sensor is off. */
	private void measure(final int intervalMs) {
		if (mMeasure != null) {
			mMeasure.interrupt();
			mMeasure = null;
		}
		if (intervalMs <= 0) {
			return;
		}
		mMeasure = new Thread(() -> {
			try {
				while (!isOff()) {
					Thread.sleep(intervalMs);
					reply('m', value());
				}
			} catch (InterruptedException e) {
				// stopped
			}
		});
		mMeasure.setDaemon(true);
		mMeasure.start();
	}
}

package com.welsano.standin;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Stands in for a FreeLinker interface over Bluetooth serial: four MBL sensor ports answered in
 * its text protocol. Commands arrive as S{...} and replies go back as {...}:
 * S{10,3} identify ({Science Cube MAX}); S{10,4} version ({Ver-x}); S{20} the sensor ID per port
 * ({33,0,32,0}, 0 for none); S{10,5} one value per port ({+2.50000E+1 ...}); S{12,period} the
 * sampling period in seconds; S{10,1} start, which streams the values every period (one value a
 * line when a single sensor is plugged and the period is under 50 ms) until S{10,0}; S{21,r,r,r}
 * the range (1..3) of ports 1 to 3, which limits a value to its sensor's full scale there;
 * S{22,port,1} stores the present value of a port as its zero, S{22,port,0} clears it.
 */
public class StandInFreeLinker extends StandInLink {
	public final StandInSensor[] ports = new StandInSensor[4];
	public final int[] ranges = { 1, 1, 1, 1 };
	private final double[] mZero = new double[4];
	public volatile String version = "1.05";

	private final StringBuilder mLine = new StringBuilder();
	private double mPeriod = 0.1;
	private volatile Thread mStream;

	@Override
	protected synchronized void received(byte[] data, int length) {
		mLine.append(new String(data, 0, length, StandardCharsets.US_ASCII));
		int end;
		while ((end = mLine.indexOf("}")) >= 0) {
			int start = mLine.indexOf("{");
			String body = (start >= 0 && start < end) ? mLine.substring(start + 1, end) : "";
			mLine.delete(0, end + 1);
			command(body.split(","));
		}
	}

	private void reply(String text) {
		send(("{" + text + "}").getBytes(StandardCharsets.US_ASCII));
	}

	private void command(String[] c) {
		switch (c[0]) {
			case "10":
				switch (c.length > 1 ? c[1] : "") {
					case "3": reply("Science Cube MAX"); break;
					case "4": reply("Ver-" + version); break;
					case "5": reply(values(4)); break;
					case "1": startStream(); break;
					case "0": stopStream(); break;
				}
				break;
			case "20": {
				StringBuilder ids = new StringBuilder();
				for (int p = 0; p < 4; p++) {
					ids.append(p == 0 ? "" : ",").append(ports[p] == null ? 0 : ports[p].number);
				}
				reply(ids.toString());
				break;
			}
			case "12":
				mPeriod = Double.parseDouble(c[1]);
				break;
			case "21":
				for (int p = 0; p + 1 < c.length && p < 3; p++) {
					ranges[p] = Integer.parseInt(c[p + 1].trim());
				}
				break;
			case "22": {
				int p = Integer.parseInt(c[1].trim()) - 1;
				mZero[p] = ("1".equals(c[2].trim()) && ports[p] != null) ? ports[p].quantity() : 0;
				break;
			}
		}
	}

	/** Values of the first count plugged-or-not ports, in the FreeLinker number format. */
	private String values(int count) {
		StringBuilder s = new StringBuilder();
		for (int p = 0, n = 0; p < 4 && n < count; p++) {
			if (count < 4 && ports[p] == null) {
				continue;
			}
			double v = (ports[p] == null) ? 0 : ports[p].quantity(ranges[p]) - mZero[p];
			s.append(n++ == 0 ? "" : " ").append(format(v));
		}
		return s.toString();
	}

	/** Sign, one digit, five decimals, E and a one-digit signed exponent. */
	static String format(double v) {
		String s = String.format(Locale.US, "%+.5E", v);
		int e = s.indexOf('E');
		return s.substring(0, e + 2) + Integer.parseInt(s.substring(e + 2));
	}

	private void startStream() {
		stopStream();
		int plugged = 0;
		for (StandInSensor s : ports) {
			plugged += (s == null) ? 0 : 1;
		}
		final int perLine = (plugged == 1 && mPeriod < 0.05) ? 1 : 4;
		final long periodNs = (long) (mPeriod * 1e9);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				long next = System.nanoTime();
				while (mStream == Thread.currentThread()) {
					synchronized (StandInFreeLinker.this) {
						reply(values(perLine));
					}
					next += periodNs;
					long wait = (next - System.nanoTime()) / 1000000;
					try {
						Thread.sleep(Math.max(wait, 0));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "StandInFreeLinker@stream");
		mStream = t;
		t.start();
	}

	private void stopStream() {
		Thread t = mStream;
		mStream = null;
		if (t != null) {
			t.interrupt();
		}
	}

	@Override
	public void turnOff() {
		stopStream();
		super.turnOff();
	}
}

package com.welsano.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stands in for a sensor module plugged into a port of an interface: an I2C slave with its own
 * register memory. The measured quantity follows a clock (base plus a 4 s sine of the given
 * amplitude), and every read of a value register returns it at the moment of the read.
 *
 * Two kinds exist. An MBL sensor answers on slave 0x22: register 0 holds its ID, "M" and three
 * digits of its number (e.g. 0x4D303332 for 32), register 1 + u the value of unit u times 10000,
 * little-endian. A K-type module answers on slave 0x71 (0xAA 0x55 address moves it) with the
 * "K" command set: 0x4B + register reads its memory; 'W' 'Z' 0xA5 register length data writes it;
 * 'S' starts and 's' stops its ADC. Its memory holds the calibration type at 0x13, the factory
 * points (float values at 0x14, 16-bit ADC codes at 0x30), the user point count at 0x43, the user
 * points (0x44, 0x60), its ID big-endian at 0x78 and, while started, the ADC code of the quantity
 * big-endian at 0x10. The ADC code is quantity * adcPerUnit.
 */
public class StandInSensor {
	public static final int MBL_ADDRESS = 0x22;
	public static final int KTYPE_ADDRESS = 0x71;

	public final int number;
	public final boolean ktype;
	public int address;
	public volatile double base;
	public volatile double amplitude;
	/** Full scale of each range (1..n) an interface can switch the sensor to; null when none. */
	public double[] fullScale;
	private final double mAdcPerUnit;
	private final byte[] mMemory = new byte[256];
	private boolean mStarted = false;
	private final long mStart = System.currentTimeMillis();

	private StandInSensor(int number, boolean ktype, int address, double base, double amplitude, double adcPerUnit) {
		this.number = number;
		this.ktype = ktype;
		this.address = address;
		this.base = base;
		this.amplitude = amplitude;
		mAdcPerUnit = adcPerUnit;
	}

	/** An MBL sensor with the given number (its FreeLinker sensor ID). */
	public static StandInSensor mbl(int number, double base, double amplitude) {
		return new StandInSensor(number, false, MBL_ADDRESS, base, amplitude, 1);
	}

	/**
	 * A K-type module with the given ID whose factory table is the two points (factoryValue,
	 * factoryValue * adcPerUnit) and (0, 0), stored as calibration type 2 (two points).
	 */
	public static StandInSensor ktype(int id, double factoryValue, double adcPerUnit, double base, double amplitude) {
		StandInSensor s = new StandInSensor(id, true, KTYPE_ADDRESS, base, amplitude, adcPerUnit);
		ByteBuffer m = s.memory();
		m.put(0x13, (byte) 2);
		m.putFloat(0x14, (float) factoryValue);
		m.putShort(0x30, (short) Math.round(factoryValue * adcPerUnit));
		m.order(ByteOrder.BIG_ENDIAN).putInt(0x78, id);
		return s;
	}

	private ByteBuffer memory() {
		return ByteBuffer.wrap(mMemory).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** The quantity now. */
	public double quantity() {
		double t = (System.currentTimeMillis() - mStart) / 1000.0;
		return base + amplitude * Math.sin(2 * Math.PI * t / 4.0);
	}

	/** The quantity now as read in the given range: limited to that range's full scale. */
	public double quantity(int range) {
		double q = quantity();
		if (fullScale == null) {
			return q;
		}
		double f = fullScale[range - 1];
		return Math.max(-f, Math.min(f, q));
	}

	/** Number of user calibration points stored in the module, 0 when none. */
	public synchronized int userPointCount() {
		return mMemory[0x43];
	}

	/** The 4-byte detect code an MBL sensor reports: "M" and three digits. */
	public int detectCode() {
		return ('M' << 24) | (('0' + number / 100 % 10) << 16) | (('0' + number / 10 % 10) << 8) | ('0' + number % 10);
	}

	/** Reads count bytes from register reg into out; false when the register does not exist. */
	public synchronized boolean read(int reg, byte[] out, int offset, int count) {
		if (ktype) {
			if (reg == 0x10) {
				if (!mStarted) {
					return false;
				}
				memory().order(ByteOrder.BIG_ENDIAN).putShort(0x10, (short) Math.round(quantity() * mAdcPerUnit));
			}
			if (reg + count > mMemory.length) {
				return false;
			}
			System.arraycopy(mMemory, reg, out, offset, count);
			return true;
		}
		ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		if (reg == 0) {
			b.putInt(detectCode());
		} else if (reg <= 2) {
			b.putInt((int) (quantity() * 10000));
		} else {
			return false;
		}
		System.arraycopy(b.array(), 0, out, offset, Math.min(count, 4));
		return true;
	}

	/**
	 * Takes a write; false for a command the module does not know. A plain MBL sensor takes every
	 * write (its sampling-rate byte) and ignores it.
	 */
	public synchronized boolean write(byte[] data, int count) {
		if (!ktype) {
			return true;
		}
		if (count >= 3 && data[0] == (byte) 0xAA && data[1] == 0x55) {
			address = data[2] & 0xFF;
			return true;
		}
		if (count >= 5 && data[0] == 'W' && data[1] == 'Z' && data[2] == (byte) 0xA5) {
			int reg = data[3] & 0xFF;
			int len = data[4] & 0xFF;
			if (count < 5 + len || reg + len > mMemory.length) {
				return false;
			}
			System.arraycopy(data, 5, mMemory, reg, len);
			return true;
		}
		if (count >= 1 && data[0] == 'S') {
			mStarted = true;
			return true;
		}
		if (count >= 1 && data[0] == 's') {
			mStarted = false;
			return true;
		}
		return false;
	}
}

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
 *
 * A barometer is a BMP180 on slave 0x77: chip ID 0x55 at 0xD0, its calibration coefficients
 * (AC1..MD, big-endian) from 0xAA, and writing 0x2E (temperature) or 0x34 (pressure) to 0xF4
 * puts the raw reading, found from the datasheet formulas for its pressure (the quantity, hPa)
 * and temperature, big-endian at 0xF6. A one-byte write moves its register pointer, which a read
 * without a register (reg -1) starts from. A digital photogate on slave 0x1E has ID 0x47 at
 * register 0 and reads its beam state (the quantity: 1 blocked, 0 open) as 16 bits big-endian.
 * It times the beam as it sees it at each read: a one-byte start command picks what it times
 * (1 blocked spans, 2 open spans, 3 both, 0x11 to 0x1A from one blocking to the next) and 0
 * resets it; a 4-byte read gives its last timed span in 0.1 us, big-endian, with bit 31 flipped at
 * each new span (set after a reset).
 */
public class StandInSensor {
	public static final int MBL_ADDRESS = 0x22;
	public static final int KTYPE_ADDRESS = 0x71;
	public static final int BAROMETER_ADDRESS = 0x77;
	public static final int PHOTOGATE_ADDRESS = 0x1E;
	/** The datasheet's example coefficients AC1..AC6, B1, B2, MB, MC, MD. */
	private static final short[] BMP180_COEFFICIENTS = { 408, -72, -14383, 32741, 32757, 23153, 6190, 4, -32768, -8711, 2868 };

	public final int number;
	public final boolean ktype;
	private final int mKind;
	private static final int MBL = 0, KTYPE = 1, BAROMETER = 2, PHOTOGATE = 3;
	/** The barometer's temperature, °C. */
	public volatile double temperature = 20;
	private int mPointer = 0;
	public int address;
	public volatile double base;
	public volatile double amplitude;
	/** Full scale of each range (1..n) an interface can switch the sensor to; null when none. */
	public double[] fullScale;
	private final double mAdcPerUnit;
	private final byte[] mMemory = new byte[256];
	private boolean mStarted = false;
	/**
	 * Photogate: its start command, the beam as last seen, when that last changed and was last
	 * blocked (ns, 0 unknown), and the word a 4-byte read gives.
	 */
	private int mGateMode = 0;
	private boolean mBlocked = false;
	private long mEdge = 0, mBlockStart = 0;
	private int mSpan = 0x80000000;
	private final long mStart = System.currentTimeMillis();

	private StandInSensor(int number, int kind, int address, double base, double amplitude, double adcPerUnit) {
		this.number = number;
		mKind = kind;
		this.ktype = kind == KTYPE;
		this.address = address;
		this.base = base;
		this.amplitude = amplitude;
		mAdcPerUnit = adcPerUnit;
	}

	/** An MBL sensor with the given number (its FreeLinker sensor ID). */
	public static StandInSensor mbl(int number, double base, double amplitude) {
		return new StandInSensor(number, MBL, MBL_ADDRESS, base, amplitude, 1);
	}

	/** A BMP180 barometer reading hPa (its quantity) at the given temperature in °C. */
	public static StandInSensor barometer(double hPa, double celsius) {
		StandInSensor s = new StandInSensor(0x55, BAROMETER, BAROMETER_ADDRESS, hPa, 0, 1);
		s.temperature = celsius;
		ByteBuffer m = s.memory().order(ByteOrder.BIG_ENDIAN);
		for (int i = 0; i < BMP180_COEFFICIENTS.length; i++) {
			m.putShort(0xAA + 2 * i, BMP180_COEFFICIENTS[i]);
		}
		m.put(0xD0, (byte) 0x55);
		return s;
	}

	/** A digital photogate whose beam is blocked (1) or open (0). */
	public static StandInSensor photogate(int blocked) {
		StandInSensor s = new StandInSensor(0x47, PHOTOGATE, PHOTOGATE_ADDRESS, blocked, 0, 1);
		s.mMemory[0] = 0x47;
		return s;
	}

	/**
	 * A K-type module with the given ID whose factory table is the two points (factoryValue,
	 * factoryValue * adcPerUnit) and (0, 0), stored as calibration type 2 (two points).
	 */
	public static StandInSensor ktype(int id, double factoryValue, double adcPerUnit, double base, double amplitude) {
		StandInSensor s = new StandInSensor(id, KTYPE, KTYPE_ADDRESS, base, amplitude, adcPerUnit);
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
		reg = (reg < 0) ? mPointer : reg;
		if (mKind == PHOTOGATE) {
			timeBeam();
			memory().order(ByteOrder.BIG_ENDIAN).putShort(2, (short) (mBlocked ? 1 : 0)).putInt(4, mSpan);
			reg = (count == 2) ? 2 : (count == 4) ? 4 : reg;
		}
		if (mKind != MBL) {
			if (ktype && reg == 0x10) {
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
		if (mKind == MBL) {
			return true;
		}
		if (mKind == BAROMETER || mKind == PHOTOGATE) {
			if (count < 1) {
				return false;
			}
			mPointer = data[0] & 0xFF;
			if (mKind == PHOTOGATE && mPointer == 0) {
				mSpan = 0x80000000;
				mEdge = mBlockStart = 0;
			} else if (mKind == PHOTOGATE) {
				mGateMode = mPointer;
			}
			if (mKind == BAROMETER && count >= 2 && mPointer == 0xF4) {
				int raw = (data[1] == 0x2E) ? rawTemperature() : rawPressure(rawTemperature());
				memory().order(ByteOrder.BIG_ENDIAN).putShort(0xF6, (short) raw).put(0xF8, (byte) 0);
			}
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

	/** Photogate: a change of the beam since the last read ends the span its mode times. */
	private void timeBeam() {
		boolean blocked = Math.round(quantity()) != 0;
		if (blocked == mBlocked) {
			return;
		}
		long now = System.nanoTime();
		boolean fence = mGateMode > 0x10;
		boolean ends = fence ? blocked : (mGateMode == 3 || mGateMode == (mBlocked ? 1 : 2));
		long from = fence ? mBlockStart : mEdge;
		if (ends && from != 0) {
			mSpan = (~mSpan & 0x80000000) | (int) Math.min((now - from) / 100, 0x7FFFFFFF);
		}
		mBlockStart = blocked ? now : mBlockStart;
		mEdge = now;
		mBlocked = blocked;
	}

	/** B5 of the datasheet for a raw temperature. */
	private static long b5(long ut) {
		short[] c = BMP180_COEFFICIENTS;
		long x1 = (ut - (c[5] & 0xFFFF)) * (c[4] & 0xFFFF) >> 15;
		long x2 = ((long) c[9] << 11) / (x1 + c[10]);
		return x1 + x2;
	}

	/** Pressure in Pa the datasheet gives for a raw pressure (oversampling 0). */
	private static long pascal(long up, long b5) {
		short[] c = BMP180_COEFFICIENTS;
		long b6 = b5 - 4000;
		long x3 = (c[7] * (b6 * b6 >> 12) >> 11) + (c[1] * b6 >> 11);
		long b3 = (c[0] * 4L + x3 + 2) / 4;
		x3 = ((c[2] * b6 >> 13) + (c[6] * (b6 * b6 >> 12) >> 16) + 2) >> 2;
		long b4 = (c[3] & 0xFFFF) * (x3 + 32768) >> 15;
		long p = (up - b3) * 50000 * 2 / b4;
		long x1 = (p >> 8) * (p >> 8) * 3038 >> 16;
		return p + ((x1 + (-7357 * p >> 16) + 3791) >> 4);
	}

	/** The raw temperature whose datasheet temperature ((B5 + 8) / 16, 0.1 °C) is nearest. */
	private int rawTemperature() {
		int lo = 0, hi = 65535;
		while (lo < hi) {
			int mid = (lo + hi) / 2;
			if ((b5(mid) + 8) / 16.0 < temperature * 10) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}

	private int rawPressure(int ut) {
		long b5 = b5(ut);
		int lo = 0, hi = 65535;
		while (lo < hi) {
			int mid = (lo + hi) / 2;
			if (pascal(mid, b5) < quantity() * 100) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		return lo;
	}
}

package com.welsano.standin;

import com.welsano.I2C_IoTimeEventDesc;
import com.welsano.I2C_ReadWriteSimpleDesc;
import com.welsano.SMBLMessage;
import com.welsano.enums.I2C_PROTOCOL_TYPE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stands in for a SmartLinker-family interface (SmartLinker, sensor box; over Bluetooth serial,
 * TCP or USB): four sensor ports speaking the native MTSYNC packet protocol. Every reply is worked
 * out from the device's state: the sensors plugged per port (read over their I2C registers), the
 * check data the app set, RUN/STOP with a stream of samples taken on the device's clock, the
 * battery, the firmware version and a firmware image being written.
 *
 * A packet with a bad checksum is answered with the checksum-error ack; an unknown command is not
 * answered. The firmware image it takes starts with "SLFW" and its new version (int,
 * little-endian); the end message must carry the received size and byte sum.
 */
public class StandInLinker extends StandInLink {
	public static final byte[] FIRMWARE_MAGIC = { 'S', 'L', 'F', 'W' };

	public final StandInSensor[] ports = new StandInSensor[4];
	private final boolean[] mChecked = new boolean[4];
	/** Battery flag as the linker reports it: percent, plus 10000 while charging. */
	public volatile int battery = 80;
	public volatile int firmwareVersion = 123;

	private final byte[] mRecv = new byte[65536];
	private int mRecvCount = 0;
	private I2C_IoTimeEventDesc mLastSnapshot;

	private volatile Thread mStreamThread;
	private volatile I2C_IoTimeEventDesc mRun;

	private byte[] mImage;
	private boolean mImageByOffset;
	private int mVersionIndex = 0;

	public synchronized void plug(int port, StandInSensor sensor) {
		ports[port] = sensor;
		mChecked[port] = false;
	}

	public synchronized void unplug(int port) {
		ports[port] = null;
		mChecked[port] = false;
	}

	public boolean isRunning() {
		return mStreamThread != null;
	}

	@Override
	protected synchronized void received(byte[] data, int length) {
		if (mRecvCount + length > mRecv.length) {
			mRecvCount = 0;
		}
		System.arraycopy(data, 0, mRecv, mRecvCount, length);
		mRecvCount += length;
		int pos = 0;
		while (mRecvCount - pos >= SMBLMessage.HEADER_SIZE) {
			int size = ByteBuffer.wrap(mRecv, pos + 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (size < SMBLMessage.HEADER_SIZE || size > mRecv.length) {
				pos = mRecvCount;
				break;
			}
			if (mRecvCount - pos < size) {
				break;
			}
			byte[] packet = Arrays.copyOfRange(mRecv, pos, pos + size);
			pos += size;
			SMBLMessage msg = SMBLMessage.parsePacket(packet, size);
			if (msg == null) {
				reply(0x44000013, le(8).putInt(0, ByteBuffer.wrap(packet, 8, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()).array());
			} else {
				handle(msg);
			}
		}
		System.arraycopy(mRecv, pos, mRecv, 0, mRecvCount - pos);
		mRecvCount -= pos;
	}

	private void reply(int command, byte[] body) {
		send(SMBLMessage.createMessage(command, body, 0, body == null ? 0 : body.length).getByteArray());
	}

	private static ByteBuffer le(int size) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
	}

	private void handle(SMBLMessage msg) {
		ByteBuffer in = msg.getBuffer();
		switch (msg.getCommand()) {
			case 0x10000000: // connect
				reply(0x10000001, null);
				break;
			case 0x10000011: { // sensor connect status
				int flags = 0;
				ByteBuffer b = le(12);
				for (int p = 0; p < 4; p++) {
					if (ports[p] != null) {
						flags |= 1 << p;
						if (mChecked[p]) {
							flags |= 1 << (16 + p);
							b.put(8 + p, (byte) ports[p].address);
						}
					}
				}
				b.putInt(0, flags).putInt(4, battery);
				reply(0x14000041, b.array());
				break;
			}
			case 0x12004000: // sensor check data: the sensors plugged now count as checked
				for (int p = 0; p < 4; p++) {
					mChecked[p] = ports[p] != null;
				}
				reply(0x12004001, null);
				break;
			case 0x10000006:
			case 0x15000011: { // snapshot read
				if (msg.getCommand() == 0x10000006 || mLastSnapshot == null) {
					mLastSnapshot = new I2C_IoTimeEventDesc();
					mLastSnapshot.DeserializeData(in, SMBLMessage.HEADER_SIZE);
				}
				ByteBuffer b = le(4096);
				int pos = 16;
				for (int ch = 0; ch < 4; ch++) {
					if (mLastSnapshot.ChannelEnable[ch] != 1) {
						continue;
					}
					int n = readChannel(mLastSnapshot, ch, b.array(), pos);
					if (n < 0) {
						reply(0x12003000, null);
						return;
					}
					b.putInt(ch * 4, n);
					pos += n;
				}
				reply(0x12003001, Arrays.copyOf(b.array(), pos));
				break;
			}
			case 0x15A00001: { // I2C read of up to 32 bytes
				I2C_ReadWriteSimpleDesc d = new I2C_ReadWriteSimpleDesc();
				d.DeserializeData(in, SMBLMessage.HEADER_SIZE);
				StandInSensor s = sensorAt(d.Channel, d.SlaveAddr);
				int reg = (d.RWData[0] == (byte) 0x89 || d.RWData[0] == 0x4B) ? d.RWData[1] & 0xFF : 0;
				Arrays.fill(d.RWData, (byte) 0);
				if (s != null && s.read(reg, d.RWData, 0, d.RWCount & 0xFF)) {
					reply(0x15A00010, d.serializeData());
				} else {
					reply(0x15B00020, null);
				}
				break;
			}
			case 0x15A00002: { // I2C write of up to 32 bytes
				I2C_ReadWriteSimpleDesc d = new I2C_ReadWriteSimpleDesc();
				d.DeserializeData(in, SMBLMessage.HEADER_SIZE);
				StandInSensor s = sensorAt(d.Channel, d.SlaveAddr);
				reply((s != null && s.write(d.RWData, d.RWCount & 0xFF)) ? 0x15A00020 : 0x15B00001, null);
				break;
			}
			case 0x1000000A: { // run
				I2C_IoTimeEventDesc d = new I2C_IoTimeEventDesc();
				d.DeserializeData(in, SMBLMessage.HEADER_SIZE);
				reply(0x1000000B, null);
				startStream(d);
				break;
			}
			case 0x1000000E: // stop
				stopStream();
				reply(0x1000000F, null);
				break;
			case 0x10000027: // version
				reply(0x10000028, le(4).putInt(0, firmwareVersion).array());
				break;
			case 0x1000001B: // firmware update init; a 4-byte body (the size) means offset-addressed blocks
				mImageByOffset = msg.length() == 16;
				mImage = new byte[0];
				reply(0x1000001C, le(8).putInt(0, 0).putInt(4, mVersionIndex).array());
				break;
			case 0x1000001F: { // firmware block
				int at = mImageByOffset ? in.getInt(12) : in.getInt(12) * in.getInt(16);
				int from = mImageByOffset ? 16 : 20;
				int len = mImageByOffset ? 256 : in.getInt(16);
				if (mImage == null || from + len > msg.length()) {
					return;
				}
				if (mImage.length < at + len) {
					mImage = Arrays.copyOf(mImage, at + len);
				}
				System.arraycopy(msg.getByteArray(), from, mImage, at, len);
				reply(0x10000020, null);
				break;
			}
			case 0x1000001D: // firmware end
				reply(installImage(in.getInt(12), in.getInt(16), in.getInt(20)) ? 0x1000001E : 0x21000001, null);
				break;
			default:
				break;
		}
	}

	private boolean installImage(int versionIndex, int checksum, int size) {
		if (mImage == null || versionIndex != mVersionIndex + 1 || size < 8 || size > mImage.length) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < size; i++) {
			sum += mImage[i] & 0xFF;
		}
		if (sum != checksum || !Arrays.equals(FIRMWARE_MAGIC, Arrays.copyOf(mImage, 4))) {
			return false;
		}
		firmwareVersion = ByteBuffer.wrap(mImage, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
		mVersionIndex++;
		mImage = null;
		return true;
	}

	private StandInSensor sensorAt(int channel, int slave) {
		if (channel < 0 || channel >= 4) {
			return null;
		}
		StandInSensor s = ports[channel];
		return (s != null && s.address == (slave & 0xFF)) ? s : null;
	}

	/**
	 * Reads the units of one channel as the descriptor asks, after each unit's setup write (its
	 * register and Setup_Write_Bnum bytes of data, little-endian), into out at pos; the byte count, or
	 * -1 when the sensor does not answer.
	 */
	private int readChannel(I2C_IoTimeEventDesc d, int ch, byte[] out, int pos) {
		StandInSensor s = sensorAt(ch, d.SlaveAddr[ch]);
		if (s == null) {
			return -1;
		}
		int bytes = d.IIC_Bnum[ch] == 0 ? 4 : d.IIC_Bnum[ch];
		int n = 0;
		for (int u = 0; u < d.MultiCount[ch]; u++) {
			int i = ch * 8 + u;
			if (d.Setup_Write_Bnum[i] > 0) {
				byte[] setup = le(5).put(0, d.Setup_Write_WordAddr[i]).putInt(1, d.Setup_Write_Data[i]).array();
				s.write(setup, 1 + d.Setup_Write_Bnum[i]);
			}
			int reg = (d.IIC_Ptype[ch] == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) ? -1 : d.WordAddr[i] & 0xFF;
			if (!s.read(reg, out, pos + n, bytes)) {
				return -1;
			}
			n += bytes;
		}
		return n;
	}

	private synchronized void startStream(final I2C_IoTimeEventDesc run) {
		stopStream();
		mRun = run;
		final int intervalUs = Math.max(run.TimeInterval_US, 100);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				long start = System.nanoTime();
				long sent = 0;
				while (mRun == run && sent < (run.ReadWriteCount & 0xFFFFFFFFL)) {
					long due = Math.min((System.nanoTime() - start) / 1000 / intervalUs + 1, run.ReadWriteCount & 0xFFFFFFFFL);
					int count = (int) Math.min(due - sent, 16);
					if (count > 0) {
						sendSamples(run, count, (int) (sent * intervalUs / 1000));
						sent += count;
					}
					try {
						Thread.sleep(Math.max(10, Math.min(100, intervalUs / 1000)));
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "StandInLinker@stream");
		mStreamThread = t;
		t.start();
	}

	private synchronized void sendSamples(I2C_IoTimeEventDesc run, int count, int timeMs) {
		if (mRun != run) {
			return;
		}
		ByteBuffer b = le(4096);
		int pos = 20;
		for (int ch = 0; ch < 4; ch++) {
			if (run.ChannelEnable[ch] != 1) {
				continue;
			}
			int start = pos;
			for (int i = 0; i < count; i++) {
				int n = readChannel(run, ch, b.array(), pos);
				pos += (n < 0) ? 0 : n;
			}
			b.putInt(ch * 4, pos - start);
		}
		b.putInt(16, timeMs);
		reply(0x12003002, Arrays.copyOf(b.array(), pos));
	}

	private synchronized void stopStream() {
		mRun = null;
		if (mStreamThread != null) {
			mStreamThread.interrupt();
			mStreamThread = null;
		}
	}

	@Override
	public void turnOff() {
		stopStream();
		super.turnOff();
	}
}

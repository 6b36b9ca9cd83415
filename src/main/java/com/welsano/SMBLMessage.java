package com.welsano;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

/**
 * One packet of the native linker protocol. Every field is little-endian: the command at offset 0,
 * the whole packet length (header included) at 4 and the checksum at 8, then the body from 12.
 * The checksum is the 32-bit sum of every other byte of the packet, each taken unsigned.
 */
public class SMBLMessage {
	private static final String TAG = "SMBLMessage";

	public static final int HEADER_SIZE = 12;
	private static final int MAX_PACKET_SIZE = 16384;

	// bytes of a packet that was cut off at the end of the last receive buffer
	private static final byte[] sRecvRemain = new byte[MAX_PACKET_SIZE * 2];
	private static int sRecvRemainCount = 0;

	private final byte[] mBuffer;

	private SMBLMessage(byte[] packet) {
		mBuffer = packet;
	}

	/**
	 * Builds a packet with the body taken from buffer[offset .. offset+length). buffer may be null
	 * when length is 0.
	 */
	public static SMBLMessage createMessage(int command, byte[] buffer, int offset, int length) {
		byte[] packet = new byte[HEADER_SIZE + length];
		ByteBuffer bb = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
		bb.putInt(0, command);
		bb.putInt(4, packet.length);
		if (length > 0) {
			System.arraycopy(buffer, offset, packet, HEADER_SIZE, length);
		}
		bb.putInt(8, calcCheckSum(packet, packet.length));
		return new SMBLMessage(packet);
	}

	/**
	 * Reads the one packet at the start of buffer. Returns null when the bytes are too short for
	 * the length in the header, the length is invalid, or the checksum does not match.
	 */
	public static SMBLMessage parsePacket(byte[] buffer, int length) {
		if (buffer == null || length < HEADER_SIZE) {
			return null;
		}
		int size = readInt(buffer, 4);
		if (size < HEADER_SIZE || size > length) {
			return null;
		}
		if (readInt(buffer, 8) != calcCheckSum(buffer, size)) {
			Log.e(TAG, "checksum error, command = 0x" + Integer.toHexString(readInt(buffer, 0)));
			return null;
		}
		byte[] packet = new byte[size];
		System.arraycopy(buffer, 0, packet, 0, size);
		return new SMBLMessage(packet);
	}

	/**
	 * Splits received bytes into packets. A packet cut off at the end is kept and completed by the
	 * next call; a packet with a bad checksum is skipped; an impossible length drops everything
	 * held so far.
	 */
	public static synchronized SMBLMessage[] createFromRecvBuffer(byte[] buffer, int length) {
		ArrayList<SMBLMessage> list = new ArrayList<SMBLMessage>();
		if (sRecvRemainCount + length > sRecvRemain.length) {
			Log.e(TAG, "receive buffer overflow, " + sRecvRemainCount + " bytes dropped");
			sRecvRemainCount = 0;
		}
		System.arraycopy(buffer, 0, sRecvRemain, sRecvRemainCount, length);
		sRecvRemainCount += length;

		int pos = 0;
		while (sRecvRemainCount - pos >= HEADER_SIZE) {
			int size = readInt(sRecvRemain, pos + 4);
			if (size < HEADER_SIZE || size > MAX_PACKET_SIZE) {
				Log.e(TAG, "invalid packet length " + size + ", receive buffer dropped");
				pos = sRecvRemainCount;
				break;
			}
			if (sRecvRemainCount - pos < size) {
				break;
			}
			byte[] packet = new byte[size];
			System.arraycopy(sRecvRemain, pos, packet, 0, size);
			pos += size;
			SMBLMessage msg = parsePacket(packet, size);
			if (msg != null) {
				list.add(msg);
			}
		}
		System.arraycopy(sRecvRemain, pos, sRecvRemain, 0, sRecvRemainCount - pos);
		sRecvRemainCount -= pos;
		return list.toArray(new SMBLMessage[list.size()]);
	}

	private static int readInt(byte[] buffer, int offset) {
		return ByteBuffer.wrap(buffer, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	private static int calcCheckSum(byte[] packet, int size) {
		int sum = 0;
		for (int i = 0; i < size; i++) {
			if (i < 8 || i >= HEADER_SIZE) {
				sum += packet[i] & 0xFF;
			}
		}
		return sum;
	}

	public int getCommand() {
		return readInt(mBuffer, 0);
	}

	public int getCheckSum() {
		return readInt(mBuffer, 8);
	}

	/**
	 * The whole packet, header included, so body fields sit at offset 12 and up.
	 */
	public ByteBuffer getBuffer() {
		return ByteBuffer.wrap(mBuffer).order(ByteOrder.LITTLE_ENDIAN);
	}

	public byte[] getByteArray() {
		return mBuffer;
	}

	public int length() {
		return mBuffer.length;
	}
}

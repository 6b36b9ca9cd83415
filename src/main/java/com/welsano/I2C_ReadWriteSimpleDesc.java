package com.welsano;

import java.nio.ByteBuffer;

/**
 * A single I2C read or write of up to 32 bytes on one channel. The serialized form is Channel,
 * SlaveAddr, IIC_clk and RWCount, one byte each, then the 32 RWData bytes, so in a packet body the
 * data starts 4 bytes in.
 */
public class I2C_ReadWriteSimpleDesc {
	public static final int SERIALIZED_SIZE = 4 + 32;

	public byte Channel;
	public byte SlaveAddr;
	public int IIC_clk;
	public byte RWCount;
	public byte[] RWData = new byte[32];

	public byte[] serializeData() {
		byte[] raw = new byte[SERIALIZED_SIZE];
		raw[0] = Channel;
		raw[1] = SlaveAddr;
		raw[2] = (byte) IIC_clk;
		raw[3] = RWCount;
		System.arraycopy(RWData, 0, raw, 4, RWData.length);
		return raw;
	}

	/**
	 * Reads the layout of serializeData starting at offset; the buffer's position is left alone.
	 */
	public void DeserializeData(ByteBuffer src, int offset) {
		Channel = src.get(offset);
		SlaveAddr = src.get(offset + 1);
		IIC_clk = src.get(offset + 2) & 0xFF;
		RWCount = src.get(offset + 3);
		for (int i = 0; i < RWData.length; i++) {
			RWData[i] = src.get(offset + 4 + i);
		}
	}
}

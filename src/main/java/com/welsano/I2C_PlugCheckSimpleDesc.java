package com.welsano;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The data a linker uses to tell plugged sensors apart: per channel whether a cable (1), another
 * sensor (2) or nothing (0) is attached, and the slave addresses to probe. Serialized
 * little-endian as Max_addr_count (int), the 4 IsCable bytes, then Max_addr_count addresses.
 */
public class I2C_PlugCheckSimpleDesc {
	public int Max_addr_count;
	public byte[] IsCable = new byte[4];
	public byte[] SlaveAddr = new byte[128];

	public byte[] serializeData() {
		ByteBuffer buf = ByteBuffer.allocate(4 + IsCable.length + Max_addr_count).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(Max_addr_count);
		buf.put(IsCable);
		buf.put(SlaveAddr, 0, Max_addr_count);
		return buf.array();
	}
}

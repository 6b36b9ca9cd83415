/*
 * Builds the fixed-size little-endian image of a run or snapshot request and reads it back.
 * serializeData fills a buffer of SERIALIZED_SIZE bytes field by field. DeserializeData reads the
 * same sequence from an offset and maps the enum codes back to constants through the three lookup
 * helpers. Both methods and SERIALIZED_SIZE must change together, since a field added to one alone
 * shifts every later field.
 */
package com.welsano;

import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The I/O and timing request for one snapshot or measurement over up to four channels. Per-channel
 * arrays have 4 entries; per-unit arrays have 8 entries per channel, so channel ch, unit u sits at
 * ch * 8 + u. serializeData writes the fields in declaration order, little-endian, with one byte
 * for byte fields and enum codes and four bytes for int fields; DeserializeData reads the same
 * layout back.
 */
public class I2C_IoTimeEventDesc {
	/**
	 * The terms follow the fields in order: 128 bytes through Data_MaxSize, then 608 for the
	 * 32-entry arrays, 736 in all.
	 */
	public static final int SERIALIZED_SIZE = 4 * 7 + 4 * 4 + 4 + 4 * 4 + 4 * 4 + 4 + 4 + 4 + 4 * 4 + 4 + 4 * 4
			+ 32 + 32 * 4 + 32 * 4 + 32 + 32 + 32 * 4 + 32 * 4;

	public HBL_INTRRUPT_MODE INT_mode;
	public int TimeInterval_US;
	public int ReadWriteCount;
	public int AppEvnet;
	public int AppEventCount;
	public int Reserved1;
	public int EventOption;

	public int[] SamplingTime_US = new int[4];
	public byte[] ChannelEnable = new byte[4];
	public int[] Data_Index = new int[4];
	public int[] Reserved4 = new int[4];
	public I2C_PROTOCOL_TYPE[] IIC_Ptype = new I2C_PROTOCOL_TYPE[4];
	public int[] SlaveAddr = new int[4];
	public I2C_CLK_SPEED[] IIC_clk = new I2C_CLK_SPEED[4];
	public int[] IIC_Bnum = new int[4];
	public byte[] MultiCount = new byte[4];
	public int[] Data_MaxSize = new int[4];

	public byte[] WordAddr = new byte[32];
	public int[] DataBitMask = new int[32];
	public int[] Setup_Write_Ptype = new int[32];
	public byte[] Setup_Write_WordAddr = new byte[32];
	public byte[] Setup_Write_Bnum = new byte[32];
	public int[] Setup_Write_Data = new int[32];
	public int[] Setup_Write_Delay = new int[32];

	public byte[] serializeData() {
		ByteBuffer buf = ByteBuffer.allocate(SERIALIZED_SIZE).order(ByteOrder.LITTLE_ENDIAN);
		// A null mode goes out as code 0, and so do null entries of IIC_Ptype and IIC_clk below.
		buf.putInt(INT_mode == null ? 0 : INT_mode.mValue);
		buf.putInt(TimeInterval_US);
		buf.putInt(ReadWriteCount);
		buf.putInt(AppEvnet);
		buf.putInt(AppEventCount);
		buf.putInt(Reserved1);
		buf.putInt(EventOption);
		for (int i = 0; i < 4; i++) buf.putInt(SamplingTime_US[i]);
		// put writes the whole array, so ChannelEnable and the other byte arrays must keep their
		// declared lengths or every later field moves.
		buf.put(ChannelEnable);
		for (int i = 0; i < 4; i++) buf.putInt(Data_Index[i]);
		for (int i = 0; i < 4; i++) buf.putInt(Reserved4[i]);
		for (int i = 0; i < 4; i++) buf.put((byte) (IIC_Ptype[i] == null ? 0 : IIC_Ptype[i].mValue));
		// Only the low byte of each address is sent, so 0x1A0 goes out as 0xA0.
		for (int i = 0; i < 4; i++) buf.put((byte) SlaveAddr[i]);
		for (int i = 0; i < 4; i++) buf.put((byte) (IIC_clk[i] == null ? 0 : IIC_clk[i].mValue));
		for (int i = 0; i < 4; i++) buf.putInt(IIC_Bnum[i]);
		buf.put(MultiCount);
		for (int i = 0; i < 4; i++) buf.putInt(Data_MaxSize[i]);
		buf.put(WordAddr);
		for (int i = 0; i < 32; i++) buf.putInt(DataBitMask[i]);
		for (int i = 0; i < 32; i++) buf.putInt(Setup_Write_Ptype[i]);
		buf.put(Setup_Write_WordAddr);
		buf.put(Setup_Write_Bnum);
		for (int i = 0; i < 32; i++) buf.putInt(Setup_Write_Data[i]);
		for (int i = 0; i < 32; i++) buf.putInt(Setup_Write_Delay[i]);
		// The array is the buffer's backing store, exactly SERIALIZED_SIZE bytes long.
		return buf.array();
	}

	/**
	 * Reads the layout of serializeData starting at offset; the buffer's own position is left
	 * alone.
	 */
	public void DeserializeData(ByteBuffer src, int offset) {
		// The duplicate has its own position, which is why the caller's buffer is not moved; its
		// byte order is set here rather than taken from src.
		ByteBuffer buf = src.duplicate().order(ByteOrder.LITTLE_ENDIAN);
		buf.position(offset);
		// A code matching no constant leaves INT_mode null.
		INT_mode = intrruptMode(buf.getInt());
		TimeInterval_US = buf.getInt();
		ReadWriteCount = buf.getInt();
		AppEvnet = buf.getInt();
		AppEventCount = buf.getInt();
		Reserved1 = buf.getInt();
		EventOption = buf.getInt();
		for (int i = 0; i < 4; i++) SamplingTime_US[i] = buf.getInt();
		buf.get(ChannelEnable);
		for (int i = 0; i < 4; i++) Data_Index[i] = buf.getInt();
		for (int i = 0; i < 4; i++) Reserved4[i] = buf.getInt();
		for (int i = 0; i < 4; i++) IIC_Ptype[i] = protocolType(buf.get());
		// The & 0xFF undoes sign extension, so a sent 0xA0 reads back as 160 rather than -96.
		for (int i = 0; i < 4; i++) SlaveAddr[i] = buf.get() & 0xFF;
		for (int i = 0; i < 4; i++) IIC_clk[i] = clkSpeed(buf.get());
		for (int i = 0; i < 4; i++) IIC_Bnum[i] = buf.getInt();
		buf.get(MultiCount);
		for (int i = 0; i < 4; i++) Data_MaxSize[i] = buf.getInt();
		buf.get(WordAddr);
		for (int i = 0; i < 32; i++) DataBitMask[i] = buf.getInt();
		for (int i = 0; i < 32; i++) Setup_Write_Ptype[i] = buf.getInt();
		buf.get(Setup_Write_WordAddr);
		buf.get(Setup_Write_Bnum);
		for (int i = 0; i < 32; i++) Setup_Write_Data[i] = buf.getInt();
		for (int i = 0; i < 32; i++) Setup_Write_Delay[i] = buf.getInt();
	}

	// codes without a matching constant give null
	private static HBL_INTRRUPT_MODE intrruptMode(int code) {
		for (HBL_INTRRUPT_MODE mode : HBL_INTRRUPT_MODE.values()) {
			if (mode.mValue == code) return mode;
		}
		return null;
	}

	/**
	 * Returns the first constant whose code matches, or null when none does.
	 */
	private static I2C_PROTOCOL_TYPE protocolType(byte code) {
		for (I2C_PROTOCOL_TYPE type : I2C_PROTOCOL_TYPE.values()) {
			// The cast makes codes above 127 match the signed byte read, for example mValue 200
			// and a read byte of -56.
			if ((byte) type.mValue == code) return type;
		}
		return null;
	}

	private static I2C_CLK_SPEED clkSpeed(byte code) {
		for (I2C_CLK_SPEED speed : I2C_CLK_SPEED.values()) {
			if ((byte) speed.mValue == code) return speed;
		}
		return null;
	}
}

package com.welsano.enums;

/** Bytes one I2C read or write carries (mValue). DATA32_NOBYTESWAP is 0. */
public enum IIC_READ_BYTE_NUM {
    DATA32_NOBYTESWAP(0),
    IIC_DATA8(1),
    IIC_DATA16(2),
    IIC_DATA24(3),
    IIC_DATA32(4);

    public final int mValue;

    IIC_READ_BYTE_NUM(int value) {
        mValue = value;
    }
}

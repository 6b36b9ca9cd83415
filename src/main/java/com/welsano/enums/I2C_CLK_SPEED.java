package com.welsano.enums;

/** I2C clock; mValue is the code sent to the interface. */
public enum I2C_CLK_SPEED {
    IIC_CLK_100KHZ(0);

    public final int mValue;

    I2C_CLK_SPEED(int value) {
        mValue = value;
    }
}

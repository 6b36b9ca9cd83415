package com.welsano.enums;

/** How a channel is accessed over I2C; mValue is the code sent to the interface. */
public enum I2C_PROTOCOL_TYPE {
    READ_ADC_DATA(0),
    SCC_READ_ADDRESS_DATA(1),
    SCC_READ_NOADDRESS_DATA(2);

    public final int mValue;

    I2C_PROTOCOL_TYPE(int value) {
        mValue = value;
    }
}

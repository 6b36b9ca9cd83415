package com.welsano.data;

import com.welsano.enums.I2C_PROTOCOL_TYPE;

/**
 * How one unit (value) of a sensor is read over I2C, and the setup write sent before reading it.
 */
public class UnitAccess {
    /** Register the value is read from. */
    public int nsccWordAddress;
    /** Mask applied to the value read. */
    public int nsccReadBitmask = 0xFFFFFFFF;
    /** Protocol of the setup write. */
    public I2C_PROTOCOL_TYPE nsccSetupType;
    public int nsccSetupWordAddress;
    /** Number of bytes of sccSetupDatas that are written. */
    public int nsccSetupBytenum;
    public int sccSetupDatas;
    /** Delay after the setup write. */
    public int sccSetupDelay;
}

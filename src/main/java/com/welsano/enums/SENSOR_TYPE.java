package com.welsano.enums;

/** Where a sensor keeps its calibration: a C-type or a ZMD (Z-type) EEPROM. */
public enum SENSOR_TYPE {
    C_EEPROM_TYPE,
    Z_EEPROM_TYPE
}

package com.welsano.enums;

/**
 * Kind of Bluetooth interface. The ordinal is passed as an int to SMBLInterface.initDevice and the
 * device constructors, so the order is fixed.
 */
public enum BluetoothType {
    NONE,
    SMARTLINKER,
    SENSORBOX,
    SMARTCART,
    KD_WEATHER,
    FREELINKER,
    FREELINKER2,
    MAX_CUBE_TAB_PLUS,
    WIRELESS_SENSOR
}

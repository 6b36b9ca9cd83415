package com.welsano.enums;

/** Link a device is reached over. */
public enum ConnectionType {
    USB,
    BLUETOOTH,
    TCP,
    INTERNAL
}

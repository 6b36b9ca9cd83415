package com.welsano.enums;

/**
 * Kind of interface a device is. Name is shown to the user; prifix holds the Bluetooth name
 * prefixes the scan dialog matches (a hyphen and the serial follow each one, except for the
 * wireless sensors, whose serial follows directly).
 */
public enum InterfaceType {
    NONE("None"),
    FREELINKER("FreeLinker", "FreeLinker", "FLK"),
    FREELINKER2("FreeLinker2", "FL2"),
    MAX_CUBE_TAB_PLUS("MaxCube Tab+"),
    SMARTLINKER("SmartLinker", "SLK", "SmartLinker"),
    SMARTSENSORBOX("SmartSensorBox", "SSB"),
    SMARTCART("SmartCart", "SCT"),
    KD_WEATHER("KD Weather", "KDW"),
    WIRELESSSENSOR("Wireless Sensor", "WL"),
    TCP("TCP"),
    INTERNAL("Internal");

    public final String Name;
    public final String[] prifix;

    InterfaceType(String name, String... prefixes) {
        Name = name;
        prifix = prefixes;
    }
}

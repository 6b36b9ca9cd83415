package com.welsano.data;

/**
 * A range of IDs read during a scan that identifies one sensor. Both limits are inclusive.
 */
public class ScanDetectValue {
    public long nminV;
    public long nmaxV;
    /** The sensor's uid, for logs. */
    public String sensorID;
    /** The description a detected sensor is copied from. */
    public ScSensorInfo sensorInfo;
}

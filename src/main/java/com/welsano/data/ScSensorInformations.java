package com.welsano.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The sensor catalog: the addresses probed in order, each with the sensors it can find.
 */
public class ScSensorInformations {
    public List<ScScanInfo> ScanList = new ArrayList<ScScanInfo>();
}

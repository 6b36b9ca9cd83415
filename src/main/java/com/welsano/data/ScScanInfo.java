package com.welsano.data;

import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;

import java.util.ArrayList;
import java.util.List;

/**
 * One address probed when sensors are scanned: how the ID is read there and which sensor each
 * ID range means.
 */
public class ScScanInfo {
    /** The address as written in the catalog, for logs. */
    public String sccAddress;
    public int nsccAddress;
    public I2C_PROTOCOL_TYPE nsccAccessType;
    public I2C_CLK_SPEED nsccSpeed;
    public IIC_READ_BYTE_NUM nsccReadbyteNum;
    public int nsccWordAddress;
    public int nsccReadBitmask = 0xFFFFFFFF;
    public List<ScanDetectValue> DetectList = new ArrayList<ScanDetectValue>();
}

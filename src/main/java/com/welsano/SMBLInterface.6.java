package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.UnitAccess;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SENSOR_ID_CODE;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Builds I2C request descriptors for up to four channels and sends them through InterfaceDevice.
 */
public class SMBLInterface {
    public Boolean sensordetect_for_command_skip;
    public SMBLDevice InterfaceDevice = null;
    private DoubleCircularBuffer mHeartRateSensorCache_inner;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm;
    private ByteBuffer SensorSnapshotData;
    private boolean Issnapshotdatavalid;
    private SyncObject mWaitAckSyncObj;
    private long[] mSMBLPhotogateLastData;
    private int[] mSMBLPhotogateDataCount;             // PhotoGate Data Count
    private int[] mSMBLPhotogateDropCount;             // DropPhotggate Count
    private Boolean writecalibration_for_command_skip;
    private double sensordetecskipindex;
    private boolean[] m_Measure_enable_ch;
    private int[] m_MeasureCount_ch;
    private int[] m_MeasureWrite_index_ch;
    private int[] m_MeasureRead_index_ch;
    private double[] m_measure_sampling_sec;
    private boolean isInterfaceConnected;

    private I2C_IoTimeEventDesc m_measure_I2CDesc;

    private enum CommandStatus {
        WAIT, OK, FAIL
    }

    /**
     * Starts an interval-driven measurement on the channels set in bits 0 to 3 of measure_channel.
     * tick is in microseconds and runningtime in milliseconds.
     */
    public boolean measureStart_normal(long measure_channel, ScSensorInfo[] usesensorlist, double tick, double runningtime) {
        m_measure_I2CDesc.INT_mode = HBL_INTRRUPT_MODE.HBL_INTERRUPT;
        m_measure_I2CDesc.TimeInterval_US = (int) tick;

        // Sample count is running time in ms times samples per second. For example, 10000 ms at a
        // 1000 us tick gives 10 × 1000 = 10000 reads. A running time of zero or less becomes
        // Integer.MAX_VALUE, so there is no fixed count.
        m_measure_I2CDesc.ReadWriteCount = (int) (runningtime / 1000 * (1000000 / tick));
        if (m_measure_I2CDesc.ReadWriteCount <= 0) {
            m_measure_I2CDesc.ReadWriteCount = Integer.MAX_VALUE;
        }

        m_measure_I2CDesc.AppEvnet = 0;
        m_measure_I2CDesc.AppEventCount = 1;
        m_measure_I2CDesc.Reserved1 = 0;
        m_measure_I2CDesc.EventOption = 0;

        // Photogate mode is switched off before a normal measurement.
        InterfaceDevice.MBLSetPhotogateMode(PHOTOGATE_MODE.PHOTOGATE_MODE_NONE);

        for (int i = 0; i < 4; i++) {
            m_measure_I2CDesc.SamplingTime_US[i] = 0;
            m_measure_sampling_sec[i] = 0;

            m_measure_I2CDesc.ChannelEnable[i] = 0;
            m_Measure_enable_ch[i] = false;
            m_measure_I2CDesc.Data_Index[i] = 0;

            // channel selected in the bit mask
            if (((measure_channel >> i) & 0x0001) == 0x0001) {
                // Every bit set in measure_channel needs a non-null usesensorlist entry at that
                // index.
                measureStart_init(i, usesensorlist[i], tick, usesensorlist);
                m_Measure_enable_ch[i] = true;

                m_measure_I2CDesc.Reserved4[i] = usesensorlist[i].uid_code.mValue;

                m_measure_I2CDesc.ChannelEnable[i] = 1;

                m_measure_I2CDesc.SamplingTime_US[i] = m_measure_I2CDesc.TimeInterval_US;
                // For example, 1000 us becomes 0.001 s.
                m_measure_sampling_sec[i] = m_measure_I2CDesc.SamplingTime_US[i] / 1000000.0;
                // sensor commands
                m_measure_I2CDesc.IIC_Ptype[i] = usesensorlist[i].SCCAccess.nsccAccessType;
                m_measure_I2CDesc.SlaveAddr[i] = usesensorlist[i].SCCAccess.nsccAddress;
                m_measure_I2CDesc.IIC_clk[i] = usesensorlist[i].SCCAccess.nsccSpeed;
                m_measure_I2CDesc.IIC_Bnum[i] = usesensorlist[i].SCCAccess.nsccReadbyteNum;

                // This sensor is streamed with a single unit here, while the oneshot paths use its
                // full unit list.
                if (usesensorlist[i].uid_code == SENSOR_ID_CODE.MBL_PRESSURE_099) {
                    m_measure_I2CDesc.MultiCount[i] = 1;
                } else {
                    m_measure_I2CDesc.MultiCount[i] = (byte) (usesensorlist[i].SCCAccess.unitAccessList.size());
                }
                m_measure_I2CDesc.Data_MaxSize[i] = Integer.MAX_VALUE;

                for (int j = 0; j < m_measure_I2CDesc.MultiCount[i]; j++) {
                    UnitAccess mUnit = usesensorlist[i].SCCAccess.unitAccessList.get(j);
                    // Each channel owns 8 consecutive slots (index i * 8 + j). More than 8 units
                    // would spill into the next channel's slots.
                    m_measure_I2CDesc.WordAddr[i * 8 + j] = (byte) mUnit.nsccWordAddress;
                    m_measure_I2CDesc.DataBitMask[i * 8 + j] = mUnit.nsccReadBitmask;
                    m_measure_I2CDesc.Setup_Write_Ptype[i * 8 + j] = mUnit.nsccSetupType.mValue;
                    m_measure_I2CDesc.Setup_Write_WordAddr[i * 8 + j] = (byte) mUnit.nsccSetupWordAddress;
                    m_measure_I2CDesc.Setup_Write_Bnum[i * 8 + j] = (byte) mUnit.nsccSetupBytenum;
                    m_measure_I2CDesc.Setup_Write_Data[i * 8 + j] = mUnit.sccSetupDatas;
                    m_measure_I2CDesc.Setup_Write_Delay[i * 8 + j] = mUnit.sccSetupDelay;
                }
            }
        }
        Log.e("kbm ", "ReadWriteCount=" + m_measure_I2CDesc.ReadWriteCount);
        Log.e("kbm ", "TimeInterval_US=" + m_measure_I2CDesc.TimeInterval_US);

        ArrayUtil.fill(mSMBLPhotogateDataCount, 0);
        ArrayUtil.fill(mSMBLPhotogateDropCount, 0);
        // Last-data slots start at the 32-bit all-ones value, held in a long so it stays positive.
        ArrayUtil.fill(mSMBLPhotogateLastData, 0xFFFFFFFFL);

        mHeartRateSensorCache_inner_avg.clear();
        mHeartRateSensorCache_inner_avg_bpm.clear();

        mHeartRateSensorCache_inner = null;
        // Sized to hold 21 s of samples. For example, a 10000 us interval gives 2100 entries.
        // TimeInterval_US must be at least 1, since a tick below 1 truncates to 0 and the division
        // throws.
        int cacheSize = 21 * 1000 * 1000 / m_measure_I2CDesc.TimeInterval_US; // 21s
        mHeartRateSensorCache_inner = new DoubleCircularBuffer(cacheSize, true);

        // MUST : waiting ack
        mWaitAckSyncObj.mFlag = CommandStatus.WAIT;

        int trycount = 0;
        // Up to five attempts. trycount exceeds 4 only when all five failed.
        while (trycount < 5) {
            boolean ret = readHBLDataMeasureRun(m_measure_I2CDesc);
            if (ret) {
                break;
            }
            trycount++;
        }
        if (trycount > 4) {
            Log.e("kbm ", "Measure start error=");
            return false;
        }

        // Per-channel counters are reset only after the device accepted the start. On failure they
        // keep their old values.
        for (int i = 0; i < 4; i++) {
            m_MeasureCount_ch[i] = 0;
            m_MeasureWrite_index_ch[i] = 0;
            m_MeasureRead_index_ch[i] = 0;
        }
        return true;
    }


    /**
     * Reads one sample from one channel and writes calibrated values into datas. Returns false
     * while calibration writing is active, when disconnected, or when no valid snapshot arrived.
     */
    public boolean oneshot(int ch, ScSensorInfo sensorinfo, double[] datas, float data_min) {
        if (writecalibration_for_command_skip) {
            return false;
        }
        if (!isInterfaceConnected) {
            return false;
        }
        // A fresh descriptor leaves the shared m_measure_I2CDesc of a running measurement
        // untouched.
        I2C_IoTimeEventDesc m_snapshot_I2CDesc = new I2C_IoTimeEventDesc();
        m_snapshot_I2CDesc.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
        m_snapshot_I2CDesc.TimeInterval_US = 0;
        m_snapshot_I2CDesc.ReadWriteCount = 1;
        m_snapshot_I2CDesc.AppEvnet = 0;
        m_snapshot_I2CDesc.AppEventCount = 1;

        for (int i = 0; i < 4; i++) {
            m_snapshot_I2CDesc.ChannelEnable[i] = 0;
        }

        // Only channel ch is enabled, so ch must be 0 to 3.
        m_snapshot_I2CDesc.Reserved4[ch] = sensorinfo.uid_code.mValue;
        m_snapshot_I2CDesc.ChannelEnable[ch] = 1;

        // sensor commands
        m_snapshot_I2CDesc.IIC_Ptype[ch] = sensorinfo.SCCAccess.nsccAccessType;
        m_snapshot_I2CDesc.SlaveAddr[ch] = sensorinfo.SCCAccess.nsccAddress;
        m_snapshot_I2CDesc.IIC_clk[ch] = sensorinfo.SCCAccess.nsccSpeed;
        m_snapshot_I2CDesc.IIC_Bnum[ch] = sensorinfo.SCCAccess.nsccReadbyteNum;

        // Cast to byte. A list longer than 127 wraps negative and the loop reads nothing.
        m_snapshot_I2CDesc.MultiCount[ch] = (byte) (sensorinfo.SCCAccess.unitAccessList.size());
        for (int j = 0; j < m_snapshot_I2CDesc.MultiCount[ch]; j++) {
            UnitAccess mUnit = sensorinfo.SCCAccess.unitAccessList.get(j);
            m_snapshot_I2CDesc.WordAddr[ch * 8 + j] = (byte) mUnit.nsccWordAddress;
            m_snapshot_I2CDesc.DataBitMask[ch * 8 + j] = mUnit.nsccReadBitmask;
            m_snapshot_I2CDesc.Setup_Write_Ptype[ch * 8 + j] = mUnit.nsccSetupType.mValue;
            m_snapshot_I2CDesc.Setup_Write_WordAddr[ch * 8 + j] = (byte) mUnit.nsccSetupWordAddress;
            m_snapshot_I2CDesc.Setup_Write_Bnum[ch * 8 + j] = (byte) mUnit.nsccSetupBytenum;
            m_snapshot_I2CDesc.Setup_Write_Data[ch * 8 + j] = mUnit.sccSetupDatas;
            m_snapshot_I2CDesc.Setup_Write_Delay[ch * 8 + j] = mUnit.sccSetupDelay;
        }
        readHBLData(m_snapshot_I2CDesc);
        // The result comes from Issnapshotdatavalid and SensorSnapshotData, not from a return
        // value.
        if (Issnapshotdatavalid) {
            int[] rawdata = new int[16];
            for (int i = 0; i < m_snapshot_I2CDesc.MultiCount[ch]; i++) {
                // Snapshot layout is 8 ints of 4 bytes per channel. For example, channel 2, unit 1
                // reads offset 2 * 32 + 4 = 68.
                rawdata[i] = SensorSnapshotData.getInt((ch * 8 * 4) + (i * 4));
            }
            SensorCalibrations(sensorinfo, ch, rawdata, m_snapshot_I2CDesc.MultiCount[ch], datas, m_snapshot_I2CDesc.MultiCount[ch], data_min);
            return true;
        }
        return false;
    }

    public boolean IsFreelinkerInterface() {
        if ((InterfaceDevice.getDeviceType() == InterfaceType.MAX_CUBE_TAB_PLUS)
                || (InterfaceDevice.getDeviceType() == InterfaceType.FREELINKER)
                || (InterfaceDevice.getDeviceType() == InterfaceType.FREELINKER2)) {
            return true;
        }
        return false;
    }

    public boolean IsWirelessSensorInterface() {
        if ((InterfaceDevice.getDeviceType() == InterfaceType.WIRELESSSENSOR)) {
            return true;
        }
        return false;
    }

    /**
     * Same as oneshot but for every channel set in Selected_Channel. It is also refused while
     * sensor detection is running.
     */
    public boolean oneshot_nonblocking_multichannel(int Selected_Channel, ScSensorInfo[] sensorInfos, double[][] datas, float data_min) {
        if (!isInterfaceConnected) {
            return false;
        }
        if (writecalibration_for_command_skip) {
            return false;
        }
        if (sensordetect_for_command_skip) {
            return false;
        }
        I2C_IoTimeEventDesc m_snapshot_I2CDesc = new I2C_IoTimeEventDesc();
        m_snapshot_I2CDesc.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
        m_snapshot_I2CDesc.TimeInterval_US = 0;
        m_snapshot_I2CDesc.ReadWriteCount = 1;
        m_snapshot_I2CDesc.AppEvnet = 0;
        m_snapshot_I2CDesc.AppEventCount = 1;

        for (int i = 0; i < 4; i++) {
            m_snapshot_I2CDesc.ChannelEnable[i] = 0;
            if (((Selected_Channel >> i) & 0x0001) == 0x0001) {
                m_snapshot_I2CDesc.Reserved4[i] = sensorInfos[i].uid_code.mValue;
                m_snapshot_I2CDesc.ChannelEnable[i] = 1;
                // sensor commands
                m_snapshot_I2CDesc.IIC_Ptype[i] = sensorInfos[i].SCCAccess.nsccAccessType;
                m_snapshot_I2CDesc.SlaveAddr[i] = sensorInfos[i].SCCAccess.nsccAddress;
                m_snapshot_I2CDesc.IIC_clk[i] = sensorInfos[i].SCCAccess.nsccSpeed;
                m_snapshot_I2CDesc.IIC_Bnum[i] = sensorInfos[i].SCCAccess.nsccReadbyteNum;

                m_snapshot_I2CDesc.MultiCount[i] = (byte) (sensorInfos[i].SCCAccess.unitAccessList.size());
                for (int j = 0; j < m_snapshot_I2CDesc.MultiCount[i]; j++) {
                    UnitAccess mUnit = sensorInfos[i].SCCAccess.unitAccessList.get(j);
                    m_snapshot_I2CDesc.WordAddr[i * 8 + j] = (byte) mUnit.nsccWordAddress;
                    m_snapshot_I2CDesc.DataBitMask[i * 8 + j] = mUnit.nsccReadBitmask;
                    m_snapshot_I2CDesc.Setup_Write_Ptype[i * 8 + j] = mUnit.nsccSetupType.mValue;
                    m_snapshot_I2CDesc.Setup_Write_WordAddr[i * 8 + j] = (byte) mUnit.nsccSetupWordAddress;
                    m_snapshot_I2CDesc.Setup_Write_Bnum[i * 8 + j] = (byte) mUnit.nsccSetupBytenum;
                    m_snapshot_I2CDesc.Setup_Write_Data[i * 8 + j] = mUnit.sccSetupDatas;
                    m_snapshot_I2CDesc.Setup_Write_Delay[i * 8 + j] = mUnit.sccSetupDelay;
                }
            }
        }
        readHBLDataNonblocking(m_snapshot_I2CDesc);
        if (Issnapshotdatavalid) {
            // One rawdata array is shared by all selected channels. Only the first MultiCount[i]
            // entries belong to the current channel, and that count is passed along with the
            // array.
            int[] rawdata = new int[16];
            for (int i = 0; i < 4; i++) {
                if (((Selected_Channel >> i) & 0x0001) == 0x0001) {
                    for (int j = 0; j < m_snapshot_I2CDesc.MultiCount[i]; j++) {
                        rawdata[j] = SensorSnapshotData.getInt((i * 8 * 4) + (j * 4));
                    }
                    SensorCalibrations(sensorInfos[i], i, rawdata, m_snapshot_I2CDesc.MultiCount[i], datas[i], m_snapshot_I2CDesc.MultiCount[i], data_min);
                }
            }
            return true;
        }
        return false;
    }


    public boolean SetI2cSensorCheckData(ScSensorInfo[] scScanList) {
        // These interface types skip sending detect data and report success.
        if (IsFreelinkerInterface()) return true;
        if (IsWirelessSensorInterface()) return true;

        Log.d("kbm", "SetI2cSensorCheckData.....");
        ScSensorInformations scSensorInfos = WELSANO.SMBLSensorInfos;
        I2C_PlugCheckSimpleDesc InterfaceDeviceDetectDesc = new I2C_PlugCheckSimpleDesc();
        InterfaceDeviceDetectDesc.Max_addr_count = scSensorInfos.ScanList.size();
        for (int i = 0; i < 4; i++) {
            // IsCable per channel: 0 empty, 1 cable, 2 any other sensor.
            InterfaceDeviceDetectDesc.IsCable[i] = 0;
            if (scScanList[i] != null && scScanList[i].uid_code == SENSOR_ID_CODE.SC_CABLE) {
                InterfaceDeviceDetectDesc.IsCable[i] = 1;
            } else if (scScanList[i] != null) {
                InterfaceDeviceDetectDesc.IsCable[i] = 2;
            }
        }
        // Addresses come from the global scan list, so SlaveAddr must hold ScanList.size()
        // entries.
        for (int i = 0; i < InterfaceDeviceDetectDesc.Max_addr_count; i++) {
            ScScanInfo si = scSensorInfos.ScanList.get(i);
            InterfaceDeviceDetectDesc.SlaveAddr[i] = (byte) si.nsccAddress;
        }
        // Snapshot state is reset before detection so an earlier snapshot is not read as valid
        // afterwards.
        sensordetecskipindex = 0;
        Issnapshotdatavalid = false;
        ((Buffer) SensorSnapshotData).clear();
        int trycount = 0;
        boolean ret = true;
        while (trycount < 5) {
            Log.d("kbm", "sdk SetI2cSensorCheckData =" + InterfaceDeviceDetectDesc.Max_addr_count);
            ret = setHBL_I2C_CheckData(InterfaceDeviceDetectDesc);
            if (ret == true) {
                break;
            }
            trycount++;
        }
        // False only after five failed sends.
        if (trycount > 4) {
            return false;
        }
        return true;
    }

}

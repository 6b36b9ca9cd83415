package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.ByteUtil;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.ScanDetectValue;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_ID_CODE;
import java.nio.ByteOrder;

public class SMBLInterface {
    private int mSensorDetectFlg[];
    private int mNewSensorDetectFlg[];

    private int m_SensorIOFlg_lo[];
    private int m_SensorIOFlg_hi[];

    private int m_MeasureBuff_data[];
    private double [] m_MeasureBuff_time;
    private int m_MeasureWrite_index_ch[];
    private int m_MeasureRead_index_ch[];
    private boolean m_Measure_enable_ch[];

    private long[] mSMBLPhotogateLastData;
    private int[] mSMBLPhotogateDataCount;
    private int[] mSMBLPhotogateDropCount;

    private byte[]m_Sensor_Detect_Address;

    public SMBLDevice InterfaceDevice = null;

    private double raingauge_cc_sum;
    private double raingauge_starttime_tick;
    private double raingauge_short_time_tick;
    private double raingauge_time_sec_sum;
    private double mlperhour;
    private double mlpermin;
    SpeedAcceleration motionmeterTospeed;
    private DoubleCircularBuffer raingauge_time_sec;
    private DoubleCircularBuffer raingauge_cc;

    public boolean ScanSensor(ScSensorInfo[] SensorInfos) {
        boolean ret = false;
        ScSensorInformations ssinfos = WELSANO.SMBLSensorInfos;

        I2C_IoTimeEventDesc info = new I2C_IoTimeEventDesc();
        info.INT_mode = HBL_INTRRUPT_MODE.HBL_ONESHOT;
        info.TimeInterval_US = 0;
        info.ReadWriteCount = 1;
        info.AppEvnet = 0;
        info.AppEventCount = 1;

        long readData = 0;
        boolean readflg = false;

        // Each of the four channels is handled on its own; mNewSensorDetectFlg only marks sensors
        // found during this call.
        for (int i = 0; i < 4; i++) {
            mNewSensorDetectFlg[i] = 0;
            if (m_SensorIOFlg_lo[i] != 0) {
                // A channel is rescanned only when its hi flag is clear or its lo flag no longer
                // matches the stored detect flag; otherwise its SensorInfos entry is left as it
                // was.
                if ((m_SensorIOFlg_hi[i] == 0) || (m_SensorIOFlg_lo[i] != mSensorDetectFlg[i])) {
                    // start the scan at the address the sensor was last detected on
                    int start_ch_addr = 0;
                    if ((m_Sensor_Detect_Address[i] != 0) && (m_Sensor_Detect_Address[i] != 255)) {
                        for(start_ch_addr=0;start_ch_addr<ssinfos.ScanList.size();start_ch_addr++) {
                            if (ssinfos.ScanList.get(start_ch_addr).nsccAddress == m_Sensor_Detect_Address[i]) {
                                break;
                            }
                        }
                        // A stored address that is not in ScanList falls back to scanning from the
                        // first entry.
                        if(start_ch_addr>=ssinfos.ScanList.size()) {
                            start_ch_addr = 0;
                        }
                    }

                    byte data[] = new byte[32];
                    for (int addr = start_ch_addr; addr < ssinfos.ScanList.size(); addr++) {
                        ScScanInfo scaninfo = ssinfos.ScanList.get(addr);
                        // On a Freelinker interface only scan entries at address 34 are tried, and
                        // on a wireless interface only those at 68.
                        if ((IsFreelinkerInterface()) && (scaninfo.nsccAddress != 34)) {
                            continue;
                        }
                        if (IsWirelessSensorInterface() && (scaninfo.nsccAddress != 68)) {
                            continue;
                        }
                        // Cleared before every attempt, so a channel where no entry matches ends
                        // with a null SensorInfos entry and a zero detect flag.
                        SensorInfos[i] = null;
                        mSensorDetectFlg[i] = 0;
                        // Only the channel being scanned is enabled in the one-shot request.
                        info.ChannelEnable[0] = 0;
                        info.ChannelEnable[1] = 0;
                        info.ChannelEnable[2] = 0;
                        info.ChannelEnable[3] = 0;

                        info.Reserved4[i] = 0;
                        info.ChannelEnable[i] = 1;
                        info.IIC_Ptype[i] = scaninfo.nsccAccessType;
                        info.SlaveAddr[i] = scaninfo.nsccAddress;
                        info.MultiCount[i] = 1;
                        info.IIC_clk[i] = scaninfo.nsccSpeed;
                        info.IIC_Bnum[i] = scaninfo.nsccReadbyteNum.mValue;
                        // Each channel owns eight WordAddr, DataBitMask and Setup_Write_Ptype
                        // slots starting at i*8; with MultiCount 1 only the first slot is set.
                        for (int wc = 0; wc < info.MultiCount[i]; wc++) {
                            info.WordAddr[(i * 8) + wc] = (byte) scaninfo.nsccWordAddress;
                            info.DataBitMask[(i * 8) + wc] = scaninfo.nsccReadBitmask;
                            info.Setup_Write_Ptype[(i * 8) + wc] = -1;
                        }

                        // Reset for every entry so a failed read never matches against the
                        // previous entry's value.
                        readData = 0;
                        readflg = false;

                        boolean updateMemory = false;
                        // Read sensor data
                        if (scaninfo.nsccAddress == 0) {
                            Log.d("kbm", "ScanSensor > readHBLData");
                            // The base address is tried up to three times and the loop stops at
                            // the first successful read.
                            for (int cc = 0; cc < 3; cc++) {
                                if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA) {
                                    int readbyteNum = scaninfo.nsccReadbyteNum.mValue;
                                    // A read byte count of zero is read as four bytes.
                                    if (readbyteNum == 0) {
                                        readbyteNum = 4;
                                    }
                                    readflg = readSimpleI2CAddress_32Byte((byte) i, (byte) 0, (byte) scaninfo.nsccWordAddress, data, readbyteNum);
                                    readData = (long)ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
                                } else if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) {
                                    readflg = readSimpleI2C_32Byte((byte) i, (byte) 0, data, scaninfo.nsccReadbyteNum.mValue);
                                    readData = (long)ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
                                } else {
                                    Log.e("Critical", "이럴 경우는 절대 발생하면 안되는데!!!!!");
                                    readflg = false;
                                }
                                Log.e("SK", "readHBLData :: ScanSensor KD_I2C_SENSOR_KTYPE_BASE_ADDRESS");
                                if (true == readflg) {
                                    Log.d("kbm ", "ktype detect readdata=" + Integer.toHexString((int) readData));
                                    break;
                                }
                            }//for (int cc = 0; cc < 3; cc++)
                            if (true == readflg) {
                                // a sensor answered on the base address: move it to its own address and keep scanning
                                Change_Ktype_Sensor_address(i);
                                continue;
                            }
                        } else if (scaninfo.nsccAddress == 241) {
                            Log.d("kbm", "ScanSensor > Read_KType_Atmel_SensorID");
                            for (int cc = 0; cc < 5; cc++) {
                                readData = getUnsignedInt(Read_KType_Atmel_SensorID(i, 113));
                                // 0xFFFFFFFF counts as no answer and triggers another try, up to
                                // five in all; if all five fail, readflg stays false.
                                if (readData == 0xffffffffL)
                                    continue;
                                readflg = true;
                                break;
                            }
                        } else if (scaninfo.nsccAddress == 113) {
                            Log.d("kbm", "ScanSensor > Read_Ktype_SensorID");
                            for (int cc = 0; cc < 5; cc++) {
                                if (scaninfo.nsccWordAddress == 0) {
                                    readData = getUnsignedShort(Read_Ktype_SensorIDZero(i));
                                    // On this path 0xFFFF is the no-answer value. Only a
                                    // successful read here sets updateMemory, which is passed on
                                    // to the new ScSensorInfo.
                                    if (readData == 0xffff)
                                        continue;
                                    Log.i("SK", "ScanSensor > Read_Ktype_SensorID > readdata = " + Integer.toHexString((int) readData));
                                    readflg = true;
                                    updateMemory = true;
                                } else {
                                    readData = getUnsignedInt(Read_Ktype_SensorID(i));
                                    if (readData == 0xffffffffL)
                                        continue;
                                    readflg = true;
                                }
                                break;
                            }
                        } else {
                            Log.d("kbm", "readHBLData :: ScanSensor > else :: " + scaninfo.sccAddress + "(" + scaninfo.nsccAddress + ")");
                            if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA) {
                                int readbyteNum = scaninfo.nsccReadbyteNum.mValue;
                                if (readbyteNum == 0) {
                                    readbyteNum = 4;
                                }
                                readflg = readSimpleI2CAddress_32Byte((byte) i, (byte) scaninfo.nsccAddress, (byte) scaninfo.nsccWordAddress, data, readbyteNum);
                            } else if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) {
                                readflg = readSimpleI2C_32Byte((byte) i, (byte) scaninfo.nsccAddress, data, scaninfo.nsccReadbyteNum.mValue);
                            } else {
                                Log.e("kbm", "이럴 경우는 절대 발생하면 안되는데!!!!!");
                                readflg = false;
                            }
                            if (true == readflg) {
                                // The read width picks the byte order. Only DATA32_NOBYTESWAP is
                                // little-endian. For bytes 12 34, IIC_DATA16 gives 0x1234. Any
                                // other width leaves readData at 0.
                                switch (scaninfo.nsccReadbyteNum) {
                                    case DATA32_NOBYTESWAP:
                                        readData = (long)ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
                                        break;
                                    case IIC_DATA32:
                                        readData = (long)ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.BIG_ENDIAN);
                                        break;
                                    case IIC_DATA16:
                                        readData = (long)ByteUtil.castByteArray_To_Uint16( data, 0, ByteOrder.BIG_ENDIAN);
                                        break;
                                    case IIC_DATA24:
                                        readData = (long)ByteUtil.castByteArray_To_Uint24( data, 0, ByteOrder.BIG_ENDIAN);
                                        break;
                                    case IIC_DATA8:
                                        // The single byte is masked so it is compared as 0 to 255,
                                        // not as a signed value.
                                        readData = (long)(data[0] & 0x000000FF);
                                        break;
                                    default:
                                        break;
                                }
                                Log.d("kbm ", "sensor detect readHBLData addr=" + Integer.toHexString(info.SlaveAddr[i]) + ",readflg=" + readflg + ", readData=" + Long.toHexString(readData) + " DeviceType : " + InterfaceDevice.getDeviceType().Name);
                            }
                        }

                        if (readflg == true) {
                            for (int cc2 = 0; cc2 < scaninfo.DetectList.size(); cc2++) {
                                ScanDetectValue sddvalue = scaninfo.DetectList.get(cc2);
                                // Both limits are inclusive and the first matching DetectList
                                // entry wins.
                                if ((readData >= sddvalue.nminV) && (readData <= sddvalue.nmaxV)) {
                                    mSensorDetectFlg[i] = 1;
                                    mNewSensorDetectFlg[i] = 1;
                                    SensorInfos[i] = new ScSensorInfo(sddvalue.sensorInfo, updateMemory);
                                    Log.d("kbm ", "sensor info ready uid=" + sddvalue.sensorID);
                                    Log.d("kbm ", "sensor detect ch=" + i + " uid=" + sddvalue.sensorID + ",readdata=" + readData);
                                    // Setting addr past any list size ends the address loop as
                                    // well as this one, so the channel keeps the first sensor
                                    // matched.
                                    addr = 10000;
                                    ret = true;
                                    break;
                                }
                            }//for (int cc2 = 0; cc2 < scaninfo.DetectList.size(); cc2++) {
                        }//if (readflg == true)
                    }
                }//if ((m_SensorIOFlg_hi[i] == 0) || (m_SensorIOFlg_lo[i] != mSensorDetectFlg[i])) {
            }//if (m_SensorIOFlg_lo[i] != 0) {
            else {
                SensorInfos[i] = null;
                mSensorDetectFlg[i] = 0;
            }
        }

        Log.d("kbm ", "ScanSensor ret =" + ret);
        return ret;
    }
    //에러 발생 시 아무 값도 가져오지 않습니다.
    //readcount 보다 실제 버퍼 데이터 적은 경우 버퍼 데이터 개수만큼만 올 수 있습니다.
    public int measureReadDatas(ScSensorInfo sensorInfo[], int id, double datas[], double times[], int db_count, float Power_Correction) {
        // Returns -1 for a disabled channel, 0 when nothing is buffered, and otherwise the count
        // produced by SensorCalibrations.
        if(!m_Measure_enable_ch[id]) {
            return -1;
        }
        // db_count is capped at the number of unread buffered samples.
        if((m_MeasureWrite_index_ch[id] - m_MeasureRead_index_ch[id]) <= db_count) {
            db_count = m_MeasureWrite_index_ch[id] - m_MeasureRead_index_ch[id];
        }
        if(db_count <= 0) {
            return 0;
        }

        int datas_row_raw[] = new int [db_count];
        // Each channel owns a 0x100000-entry region of the shared buffers, starting at
        // id*0x100000, and reading starts at that channel's read index.
        System.arraycopy(m_MeasureBuff_data, id*0x100000 + m_MeasureRead_index_ch[id], datas_row_raw, 0, db_count);
        switch (sensorInfo[id].uid_code) {
            case SMBL_CTYPE_HUMIDITY_HDC1000: {
                for (int i = 0; i < db_count; i++) {
                    // Every sample's time is written to two consecutive slots, so times must hold
                    // 2*db_count values.
                    times[i * 2 + 0] = m_MeasureBuff_time[ id*0x100000 + m_MeasureRead_index_ch[id] + i ];
                    times[i * 2 + 1] = m_MeasureBuff_time[ id*0x100000 + m_MeasureRead_index_ch[id] + i ];
                }
            } break;
            case SMBL_HERTRATE_INNER:
            case MBL_HGH_076:
            case MBL_PRESSURE_099: {
                // With factor 2, sample i's time goes into times[2i] and times[2i+1]. For i=3 that
                // is slots 6 and 7.
                final int factor = 2;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + i];
                    }
                }
            } break;
            case SMBL_KTYPE_HUMIDITY:
            case SMBL_KTYPE_WHEATHER_RAINGAUGE:
            case SMBL_KTYPE_MOTION_B:
            case MBL_DISTANCE_025:
            case WIRELESS_MOTION_106:{
                // Three output values share each sample's time. Sample 2 fills times[6..8], so
                // times needs 3*db_count entries.
                final int factor = 3;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + i];
                    }
                }
            } break;
            case SMBL_KTYPE_DUST:
            {
                final int factor = 2;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + i];
                    }
                }
            } break;
            case SMBL_COLOR:
            {
                final int factor = 3;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        // For each output group, the time is taken from every fourth buffered
                        // entry instead of every entry.
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + i*4];
                    }
                }
            }break;
            case SMBL_GEOMEGNETIC_3110_INNER:
            {
                final int factor = 4;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        // For each output group of four, the time is taken from every third
                        // buffered entry.
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + (i*3)];
                    }
                }
            }break;
            case SMBL_KTYPE_WEATHER:
            {
                final int factor = 4;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        // For each output group of four, the time is taken from every fifth
                        // buffered entry.
                        times[i * factor + k] = m_MeasureBuff_time[id*0x100000 + m_MeasureRead_index_ch[id] + (i*5)];
                    }
                }
            } break;
            default:
                // Other sensors give one time per sample, copied straight from the buffer.
                System.arraycopy(m_MeasureBuff_time, id*0x100000 + m_MeasureRead_index_ch[id], times, 0, db_count);
                break;
        }
        int real_db_count = SensorCalibrations(sensorInfo[id], id, datas_row_raw, db_count, datas, db_count, Power_Correction);

        // in counting mode the photogate reports the running event count instead of a time
        if((sensorInfo[id].uid_code == SENSOR_ID_CODE.SMBL_PHOTOGATE_DIGITAL) &&
                (sensorInfo[id].BasicInfo.UnitList.get(0).uRangeSelectedIndex == 1))
        {
            // The count keeps running across calls and is zeroed only in measureStop.
            for(int i=0; i<real_db_count; i++) {
                mSMBLPhotogateDataCount[id]++;
                times[i] = mSMBLPhotogateDataCount[id];
            }
        }

        // The read index moves by the raw sample count even when calibration returns a different
        // number.
        m_MeasureRead_index_ch[id] += db_count;
        return real_db_count;
    }

    public boolean measureStop(ScSensorInfo[] sensorInfos)
    {
        //Stop the data collection...
        boolean bret = false;
        // Stopping is tried up to five times. The method returns the result of the stop attempt
        // only, not of the per-sensor commands below.
        for (int i = 0; i < 5; i++) {
            bret = HBL_ReadWriteStop();
            if (true == bret) {
                break;
            }
        }

        for (int ch = 0; ch < sensorInfos.length; ch++) {
            ScSensorInfo sinfo = sensorInfos[ch];
            if (sinfo == null)
                continue;
            switch (sinfo.uid_code) {
                case SMBL_KTYPE_MOTION_B:
                case SMBL_KTYPE_MOTION_B_PENDULUM: {
                    Log.d("SK", "SMBL_KTYPE_MOTION_B Stop Command");
                    byte data[] = new byte[4];
                    // 0x85 is written as one byte to each motion sensor, with up to five tries. A
                    // sensor that never acknowledges is only logged.
                    data[0] = (byte) 0x85;
                    for (int i = 0; i < 5; i++) {
                        if (writeSimpleI2C_32Byte(ch, (byte) sinfo.SCCAccess.nsccAddress, data, IIC_READ_BYTE_NUM.IIC_DATA8.mValue) == false) {
                            Log.e("SK", "SMBL_KTYPE_MOTION_B Stop Command ACK FAIL!!!!!");
                            continue;
                        }
                        break;
                    }
                }
                break;
                default:
                    break;
            }
        }

        // Photogate counters are zeroed and the last-data values set to 0xFFFFFFFF, so the next
        // measurement starts from these values.
        ArrayUtil.fill(mSMBLPhotogateDataCount, 0);
        ArrayUtil.fill(mSMBLPhotogateDropCount, 0);
        ArrayUtil.fill(mSMBLPhotogateLastData, 0xFFFFFFFFL);

        return bret;
    }

    private boolean measureStart_init(int ch, ScSensorInfo sinfo, double time_millisec, ScSensorInfo[] sinfos) {
        // dispatch on the ordinal of the sensor id code
        int code = sinfo.uid_code.ordinal();
        // The cases are enum ordinals, so reordering or inserting SENSOR_ID_CODE constants changes
        // which branch a sensor takes.
        switch (code) {
            case 73: {
                // Rain gauge buffers and sums are cleared and the start tick is taken from the
                // wall clock.
                raingauge_time_sec.clear();
                raingauge_cc.clear();
                raingauge_starttime_tick = System.currentTimeMillis();
                raingauge_cc_sum = 0;
                raingauge_short_time_tick = 0;
                raingauge_time_sec_sum = 0;
                mlperhour = 0;
                mlpermin =0;
                return true;
            }
            case 2: {
                // Only ordinals 2 and 3 break out to the sampling-rate write below. Every other
                // case returns before it.
                motionmeterTospeed.init();
            } break;
            case 102:
            case 159: {
                motionmeterTospeed.init();
                return true;
            }
            case 3:
                break;
            case 100:
            case 9:
            case 175: {
                SetSensorControl(sinfo, ch);
                return true;
            }
            case 54:
            {
                Init_photogate_digital0x1e(ch, sinfo);
                return true;
            }
            default:
                return true;
        }
        // send the sampling rate to the sensor
        byte[] buff = new byte[4];
        // The byte sent is 0x80 plus the rounded 1000000 / time_millisec, and only its low eight
        // bits survive the cast. For 20000 that is 0x80 + 50 = 0xB2. For 5000 it is 0x80 + 200 =
        // 328, which is sent as 0x48.
        buff[0] = (byte) (0x80+Math.round(1000000 / time_millisec));
        for (int i = 0; i < 5; i++)
        {
            // The write is tried up to five times, but true is returned whether or not it
            // succeeded.
            if (writeSimpleI2C_32Byte(ch, (byte) sinfo.SCCAccess.nsccAddress, buff, IIC_READ_BYTE_NUM.IIC_DATA8.mValue) == false) {
                continue;
            }
            break;
        }
        return true;
    }
}

package com.welsano;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.ByteUtil;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.Calibration_EEPROM;
import com.welsano.data.Calibration_EEPROM_FORMULA;
import com.welsano.data.Calibration_EEPROM_ZMDB;
import com.welsano.data.ScScanInfo;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.ScSensorInformations;
import com.welsano.data.ScanDetectValue;
import com.welsano.data.UnitAccess;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.CALIBRATION_FORMULA;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SENSOR_TYPE;
import com.welsano.enums.SMBL_DEVICE_STATE;
import com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds I2C request descriptors for up to four channels and sends them through InterfaceDevice.
 * Keeps per-channel photogate state between calls to SensorCalibrations, so the output for a
 * channel depends on the earlier calls made on the same instance.
 */
public class SMBLInterface {

    public static final int ACK_CMD_TIMEOUT_10_MS = 10;
    public static final int ACK_CMD_TIMEOUT_2_MS = 2;
    public static final int KD_WEATHER_VERSION_THRESHOLD = 700000000;
    public static final double BAROMETER_MIN_AP = 800.0;
    public static final double BAROMETER_MAX_AP = 1200.0;
    public static final double BAROMETER_DEFAULT_AP = 1013.25;
    public static final int MAX_CUBE_TAB_PLUS_VERSION_THRESHOLD = 500000000;
    public static final int FREELINKER2_VERSION_THRESHOLD = 400000000;
    public static final int SMARTCART_VERSION_THRESHOLD = 600000000;
    public static final int SMART_SENSORBOX_VERSION_THRESHOLD = 200000000;
    public static final byte EEPROM_SIP_ADDRESS = 87;
    public static final int KD_I2C_SENSOR_KTYPE_BASE_ADDRESS = 0;
    public static final int KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS = 113;
    public static final int KD_I2C_SENSOR_KTYPE_ATMEL_ADDRESS = 241;
    public static final int SMBL_CONNECT_STATUS_TRUE = 1;
    public static final int SMBL_CONNECT_STATUS_FALSE = 0;
    public static final int SMBL_CONNECT_STATUS_INTERFACE = -1;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT = -2;
    public static final int SMBL_CONNECT_STATUS_INTERFACE_CONNECTING = -3;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_USB = 1;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_TCP = 2;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_BLUETOOTH = 3;
    public static final int SMBL_INTERFACE_DEVICE_TYPE_INTERNAL = 4;
    public static final int SMBL_SPECIAL_INIT_SENSOR_INIT_COUNT = 5;
    public static final int ACK_CMD = 1129208147;
    /**
     * Query codes count up from 0x10000000 and most replies are their query plus one. The OS
     * update write pair sits numerically between the end and wavegen codes.
     */
    public static final int MTSYNC_CMD_CONNECT_QUERY = 268435456;
    public static final int MTSYNC_CMD_CONNECT_OK = 268435457;
    public static final int MTSYNC_CMD_GETDEVICEINFO_QUERY = 268435458;
    public static final int MTSYNC_CMD_GETDEVICEINFO_ACK = 268435459;
    public static final int MTSYNC_CMD_GETCHANNELINFO_QUERY = 268435460;
    public static final int MTSYNC_CMD_GETCHANNELINFO_ACK = 268435461;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_QUERY = 268435462;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_ACK = 268435463;
    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_QUERY = 268435464;
    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_ACK = 268435465;
    public static final int MTSYNC_CMD_RUN_QUERY = 268435466;
    public static final int MTSYNC_CMD_RUN_ACK = 268435467;
    public static final int MTSYNC_CMD_RUN_READ_ACK = 268435468;
    public static final int MTSYNC_CMD_RUN_WRITE_ACK = 268435469;
    public static final int MTSYNC_CMD_STOP_QUERY = 268435470;
    public static final int MTSYNC_CMD_STOP_ACK = 268435471;
    public static final int MTSYNC_CMD_SEND_SENSORDATA = 268435472;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY = 268435473;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK = 268435474;
    public static final int MTSYNC_CMD_ADC_SNAPSHOT_QUERY = 268435475;
    public static final int MTSYNC_CMD_ADC_SNAPSHOT_ACK = 268435476;
    public static final int MTSYNC_CMD_ADC_RUN_QUERY = 268435477;
    public static final int MTSYNC_CMD_ADC_RUN_ACK = 268435478;
    public static final int MTSYNC_CMD_ADC_RUN_READ_ACK = 268435479;
    public static final int MTSYNC_CMD_ADC_RUN_WRITE_ACK = 268435480;
    public static final int MTSYNC_CMD_ADC_RUN_STOP_QUERY = 268435481;
    public static final int MTSYNC_CMD_ADC_RUN_STOP_ACK = 268435482;
    public static final int MTSYNC_CMD_OSUPDATE_INIT_QUERY = 268435483;
    public static final int MTSYNC_CMD_OSUPDATE_INIT_ACK = 268435484;
    public static final int MTSYNC_CMD_OSUPDATE_END_QUERY = 268435485;
    public static final int MTSYNC_CMD_OSUPDATE_END_ACK = 268435486;
    public static final int MTSYNC_CMD_WAVEGEN_START_QUERY = 268435489;
    public static final int MTSYNC_CMD_WAVEGEN_START_ACK = 268435490;
    public static final int MTSYNC_CMD_WAVEGEN_STOP_QUERY = 268435491;
    public static final int MTSYNC_CMD_WAVEGEN_STOP_ACK = 268435492;
    public static final int MTSYNC_CMD_SET_BUZZER_QUERY = 268435493;
    public static final int MTSYNC_CMD_SET_BUZZER_ACK = 268435494;
    public static final int MTSYNC_CMD_GET_VERSION_QUERY = 268435495;
    public static final int MTSYNC_CMD_GET_VERSION_ACK = 268435496;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_QUERY = 268435497;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_ACK = 268435498;
    public static final int MTSYNC_CMD_OSUPDATE_WRITE_QUERY = 268435487;
    public static final int MTSYNC_CMD_OSUPDATE_WRITE_ACK = 268435488;
    public static final int MTSYNC_CMD_SNAPSHOT_WRITE_FAIL_ACK = 364904481;
    public static final int MTSYNC_CMD_OSUPDATE_WRITE_FAIL_ACK = 553648128;
    public static final int MTSYNC_CMD_OSUPDATE_END_FAIL_ACK = 553648129;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK = 302002176;
    public static final int MTSYNC_CMD_RUN_READ_N_ACK = 301989888;
    public static final int MTSYNC_CMD_RUN_READ_N01_ACK = 301989889;
    public static final int MTSYNC_CMD_RUN_READ_N02_ACK = 301989890;
    public static final int MTSYNC_CMD_RUN_READ_N03_ACK = 301989891;
    public static final int MTSYNC_CMD_RUN_READ_N04_ACK = 301989892;
    public static final int MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK = 302002178;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY = 302006272;
    public static final int MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK = 302006273;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK = 302002177;
    public static final int MTSYNC_CMD_CHECKSUM_ERROR_ACK = 1140850707;
    public static final int MTSYNC_CMD_RUN_READ_VARIABLE_ACK = 304218114;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK = 363855904;
    public static final int MTSYNC_CMD_RUN_READ_SMALL_ACK = 304218112;
    public static final int MTSYNC_CMD_RUN_READ_LARGE_ACK = 304218113;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK = 303104001;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_VARIABLE_ACK = 303104002;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_FAIL_ACK = 363855873;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY = 362807298;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_ACK = 362807328;
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE = 335544608;
    public static final int MTSYNC_CMD_INNER_SENSOR_ENABLE_ACK = 335544609;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_STATUS_ACK = 335544321;
    public static final int MTSYNC_CMD_SENSOR_CONNECT_BATTERY_ADRESS_STATUS_ACK = 335544385;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY = 352321553;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY = 362807297;
    public static final int MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK = 362807312;
    public static final int MTSYNC_CMD_ADC_RUN_READ_SET_INDEX = 318767104;
    public static final int MTSYNC_CMD_SNAPSHOT_READ_SMALL_ACK = 303104000;
    /**
     * Upper bound on the scaled per-channel sample count one run packet may carry. A larger count
     * makes the rest of the packet be dropped.
     */
    public static final int MULTISAMPLING_BLOCK_NUM = 16;
    private static final int MEASURE_BUFFER_MAX_SIZE_CH = 1048576;
    private static final int MEASURE_BUFFER_MAX_SIZE = 4194304;
    private BatteryNotifier mBatteryNotifier;
    private WaiterThread mWaiterThread = null;
    private SMBLInterfaceListener mListener;
    public SMBLDevice InterfaceDevice = null;
    public SMBLDevice InterfaceDevice_usb = null;
    private int current_interface_type = 0;
    private boolean isInterfaceConnected = false;
    private ByteBuffer SensorSnapshotData = ByteBuffer.allocate(128);
    private int FirmwareVersion = 0;
    private int FirmwareUpdate_side = -1;
    private int FirmwareUpdate_version_index = -1;
    private double sensordetecskipindex = 0.0;
    private int mBatteryFlag = -1;
    private BatteryNotifier.BatteryState mLastBatteryState = BatteryNotifier.BatteryState.Unknown;
    private int mLastBatteryRemain = -1;
    private double mHeartRateSensorCache_run_time = 0.0;
    private SyncObject mWaitAckSyncObj = new SyncObject("Basic Sync Obj");
    private SyncObject mWaitAckSyncObj_Write = new SyncObject("Snapshot Write Sync Obj");
    private SyncObject mWaitAckSyncObj_WriteSimple = new SyncObject("Snapshot Write 32Byte Simple Sync Obj");
    private SyncObject mWaitAckSyncObj_Read = new SyncObject("Snapshot Read Sync Obj");
    private SyncObject mWaitAckSyncObj_ReadSimple = new SyncObject("Snapshot Read 32Byte Simple Sync Obj");
    private SyncObject mWaitAckSyncObj_CheckConnect = new SyncObject("Check Connect Sync Obj");
    private SyncObject mWaitAckSyncObj_SensorCheck = new SyncObject("Sensor Check Data Sync Obj");
    private SyncObject mWaitAckSyncObj_FirmwareUpdate = new SyncObject("Firmware Update Sync Obj");
    private SyncObject mWaitAckSyncObj_SensorBoxSensorSelect = new SyncObject("SL2 Inner Sensor Select Sync Obj");
    private Boolean writecalibration_for_command_skip = false;
    private double[] Snapshot_adc_value = new double[16];
    private byte[] oneshotmsgbuff = new byte[16384];
    private int oneshotmsg_check_count = 0;
    /**
     * Holds one range per channel. Every per-channel array here has 4 entries, indexed 0..3.
     */
    private int[] mSensorRange = new int[]{1, 1, 1, 1};
    public Boolean sensordetect_for_command_skip = false;
    private CircularBuffer<Boolean> mHeartRateSensorCache;
    private DoubleCircularBuffer mHeartRateSensorCache_inner;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer mHeartRateSensorCache_inner_avg_bpm;
    private double mLastHeartRateValue;
    SpeedAcceleration motionmeterTospeed = new SpeedAcceleration();
    private DoubleCircularBuffer raingauge_time_sec;
    private DoubleCircularBuffer raingauge_cc;
    // SensorBox 센서 체크 flag
    private int mSensorDetectFlg[] = new int[4];
    private int mNewSensorDetectFlg[] = new int[4];
    private int m_SensorIOFlg_lo[] = new int[4];
    private int m_SensorIOFlg_hi[] = new int[4];
    private int SensorConnectFlg = 0;
    private int SensorConnectFlg_old = 0;
    private int SensorConnectFlg_error_cnt = 0;
    private boolean Issnapshotdatavalid = false;
    private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
    private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
    private I2C_IoTimeEventDesc m_measure_I2CDesc = new I2C_IoTimeEventDesc();
    private double m_measure_sampling_sec[] = new double[4];
    private int m_MeasureBuff_data[] = null;
    private double m_MeasureBuff_time[] = null;
    private int m_MeasureCount_ch[] = new int[4];
    private int m_MeasureWrite_index_ch[] = new int[4];
    private int m_MeasureRead_index_ch[] = new int[4];
    private boolean m_Measure_enable_ch[] = new boolean[4];
    /**
     * Last accepted photogate sample for each channel. Its bit 31 must differ in the next sample
     * for that sample to pass.
     */
    private long mSMBLPhotogateLastData[] = new long[4];
    private int mSMBLPhotogateDataCount[] = new int[4];
    private int mSMBLPhotogateDropCount[] = new int[4];
    private byte m_Sensor_Detect_Address[] = new byte[4];
    private double raingauge_cc_sum = 0.0;
    private double raingauge_starttime_tick = 0.0;
    private double raingauge_short_time_tick = 0.0;
    private double raingauge_time_sec_sum = 0.0;
    private double mlperhour = 0.0;
    private double mlpermin = 0.0;
    private int mValid_Last_GPS_latitude[];
    private int mValid_Last_GPS_longitude[];

    public String usb_debug_msg = "";
    // raw GPS values that are invalid and get replaced by the last valid position
    private static int GPS_FILTER_VALUE[] = new int[]{0x1FFFFFF, 0x3FFFFFF};

    public SMBLInterface(SMBLInterfaceListener listener) {
        mListener = listener;
        // Multi-byte reads and writes of the 128-byte snapshot buffer use little-endian order.
        SensorSnapshotData.order(ByteOrder.LITTLE_ENDIAN);
        SensorConnectFlg = 0;
        SensorConnectFlg_old = 0;
        SensorConnectFlg_error_cnt = 0;
        // These are flat buffers of four channel regions, each MEASURE_BUFFER_MAX_SIZE_CH long.
        // Channel ch starts at ch * 1048576, and 4 * 1048576 equals MEASURE_BUFFER_MAX_SIZE.
        m_MeasureBuff_data = new int[MEASURE_BUFFER_MAX_SIZE];
        m_MeasureBuff_time = new double[MEASURE_BUFFER_MAX_SIZE];
        for (int ch = 0; ch < 4; ++ch) {
            mSensorDetectFlg[ch] = 0;
            m_SensorIOFlg_hi[ch] = 0;
            m_SensorIOFlg_lo[ch] = 0;
        }
        if (m_MeasureBuff_data == null || m_MeasureBuff_time == null) {
            Log.e("kbm", " SMBLInterface error not enough memory.......");
        }
        mHeartRateSensorCache = new CircularBuffer<>(2048, true);
        mHeartRateSensorCache_inner = new DoubleCircularBuffer(2048, true);
        mHeartRateSensorCache_inner_avg = new DoubleCircularBuffer(2048, true);
        // Holds up to 10 bpm values, which bounds how many values the bpm average can take in.
        mHeartRateSensorCache_inner_avg_bpm = new DoubleCircularBuffer(10, true);
        mLastHeartRateValue = 0.0;
        mHeartRateSensorCache_run_time = 0.0;
        mlperhour = 0.0;
        mlpermin = 0.0;
        raingauge_time_sec = new DoubleCircularBuffer(4000, true);
        raingauge_cc = new DoubleCircularBuffer(4000, true);
        mValid_Last_GPS_latitude = new int[4];
        mValid_Last_GPS_longitude = new int[4];
    }

    private static void swap(double[] values, int first, int second) {
        double temp = values[first];
        values[first] = values[second];
        values[second] = temp;
    }

    // swaps one column between two rows of a table
    private static void swap(double[][] table, int column, int firstRow, int secondRow) {
        double temp = table[firstRow][column];
        table[firstRow][column] = table[secondRow][column];
        table[secondRow][column] = temp;
    }

    // stores slope and offset of the segment that ends at table row 'index'
    // (starting from 0 for the first row, ending at 360 past row 6)
    private static void calc_wind_vane(double[][] table, int index, double[] coef) {
        double lowY;
        double lowX;
        double highY;
        double highX;
        if (index <= 0) {
            lowY = 0.0;
            lowX = 0.0;
            highY = table[0][0];
            highX = table[0][1];
        } else if (7 <= index) {
            lowY = table[6][0];
            lowX = table[6][1];
            highY = 360.0;
            highX = 360.0;
        } else {
            lowY = table[index - 1][0];
            lowX = table[index - 1][1];
            highY = table[index][0];
            highX = table[index][1];
        }
        double slope = (highY - lowY) / (highX - lowX);
        coef[index * 2] = slope;
        coef[index * 2 + 1] = lowY - slope * lowX;
    }

    // stores segment start, slope and offset of the segment that ends at table row 'index'
    private static void calc_wind_speed(double[][] table, int index, double[] coef) {
        double lowY;
        double lowX;
        double highY;
        double highX;
        if (index <= 0) {
            lowY = 0.0;
            lowX = 0.0;
            highY = table[0][0];
            highX = table[0][1];
        } else {
            lowY = table[index - 1][0];
            lowX = table[index - 1][1];
            highY = table[index][0];
            highX = table[index][1];
        }
        double slope = (highY - lowY) / (highX - lowX);
        coef[index * 3] = lowX;
        coef[index * 3 + 1] = slope;
        coef[index * 3 + 2] = lowY - slope * lowX;
    }

    /**
     * Takes the plain mean of every entry the buffer holds, and the sum does not depend on
     * visiting order. An empty buffer gives 0.0 / 0, which is NaN.
     */
    private static double CalibrationByCodeDefine_Inner_HeartBeatSensor_bpm_avg(DoubleCircularBuffer buffer) {
        double sum = 0.0;
        int count = 0;
        for (int idx = buffer.size() - 1; idx >= 0; --idx) {
            sum += buffer.get(idx);
            count++;
        }
        return sum / (double) count;
    }

    /**
     * Copies one variable-length run packet into the per-channel measure buffers. The int at 8 +
     * 4*ch holds each channel's count, which is then scaled by MultiCount. Samples of enabled
     * channels follow from offset 24, one channel after another, and disabled channels take no
     * room.
     */
    private void MeasureDataReceiveWriteBuff(ByteBuffer recvbuff) {
        Log.e("SMBLInterface", "@MeasureDataReceiveWriteBuff // MTSYNC_CMD_RUN_READ_VARIABLE_ACK received!!!! Edit Here!!!");
        int recv_data_index = 0;
        for (int e_idx = 0; e_idx < 4; ++e_idx) {
            if (m_Measure_enable_ch[e_idx] == false) {
                continue;
            }
            // measure count
            int m_count = recvbuff.getInt(8 + (e_idx * 4)) * m_measure_I2CDesc.MultiCount[e_idx];

            // Accepted counts are 0 to 16 after scaling. A bad count returns at once, so channels
            // already handled in this packet stay written and later ones are dropped.
            if (m_count < 0 || m_count > MULTISAMPLING_BLOCK_NUM){
                Log.e("kbm", "MTSYNC_CMD_RUN_READ_VARIABLE_ACK error ="+m_count);
                return;
            }

            // Strict less-than keeps every write inside this channel's 1048576-slot region, so one
            // channel never spills into the next.
            if (m_MeasureWrite_index_ch[e_idx] + m_count < MEASURE_BUFFER_MAX_SIZE_CH) {
                // skip the samples when the channel buffer would overflow
                int index = (MEASURE_BUFFER_MAX_SIZE_CH * e_idx) + m_MeasureWrite_index_ch[e_idx];
                int data_idx = 24 + recv_data_index;
                // Stops before reading past the packet's limit. As with a bad count, channels
                // already stored keep their samples.
                if (data_idx + (m_count * 4) > recvbuff.limit()) {
                    Log.e("kbm", "MTSYNC_CMD_RUN_READ_VARIABLE_ACK error length ="+recvbuff.limit());
                    return;
                }
                for (int rv_idx = 0; rv_idx < m_count; ++rv_idx) {
                    m_MeasureBuff_data[index + rv_idx] = recvbuff.getInt(data_idx);
                    // Time is the sample's running index times the channel's sampling period. For
                    // example, index 250 at 0.004 s gives 1.0 s, so the time axis restarts only
                    // when the write index does.
                    m_MeasureBuff_time[index + rv_idx] = (double) (m_MeasureWrite_index_ch[e_idx] + rv_idx) * m_measure_sampling_sec[e_idx];
                    data_idx += 4;
                }
                // write_index += count
                m_MeasureWrite_index_ch[e_idx] += m_count;
            }
            // Advanced even when this channel's samples were skipped, so the position of later
            // channels does not depend on free buffer space.
            recv_data_index += m_count * 4;
        }
        return;
    }


  private void MeasureDataReceiveByteWriteBuff(ByteBuffer data)
  {
    byte	multiCount;
    int		byte_read_idx=0;
    int 	ch_data_count;
    int 	ch_sample_count;
    int rsp_data_size=0;
    int[]		channel_data_size=new int[4];
    int[]		channel_data_index=new int[4];
    int		readByteNum;

    {
      rsp_data_size=data.getInt(28);

      for (int i=0; i<4; i++) {
        channel_data_size[i]=data.getInt((3+i)*4);
        channel_data_index[i]=32;
        for (int j=0; j<i; j++) {
          channel_data_index[i]+=channel_data_size[j];
        }
      }
    }
    for (int ch=0; ch<4; ch++) {
      if (1 == m_measure_I2CDesc.ChannelEnable[ch]) {
        multiCount=m_measure_I2CDesc.MultiCount[ch];

        byte_read_idx=channel_data_index[ch];


        if (channel_data_size[ch]<=0) {
          {
            Log.e("SyncC", "채널은 enable 인데, 데이터가 없는 경우!!!. 이런 경우가 많은가???");
          }
        }
        else {
          readByteNum= m_measure_I2CDesc.IIC_Bnum[ch];

          if (IIC_READ_BYTE_NUM.DATA32_NOBYTESWAP.mValue ==readByteNum) {
            readByteNum=4;
          }

          ch_data_count=(channel_data_size[ch] / readByteNum);			// 이 채널의 데이터 수

          ch_sample_count=ch_data_count / multiCount;						// 한채널의 샘플링 수 (시간축으로 카운트)


          if (MEASURE_BUFFER_MAX_SIZE_CH<= (m_MeasureWrite_index_ch[ch]+ch_data_count)) {
            {
              Log.e("SyncC", "수집된 데이터가, 최대 버퍼 크기보다 많다.  이런일이 어떤 경우에 발생하는거지?!!!");
            }
          }
          else {
            {
              int di=(ch* MEASURE_BUFFER_MAX_SIZE_CH)+(m_MeasureWrite_index_ch[ch]);
              int time_idx=m_MeasureWrite_index_ch[ch]/multiCount;				// 복합인 경우에, multi_count 로 나눠야 정확하다.
              int total_count=0;

              for (int i=0; i<ch_sample_count; i++) {
                for (int j=0; j<multiCount; j++) {

                  // 읽기 위치가 범위를 벗어나면 return 해서 빠져나가도록 한다.
                  if ((byte_read_idx>=4096) || (byte_read_idx<=0)) {

                    {
                      Log.e("SyncA", "byte_read_idx==============================================================");
                      Log.e("SyncA", "byte_read_idx="+ byte_read_idx + ",ch_data_count=" + ch_sample_count+",didx="+di);
                      Log.e("SyncA", "byte_read_idx==============================================================");
                    }

                    return;
                  }


                  // 단위는 초 이다.
                  m_MeasureBuff_time[di+total_count]=(time_idx+i)*m_measure_sampling_sec[ch];

                  switch (m_measure_I2CDesc.IIC_Bnum[ch]) {
                    case 1:  //uint8
                      m_MeasureBuff_data[di+total_count] = data.get(byte_read_idx) & 0xFF;
                      byte_read_idx += 1;
                      break;
                    case 2:  //uint16
                      m_MeasureBuff_data[di+total_count] = ((int) ByteUtil.castByteArray_To_Int16(data.array(), byte_read_idx, ByteOrder.BIG_ENDIAN)) & 0xffff;
                      byte_read_idx += 2;
                      break;
                    case 3:  //uint24
                      m_MeasureBuff_data[di+total_count] = ByteUtil.castByteArray_To_Int24(data.array(), byte_read_idx, ByteOrder.BIG_ENDIAN);
                      byte_read_idx += 3;
                      break;
                    case 4:  //uint32
                      m_MeasureBuff_data[di+total_count] = ByteUtil.castByteArray_To_Int32(data.array(), byte_read_idx, ByteOrder.BIG_ENDIAN);
                      byte_read_idx += 4;
                      break;
                    case 0:  //32 bit continuous
                      m_MeasureBuff_data[di+total_count] = data.getInt(byte_read_idx);
                      byte_read_idx += 4;
                      break;
                    default:
                      Log.e("Critical", "ReadData channel=" + ch + ", readByteNum=" + m_measure_I2CDesc.IIC_Bnum[ch]);
                      break;
                  }
                  total_count++;
                }
              }

              {
                m_MeasureWrite_index_ch[ch]+=total_count;
              }
            }
          }
        }
      }

    }
  }


  private void Objectnotifyall() {
    synchronized (mWaitAckSyncObj) {
      mWaitAckSyncObj.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj.notifyAll();
    }
    synchronized (mWaitAckSyncObj_Write) {
      mWaitAckSyncObj_Write.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_Write.notifyAll();
    }
    synchronized (mWaitAckSyncObj_Read) {
      mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_Read.notifyAll();
    }
    synchronized (mWaitAckSyncObj_CheckConnect) {
      mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_CheckConnect.notifyAll();
    }
    synchronized (mWaitAckSyncObj_SensorCheck) {
      mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_SensorCheck.notifyAll();
    }
    synchronized (mWaitAckSyncObj_FirmwareUpdate) {
      mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_FirmwareUpdate.notifyAll();
    }
    synchronized (mWaitAckSyncObj_SensorBoxSensorSelect) {
      mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.FAIL;
      mWaitAckSyncObj_SensorBoxSensorSelect.notifyAll();
    }

    Log.d("SyncA","Objectnotifyall ..="+System.currentTimeMillis());
  };

  public void  waitAcksync_Ok(){
    synchronized (mWaitAckSyncObj) {
      mWaitAckSyncObj.mFlag = CommandStatus.OK;
      mWaitAckSyncObj.notifyAll();
      Log.d("SyncB","FirmWare_V : mWaitAckSyncObj ok");
    }

  }

  /**
   * @brief peripheral 장치로 부터 받은 응답 패킷을 처리한다.
   * @param msg 수신 패킷 객체
   * @return 측정이 끝나 읽기/쓰기를 멈춘 경우 false, 그 외에는 true.
   */
  private boolean ProcessPacket(SMBLMessage msg) {
    ByteBuffer data = msg.getBuffer();
    switch (msg.getCommand()) {
      case MTSYNC_CMD_CONNECT_OK:  // connect ack
        Log.e("SyncA", "sdk MTSYNC_CMD_CONNECT_OK =");
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case MTSYNC_CMD_RUN_ACK:

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;



      case MTSYNC_CMD_OSUPDATE_INIT_ACK:  // OS update init ack
        FirmwareUpdate_side=data.getInt(12);
        FirmwareUpdate_version_index=data.getInt(16);

        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_INIT_ACK.......FirmwareUpdate_side="+FirmwareUpdate_side+"FirmwareUpdate_version_index="+FirmwareUpdate_version_index);

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case MTSYNC_CMD_OSUPDATE_WRITE_ACK:  // OS update write ack
        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_WRITE_ACK.......="+System.currentTimeMillis());
        synchronized (mWaitAckSyncObj_FirmwareUpdate) {
          mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_FirmwareUpdate.notifyAll();
        }
        break;


      case MTSYNC_CMD_OSUPDATE_END_ACK:  // OS update end ack
        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_END_ACK.......="+System.currentTimeMillis());
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;


      case MTSYNC_CMD_STOP_ACK:
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case MTSYNC_CMD_CHECKSUM_ERROR_ACK:  // checksum error ack
        {

          Log.e("SyncA","MTSYNC_CMD_CHECKSUM_ERROR_ACK........="+System.currentTimeMillis()+"chksum="+data.getInt(8)
                  +"chksum_cal="+data.getInt(16));
        }
        Objectnotifyall();
        break;


      case MTSYNC_CMD_GET_VERSION_ACK:   // get version ack
        FirmwareVersion=data.getInt(12);

        Log.d("SyncA","MTSYNC_CMD_GET_VERSION_ACK.....FirmwareVersion..="+FirmwareVersion);

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;


      case MTSYNC_CMD_SENSOR_CONNECT_STATUS_ACK:
        SensorConnectFlg = data.getInt(12);
        Log.d("SyncB", "SensorConnectFlg = 0x" + Integer.toHexString(SensorConnectFlg));
        synchronized (mWaitAckSyncObj_CheckConnect) {
          mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_CheckConnect.notifyAll();
        }
        break;


      case MTSYNC_CMD_SENSOR_CONNECT_BATTERY_STATUS_ACK:   // battery ack
      {
        SensorConnectFlg = data.getInt(12);
        int	batteryflg=data.getInt(16);

        if (batteryflg< 65536) {
          mBatteryFlag=batteryflg;


          Log.e("SyncC", "Battery remain = " + getBatteryRemains() +" // State = " + getBatteryState() + " // Raw = " + Integer.toHexString(mBatteryFlag));

          if (mBatteryNotifier != null) {
            final BatteryNotifier.BatteryState batteryState = getBatteryState();
            final int batteryRemain = getBatteryRemains();

            if ((mLastBatteryState != batteryState) || (mLastBatteryRemain != batteryRemain)) {
              mBatteryNotifier.onBatteryStatusChanged(batteryState, batteryRemain);
              mLastBatteryState = batteryState;
              mLastBatteryRemain = batteryRemain;
            }
          }
        }

        synchronized (mWaitAckSyncObj_CheckConnect) {
          mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_CheckConnect.notifyAll();
        }
      }
          break;


      case MTSYNC_CMD_SENSOR_CONNECT_BATTERY_ADRESS_STATUS_ACK:  // connect state ack
      {
        int	batteryflg;
        SensorConnectFlg = data.getInt(12);
        ByteUtil.castInt32_To_ByteArray(data.getInt(20), ByteOrder.LITTLE_ENDIAN, m_Sensor_Detect_Address, 0);
        batteryflg=data.getInt(16);

        if (batteryflg< 65536) {
          mBatteryFlag=batteryflg;

          Log.e("SyncC", "Battery remain = " + getBatteryRemains() +" // State = " + getBatteryState() + " // Raw = " + Integer.toHexString(mBatteryFlag));

          notifyBatteryState();
        }

        synchronized (mWaitAckSyncObj_CheckConnect) {
          mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_CheckConnect.notifyAll();
        }
      }
        break;


      case MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_ACK:  // check sensor ack
        synchronized (mWaitAckSyncObj_SensorCheck) {
          mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_SensorCheck.notifyAll();
        }
        break;


      case MTSYNC_CMD_SNAPSHOT_WRITE_ACK:  // write ack
        synchronized (mWaitAckSyncObj_Write) {
          mWaitAckSyncObj_Write.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_Write.notifyAll();
        }
        break;


      case MTSYNC_CMD_SNAPSHOT_WRITE_FAIL_ACK:  // write error ack
        synchronized (mWaitAckSyncObj_Write) {
          mWaitAckSyncObj_Write.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_Write.notifyAll();
        }
        break;



      case MTSYNC_CMD_SNAPSHOT_READ_ACK:
        // 스냅샷 읽기
        {
          int byte_read_idx=16;
          int desdata_index=0;

          Log.d("SyncA","MTSYNC_CMD_SNAPSHOT_READ_ACK........");

          Issnapshotdatavalid=false;
          {
            ((Buffer) SensorSnapshotData).clear();

            for (int ch=0; ch<4; ch++) {
              for (int data_idx=0; data_idx<8; data_idx++) {
                Log.d("SyncA","r="+desdata_index+",d="+data.getInt(byte_read_idx));

                SensorSnapshotData.putInt(desdata_index, data.getInt(byte_read_idx));

                byte_read_idx=byte_read_idx+4;
                desdata_index=desdata_index+4;
              }
            }
          }

          synchronized (mWaitAckSyncObj_Read) {
            Issnapshotdatavalid=true;
            mWaitAckSyncObj_Read.mFlag = CommandStatus.OK;
            mWaitAckSyncObj_Read.notifyAll();
          }
        }
        break;



      case MTSYNC_CMD_SNAPSHOT_READ_FAIL_ACK:  // read error ack
        Issnapshotdatavalid=false;
        ((Buffer) SensorSnapshotData).clear();

        synchronized (mWaitAckSyncObj_Read) {
          mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_Read.notifyAll();
        }
        break;



      case MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK:
        MeasureDataReceiveByteWriteBuff(data);
        if (!InterfaceDevice.isMeasuring()) {
          HBL_ReadWriteStop();
          return false;
        }
        // 다음 case 로 이어져 스냅샷도 갱신한다.

      case MTSYNC_CMD_SNAPSHOT_READ_BYTE_ACK:
        // 스냅샷 읽기 (byte swap 없음)
        {
          int byte_read_idx;
          // A run packet holds its data size at 28, so its samples start at 32.
          int srcdata_index=(msg.getCommand()==MTSYNC_CMD_RUN_READ_BYTE_VARIABLE_ACK) ? 32 : 28;
          int desdata_index=0;//0;
          byte	multiCount;
          int		readByteNum;

          Issnapshotdatavalid=false;
          {
            ((Buffer) SensorSnapshotData).clear();

            if (m_snapshot_I2CDesc==null) {
              synchronized (mWaitAckSyncObj_Read) {
                mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
                mWaitAckSyncObj_Read.notifyAll();
              }
            }
            else {

              for (int ch=0; ch<4; ch++) {

                if (0 != m_snapshot_I2CDesc.ChannelEnable[ch]) {
                  multiCount=m_snapshot_I2CDesc.MultiCount[ch];

                  desdata_index=ch*8*4;
                  byte_read_idx=srcdata_index;

                  for (int data_idx=0; data_idx<multiCount; data_idx++) {

                    // 읽기 위치가 범위를 벗어나면 읽기 실패를 알린다.
                    if ((byte_read_idx>=data.capacity()) || (byte_read_idx<=0)) {

                      Log.e("SyncA", "byte_read_idx==============================================================");
                      Log.e("SyncA", "byte_read_idx="+ byte_read_idx + ",srcdata_index=" + srcdata_index+",desdata_index="+desdata_index);
                      Log.e("SyncA", "byte_read_idx==============================================================");


                      synchronized (mWaitAckSyncObj_Read) {
                        mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
                        mWaitAckSyncObj_Read.notifyAll();
                      }
                      return true;
                    }

                    readByteNum= m_snapshot_I2CDesc.IIC_Bnum[ch];
                    switch (readByteNum) {
                      case 1: //uint8
                        SensorSnapshotData.put(desdata_index, data.get(byte_read_idx));
                        SensorSnapshotData.put(desdata_index+1, (byte)0);
                        SensorSnapshotData.put(desdata_index+2, (byte)0);
                        SensorSnapshotData.put(desdata_index+3, (byte)0);
                        byte_read_idx += 1;
                        break;
                      case 2: //uint16
                        SensorSnapshotData.put(desdata_index+0, data.get(byte_read_idx+1));
                        SensorSnapshotData.put(desdata_index+1, data.get(byte_read_idx));
                        SensorSnapshotData.put(desdata_index+2, (byte)0);
                        SensorSnapshotData.put(desdata_index+3, (byte)0);
                        byte_read_idx += 2;
                        break;
                      case 3: //uint24
                        SensorSnapshotData.put(desdata_index+0, data.get(byte_read_idx+2));
                        SensorSnapshotData.put(desdata_index+1, data.get(byte_read_idx+1));
                        SensorSnapshotData.put(desdata_index+2, data.get(byte_read_idx+0));
                        SensorSnapshotData.put(desdata_index+3, (byte)0);
                        byte_read_idx += 3;
                        break;
                      case 4: //uint32
                        SensorSnapshotData.put(desdata_index+0, data.get(byte_read_idx+3));
                        SensorSnapshotData.put(desdata_index+1, data.get(byte_read_idx+2));
                        SensorSnapshotData.put(desdata_index+2, data.get(byte_read_idx+1));
                        SensorSnapshotData.put(desdata_index+3, data.get(byte_read_idx+0));
                        byte_read_idx += 4;
                        break;
                      case 0:  //32 bit continuous
                        SensorSnapshotData.putInt(desdata_index, data.getInt(byte_read_idx));
                        byte_read_idx += 4;
                        break;
                      default:
                        // 그 외 길이는 버퍼에 들어가는 경우에만 그대로 복사한다.
                        if (data.capacity() >= readByteNum + byte_read_idx) {
                          for (int k=0; k<readByteNum; k++) {
                            SensorSnapshotData.put(desdata_index, data.get(byte_read_idx));
                            desdata_index++;
                            byte_read_idx++;
                          }
                        }
                        continue;
                    }
                    desdata_index+=4;
                  }
                }
                srcdata_index += data.getInt(ch*4+12);
              }

              synchronized (mWaitAckSyncObj_Read) {
                Issnapshotdatavalid=true;
                mWaitAckSyncObj_Read.mFlag = CommandStatus.OK;
                mWaitAckSyncObj_Read.notifyAll();

              }
            }
          }
        }
        break;




      case MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK:
        Log.d("SyncA","MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK........");
        break;


      case MTSYNC_CMD_RUN_READ_VARIABLE_ACK:  // measure data
        MeasureDataReceiveWriteBuff(data);
        break;

      case MTSYNC_CMD_INNER_SENSOR_ENABLE_ACK:  // sensor select ack
        synchronized (mWaitAckSyncObj_SensorBoxSensorSelect) {
          mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_SensorBoxSensorSelect.notifyAll();
        }
        break;

        // ---------------------------
        // I2C TO UART
        // ---------------------------
      case MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_ACK:  // write ack
        synchronized (mWaitAckSyncObj_WriteSimple) {
          mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_WriteSimple.notifyAll();
        }
        break;
      case MTSYNC_CMD_I2C_ONECHANNEL_WRITE_FAIL_ACK:  // write fail ack
        synchronized (mWaitAckSyncObj_WriteSimple) {
          mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_WriteSimple.notifyAll();
        }
        break;
      case MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_ACK:  // read ack
        synchronized (mWaitAckSyncObj_ReadSimple) {
          if (m_snapshot_I2CDescSimple!=null) {
            for (int i=0; i< m_snapshot_I2CDescSimple.RWCount; i++) {
              m_snapshot_I2CDescSimple.RWData[i]=data.get(16+i);
            }
          }
          mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_ReadSimple.notifyAll();
        }
        break;

      case MTSYNC_CMD_I2C_ONECHANNEL_READ_FAIL_ACK:  // read fail ack
        synchronized (mWaitAckSyncObj_ReadSimple) {
          mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_ReadSimple.notifyAll();
        }
        break;


      default:
        Log.e("SyncB", "sdk ProcessPacket Non handled ACK = " + msg.getCommand());
        break;
    }

    return true;
  }



  public int convertirOctetEnEntier(byte[] octets) {
    return (octets[0] & 0xFF)
            + ((octets[1] & 0xFF) << 8)
            + ((octets[2] & 0xFF) << 16)
            + ((octets[3] & 0xFF) << 24);
  }
	/**
	 * This waits once for up to timeoutTime ms and then reads only mFlag. OK returns true; FAIL, a
	 * flag still at WAIT, or an interrupt returns false. Callers must set mFlag to WAIT before
	 * each send, or a leftover OK is reported as success once the timeout ends. The logged time is
	 * the elapsed ms since entry.
	 */
	private boolean WaitforACK(SyncObject mSyncObj, int timeoutTime) {

		final long t1 = System.currentTimeMillis();
		final long t2 = t1+timeoutTime;
		synchronized (mSyncObj) {
			try {
				mSyncObj.wait(timeoutTime);

				switch (mSyncObj.mFlag) {
				case OK:
					return true;
				case FAIL:
					Log.d("packet/Ack/FAIL","SDK WaitforACK Fail !!!! "+mSyncObj.mTag+" :: response time : "+(timeoutTime-(t2-System.currentTimeMillis())));
					Log.e("kbm","SDK WaitforACK Fail !!!! "+mSyncObj.mTag+" :: response time : "+(timeoutTime-(t2-System.currentTimeMillis())));
					return false;
				case WAIT:
					Log.d("packet/Ack/FAIL","SDK WaitforACK timeout !!!!"+mSyncObj.mTag+" :: wait time : "+(timeoutTime-(t2-System.currentTimeMillis())));
					Log.e("kbm","SDK WaitforACK timeout !!!!"+mSyncObj.mTag+" :: wait time : "+(timeoutTime-(t2-System.currentTimeMillis())));
					return false;
				}
			} catch (InterruptedException e) {
				Log.e("packet/Ack/Exception","WaitforACK InterruptedException.........",e);
				Log.e("kbm","WaitforACK InterruptedException.........");
				return false;
			}
		}
		return false;
	}
    /**
     * This is the same check on mWaitAckSyncObj, without logging on FAIL or timeout.
     */
    private boolean WaitforACK(int timeoutTime) {
        int timeout = timeoutTime;
        System.currentTimeMillis();
        synchronized (mWaitAckSyncObj) {
           try {
        	   mWaitAckSyncObj.wait(timeout);

              switch (mWaitAckSyncObj.mFlag) {
              case OK:
                	 return true;
              case FAIL:
            	  return false;
              case WAIT:
            	  
                 return false;
              }
           } catch (InterruptedException e) {
			Log.e("packet/Ack/Exception","WaitforACK InterruptedException.........",e);
			Log.e("kbm","WaitforACK InterruptedException.........");
                 return false;
              }
          
        }
        return false;
     }
    /**
     * A negative flag is Unknown. A flag of 10000 or more means charging, and it is FullCharged
     * once the remaining value reaches 100. For example, 10085 gives Charge. Otherwise, below 15
     * gives LowAlert.
     */
    private BatteryNotifier.BatteryState getBatteryState() {
        if (mBatteryFlag < 0)
            return BatteryNotifier.BatteryState.Unknown;
        else if (10000 <= mBatteryFlag) {
            if (100 <= getBatteryRemains())
                return BatteryNotifier.BatteryState.FullCharged;
            return BatteryNotifier.BatteryState.Charge;
        }
            
        
        
        if (getBatteryRemains() < 15)
            return BatteryNotifier.BatteryState.LowAlert;
        return BatteryNotifier.BatteryState.Discharge;
    }

    /**
     * This returns -1 when the flag is negative. The value mod 1000 caps at 100; otherwise the
     * value mod 100 is used. For example, 10085 gives 85 and 250 gives 100.
     */
    private int getBatteryRemains() {
        if (mBatteryFlag < 0)
            return -1;
        else if (100 <= (mBatteryFlag % 1000))
            return 100;

        return (mBatteryFlag % 100);
    }
    public void setBatteryNotifier (BatteryNotifier notifier) {
        mBatteryNotifier = notifier;
    }

    public void setBatteryFlag (int flag) {
        mBatteryFlag = flag;
        notifyBatteryState();
    }

    /**
     * This notifies only when the state or percentage changes; the first call always notifies.
     * Without a notifier the last values are not updated, so a notifier set later receives the
     * next call.
     */
    private void notifyBatteryState() {
        if (null != mBatteryNotifier) {
            BatteryNotifier.BatteryState current = getBatteryState();
            int remains = getBatteryRemains();
            if (mLastBatteryState != current ||
                    mLastBatteryRemain != remains) {
                mBatteryNotifier.onBatteryStatusChanged(current, remains);
                mLastBatteryState = current;
                mLastBatteryRemain = remains;
          }
      }
  }
	
	public boolean initDevice(
			Context context, 
			int interfaceType,
			int kind, //bluetoothtype이 직렬로 들어온다 지금....
			String deviceAddress,
			String device_name,
			UsbManager usbManager,
			PendingIntent permissionIntent,
            SensorManager sensormanager) {
		// The shared USB device is not closed here, so it can be reused by the next USB init.
		if(InterfaceDevice!=null&&InterfaceDevice_usb!=InterfaceDevice){
			InterfaceDevice.setDisconnect(); //디스커넥 했는데도 밖에서는 부착된 상태라 기존기기 제거를 위해서...
			InterfaceDevice.closeDevice();
			InterfaceDevice=null;
		}
		   
		isInterfaceConnected=false;
		
		switch (interfaceType) {
		    case SMBL_INTERFACE_DEVICE_TYPE_USB: // USB
		    	// Only one USB device object is ever created; later USB inits reuse it.
		    	if(this.InterfaceDevice_usb==null){//USB는 전체적으로 하나 생성해 놔야 해
		    		this.InterfaceDevice_usb=new SMBLUSBDevice(usbManager, permissionIntent);
		    	}
		    	InterfaceDevice=InterfaceDevice_usb;
		        break;
		    case SMBL_INTERFACE_DEVICE_TYPE_TCP: // TCP
		    	this.InterfaceDevice=new SMBLTCPDevice();
		        break;
		    case SMBL_INTERFACE_DEVICE_TYPE_BLUETOOTH: // Bluetooth
		    	// For Bluetooth, kind is a BluetoothType ordinal. An out-of-range value
		    	// throws ArrayIndexOutOfBoundsException. NONE leaves no device, so the method
		    	// returns false.
		    	switch(BluetoothType.values()[kind]){
		    	case NONE:
		    		
		    		break;
		    	case SMARTLINKER:
                case SENSORBOX:
                case SMARTCART:
                case KD_WEATHER:
		    		this.InterfaceDevice=new SmartLinker(context,this,deviceAddress,kind,device_name);
		    		break;
		    	case FREELINKER:
		    		this.InterfaceDevice=new FreeLinker(context,this,deviceAddress,kind,device_name);
		    		break;
		    	case FREELINKER2:
		    	case MAX_CUBE_TAB_PLUS:
		    		this.InterfaceDevice=new FreeLinker2(context,this,deviceAddress,kind,device_name);
		    		break;
		    	case WIRELESS_SENSOR:
		    		this.InterfaceDevice=new WirelessDevice(context,this,deviceAddress,kind,device_name);
		    		break;
		    	default:
		    		throw new IllegalArgumentException("타입이 추가되어야 합니다.");
		    	}
		        break;
		    case SMBL_INTERFACE_DEVICE_TYPE_INTERNAL: // internal sensors
		    	// This case falls into default, which only breaks.
		    	this.InterfaceDevice = new SMBLInternalDevice(sensormanager, kind);
		    default:
		        break;
		}
		this.current_interface_type = interfaceType;
		// An unknown interfaceType also ends here with false.
		if(this.InterfaceDevice==null)
			return false;
		// closeinterface releases the measure buffers; a later connect takes them again.
		if(m_MeasureBuff_data==null){
			m_MeasureBuff_data=new int[MEASURE_BUFFER_MAX_SIZE];
			m_MeasureBuff_time=new double[MEASURE_BUFFER_MAX_SIZE];
		}
		// The sensor flag arrays must have at least 4 entries.
		for(int i=0;i<4;i++){
			this.mSensorDetectFlg[i] = 0;
			this.m_SensorIOFlg_hi[i] = 0;
			this.m_SensorIOFlg_lo[i] = 0;
		}
        // All ranges are set to 1 before setSensorRange is applied.
        Arrays.fill(mSensorRange, 1);
        setSensorRange(0, null);
        boolean b = false;
         // Returns true only when connect reports DEVICE_CONNECTED.
         if(SMBL_DEVICE_STATE.DEVICE_CONNECTED._state == this.CheckInterfaceConnect()){
            b = true;
        }

		return b;
	}


	/**
	 * This requires a non-null InterfaceDevice. The waiter thread is only flagged to stop and is
	 * not joined.
	 */
	public void closeinterface(){
		this.InterfaceDevice.closeDevice();
		oneshotmsgbuff[0]=(byte) 0x98;//복귀명령
   		oneshotmsgbuff[1]=0x27;
		if(mWaiterThread!=null&&mWaiterThread.isRun){
			mWaiterThread.stopflg=false;
			mWaiterThread.isRun=false;
		}
		m_MeasureBuff_data=null;
		m_MeasureBuff_time=null;
   		this.InterfaceDevice=null;
	}
	
	
	/**
	 * This calls connect on every check. isInterfaceConnected stays false unless the result is
	 * DEVICE_CONNECTED. The receive thread is started only when its run flag is clear.
	 */
	public int CheckInterfaceConnect(){
		int dret;
		isInterfaceConnected=false;
		dret=this.InterfaceDevice.connect();
		if(this.InterfaceDevice.getDeviceConnectType()==ConnectionType.USB){
			usb_debug_msg= ((SMBLUSBDevice)InterfaceDevice).debug_msg;
		}
	
		if(dret==SMBL_DEVICE_STATE.DEVICE_CONNECTED._state){
	        //create recv thread
	        if(mWaiterThread==null||!mWaiterThread.isRun)
	           mWaiterThread = new WaiterThread();
			if(!mWaiterThread.isRun){
				mWaiterThread.isRun=true;
				mWaiterThread.stopflg=true;
				mWaiterThread.start();
				// The same two bytes are written at every thread start and on close.
				oneshotmsgbuff[0]=(byte) 0x98;//복귀 명령 지우자..
		   		oneshotmsgbuff[1]=0x27;
			}
			isInterfaceConnected=true;
		}

		return dret;
	}

    public String getInterfaceName() {
        return InterfaceDevice.getDeviceType().Name;
    }


    public com.welsano.enums.ConnectionType getInterfaceConnectType(){
		return InterfaceDevice.getDeviceConnectType();
	}


    public String getFirmwareVer() {
		SMBLMessage version_msg;
	  	int version=0;
	    Log.d("kbm","getFirmwareVer : dtype : "+InterfaceDevice.getDeviceType().toString());
	   	if(InterfaceDevice.getDeviceType()==InterfaceType.TCP || InterfaceDevice.getDeviceType()== InterfaceType.INTERNAL ){
	   	//Todo : TCP 에서 일반적으로 firmware ver 어떤 형식인지 물어보자
	   	}else{
	   	version_msg=SMBLMessage.createMessage(MTSYNC_CMD_GET_VERSION_QUERY,null,0,0);//이 요청 형태는 기존 펌웨어만 처리하므로...
	   	for(int i=0;i<2;i++){			
	   	mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
	   	InterfaceDevice.writeBytes(version_msg.getByteArray(), version_msg.length(),null);
	   	if(WaitforACK(InterfaceDevice.getAckTimeoutMS())){
	   	Log.d("kbm","FirmwareVersion _ack= "+FirmwareVersion);
	   	version = FirmwareVersion;
		// A wireless sensor returns the full FirmwareVersion with no band offset removed.
		if(InterfaceDevice.getDeviceType()==InterfaceType.WIRELESSSENSOR){
			((WirelessDevice)InterfaceDevice).setDeviceType(BluetoothType.WIRELESS_SENSOR);
			break;
		}
		BluetoothType bttype;
		int subver;
		// The bands use strict greater-than. 600000123 gives SMARTCART and version 123, but
		// exactly 600000000 falls into MAX_CUBE_TAB_PLUS as 100000000. Anything in (200000000,
		// 400000000] counts as SENSORBOX.
		if(FirmwareVersion>KD_WEATHER_VERSION_THRESHOLD){
			bttype=BluetoothType.KD_WEATHER;
			subver=KD_WEATHER_VERSION_THRESHOLD;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>SMARTCART_VERSION_THRESHOLD){
			bttype=BluetoothType.SMARTCART;
			subver=SMARTCART_VERSION_THRESHOLD;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>MAX_CUBE_TAB_PLUS_VERSION_THRESHOLD){
			bttype=BluetoothType.MAX_CUBE_TAB_PLUS;
			subver=MAX_CUBE_TAB_PLUS_VERSION_THRESHOLD;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>FREELINKER2_VERSION_THRESHOLD){
			bttype=BluetoothType.FREELINKER2; //Todo : FirstRelease 체크
			subver=FREELINKER2_VERSION_THRESHOLD;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>SMART_SENSORBOX_VERSION_THRESHOLD){
			bttype=BluetoothType.SENSORBOX; //Todo : FirstRelease 체크
			subver=SMART_SENSORBOX_VERSION_THRESHOLD;
			version=FirmwareVersion;
			version=version-subver;
		}else{
			bttype=BluetoothType.SMARTLINKER; //Todo : FirstRelease 체크
			// 펌웨어 버전값을 그대로 사용하는 경우가 있어서 subver 를 주지 않고 전체값을 사용
		}
		if(InterfaceDevice instanceof SMBLBluetoothDevice){
			((SMBLBluetoothDevice)InterfaceDevice).setDeviceType(bttype);
		}else if(InterfaceDevice instanceof SMBLUSBDevice){
			((SMBLUSBDevice)InterfaceDevice).setDeviceType(bttype);
		}
	   	// A FreeLinker returns its own version string instead of the number computed here.
	   	if(InterfaceDevice instanceof FreeLinker){
	   		FreeLinker f_default= ((FreeLinker)InterfaceDevice);
	   		Log.e("sjh","getFirmwareVer : "+f_default.getFirmwareVersion());
	   		return f_default.getFirmwareVersion();
	   	}
		break;	   	
	   	}else{
	   	Log.e("kbm","getFirmwareVer= WaitforACK timeout");
	   	}
	   	}
	   	}
	   	// TCP and INTERNAL devices, and two timed-out tries, return "0".
	   	return Integer.toString(version);
	}
	
	

    /**
     * Only the listed types return true; all others return false.
     */
    public boolean isnewInterface_for_update() {
    	boolean b = false;
		switch (InterfaceDevice.getDeviceType()) {
            case FREELINKER2:
            case MAX_CUBE_TAB_PLUS:
            case WIRELESSSENSOR:
            case SMARTCART:
            case KD_WEATHER:
            b = true;
			break;
		}

        return b;
    }

    /**
     * The init message carries the firmware size as a 4-byte little-endian int. Block count is
     * always size/256 + 1, so one extra block is sent even when the size is an exact multiple. For
     * example, 512 bytes gives 3 blocks, and the last one is all 0xFF padding.
     */
    public boolean frimwareUpdate_for_kdprotocol( byte[] firmware ) {
	
    	final int UNIT_SIZE = 256;
		int checksum = 0;
		int binfilesize = firmware.length;
    	Log.d("kbm","frimwareUpdate_for_kdprotocol  length="+firmware.length);
		int nbytes = binfilesize;
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		buff.clear();
		buff.putInt(nbytes);
		SMBLMessage msg_init = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_INIT_QUERY, buff.array(), 0, buff.capacity());
			    	  
		mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
		this.InterfaceDevice.writeBytes(msg_init.getByteArray(), msg_init.length(),null);
		if(WaitforACK(2000)==true){
		// always one block more than the full blocks
		int init_block_count = nbytes / UNIT_SIZE + 1;
		
		// 바이너리 잔여 패딩 처리를 수행한다.
		byte[] binary = new byte[init_block_count * UNIT_SIZE];
		for (int i=0; i<binary.length; i++) binary[i] = (byte)0xFF;
		for (int i=0; i<firmware.length; i++) binary[i] = firmware[i];
		
		checksum = 0;
		// The checksum is the unsigned byte sum of the real firmware bytes only; padding is
		// excluded. An int sum cannot overflow below about 8.4 MB of input.
		for (int i=0; i<firmware.length; i++) checksum += ((int)binary[i] & 0x00FF);
		
		
		ByteBuffer msg_buff = ByteBuffer.allocate(UNIT_SIZE + 8);
		msg_buff.order(ByteOrder.LITTLE_ENDIAN);
		
		for (int block_index=0; block_index<init_block_count; block_index++) {
		    msg_buff.clear();
		    // Each block starts with its byte offset, not its index. For example, block 2 has
		    // offset 512. The 264-byte buffer receives 260 bytes, and its last 4 stay zero from
		    // allocation.
		    msg_buff.putInt(UNIT_SIZE * block_index);
		    msg_buff.put(binary, block_index * UNIT_SIZE, UNIT_SIZE);
		    Log.i("kbm", "try firmware write // block="+block_index);
		    SMBLMessage msg = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_WRITE_QUERY,msg_buff.array(),0,UNIT_SIZE + 8);
		    
		    
		    boolean ack_received = false;
		    // The flag is reset once per block, before the three tries. A late ack from an earlier
		    // try therefore counts for the block.
		    mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
		    for (int i=0; i<3; i++) {
		    	
		    	Log.i("kbm", "Send CheckSum = 0x"+Integer.toHexString(msg.getCheckSum()) );
		        this.InterfaceDevice.writeBytes(msg.getByteArray(), msg.length(),null);
		        
		        ack_received = WaitforACK(mWaitAckSyncObj_FirmwareUpdate,1000);
		        if (ack_received)
		            break;
		        
		        Log.e("kbm","frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ...."+"block="+block_index );
		    }
		    
		    if (ack_received == false) {
		        Log.e("kbm", "frimwareUpdate_for_newinterface download error..."+"block="+block_index+" downerrorcount : "+1);
		        return false;
		    }
		}
		
		ByteBuffer msg_buff_End = ByteBuffer.allocate(4*3);
		msg_buff_End.order(ByteOrder.LITTLE_ENDIAN);
		msg_buff_End.clear();
		msg_buff_End.putInt(this.FirmwareUpdate_version_index+1);
		msg_buff_End.putInt(checksum);
		msg_buff_End.putInt(firmware.length);
		Log.i("kbm", "frimwareUpdate_for_newinterface "+"FirmwareUpdate_version_index="+this.FirmwareUpdate_version_index+",checksum="+checksum+",binsize="+firmware.length
				);
		SMBLMessage msg_fwrite_end = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_END_QUERY,msg_buff_End.array(),0,4*3);
		
		boolean ack_received_end = false;
		mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
		for (int i=0; i<5; i++) {
		    this.InterfaceDevice.writeBytes(msg_fwrite_end.getByteArray(), msg_fwrite_end.length(),null);
		
		    if (true == WaitforACK(2000)) {
		        ack_received_end = true;
		    	Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
		        break;
		    }
		    else {
		    	Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
		    }
		}
		
		if (ack_received_end)
		    return true;
		else
		    return false;
		}else{
		Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
		return false;
	}
    
    
    
	
    }

    public boolean frimwareUpdate_for_newinterface( byte[] firmware, final ProgressDialog progressDialog, final Activity activity) {

	    	//BLE type 별 펌웨어 다운로드 속성 제어
	      	final int UNIT_SIZE;
	      	int DOWNTEST_MAXTRY;
	      	final int UNIT_WAIT_ACK_TIME;

		// Unit size, per-block ack wait and retry count depend on the device type. Types not
		// listed use 256 bytes, 200 ms and 20 tries.
		switch (InterfaceDevice.getDeviceType()) {
	      	        case SMARTCART:
			        UNIT_SIZE = 2*1024;
			        UNIT_WAIT_ACK_TIME = 300; //ms
				DOWNTEST_MAXTRY = 100;
				break;
			    case KD_WEATHER:
				UNIT_SIZE = 256;
				UNIT_WAIT_ACK_TIME = 2000; //ms
				DOWNTEST_MAXTRY = 10;
				break;
			default:
			    UNIT_SIZE = 256;
			    UNIT_WAIT_ACK_TIME = 200 ; //ms
			    DOWNTEST_MAXTRY = 20;
		}

	//Todo : 여기 NEW_INTERFACE 이름 변경 해야 해


			    	  int nbytes = 0;
			    	  SMBLMessage firmwarestart_msg = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_INIT_QUERY,null,0,0);
			    	  Log.d("kbm","frimwareUpdate_for_newinterface// startmsg.length()="+firmwarestart_msg.length());
				  mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
			    	  InterfaceDevice.writeBytes(firmwarestart_msg.getByteArray(), firmwarestart_msg.length(),null);
			    	  if(WaitforACK(2000)==true){
				    	  // The block count rounds up here. For example, 5000 bytes with a 2048
				    	  // unit gives 3 blocks, a 6144-byte buffer, and 1144 bytes of 0xFF
				    	  // padding.
				    	  int nblockcount= firmware.length/UNIT_SIZE ;
				    	  if(firmware.length%UNIT_SIZE!=0){
				    		  nblockcount=nblockcount+1;
				    	  }
				    	  nbytes=firmware.length;
     				      byte newbuf[] = new byte[nblockcount * UNIT_SIZE];
     				      for(int i=0;i<newbuf.length;i++) newbuf[i] = (byte)0xFF;
     				      int checksum = 0;
				    	  for(int i=0;i<nbytes;i++){
				    		  checksum+=(((int)firmware[i])&0x000000FF);
				    		  newbuf[i]=firmware[i];
				    	  }
				    	  
				          
				    	  ByteBuffer msgbuff= ByteBuffer.allocate(UNIT_SIZE+8);
					      msgbuff.order(ByteOrder.LITTLE_ENDIAN); 
				  			
					      int downtry,downerrorcount=0;
				    	  
			          for(int block=0; block < nblockcount; block++){
			        	  msgbuff.clear();
			        	  // Unlike the kd protocol, this header holds the block index and the unit
			        	  // size, not a byte offset.
			        	  msgbuff.putInt(block);
			        	  msgbuff.putInt(UNIT_SIZE);
			        	  msgbuff.put(newbuf, block*UNIT_SIZE, UNIT_SIZE);
			        	  Log.i("kbm", "try firmware write // block="+block +" / " + nblockcount);
	                      // Progress is computed before the block is sent, so it shows the share
	                      // already done. Block 1 of 3 shows 33%.
	                      final float progress0 = (float)block*UNIT_SIZE/(float)newbuf.length*100.f;
	                      final int fblock=block;
			        	  SMBLMessage msg_fwritedata = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_WRITE_QUERY,msgbuff.array(),0,UNIT_SIZE+8);
			        	  boolean ack_received = false;
			        	  for(downtry=0; downtry<DOWNTEST_MAXTRY; downtry++){
				        	  Log.i("kbm", "Send CheckSum = 0x"+Integer.toHexString(msg_fwritedata.getCheckSum())+" length : "+msg_fwritedata.length() );
			        	  	
			        		  // Every retry resends the same message.
			        		  mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
                              InterfaceDevice.writeBytes(msg_fwritedata.getByteArray(), msg_fwritedata.length(),null);
			        		  ack_received = WaitforACK(mWaitAckSyncObj_FirmwareUpdate,UNIT_WAIT_ACK_TIME);
					          if (ack_received) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String progress_s = (int)progress0 + "% (" + fblock*UNIT_SIZE + "/" + newbuf.length + ")";
                                        progressDialog.setMessage(progress_s);
                                    }
                                });
								  // This counter increases only on acknowledged blocks, so the
								  // failure log reports how many blocks got through.
								  downerrorcount=downerrorcount+1;
						        break;
					          }
					          else {
					        	  Log.e("kbm","frimwareUpdate_for_newinterface download wait ack TIMEOUT!! ...."+"block="+block+" retry : "+downtry);

                                  final int fdowntry = downtry;
                                  activity.runOnUiThread(new Runnable() {
                                      @Override
                                      public void run() {
                                          String progress_s = (int)progress0 + "% (" + fblock*UNIT_SIZE + "/" + newbuf.length + ") retry : " + fdowntry;
                                          progressDialog.setMessage(progress_s);
                                      }
                                  });
					          }
					      }
			          if (!ack_received) {
			        	  Log.e("kbm", "frimwareUpdate_for_newinterface download error..."+"block="+block+" downerrorcount : "+downerrorcount);
			        	  return false;
			          }
			          }
			          
			          
			          msgbuff= ByteBuffer.allocate(4*3);
				      msgbuff.order(ByteOrder.LITTLE_ENDIAN); 
				      msgbuff.clear();
				      // The end message holds three little-endian ints: version index plus one,
				      // checksum, and unpadded length. It is tried at most 5 times, 2000 ms each.
				      msgbuff.putInt(FirmwareUpdate_version_index+1);
				      msgbuff.putInt(checksum);
				      msgbuff.putInt(nbytes);
				      Log.i("kbm", "frimwareUpdate_for_newinterface "+"FirmwareUpdate_version_index="+FirmwareUpdate_version_index+",checksum="+checksum+",binsize="+nbytes );
				      SMBLMessage msg_fwrite_end = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_END_QUERY,msgbuff.array(),0,4*3);
			          downtry=0;
				      mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
			          while(downtry<5){
			        	  InterfaceDevice.writeBytes(msg_fwrite_end.getByteArray(), msg_fwrite_end.length(),null);
			        	  
				          if (true == WaitforACK(2000)) {
				        	  Log.i("kbm", "frimwareUpdate_for_newinterface end OK...");
						        return true;
					      }
				          else {
				        	  Log.e("kbm", "frimwareUpdate_for_newinterface end error...");
				          }
				          downtry++;
			          }
			          return false;
				}else{
					Log.e("kbm", "frimwareUpdate_for_newinterface init  error..");
					return false;
				}





    }
	
// interface 함수 부분
    /**
	 * 펌웨어 업데이트 함수..
	 * @return true : 성공, false : 실패
	 */
	public boolean frimwareUpdate(byte[] raw0, byte[] raw1)
	{
		byte[] raw;
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_INIT_QUERY, null, 0, 0);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);

		if (true == WaitforACK(2000))
		{
			int binsize;
			// The side is read only after the init ACK, so a negative value here aborts before any
			// block is sent. Zero picks raw0, and any positive value picks raw1.
			if( FirmwareUpdate_side < 0)
			{
				Log.e("kbm", "firmware update side  error...side="+FirmwareUpdate_side);
				return false;
			}
			else if( 0 == FirmwareUpdate_side)
			{
				binsize = raw0.length;
				raw = raw0;
			}
			else
			{
				binsize = raw1.length;
				raw = raw1;
			}
			
			// One block is always added on top of the whole blocks, so an image that is an exact
			// multiple of 2048 bytes gets one extra block of only 0xff. For example, 5000 bytes
			// gives 2+1=3 blocks (6144 bytes), and 4096 bytes also gives 3.
			int binblock = binsize/2048;
			binblock++;
			
			byte[] firmware = new byte[binblock * 2048];
			for (int val_idx = 0; val_idx < firmware.length; val_idx++)
			{
				firmware[val_idx] = (byte)0xff;
			}

			// The checksum and the size sent in the end message cover only the binsize real bytes,
			// never the 0xff padding.
			int checksum = 0;
			for (int i = 0; i < binsize; i++)
			{
				checksum += raw[i]&0xff;
				firmware[i] = raw[i];
			}
			
			
			ByteBuffer bb = ByteBuffer.allocate(2056); // 4+4+2048
			bb.order(ByteOrder.LITTLE_ENDIAN);

			for( int block = 0; block < binblock; block++)
			{
				// Each block frame is 2056 little-endian bytes: the block index, then the length
				// 2048, then the data. The buffer is reused, so clear() must run before each
				// block.
				bb.clear();
				bb.putInt(block);
				bb.putInt(2048);
				bb.put(firmware, block*2048, 2048);
			
				Log.i("kbm", "try firmware write // block="+block);
				SMBLMessage cmd_block = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_WRITE_QUERY, bb.array(), 0, 2056);
				mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
				
				boolean is_ack_ok = false;
				// A block is resent up to 10 times with a 2000 ms wait each. If the last try
				// fails, the whole update returns false without sending the end message.
				for( int i = 0; i < 10; i++)
				{
					Log.i("kbm", "Send CheckSum = 0x" + Integer.toHexString(cmd_block.getCheckSum()));
					InterfaceDevice.writeBytes(cmd_block.getByteArray(), cmd_block.length(), null);
					
					is_ack_ok = WaitforACK(mWaitAckSyncObj_FirmwareUpdate, 2000);
					if( is_ack_ok)
					{
						break;
					}
					else
					{
						Log.e("kbm", "firmware download wait ack TIMEOUT!! ....block="+block);
					}
				}
				if( !is_ack_ok)
				{
					Log.e("kbm", "firmware download error...block="+block);
					return false;
				}
			}
			
			ByteBuffer bb_end = ByteBuffer.allocate(12); // 4+4+4
			bb_end.order(ByteOrder.LITTLE_ENDIAN);
			bb_end.clear();
			// The end message carries the version index plus one, then the checksum and the image
			// size, and it is retried up to 5 times.
			bb_end.putInt(FirmwareUpdate_version_index+1);
			bb_end.putInt(checksum);
			bb_end.putInt(binsize);
			
			Log.i("kbm", "firmware end...FirmwareUpdate_version_index="+FirmwareUpdate_version_index+",checksum="+checksum+",binsize="+binsize);
			
			SMBLMessage cmd_end = SMBLMessage.createMessage(MTSYNC_CMD_OSUPDATE_END_QUERY, bb_end.array(), 0, 12);
			
			boolean result_end = false;
			mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
			
			for( int retrycount = 0; retrycount < 5; retrycount++)
			{
				InterfaceDevice.writeBytes(cmd_end.getByteArray(), cmd_end.length(), null);
				boolean is_ack_ok = WaitforACK(2000);
				if( true == is_ack_ok)
				{
					Log.i("kbm", "firmware update end OK...");
					result_end = true;
					break;
				}
				Log.e("kbm", "firmware update end error...");
			}
			
			if( result_end)
			{
				return true;
			}
			
			return false;
		}
		
		Log.e("kbm", "firmware update init  error..");
		return false;
	}
	
	
	public long getSensorConnectStatus(){
		if(IsWirelessSensorInterface()) {
			WirelessDevice wd = (WirelessDevice)InterfaceDevice;
			boolean isall_connected = true;
			// For wireless, the cached flags are returned only when the detect flags match the
			// open connections on all 4 channels. A channel whose connected bit has dropped is
			// cleared in the cached flags and returned at once.
			for(int ch=0; ch< 4; ch++){
				if( wd.mWirelessConnections[ch] != null)
				{
					if( mSensorDetectFlg[ch] == 0)
					{
						isall_connected = false;
						break;
					}
					if( ((wd.getWirelessSensorConnectedFlag() >> ch) & 1) == 0)
					{
						SensorConnectFlg = SensorConnectFlg & ~(1<<ch);
						return SensorConnectFlg;
					}
				}
				else
				{
					if( mSensorDetectFlg[ch] == 1)
					{
						isall_connected = false;
						break;
					}
				}
			}
			
			if(isall_connected == true){
				return SensorConnectFlg;
			}
			
			wd.clearAckFlag();
		}
		Log.d("kbm", "getSensorConnectStatus...Before SensorIOFlg : " + Long.toHexString(SensorConnectFlg));
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_SENSOR_CONNECT_STATUS_QUERY, null, 0, 0);
		mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		if (true == WaitforACK(mWaitAckSyncObj_CheckConnect, InterfaceDevice.getAckTimeoutMS()))
		{
			SensorConnectFlg_error_cnt = 0;
			SensorConnectFlg_old = SensorConnectFlg;
			Log.d("kbm", "after SensorIOFlg : " + Long.toHexString(SensorConnectFlg));
			return SensorConnectFlg;
		}
		
		// After a failed query the previous value is returned. Only the sixth failure in a row
		// returns -1, and any success resets the count.
		SensorConnectFlg_error_cnt++;
		if( SensorConnectFlg_error_cnt > 5)
		{
			Log.e("kbm", "getSensorConnectStatus error.........SensorConnectFlg= "+SensorConnectFlg);	
			return -1;
		}
		
		
		return SensorConnectFlg_old;
	}
	private boolean setHBL_I2C_CheckData(I2C_PlugCheckSimpleDesc CheckData_Desc)
	{
		byte[] raw	= CheckData_Desc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_SET_SENSORCHECKDATA_SIMPLE_QUERY, raw, 0, raw.length);
		mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
			
		if (false == WaitforACK(mWaitAckSyncObj_SensorCheck,InterfaceDevice.getAckTimeoutMS()))
		{
			Log.e("kbm", "setHBL_I2C_CheckData error,...==");
		}
		
		// The result comes from the ACK status, not from WaitforACK, so a timeout is only logged.
		if( mWaitAckSyncObj_SensorCheck.mFlag == CommandStatus.OK)
		{
			return true;
		}
		
		return false;
	}	
	/**
	 * msg is compared only over its own length, so oneshotmsgbuff must be at least that long. A
	 * mismatch stores msg and resets the count. True is returned once the same message has come 5
	 * more times in a row, and it stays true until a different one arrives.
	 */
	private boolean isSameOneshotMessage(byte[] msg)
	{
		for( int i = 0; i < msg.length; i++)
		{
			if( oneshotmsgbuff[i] != msg[i])
			{
				System.arraycopy(msg, 0, oneshotmsgbuff, 0, msg.length);
				oneshotmsg_check_count = 0;
				return false;
			}
		}
		
		oneshotmsg_check_count++;
		if( oneshotmsg_check_count >= 5)
		{
			return true;
		}
		
		return false;
	}	
	
	
	private void readHBLDataNonblocking(I2C_IoTimeEventDesc pDesc)
	{
		m_snapshot_I2CDesc = pDesc;
		byte[] raw = pDesc.serializeData();
		
		SMBLMessage cmd;
		// The full descriptor is sent until it has repeated often enough. After that, only the
		// short payload-less message is sent.
		if( !isSameOneshotMessage(raw))
		{
			cmd = SMBLMessage.createMessage(MTSYNC_CMD_SNAPSHOT_READ_QUERY, raw, 0, raw.length);
		}
		else
		{
			cmd = SMBLMessage.createMessage(MTSYNC_CMD_SNAPSHOT_READ_SIMPLE_QUERY, null, 0,0);
		}
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), pDesc);
	}
	
	private boolean readHBLData(I2C_IoTimeEventDesc pDesc)
	{
		m_snapshot_I2CDesc = pDesc;
		byte[] raw = pDesc.serializeData();
		// Resetting the count means that later non-blocking reads of the same descriptor must
		// repeat 5 times again before the short form is used.
		oneshotmsg_check_count=0;
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_SNAPSHOT_READ_QUERY, raw, 0, raw.length);
		mWaitAckSyncObj_Read.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), pDesc);
			
		if (true == WaitforACK(mWaitAckSyncObj_Read,InterfaceDevice.getAckTimeoutMS()))
		{
			return true;
		}
			
		return false;
	}
	
	private boolean readHBLDataSimple(I2C_ReadWriteSimpleDesc pDesc)
	{
		m_snapshot_I2CDescSimple = pDesc;
		byte[] raw = pDesc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_I2C_ONECHANNEL_READ_32BYTE_QUERY, raw, 0, raw.length);
		mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		if (true == WaitforACK(mWaitAckSyncObj_ReadSimple,InterfaceDevice.getAckTimeoutMS()))
		{
			return true;
		}
			
		return false;
	}
	
	private boolean readHBLDataMeasureRun(I2C_IoTimeEventDesc pDesc)
	{
		byte[] raw = pDesc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_RUN_QUERY, raw, 0, raw.length);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), pDesc);
		
		if (true == WaitforACK(InterfaceDevice.getAckTimeoutMS()))
		{
			return true;
		}
			
		return false;
	}
	
	private boolean writeHBLDataSimple(I2C_ReadWriteSimpleDesc pDesc)
	{
		byte[] raw = pDesc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_I2C_ONECHANNEL_WRITE_32BYTE_QUERY, raw, 0, raw.length);
		mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.WAIT;
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		boolean is_ack_ok = WaitforACK(mWaitAckSyncObj_WriteSimple,InterfaceDevice.getAckTimeoutMS());
		if( !is_ack_ok)
		{
			Log.e("kbm", "HBL_Write_Data fail.........");
		}
		
		return is_ack_ok;
	}
	
	private boolean readSimpleI2Ceeprom(int channel, byte SlaveAddress, byte EepromAddress, byte[] pData, int DataCnt)
	{
		I2C_IoTimeEventDesc Desc = new I2C_IoTimeEventDesc();
		Desc.INT_mode			= HBL_INTRRUPT_MODE.HBL_ONESHOT;
		Desc.TimeInterval_US	= 0;
		Desc.ReadWriteCount		= 1;
		Desc.AppEvnet			= 0;
		Desc.AppEventCount		= 1;
		
		Desc.ChannelEnable[0]	= 0;
		Desc.ChannelEnable[1]	= 0;
		Desc.ChannelEnable[2]	= 0;
		Desc.ChannelEnable[3]	= 0;
		Desc.Reserved4[channel]	= 0;
		Desc.ChannelEnable[channel]	= 1;
		Desc.IIC_Ptype[channel]		= I2C_PROTOCOL_TYPE.SCC_READ_ADDRESS_DATA;
		Desc.SlaveAddr[channel]		= SlaveAddress;
		Desc.MultiCount[channel]	= 1;
		Desc.IIC_clk[channel]		= I2C_CLK_SPEED.IIC_CLK_100KHZ;
		
		for(int i=0; i<Desc.MultiCount[channel]; i++)
		{
			// Per-channel arrays hold 8 entries per channel. With MultiCount 1, only entry
			// channel*8 is set.
			Desc.WordAddr[channel*8+i]			= EepromAddress; 
			Desc.IIC_Bnum[channel]				= DataCnt;
			Desc.DataBitMask[channel*8+i]			= 0xffffffff;
			Desc.Setup_Write_Ptype[channel*8+i]		= 0xffffffff;
		}
		
	    boolean result = readHBLData(Desc);
	    
	    if (result == true)
	    {
			// Each channel owns 8 four-byte words of snapshot data, so data starts at channel*32.
			// For example, channel 2 reads from offset 64.
			int pos = channel*8*4;
			for (int i=0; i<DataCnt; i++)
			{
				pData[i] = SensorSnapshotData.get(pos+i);
			}
			
			return true;
		}
	    else
	    {
			return false;
		}
	}
	
	private boolean readSimpleI2C(int channel, byte SlaveAddress, byte[] pData, int DataCnt)
	{
		I2C_IoTimeEventDesc Desc = new I2C_IoTimeEventDesc();
		Desc.INT_mode			= HBL_INTRRUPT_MODE.HBL_ONESHOT;
		Desc.TimeInterval_US	= 0;
		Desc.ReadWriteCount		= 1;
		Desc.AppEvnet			= 0;
		Desc.AppEventCount		= 1;
		
		Desc.ChannelEnable[0]	= 0;
		Desc.ChannelEnable[1]	= 0;
		Desc.ChannelEnable[2]	= 0;
		Desc.ChannelEnable[3]	= 0;
		Desc.Reserved4[channel]	= 0;
		Desc.ChannelEnable[channel]	= 1;
		Desc.IIC_Ptype[channel]		= I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA;
		Desc.SlaveAddr[channel]		= SlaveAddress;
		Desc.MultiCount[channel]	= 1;
		Desc.IIC_clk[channel]		= I2C_CLK_SPEED.IIC_CLK_100KHZ;
		Desc.IIC_Bnum[channel]		= DataCnt;
		
		for(int i=0; i<Desc.MultiCount[channel]; i++)
		{
			Desc.WordAddr[channel*8+i]			= 0x0; 
			Desc.DataBitMask[channel*8+i]			= 0xffffffff;
			Desc.Setup_Write_Ptype[channel*8+i]		= 0xffffffff;
		}
		
	    boolean result = readHBLData(Desc);
	    
	    if (result == true)
	    {
			int pos = channel*8*4;
			for (int i=0; i<DataCnt; i++)
			{
				pData[i] = SensorSnapshotData.get(pos+i);
			}
			
			return true;
		}
	    else
	    {
			return false;
		}
	}
	
	
	private boolean readSimpleI2C_32Byte(int channel, byte slaveAddress, byte[] pData, int ReadByteCount)
	{
		I2C_ReadWriteSimpleDesc simpleDesc = new I2C_ReadWriteSimpleDesc();
		simpleDesc.Channel		= (byte)channel;
		simpleDesc.SlaveAddr	= slaveAddress;
		simpleDesc.IIC_clk		= I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		simpleDesc.RWCount		= (byte)ReadByteCount;
		ArrayUtil.fill(simpleDesc.RWData, (byte)0x0);
		boolean result = readHBLDataSimple(simpleDesc);
			
		if (result == true)
		{
			// pData must hold at least ReadByteCount bytes. RWCount keeps only the low 8 bits of
			// the count.
			System.arraycopy(simpleDesc.RWData, 0, pData, 0, ReadByteCount);
			return true;
		}
		else
		{
			return false;
		}

	}
	
	
	private boolean readSimpleI2CAddress_32Byte(int channel, byte slaveAddress, byte address, byte[] pData, int ReadByteCount)
	{
		ArrayUtil.fill(pData, (byte)0x0);
		
		I2C_ReadWriteSimpleDesc simpleDesc = new I2C_ReadWriteSimpleDesc();
		simpleDesc.Channel		= (byte)channel;
		simpleDesc.SlaveAddr	= slaveAddress;
		simpleDesc.IIC_clk		= I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		simpleDesc.RWCount		= (byte)ReadByteCount;
		ArrayUtil.fill(simpleDesc.RWData, (byte)0x0);
		simpleDesc.RWData[0]	= (byte)0x89;
		simpleDesc.RWData[1]	= address;
		Log.e("kbm", "readHBLData // "+ByteUtil.toHexString(slaveAddress)+" // "+ ByteUtil.toHexString(address));
		boolean result = readHBLDataSimple(simpleDesc);
			
		if (result == true)
		{
			System.arraycopy(simpleDesc.RWData, 0, pData, 0, ReadByteCount);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	
	
	private boolean readSimpleI2CKTypeAddress_32Byte(int channel, byte slaveAddress, byte address, byte[] pData, int ReadByteCount)
	{
		ArrayUtil.fill(pData, (byte)0x0);
		
		I2C_ReadWriteSimpleDesc simpleDesc = new I2C_ReadWriteSimpleDesc();
		simpleDesc.Channel		= (byte)channel;
		simpleDesc.SlaveAddr	= slaveAddress;
		simpleDesc.IIC_clk		= I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		simpleDesc.RWCount		= (byte)ReadByteCount;
		ArrayUtil.fill(simpleDesc.RWData, (byte)0x0);
		simpleDesc.RWData[0]	= 0x4b;
		simpleDesc.RWData[1]	= address;
		boolean result = readHBLDataSimple(simpleDesc);
			
		if (result == true)
		{
			// 1~4 바이트는 역순으로 복사
			switch(ReadByteCount)
			{
			case 1:
				pData[0]	= simpleDesc.RWData[0];
				break;
				
			case 2:
				pData[0]	= simpleDesc.RWData[1];
				pData[1]	= simpleDesc.RWData[0];
				break;
				
			case 3:
				pData[0]	= simpleDesc.RWData[2];
				pData[1]	= simpleDesc.RWData[1];
				pData[2]	= simpleDesc.RWData[0];
				
				break;
				
			case 4:
				pData[0]	= simpleDesc.RWData[3];
				pData[1]	= simpleDesc.RWData[2];
				pData[2]	= simpleDesc.RWData[1];
				pData[3]	= simpleDesc.RWData[0];
				break;
				
			default :
				System.arraycopy(simpleDesc.RWData, 0, pData, 0, ReadByteCount);
				break;
			}
			return true;
		}
		else
		{
			return false;
		}
	}

	
	// 한 바이트씩 전부 써질 때까지 최대 nCount 번 시도
	private boolean writeSimpleI2C_OneShotNTimes(int channel, byte slaveAddress, byte[] pData, int nCount)
	{
		byte[] tempWriteData = new byte[4];
		boolean result = false;
		
		// Each try restarts from the first byte, so bytes already written are sent again. nCount 0
		// returns false, and an empty pData returns true without writing.
		for (int n=0; n<nCount; n++)
		{
			result = true;
			for (int i=0; i<pData.length; i++)
			{
				// Only the first byte of the 4-byte buffer changes, and IIC_DATA8.mValue bytes of
				// it are sent.
				tempWriteData[0] = pData[i];
				result &= writeSimpleI2C_32Byte(channel, slaveAddress, tempWriteData, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
				if (result == false)
				{
					break;
				}
			}
			
			if (result == true)
			{
				break;
			}
		}
		
		return result;
	}
	
	
	private boolean writeSimpleI2C_32Byte(int channel, byte slaveAddress, byte[] pData, int WriteByteCount)
	{
		I2C_ReadWriteSimpleDesc simpleDesc = new I2C_ReadWriteSimpleDesc();
		simpleDesc.Channel		= (byte)channel;
		simpleDesc.SlaveAddr	= slaveAddress;
		simpleDesc.IIC_clk		= I2C_CLK_SPEED.IIC_CLK_100KHZ.mValue;
		simpleDesc.RWCount		= (byte)WriteByteCount;
		System.arraycopy(pData, 0, simpleDesc.RWData, 0, WriteByteCount);
		boolean result = writeHBLDataSimple(simpleDesc);
			
		if (result == true)
		{
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	public void setInterfaceExit()
	{
		if (InterfaceDevice != null)
		{
			InterfaceDevice.closeDevice();
		}
		
		isInterfaceConnected = false;
		// After closing, the active device falls back to the USB device.
		InterfaceDevice = InterfaceDevice_usb;
	}
	
	public void setInterfaceDisconnect()
	{
        if(InterfaceDevice != null) {
        	InterfaceDevice.setDisconnect();
            // Overwriting the first two cached bytes makes the next one-shot comparison fail, so
            // the full descriptor is sent again after a reconnect.
            oneshotmsgbuff[0] = (byte) 0x98;
            oneshotmsgbuff[1] = (byte) 0x27;
        }

		isInterfaceConnected = false;
		InterfaceDevice = InterfaceDevice_usb;

		SensorConnectFlg = 0;
		SensorConnectFlg_old = 0;
		SensorConnectFlg_error_cnt = 0;

        for (int ch=0; ch < 4; ch++) {
        	mSensorDetectFlg[ch] = 0;
        	m_SensorIOFlg_hi[ch] = 0;
        	m_SensorIOFlg_lo[ch] = 0;
        }


		// mListener must be set before a disconnect, as it is always called.
		mListener.onDisconnectInterface();
	}
	public int SensorDetect(){
		// When not yet connected, the device state maps to -1 for connected, -3 for connecting and
		// -2 for not connected. Any other state falls through to detection.
		if (isInterfaceConnected == false)
		{
			int con_ret = CheckInterfaceConnect();
			if (con_ret == SMBL_DEVICE_STATE.DEVICE_CONNECTED._state)
			{
				return SMBL_CONNECT_STATUS_INTERFACE;
			}
			else if (con_ret == SMBL_DEVICE_STATE.DEVICE_CONNECTING._state)
			{
				return SMBL_CONNECT_STATUS_INTERFACE_CONNECTING;
			}
			else if (con_ret == SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state)
			{
				return SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT;
			}
		}

		// skip 플래그가 하나라도 설정되어 있으면 검사하지 않음
		if (writecalibration_for_command_skip || sensordetect_for_command_skip)
		{
			return SMBL_CONNECT_STATUS_FALSE;
		}

		long check = getSensorConnectStatus();
		Log.e("kbm","sdk SensorDetect ="+Long.toHexString(check)+" ,sensordetecskipindex="+sensordetecskipindex);
		// Bits 0 to 3 of the status fill the lo flags, and bits 16 to 19 fill the hi flags.
		for(int i=0; i<4; i++) {
			if (((check >> i) & 1) == 1) {
				m_SensorIOFlg_lo[i] = 1;
			} else {
				m_SensorIOFlg_lo[i] = 0;
			}
			if (((check >> (i+16)) & 1) == 1) {
				m_SensorIOFlg_hi[i] = 1;
			} else {
				m_SensorIOFlg_hi[i] = 0;
			}
		}

		// -1 means the query failed repeatedly, which is reported as no change.
		if(check == -1)
		{
			return SMBL_CONNECT_STATUS_FALSE;
        }

		// This returns 1 for the first channel whose lo flag differs from its detect flag, or
		// whose lo flag is set while its hi flag is clear. That channel's range is reset to 1.
		// mSensorDetectFlg is not updated here.
		for(int iCount=0; iCount<4; iCount++){
			if (mSensorDetectFlg[iCount] != m_SensorIOFlg_lo[iCount]) {
				Log.d("SK","Cable Plug Status Changed!!!");
				Log.d("kbm", "Flg : " + Arrays.toString(mSensorDetectFlg) + " Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo));
				mSensorRange[iCount] = 1;
				return SMBL_CONNECT_STATUS_TRUE;
			} else if (m_SensorIOFlg_lo[iCount] == 1 && m_SensorIOFlg_hi[iCount] == 0) {
				Log.d("SK","Sensor Plug Status Changed!!!");
				Log.d("kbm", "Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo) + " Flg_hi : " + Arrays.toString(m_SensorIOFlg_hi));
				mSensorRange[iCount] = 1;
				return SMBL_CONNECT_STATUS_TRUE;
			}
		}
		return SMBL_CONNECT_STATUS_FALSE;
	}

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
                        if (IsWirelessSensorInterface() && (scaninfo.nsccAddress != WirelessDevice.WIRELESS_SENSOR_SLAVEADDRESS)) {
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
                        if (scaninfo.nsccAddress == KD_I2C_SENSOR_KTYPE_BASE_ADDRESS) {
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
                                    readflg = readSimpleI2CAddress_32Byte((byte) i, (byte) KD_I2C_SENSOR_KTYPE_BASE_ADDRESS, (byte) scaninfo.nsccWordAddress, data, readbyteNum);
                                    readData = ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
                                } else if (scaninfo.nsccAccessType == I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA) {
                                    readflg = readSimpleI2C_32Byte((byte) i, (byte) KD_I2C_SENSOR_KTYPE_BASE_ADDRESS, data, scaninfo.nsccReadbyteNum.mValue);
                                    readData = ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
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
                        } else if (scaninfo.nsccAddress == KD_I2C_SENSOR_KTYPE_ATMEL_ADDRESS) {
                            Log.d("kbm", "ScanSensor > Read_KType_Atmel_SensorID");
                            for (int cc = 0; cc < 5; cc++) {
                                readData = getUnsignedInt(Read_KType_Atmel_SensorID(i, KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS));
                                // 0xFFFFFFFF counts as no answer and triggers another try, up to
                                // five in all; if all five fail, readflg stays false.
                                if (readData == 0xffffffffL)
                                    continue;
                                readflg = true;
                                break;
                            }
                        } else if (scaninfo.nsccAddress == KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS) {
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
                                        readData = ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.LITTLE_ENDIAN);
                                        break;
                                    case IIC_DATA32:
                                        readData = ByteUtil.castByteArray_To_Uint32( data, 0, ByteOrder.BIG_ENDIAN);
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
        System.arraycopy(m_MeasureBuff_data, id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id], datas_row_raw, 0, db_count);
        switch (sensorInfo[id].uid_code) {
            case SMBL_CTYPE_HUMIDITY_HDC1000: {
                for (int i = 0; i < db_count; i++) {
                    // Every sample's time is written to two consecutive slots, so times must hold
                    // 2*db_count values.
                    times[i * 2 + 0] = m_MeasureBuff_time[ id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i ];
                    times[i * 2 + 1] = m_MeasureBuff_time[ id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i ];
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
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i];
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
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i];
                    }
                }
            } break;
            case SMBL_KTYPE_DUST:
            {
                final int factor = 2;
                for (int i = 0; i < db_count; i++) {
                    for(int k=0;k<factor;k++) {
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i];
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
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + i*4];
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
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + (i*3)];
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
                        times[i * factor + k] = m_MeasureBuff_time[id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id] + (i*5)];
                    }
                }
            } break;
            default:
                // Other sensors give one time per sample, copied straight from the buffer.
                System.arraycopy(m_MeasureBuff_time, id*MEASURE_BUFFER_MAX_SIZE_CH + m_MeasureRead_index_ch[id], times, 0, db_count);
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

    /** The number of samples the last measurement start asked the device for. */
    public int getMeasureCount() {
        return m_measure_I2CDesc.ReadWriteCount;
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

        // Per-channel counters are reset before the start is sent: the device streams samples right
        // after its ack, and the receive thread may store them before the ack wait returns.
        for (int i = 0; i < 4; i++) {
            m_MeasureCount_ch[i] = 0;
            m_MeasureWrite_index_ch[i] = 0;
            m_MeasureRead_index_ch[i] = 0;
        }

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


    public boolean InitSensor(ScSensorInfo[] sensorinfos) {
        boolean success = false;

        // One buffer is shared by all channels. A successful read fills all 128 bytes, so no data
        // from an earlier channel survives it.
        byte[] ee_data = new byte[128];
        // Exactly four channels are assumed. sensorinfos and mNewSensorDetectFlg must each hold at
        // least four entries, or indexing throws.
        for (int nch = 0; nch < 4; nch++) {
            ScSensorInfo sensorinfo = sensorinfos[nch];
            if (sensorinfo == null) {
                continue; //skip init that channel.
            }
            // Only channels whose flag is exactly 1 are initialised. This method never clears the
            // flag, so a later call repeats the init unless the flag changes elsewhere.
            if (mNewSensorDetectFlg[nch] != 1)
                continue; //do not init unchanged sensor again

            // The ID rewrite runs before any type-specific init. A failure returns at once, so
            // later channels are not initialised either.
            if (false == rewriteKTypeIDFailSensor(nch, sensorinfo)) // KType ScSensorInfo - UID ReWrite
                return false;

            Log.d("kbm", "InitSensor channel= " + nch + ",uid=" + sensorinfo.uid_code);
            Log.d("sjh", "InitSensor channel= " + nch + ",uid=" + sensorinfo.uid_code);
            // cases are SENSOR_ID_CODE ordinals
            switch (sensorinfo.uid_code.ordinal()) {
                case 32: {
                    success = initKtypeSensor(sensorinfo, nch);
                    if (!success) {
                        return false;
                    }
                    // This is the same object as sensorinfo, not a copy, so the edits below change
                    // the channel's own calibration list.
                    ScSensorInfo sensorInfoFahrenheit = sensorinfo;
                    CalibrationFunction calKelvinFunc = sensorInfoFahrenheit.CalibrationInfo.calFuncList.get(0);
                    CalibrationFunction calFarenheiFunc = sensorInfoFahrenheit.CalibrationInfo.calFuncList.get(1);
                    double lastGain = calFarenheiFunc.FunctionParams[0];
                    double lastOffset = calFarenheiFunc.FunctionParams[1];
                    // The divisor entry's gain and offset are read before the copy so that entry 1
                    // becomes entry 0 followed by entry 1's earlier linear map. Example: entry 0
                    // gain 2, offset 3 and entry 1 gain 1.8, offset 32 give gain 3.6 and offset
                    // 3*1.8+32 = 37.4.
                    CalibrationFunction.copy(calKelvinFunc, calFarenheiFunc);
                    calFarenheiFunc.FunctionParams[0] = calFarenheiFunc.FunctionParams[0] * lastGain;
                    calFarenheiFunc.FunctionParams[1] = calFarenheiFunc.FunctionParams[1] * lastGain + lastOffset;
                }
                break;
                case 47:
                {
                    Init_weather(nch, sensorinfo);
                    initKtypeSensor(sensorinfo, nch);
                }
                break;
                case 21:
                    Init_barometer0x77(nch, sensorinfo);
                    break;
                case 9:
                    success = initTriaxialAcceleration(nch, sensorinfo);
                    if (!success) {
                        return false;
                    }
                    break;
                case 69:
                case 70:
                case 152: {
                    success = initRateInner(nch, sensorinfo);
                    if (!success) {
                        return false;
                    }
                }

                break;
                case 25:
                {
                    Init_airtemperature0x4D(nch, sensorinfo);
                }

                break;
                case 66: {
                    success = initLightInner(nch, sensorinfo);
                    if (!success) {
                        return false;
                    }

                }
                break;

                case 54:
                {
                    Init_photogate_digital0x1e(nch, sensorinfo);
                }
                break;

                case 65: {
                    success = initGeomagnecticInner(nch, sensorinfo);
                    if (!success) {
                        return false;
                    }
                }
                break;
                case 72: {
                    success = initGeomagnecticMag3110Inner(nch, sensorinfo);
                    if (!success) {
                        return false;
                    }
                }
                break;
                case 26: {
                    Init_smarttemperature0x18(nch, sensorinfo);
                }
                break;
                case 18:
                case 19: {
                    Init_Light0x23(nch, sensorinfo);
                }
                break;

                case 22: {
                    Init_color0x39(nch, sensorinfo);
                }
                break;

                case 10:
                case 11:
                case 12:
                case 13:
                case 27:
                case 29:
                case 30:
                case 31:
                case 35:
                case 36:
                case 37:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 55:
                case 61:
                case 73:
                case 74:
                case 75: {
                    success = initKtypeSensor(sensorinfo, nch);
                    if (!success) {
                        return false;
                    }

                    // The rain gauge totals restart whenever this sensor is re-initialised. The
                    // start tick is wall-clock milliseconds.
                    if (sensorinfo.uid_code == SENSOR_ID_CODE.SMBL_KTYPE_WHEATHER_RAINGAUGE) {
                        raingauge_starttime_tick = System.currentTimeMillis();
                        raingauge_cc_sum = 0;
                        raingauge_short_time_tick = 0;
                        raingauge_time_sec_sum = 0;
                    }
                }

                break;
                case 76: {
                    Init_soilMoisture(nch, sensorinfo);
                }
                break;
                default:
                    break;
            }
            Log.d("kbm", "InitSensor nsensorType= " + sensorinfo.SCCAccess.nsensorType);
            // The EEPROM step runs after the type-specific init. Wherever it sets values, it
            // overrides entry 0's function and parameters from that init.
            if (sensorinfo.SCCAccess.nsensorType == SENSOR_TYPE.C_EEPROM_TYPE) {
                Log.d("SmblInterface", "SENSOR_TYPE.C_EEPROM_TYPE");
                // An addr of 128 reads EEPROM offsets 128 to 255.
                if (true != iic_eeprom_readdata(nch, 128, ee_data)) {
                    Log.e("Critical", "C EEPROM type read error!!!!");
                    return false;
                }
                CalibrationFunction calfunctionUser = sensorinfo.CalibrationInfo.calFuncList.get(0);
                Calibration_EEPROM_FORMULA calEEPROM = new Calibration_EEPROM_FORMULA();
                ByteBuffer byBuffer = ByteBuffer.wrap(ee_data);
                // Calibration records are decoded little-endian from offset 0.
                byBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byBuffer.position(0);
                calEEPROM.DeserializeData(byBuffer);
                switch (calEEPROM.m_calctype_factory) {
                    case CAL_FORMULA_LINEAR: {
                        calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
                    }
                    break;
                    case CAL_FORMULA_QUAD: {
                        calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_2;
                    }
                    break;
                    case CAL_FORMULA_POWER: {
                        calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POWER;
                    }
                    break;
                    case CAL_ZMD_3_PN_A_D: {
                        calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL;
                    }
                    break;
                    // An unrecognised formula code falls back to a first-order polynomial.
                    default: {
                        calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
                    }
                    break;
                }

                // A fresh 16-slot array is used, and only slots 0 to 7 are filled. Slots 8 to 15
                // stay 0.
                calfunctionUser.FunctionParams = new double[16];
                // User calibration takes precedence over the factory values whenever the record
                // reports one.
                float ft_funcvalues[] = calEEPROM.hasUserCalibration() ? calEEPROM.m_cal_formula_user : calEEPROM.m_cal_formula_factory;
                for (int inum = 0; inum < 8; inum++) {
                    calfunctionUser.FunctionParams[inum] = ft_funcvalues[inum];
                }

            } else if (sensorinfo.SCCAccess.nsensorType == SENSOR_TYPE.Z_EEPROM_TYPE) {
                Log.d("SmblInterface", "SENSOR_TYPE.Z_EEPROM_TYPE");
                if (true != iic_eeprom_readdata(nch, 128, ee_data)) {
                    Log.e("Critical", "ZMD type read error!!!!");

                    return false;
                }
                CalibrationFunction calfunctionUser = sensorinfo.CalibrationInfo.calFuncList.get(0);

                //for checking eeprom type

                ByteBuffer byBuffer = ByteBuffer.wrap(ee_data);
                byBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byBuffer.position(0);

                Calibration_EEPROM_ZMDB calEE = new Calibration_EEPROM_ZMDB();
                calEE.DeserializeData(byBuffer);
                // The record is checked as a ZMDB layout first. Only if that fails is it
                // re-decoded as a formula layout or a normal layout.
                if (calEE.m_calctype_factory == CALIBRATION_FORMULA.CAL_ZMD_3_PN_A_D) {
                    Log.d("SmblInterface", "EEPROM_TYPE.ZMDB");
                    sensorinfo.eeprom_type = ScSensorInfo.EEPROM_TYPE.ZMDB;
                    calfunctionUser.FunctionParams = new double[16];
                    calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL;
                    if (calEE.hasUserCalibration()) {
                        calfunctionUser.FunctionParams[0] = calEE.m_Zmdzerolevel_user;
                        calfunctionUser.FunctionParams[1] = calEE.m_Zmdpositivegain_user;
                        calfunctionUser.FunctionParams[2] = calEE.m_Zmdpositiveoffset_user;
                        calfunctionUser.FunctionParams[3] = calEE.m_Zmdnegativegain_user;
                        calfunctionUser.FunctionParams[4] = calEE.m_Zmdnegativeoffset_user;
                        calfunctionUser.FunctionParams[5] = calEE.m_Aizerolevel_user;
                        calfunctionUser.FunctionParams[6] = calEE.m_Aipositivegain_user;
                        calfunctionUser.FunctionParams[7] = calEE.m_Aipositiveoffset_user;
                        calfunctionUser.FunctionParams[8] = calEE.m_Ainegativegain_user;
                        calfunctionUser.FunctionParams[9] = calEE.m_Ainegativeoffset_user;
                    } else {
                        calfunctionUser.FunctionParams[0] = calEE.m_Zmdzerolevel;
                        calfunctionUser.FunctionParams[1] = calEE.m_Zmdpositivegain;
                        calfunctionUser.FunctionParams[2] = calEE.m_Zmdpositiveoffset;
                        calfunctionUser.FunctionParams[3] = calEE.m_Zmdnegativegain;
                        calfunctionUser.FunctionParams[4] = calEE.m_Zmdnegativeoffset;
                        calfunctionUser.FunctionParams[5] = calEE.m_Aizerolevel;
                        calfunctionUser.FunctionParams[6] = calEE.m_Aipositivegain;
                        calfunctionUser.FunctionParams[7] = calEE.m_Aipositiveoffset;
                        calfunctionUser.FunctionParams[8] = calEE.m_Ainegativegain;
                        calfunctionUser.FunctionParams[9] = calEE.m_Ainegativeoffset;
                    }

                    Log.d("kbm", "m_calctype_factory = " + calEE.m_calctype_factory);
                    Log.d("kbm", "m_Zmdzerolevel = " + (int) calEE.m_Zmdzerolevel);
                    Log.d("kbm", "m_Zmdpositiveoffset = " + calEE.m_Zmdpositiveoffset);
                    Log.d("kbm", "m_Ainegativegain = " + calEE.m_Ainegativegain);
                } else if (calEE.m_calctype_factory.mValue > CALIBRATION_FORMULA.CAL_FORMULA_INDEX.mValue) {
                    Log.d("SmblInterface", "EEPROM_TYPE.FORMULA");
                    sensorinfo.eeprom_type = ScSensorInfo.EEPROM_TYPE.FORMULA;
                    // Deserialising the ZMDB record advanced the position, so decoding restarts
                    // from byte 0.
                    byBuffer = ByteBuffer.wrap(ee_data);
                    byBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    byBuffer.position(0);
                    Calibration_EEPROM_FORMULA calEEPROM = new Calibration_EEPROM_FORMULA();
                    calEEPROM.DeserializeData(byBuffer);
                    switch (calEEPROM.m_calctype_factory) {
                        case CAL_FORMULA_LINEAR: {
                            calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
                        }
                        break;
                        case CAL_FORMULA_QUAD: {
                            calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_2;
                        }
                        break;
                        case CAL_FORMULA_POWER: {
                            calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POWER;
                        }
                        break;
                        default: {
                            calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_1;
                        }
                        break;
                    }
                    calfunctionUser.FunctionParams = new double[16];
                    float ft_funcvalues[] = calEEPROM.hasUserCalibration() ? calEEPROM.m_cal_formula_user : calEEPROM.m_cal_formula_factory;
                    for (int inum = 0; inum < 8; inum++) {
                        calfunctionUser.FunctionParams[inum] = ft_funcvalues[inum];
                    }
                } else {
                    Log.d("SmblInterface", "EEPROM_TYPE.NORMAL");

                    sensorinfo.eeprom_type = ScSensorInfo.EEPROM_TYPE.NORMAL;


                    double K_a1 = 0;
                    double K_a2 = 0;
                    double K_b1 = 0;
                    double K_b2 = 0;


                    // The position is rewound because the ZMDB decode above moved it.
                    byBuffer.position(0);
                    Calibration_EEPROM calEEPROM = new Calibration_EEPROM();
                    calEEPROM.DeserializeData(byBuffer);

                    // When there is no factory calibration, entry 0 keeps whatever function and
                    // parameters the type-specific init left.
                    if (calEEPROM.m_calctype_factory == CALIBRATION_FORMULA.CAL_NONE) {
                        Log.d("kbm", "ncalFunction = " + calfunctionUser.ncalFunction);
                        Log.d("kbm", "gain = " + calfunctionUser.FunctionParams[0]);
                        Log.d("kbm", "offset = " + calfunctionUser.FunctionParams[1]);
                    } else {
                        calfunctionUser.FunctionParams = new double[16];
                        if (calEEPROM.m_calctype_factory == CALIBRATION_FORMULA.CAL_2POINT) {
                            calfunctionUser.ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT;
                            // User points apply only when the user record is also 2-point.
                            // Otherwise the factory points are used.
                            if (calEEPROM.m_calctype_user == CALIBRATION_FORMULA.CAL_2POINT) {
                                K_a1 = calEEPROM.m_cal_ad_data_user[0];
                                K_a2 = calEEPROM.m_cal_ad_data_user[1];
                                K_b1 = calEEPROM.m_cal_point_user[0];
                                K_b2 = calEEPROM.m_cal_point_user[1];
                            } else {
                                K_a1 = calEEPROM.m_cal_ad_data_factory[0];
                                K_a2 = calEEPROM.m_cal_ad_data_factory[1];
                                K_b1 = calEEPROM.m_cal_point_factory[0];
                                K_b2 = calEEPROM.m_cal_point_factory[1];
                            }

                            // line through the two (AD, value) calibration points
                            double gain = (K_b1 - K_b2) / (K_a1 - K_a2);
                            double offset = K_b2 - gain * K_a2;
                            calfunctionUser.FunctionParams[0] = gain;
                            calfunctionUser.FunctionParams[1] = offset;

                            Log.d("kbm", ",ad1=" + K_a1 + ",ad2=" + K_a2 + ",val1=" + K_b1 + ",val2=" + K_b2);
                            Log.d("kbm", ",AA=" + gain + ",BB=" + offset);

                            // Force data with Newton & Kgf unit
                            if(sensorinfo.uid_code == SENSOR_ID_CODE.SMBL_ZFORCE) {
                                sensorinfo.CalibrationInfo.calFuncList.get(1).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF;
                                sensorinfo.CalibrationInfo.calFuncList.get(1).FunctionParams[0] = calfunctionUser.FunctionParams[0];
                                sensorinfo.CalibrationInfo.calFuncList.get(1).FunctionParams[1] = calfunctionUser.FunctionParams[1];

                                sensorinfo.CalibrationInfo.calFuncList.get(2).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_INVERSE;
                                sensorinfo.CalibrationInfo.calFuncList.get(2).FunctionParams[0] = calfunctionUser.FunctionParams[0];
                                sensorinfo.CalibrationInfo.calFuncList.get(2).FunctionParams[1] = calfunctionUser.FunctionParams[1];

                                sensorinfo.CalibrationInfo.calFuncList.get(3).ncalFunction = SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE;
                                sensorinfo.CalibrationInfo.calFuncList.get(3).FunctionParams[0] = calfunctionUser.FunctionParams[0];
                                sensorinfo.CalibrationInfo.calFuncList.get(3).FunctionParams[1] = calfunctionUser.FunctionParams[1];

                            }

                        }
                    }

                }
            }
        }
        return true;
    }

    // KType Sensor ID 가 Write fail 일시, Sensor ID 다시 쓰기 시작
    private boolean rewriteKTypeIDFailSensor(int nch, ScSensorInfo sensorinfo) {
        // The rewrite is attempted only when the zero-ID flag is set. Otherwise the sensor passes
        // unchanged.
        if (!sensorinfo.KTypeIdZero)
            return true;

        int sensorId = getSensorId(sensorinfo);
        // -1 means the type has no fixed ID in getSensorId, so the flag cannot be acted on.
        if (-1 == sensorId) {
            Log.e("SK", "ReWrite Flag 는 설정됬지만, 교정하는 KType 센서가 아니다!!!");
            return false;
        }

        // Up to 10 write attempts are made. The flag is cleared only after the ID read back
        // matches the ID written.
        for (int retry = 0; retry < 10; retry++) {
            Log.e("SK", "Try K-Type Sensor Id ReWrite = " + sensorinfo.uid_code.toString());
            if (SetKtype_UniqID(nch, sensorId, -1)) { // Set Sensor ID
                try {
                    // The pause gives the sensor time before the read-back. An interrupt is
                    // swallowed, so the verify may then run early.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }

                if (sensorId == Read_Ktype_SensorID(nch)) { // Verify
                    sensorinfo.KTypeIdZero = false;
                    Log.i("SK", "Try K-Type Sensor Id ReWrite Success");
                    return true;
                }
            }
        }
        Log.e("SK", "Try K-Type Sensor Id ReWrite FAIL");
        return false;
    }

    /**
     * The cases are enum ordinals. Every returned ID is positive, so -1 cannot collide with a real
     * ID.
     */
    private int getSensorId(ScSensorInfo sensorinfo) {
        // cases are SENSOR_ID_CODE ordinals
        switch (sensorinfo.uid_code.ordinal()) {
            case 11:
                return 0x4B333141;

            case 35:
                return 0x4B334241;

            case 43:
                return 0x4B333341;

            case 44:
                return 0x4B333641;

            case 45:
                return 0x4B333642;

            case 46:
                return 0x4B333441;

            case 51:
                return 0x4B333241;

            default:
                return -1;
        }
    }

    // reads 128 bytes in 32-byte blocks starting at offset addr; gives up after more than 10 failed reads
    private boolean iic_eeprom_readdata(int nch, int addr, byte[] ee_data) {
        int bytenums = 32;
        byte[] ntOneByteRead = new byte[bytenums];
        int nErrorCnt = 0;

        // The failure count is cumulative across all four 32-byte blocks, not per block. A failed
        // block is retried at the same offset, and the 11th failure aborts.
        for (int i = 0; i < 128; ) {
            // The byte cast wraps offsets of 128 and above into negative byte values with the same
            // bits.
            if (true == readSimpleI2Ceeprom(nch, EEPROM_SIP_ADDRESS, (byte) (i + addr), ntOneByteRead, bytenums)) {
                System.arraycopy(ntOneByteRead, 0, ee_data, i, bytenums);
                i += bytenums;
            } else {
                nErrorCnt++;
            }
            if (10 < nErrorCnt) {
                // On abort, ee_data may hold a mix of new blocks and older bytes.
                return false;
            }
        }
        return true;
    }

    /**
     * Up to five write attempts are made. The command occupies bytes 0 to 2, and the rest of the
     * 16-byte buffer stays 0.
     */
    private boolean Change_Ktype_Sensor_address(int nch) {
        byte rn_Val[] = new byte[16];
        for (int k = 0; k < 5; k++) {
            rn_Val[0] = (byte) 0xAA;
            rn_Val[1] = (byte) 0x55;
            rn_Val[2] = (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS;
            if ((writeSimpleI2C_32Byte(nch, (byte) KD_I2C_SENSOR_KTYPE_BASE_ADDRESS, rn_Val, IIC_READ_BYTE_NUM.IIC_DATA24.mValue))) {
                return true;
            }
        }
        return false;
    }

    private boolean initKtypeSensor(ScSensorInfo sensorinfo, int nch) {
        boolean success;
        int ktype_sensor_id = -1;
        // The ID read is tried up to five times. -1 from Read_Ktype_SensorID means no ID was read.
        for (int retry = 0; retry < 5; retry++) {
            ktype_sensor_id = Read_Ktype_SensorID(nch);
            if (ktype_sensor_id != -1) {
                break;
            }
        }
        Log.e("kbm", "initKtypeSensor read= " + Integer.toHexString(ktype_sensor_id));
        if (ktype_sensor_id != -1) {
            // cases are SENSOR_ID_CODE ordinals
            switch (sensorinfo.uid_code.ordinal()) {
                case 10:
                case 37:
                case 47:
                case 52:
                // These types start without reading calibration from the sensor.
                case 55: {
                    success = Ktype_Command_Start(nch, KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS);
                    if (success)
                        return true;
                    else {
                        Log.e("kbm", "Ktype_Command_Start retry = ");
                        return false;
                    }

                }
                case 11:
                case 12:
                case 13:
                case 27:
                case 29:
                case 30:
                case 31:
                case 32:
                case 35:
                case 36:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 48:
                case 51:
                case 53:
                case 61:
                case 73:
                case 74:
                case 75: {
                    success = Read_Ktype_Calibrationinfos(sensorinfo, nch);
                    if (success) {
                        success = Ktype_Command_Start(nch, KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS);
                        if (success)
                            return true;
                        else {
                            Log.e("kbm", "Ktype_Command_Start retry = ");
                            return false;
                        }
                    } else {
                        Log.e("kbm", "Read_Ktype_Calibrationinfos fail ");
                        return false;
                    }

                }
                // Any ordinal not listed reports success without sending the start command.
                default:
                    return true;
            }
        }
        // This is reached only when no ID was read in all five tries.
        return false;
    }


    private Boolean Write_Ktype_Calibrationinfos_user(ScSensorInfo sensorinfo, int nch, float calpoint[], int ad_calpoint[], Boolean bIsinit) {
        int pointnum;
        pointnum = sensorinfo.CalibrationInfo.calFuncList.get(0).ncalpoint;

        // During init the point count is forced to 0, and the same count is passed for both point
        // arguments.
        if (true == bIsinit) {
            pointnum = 0;
        }
        return WriteKtype_Calinfo(sensorinfo, nch, false, pointnum, ad_calpoint, calpoint, pointnum);
    }


    //K타입 모듈의 Factory Calibration 정보를 읽는다.
    //factory, user CAL값을 정한다.
    private boolean Read_Ktype_Calibrationinfos(ScSensorInfo t_Sensordata, int moduleNum) {

        int type;
        int i = 0;

        boolean evtReadStatus = false;

        byte[] rdata;
        // One buffer is shared by every read, so each block must be parsed before the next read
        // overwrites it.
        rdata = new byte[64];
        byte addr = (byte) t_Sensordata.SCCAccess.nsccAddress;

        // Each read is tried up to five times. A read that fails every try makes this return
        // false, so no zeroed buffer is parsed as calibration data.
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x13, rdata, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus) {
            Log.e("kbm", "SimpleI2CRead_ktype error-2");
            return false;
        }

        // Masked to 0..255 so that 131 below can match the signed byte 0x83.
        type = rdata[0] & 0xFF;

        // 일부 모듈은 Calibration Function Type 이 고정되어 있다.
        switch (t_Sensordata.uid_code.ordinal()) {
            // Matches by enum ordinal, so reordering the uid_code enum changes which modules get a
            // forced type.
            case 11:
            case 43:
            case 45:
            case 46:
                {
                    if (type != 0x03) {
                        Log.e("SK", "Calibration Function Type Invalid. ADJUST!!!");
                        type = 0x03;
                    }
                }
                break;
            case 35:
            case 44:
            case 51:
                {
                    if (type != 0x02) {
                        Log.e("SK", "Calibration Function Type Invalid. ADJUST!!!");
                        type = 0x02;
                    }
                }
                break;
            default:
                break;
        }
        Log.i("kbm", "Read_Ktype_Calibrationinfos  type  = 0x" + Integer.toHexString(type));
        int coefficientcount = 0; //된 값들 몇개인지.
        switch (type) {
            case 0: //사용안함.
                return false;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                // The count follows the type adjusted above, so a forced type reads its own points.
                coefficientcount = type;
                // Types 1..7 map onto consecutive enum constants from CAL_FUNC_KTYPE_1POINT, so
                // type 3 gives the ordinal of 1POINT plus 2. That enum order must be kept.
                t_Sensordata.CalibrationInfo.calFuncList.get(0).ncalFunction = SENSOR_CAL_FUNCS.values()[(type - 1 + SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT.ordinal())];
                break;
            // Types 8, 54, 55 and 131 keep the existing ncalFunction and read seven points.
            case 8:
                coefficientcount = 7;
                break;
            case 54:
            case 55:
            case 131:
                coefficientcount = 7;
                break;
            default:
                return true;
        }

        // Parameters are reset to 16 zeros before any read, so the previous values are lost even
        // if a later step returns false.
        t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams = null;
        t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams = new double[16];
        Log.i("kbm", "Read_Ktype_Calibrationinfos ncalFunction  = " + t_Sensordata.CalibrationInfo.calFuncList.get(0).ncalFunction);
        // Four bytes per float. The byte cast wraps above 127. Short reads are raised to 8 bytes,
        // so one point requests 8 bytes and seven points request 28.
        int cnt = (byte) (coefficientcount * 4);
        cnt = cnt <= 4 ? 8 : cnt;
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x14, rdata, (byte) cnt);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus) {
            Log.e("kbm", "SimpleI2CRead_ktype error-1");
            return false;
        }


        float fy;
        int start = 0;
        CalibrationFunction callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);
        for (i = 0; i < coefficientcount; i++) {
            // Point i sits at byte offset 4*i, little-endian.
            start = 0 + (i * 4);
            fy = ByteUtil.castByteArray_To_Float(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_factory[i][0] = fy;
            Log.e("kbm", "read factory cal sensor = " + i + ",value=" + fy + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rdata, start, ByteOrder.LITTLE_ENDIAN)));
            if (Float.isNaN(fy)) {
                Log.e("kbm", "SimpleI2CRead_ktype error 0");
                return false;
            }
        }

        //Factory CAL값이 들어갔으므로, ADC값도 들어간다.
        cnt = (byte) (coefficientcount * 2);
        cnt = cnt <= 4 ? 8 : cnt;
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x30, rdata, (byte) cnt);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus) {
            Log.e("kbm", "SimpleI2CRead_ktype error0");
            return false;
        }

        //Factory Calibration ADC코드는 float형이 아닌 Integer값. int값, signed/unsigned타입으로 나눠진다.

        callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);
        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 2;

            // The same two bytes FF FF give -1 when signed and 65535 when unsigned.
            double adc = t_Sensordata.SCCAccess.isSigned
                    ? (int) ByteUtil.castByteArray_To_Int16(rdata, start, ByteOrder.LITTLE_ENDIAN)
                    : ByteUtil.castByteArray_To_Uint16(rdata, start, ByteOrder.LITTLE_ENDIAN);

            callFunc.ktype_coefficients_factory[i][1] = adc;
            Log.e("kbm", "read factory cal adc = " + i + ",value=" + adc);
            // Only an unsigned read can reach 65535. The signed range stops at 32767.
            if (adc >= 65535)
            {
                Log.e("kbm", "read factory cal adc = =========================================");
                return false;
            }
        }


        // Runs after both factory columns are filled and before any user data is read. Entry 0 is
        // fetched again afterwards.
        _KType_CalibrationValueAdjust(moduleNum, t_Sensordata);
        callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);

        cnt = (byte) (coefficientcount * 4);
        cnt = cnt <= 4 ? 8 : cnt;
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x44, rdata, (byte) cnt);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus) {
            Log.e("kbm", "SimpleI2CRead_ktype error1");
            return false;
        }

        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 4;
            fy = ByteUtil.castByteArray_To_Float(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_user[i][0] = fy;
            Log.e("kbm", "read user cal sensor = " + i + ",value=" + fy + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rdata, start, ByteOrder.LITTLE_ENDIAN)));
            if (Float.isNaN(fy)) {
                return false;
            }
        }

        // The user ADC read asks for two extra bytes, so seven points request 16.
        cnt = (byte) (coefficientcount * 2 + 2);
        cnt = cnt <= 4 ? 8 : cnt;
        callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x60, rdata, (byte) cnt);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus) {
            Log.e("kbm", "SimpleI2CRead_ktype error2");
            return false;
        }

        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 2;

            double adc = t_Sensordata.SCCAccess.isSigned
                    ? (int) ByteUtil.castByteArray_To_Int16(rdata, start, ByteOrder.LITTLE_ENDIAN)
                    : ByteUtil.castByteArray_To_Uint16(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_user[i][1] = adc;
            Log.e("kbm", "read user cal adc = " + i + ",value=" + adc);

        }
        // User data counts as absent when the first user point has both value and ADC equal to
        // zero.
        if (callFunc.ktype_coefficients_user[0][0] == 0 && callFunc.ktype_coefficients_user[0][1] == 0)
            callFunc.issetuser = false;
        else
            callFunc.issetuser = true;



        int user;
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x43, rdata, 1);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error3");
        callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);

        Log.d("kbm", "read user  = rdata[0]="+rdata[0]+"user="+callFunc.issetuser);
        // The flag byte is signed, so 0x80 and above are negative and select factory data. User
        // data is used only when the flag is 1..7 and user points are present.
        if (rdata[0] < 1 || rdata[0] >= 8)//false면, Factory로
            user = 0;
        else if (!callFunc.issetuser)
            user = 0;
        else
            user = 1;

        // issetuser now records which set was actually chosen.
        callFunc.issetuser = user == 1 ? true : false;


        Log.d("kbm", " issetuser ="+callFunc.issetuser);


        double A, A1, A2, A3, B, B1, B2, B3, B4, B5, B6, C, C4, C5, C6, ap, am;

        switch (callFunc.ncalFunction) {
            //#region 1point
            case CAL_FUNC_KTYPE_1POINT:
                if (user == 1) {
                    A = callFunc.ktype_coefficients_user[0][0];
                    B = callFunc.ktype_coefficients_user[0][1];
                } else {
                    A = callFunc.ktype_coefficients_factory[0][0];
                    B = callFunc.ktype_coefficients_factory[0][1];
                }

                // One point gives a gain through zero. Value 100 at ADC 2000 gives 0.05. A zero
                // ADC gives infinity or NaN, not an exception.
                A = A / B;
                callFunc.FunctionParams[0] = A;
                break;
            //#endregion

            //#region 2point y=ax+b
            case CAL_FUNC_KTYPE_2POINT:
                if (user == 1) {
                    // Line through the first two points. Values 100 and 20 at ADC 2000 and 400
                    // give A = 80/1600 = 0.05 and B = 20 - 400*0.05 = 0.
                    A = callFunc.ktype_coefficients_user[0][0] - callFunc.ktype_coefficients_user[1][0];
                    B = callFunc.ktype_coefficients_user[0][1] - callFunc.ktype_coefficients_user[1][1];
                    A = A / B;
                    B = callFunc.ktype_coefficients_user[1][0] - callFunc.ktype_coefficients_user[1][1] * A;
                } else {
                    A = callFunc.ktype_coefficients_factory[0][0] - callFunc.ktype_coefficients_factory[1][0];
                    B = callFunc.ktype_coefficients_factory[0][1] - callFunc.ktype_coefficients_factory[1][1];
                    A = A / B;
                    B = callFunc.ktype_coefficients_factory[1][0] - callFunc.ktype_coefficients_factory[1][1] * A;
                }

                callFunc.FunctionParams[0] = A;
                callFunc.FunctionParams[1] = B;
                Log.d("kbm", "k cal AA = " + A);
                Log.d("kbm", "k cal BB = " + B);
                break;
            //#endregion

            //#region 3point
            case CAL_FUNC_KTYPE_3POINT:
                double[] adc_value = new double[4];
                double[] value = new double[4];
                if (user == 1) {
                    adc_value[0] = callFunc.ktype_coefficients_user[0][1];
                    adc_value[1] = callFunc.ktype_coefficients_user[1][1];
                    adc_value[2] = callFunc.ktype_coefficients_user[2][1];
                    value[0] = callFunc.ktype_coefficients_user[0][0];
                    value[1] = callFunc.ktype_coefficients_user[1][0];
                    value[2] = callFunc.ktype_coefficients_user[2][0];
                } else {
                    adc_value[0] = callFunc.ktype_coefficients_factory[0][1];
                    adc_value[1] = callFunc.ktype_coefficients_factory[1][1];
                    adc_value[2] = callFunc.ktype_coefficients_factory[2][1];
                    value[0] = callFunc.ktype_coefficients_factory[0][0];
                    value[1] = callFunc.ktype_coefficients_factory[1][0];
                    value[2] = callFunc.ktype_coefficients_factory[2][0];
                }

                // ADC 값 기준 오름차순 정렬
                double temp_adc_value;
                double temp_value;
                // Sorts the three points by ADC and swaps each value along with its ADC, so the
                // pairs stay matched.
                for (int j = 0; j < 2; j++)
                    for (int k = j + 1; k < 3; k++)
                        if (adc_value[j] > adc_value[k]) {
                            temp_adc_value = adc_value[k];
                            adc_value[k] = adc_value[j];
                            adc_value[j] = temp_adc_value;

                            temp_value = value[k];
                            value[k] = value[j];
                            value[j] = temp_value;
                        }

                Log.d("kbm", "k cal adc max = " + adc_value[2]);
                Log.d("kbm", "k cal adc mid = " + adc_value[1]);
                Log.d("kbm", "k cal adc min = " + adc_value[0]);
                Log.d("kbm", "k cal point max = " + value[2]);
                Log.d("kbm", "k cal point mid = " + value[1]);
                Log.d("kbm", "k cal point min = " + value[0]);


                // Two segments: min to mid and mid to max. B1 and B2 are the values at each
                // segment's start point, not intercepts at ADC 0, so the start ADCs are stored in
                // [5] and [4].
                A1 = (value[1] - value[0]) / (adc_value[1] - adc_value[0]);
                B1 = value[0];
                A2 = (value[2] - value[1]) / (adc_value[2] - adc_value[1]);
                B2 = value[1];


                callFunc.FunctionParams[0] = A1;
                callFunc.FunctionParams[1] = B1;
                callFunc.FunctionParams[1] = B1;
                callFunc.FunctionParams[2] = A2;
                callFunc.FunctionParams[3] = B2;
                callFunc.FunctionParams[4] = adc_value[1];
                callFunc.FunctionParams[5] = adc_value[0];
                Log.d("kbm", "k cal AA1 = " + A1);
                Log.d("kbm", "k cal BB1 = " + B1);
                Log.d("kbm", "k cal AA2 = " + A2);
                Log.d("kbm", "k cal BB2 = " + B2);
                Log.d("kbm", "k cal mid = " + adc_value[1]);
                Log.d("kbm", "k cal min = " + adc_value[0]);
                break;
            //#endregion

            //#region 온도
            case CAL_FUNC_K_TEMPERATURE_K:
            case CAL_FUNC_K_TEMPERATURE_C:
            case CAL_FUNC_K_TEMPERATURE_F:
                // Uses factory ADC rows 0, 1, 2, 4, 5 and 6 and user rows 0, 1, 4 and 5, so at
                // least seven points are needed, as types 8, 54, 55 and 131 provide.
                ap = (callFunc.ktype_coefficients_factory[4][1] - callFunc.ktype_coefficients_factory[5][1]);
                am = (callFunc.ktype_coefficients_factory[0][1] - callFunc.ktype_coefficients_factory[1][1]);

                C6 = (callFunc.ktype_coefficients_factory[5][1] - callFunc.ktype_coefficients_factory[6][1]);
                C4 = (callFunc.ktype_coefficients_factory[1][1] - callFunc.ktype_coefficients_factory[2][1]);

                A2 = callFunc.ktype_coefficients_user[0][0];
                B2 = callFunc.ktype_coefficients_user[1][0];
                // User gain is the ratio of the ADC differences between rows 4-5 and rows 0-1. B
                // and B1 are the two offsets that this gain leaves.
                A = (callFunc.ktype_coefficients_user[4][1] - callFunc.ktype_coefficients_user[5][1]) / (float) (callFunc.ktype_coefficients_user[0][1] - callFunc.ktype_coefficients_user[1][1]);
                B = callFunc.ktype_coefficients_user[4][1] - callFunc.ktype_coefficients_user[0][1] * A;
                B1 = callFunc.ktype_coefficients_user[5][1] - callFunc.ktype_coefficients_user[1][1] * A;

                Log.d("kbm", "k a2_1 = " + ap);
                Log.d("kbm", "k b2_1 = " + am);
                Log.d("kbm", "k a3_1 = " + C6);
                Log.d("kbm", "k b3_1 = " + C4);
                Log.d("kbm", "k a_2 = " + A2);
                Log.d("kbm", "k b_2 = " + B2);
                Log.d("kbm", "k gain_2 = " + A);
                Log.d("kbm", "k aa2_2 = " + B);
                Log.d("kbm", "k bb2_2 = " + B1);


                if (Double.isNaN(ap) || Double.isNaN(B2) || Double.isNaN(A) || Double.isNaN(B) || Double.isNaN(B1)) {
                    return false;
                }

                // A zero user gain rejects the whole calibration.
                if (A != 0) {
                    // Factory gain and offset for rows 0, 1, 4 and 5. C is the mean of the two
                    // offsets.
                    A1 = ap / am;
                    B3 = callFunc.ktype_coefficients_factory[4][1] - callFunc.ktype_coefficients_factory[0][1] * A1;
                    B6 = callFunc.ktype_coefficients_factory[5][1] - callFunc.ktype_coefficients_factory[1][1] * A1;
                    C = B3 >= B6 ? (B3 + B6) / 2 : (B6 + B3) / 2;

                    // Same for rows 1, 2, 5 and 6, giving A3 and C5.
                    A3 = C6 / C4;
                    B4 = callFunc.ktype_coefficients_factory[5][1] - callFunc.ktype_coefficients_factory[1][1] * A3;
                    B5 = callFunc.ktype_coefficients_factory[6][1] - callFunc.ktype_coefficients_factory[2][1] * A3;
                    C5 = B4 >= B5 ? (B4 + B5) / 2 : (B5 + B4) / 2;

                    // User offset becomes the mean of both user offsets.
                    B1 = B >= B1 ? (B + B1) / 2 : (B1 + B) / 2;

                    Log.d("kbm", "k gain_1_1 = " + A1);
                    Log.d("kbm", "k gain_1_2 = " + A3);
                    Log.d("kbm", "k aa2_1 = " + B3);
                    Log.d("kbm", "k bb2_1 = " + B3);
                    Log.d("kbm", "k aa3_1 = " + B4);
                    Log.d("kbm", "k bb3_1 = " + B4);
                    Log.d("kbm", "k offset_1_1 = " + C);
                    Log.d("kbm", "k offset_1_2 = " + C5);
                    Log.d("kbm", "k offset_2 = " + B1);


                    // Layout: [0] factory ADC of row 1, [1] A1, [2] C, [3] A3, [4] C5, [5] user
                    // gain, [6] user offset, [7] and [8] user values of rows 1 and 0. The same
                    // nine values go into entries 0, 1 and 2, so all three entries must exist.
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[0] = callFunc.ktype_coefficients_factory[1][1];
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[1] = A1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[2] = C;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[3] = A3;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[4] = C5;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[5] = A;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[6] = B1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[7] = B2;
                    t_Sensordata.CalibrationInfo.calFuncList.get(0).FunctionParams[8] = A2;


                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams = null;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams = new double[16];
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[0] = callFunc.ktype_coefficients_factory[1][1];
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[1] = A1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[2] = C;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[3] = A3;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[4] = C5;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[5] = A;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[6] = B1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[7] = B2;
                    t_Sensordata.CalibrationInfo.calFuncList.get(1).FunctionParams[8] = A2;

                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams = null;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams = new double[16];
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[0] = callFunc.ktype_coefficients_factory[1][1];
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[1] = A1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[2] = C;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[3] = A3;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[4] = C5;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[5] = A;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[6] = B1;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[7] = B2;
                    t_Sensordata.CalibrationInfo.calFuncList.get(2).FunctionParams[8] = A2;
                } else
                    return false;
                break;
            //#endregion

            case CAL_FUNC_KTYPE_WIND_VANE:
                // Replaces the array reset above, then fills it once for each of the eight points.
                callFunc.FunctionParams = new double[16];
                for (i = 0; i < 8; i++)
                    calc_wind_vane(callFunc.ktype_coefficients_factory, i, callFunc.FunctionParams);


                break;
            case CAL_FUNC_KTYPE_WIND_SPEED:
                // Wind speed needs 21 slots, filled once for each of seven points.
                callFunc.FunctionParams = new double[21];
                for (i = 0; i < 7; i++)
                    calc_wind_speed(callFunc.ktype_coefficients_factory, i, callFunc.FunctionParams);
                break;
            default:

                break;
        }



        // Failures of the earlier reads returned false above, so this reflects just the flag read
        // at 0x43.
        return evtReadStatus;
    }
   

    private void _KType_CalibrationValueAdjust(int hub_id,ScSensorInfo _sensor)
    {
        int Sensor_Type = _sensor.uid_code.ordinal();
        double[] factory_calParam = null;
        double[] threshold_list = null;
        boolean __order_change = false;

        
        switch (Sensor_Type)
        {
            case 45:
                factory_calParam = new double[]{30, 15, 0};
                threshold_list = new double[]{16286, 8143, 0};

                break;
            case 44:
                factory_calParam = new double[]{35, 0};
                threshold_list = new double[]{19000, 0};
                break;

            case 43:
                factory_calParam = new double[]{12890, 1413, 0};
                threshold_list = new double[]{19350, 2100, 0};

                break;
            case 35:
                factory_calParam = new double[]{20.9f, 0f};
                threshold_list = new double[]{6144, 0f};
                break;

            case 46:
                __order_change = true;
                factory_calParam = new double[]{1000, 0, -1000};
                threshold_list = new double[]{-24000, 0, 24000};
                break;
            case 11:
                factory_calParam = new double[]{10f, 7f, 4f};
                threshold_list = new double[]{12000, 0, -12000};
                break;

            default:
                return;

        }
        
        
        //factory parameter modify....
        CalibrationFunction pCurCal = _sensor.CalibrationInfo.calFuncList.get(0) ;
        
        for(int i=0; i< factory_calParam.length ; i++)
        {
            pCurCal.ktype_coefficients_factory[i][0] = factory_calParam[i];
        }
        if(__order_change){
        	if(2 == threshold_list.length){
        		swap(threshold_list, 0, 1);
        		swap(pCurCal.ktype_coefficients_factory, 1, 0, 1);
        	}else{
        		swap(threshold_list, 0, 2);
        		swap(pCurCal.ktype_coefficients_factory, 1, 0, 2);        		
        	}
        	
        }
        
        //compare threshold...
        // threshold 를 벗어나면 default 값으로 덮어씀 (범위 내이면 factory param value is valid)
        boolean __factory_param_valid_flag = false;
        
        if(2 == threshold_list.length){
            double __threshold = Math.round( 0.3 * (threshold_list[0] - threshold_list[1]) );       	
            __factory_param_valid_flag = !(!checkBound(threshold_list[0], __threshold, __threshold, pCurCal.ktype_coefficients_factory[0][1]) || !checkBound(threshold_list[1], __threshold, __threshold, pCurCal.ktype_coefficients_factory[1][1]));
           
            if(!__factory_param_valid_flag){
                pCurCal.ktype_coefficients_factory[0][1] = threshold_list[0];
                pCurCal.ktype_coefficients_factory[1][1] = threshold_list[1];
            }
        }else{
            
            double __threshold =  Math.round(0.3 * (threshold_list[0] - threshold_list[1]));
            double __threshold_up = __threshold;       

            __threshold =  Math.round(0.3 * (threshold_list[1] - threshold_list[2]));
            double __threshold_down = __threshold;       
             
            __factory_param_valid_flag = !(  !(   checkBound(threshold_list[0],__threshold_up,__threshold_up, pCurCal.ktype_coefficients_factory[0][1])
                    && checkBound(threshold_list[1],__threshold_up,__threshold_down, pCurCal.ktype_coefficients_factory[1][1]))
                    || !checkBound(threshold_list[2],__threshold_down, __threshold_down, pCurCal.ktype_coefficients_factory[2][1])); 

            if(!__factory_param_valid_flag)
            {
                pCurCal.ktype_coefficients_factory[0][1] = threshold_list[0];
                pCurCal.ktype_coefficients_factory[1][1] = threshold_list[1];
                pCurCal.ktype_coefficients_factory[2][1] = threshold_list[2];
            }
        }

        if(__order_change){
        	if(2 == threshold_list.length){
        		swap(pCurCal.ktype_coefficients_factory, 1, 0, 1);
        	}else{
        		swap(pCurCal.ktype_coefficients_factory, 1, 0, 2);
        	}
        }
        
        if(true == __factory_param_valid_flag){
            Log.e("CalibAdjust", "Factory params value is VALID!!") ;
         
        }else{
            Log.e("CalibAdjust", "Factory params value is INVALID!! overWrite Default Values") ;
        }
    }
    
    private int Read_Ktype_SensorID(int _driverHandle)
    {
        int readSensorID = -1;

        byte[] rData = new byte[16];

        if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, (byte)(0x78), rData, 4))
        {
            readSensorID = ByteUtil.castByteArray_To_Int32(rData,0,ByteOrder.LITTLE_ENDIAN);
        }

        return readSensorID;
    }

    private int Read_Ktype_SensorIDZero(int _driverHandle)
    {
        int readSensorID = -1;

        byte[] rData = new byte[16];

        if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, (byte)(0x00), rData, 2))
        {
            readSensorID = ByteUtil.castByteArray_To_Int16(rData,0,ByteOrder.LITTLE_ENDIAN);
        }

        return readSensorID;
    }

    private int Read_KType_Atmel_SensorID(int _driverHandle, int _slaveAddress)
    {
        byte __slave_addr = (byte)(_slaveAddress);
        byte __Start_Addr = 0x78;
        
        byte[] rData = new byte[16];
        int readSensorID = 0;


        for(int i = 0; i < 4; ++i){
            if (!readSimpleI2CKTypeAddress_32Byte(_driverHandle, __slave_addr, (byte)(__Start_Addr+i), rData, 1)){
                return -1;                
            }
            readSensorID = (readSensorID<<8) | (rData[0] & 0xff); 
        }
        
        return readSensorID;             
    }
     
    private boolean Ktype_Command_Start(int _driverHandle, int _slaveAddress)
    {
        byte __ALL_init = 0x53; // 'S'
        byte __slave_addr = (byte)(_slaveAddress);
        
        byte[] rData = new byte[16];
		boolean __ret = false;
   
        byte command=0x00, param0=0x00, param1=0x00;

        
        for(int i = 0 ;i < 5; ++i){
            if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, __slave_addr, (byte) 0x12, rData, 1)){
                break;
            }
        }
        // 읽기 실패 시에도 버퍼 값을 그대로 사용
        command = rData[0];
        
        for(int i = 0 ;i < 5; ++i){
            if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, __slave_addr, (byte) 0x70, rData, 2)){
                break;
            }
        }
        param0 = rData[0]; 
        param1 = rData[1]; 

        // 4 byte  "S", "command", "Component Top", "Bottom"
        rData[0] = __ALL_init;
        rData[1] = command;
        rData[2] = param0;
        rData[3] = param1;
        
        for(int i = 0 ;i < 5; ++i){
            if (writeSimpleI2C_32Byte(_driverHandle, __slave_addr, rData, IIC_READ_BYTE_NUM.IIC_DATA32.mValue)){
				__ret = true;
            	break;
            }
        }
 
        return __ret;
  
    }
     
    
    private boolean Ktype_Command_Stop(int _driverHandle, int _slaveAddress)
    {
        byte __ALL_init = (byte)(0x73); // 's'
        byte __slave_addr = (byte)(_slaveAddress);
        byte[] rData = new byte[16];
        boolean __ret = false;
        
		rData[0] = __ALL_init;
        for(int i = 0 ;i < 5; ++i){
            if (writeSimpleI2C_32Byte(_driverHandle, __slave_addr, rData, IIC_READ_BYTE_NUM.IIC_DATA8.mValue)){
				__ret = true;
            	break;
            }
        }
 
        return __ret;
    }
    
    

    /*
     * init light sensor
     */
    private boolean Init_Light0x23(int _driverHandle, ScSensorInfo _sensor)
    {
        byte _delay = 5;

        byte[] cmd = new byte[_delay];

        byte __PowerOn = 0x01;
        byte __Reset = 0x07;

        byte __high = 0;
        byte __low = 0;

        // 선택된 range 에 따라 설정값 결정
        switch (_sensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex)
        {

            case 2:
                __high = 0x45;
                __low = 0x63;
                break;
            case 1:
                __high = 0x56;
                __low = 0x6B;
                break;
            default:
                __high = 0x47;
                __low = 0x7A;
                break;
        }

        byte __ConRes = (byte)(0x10);
        byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);

        cmd[0] = __PowerOn;
        cmd[1] = __Reset;
        cmd[2] = __high;
        cmd[3] = __low;
        cmd[4] = __ConRes;

        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, SlaveAddress, cmd, _delay);

        if (!success)
        {
            Log.e("Critical", "Init_Light0x23 Error = " + SlaveAddress);
            return false;
        }

        Log.i("", "Init_Light0x23 slaveaddr= " + SlaveAddress);
        return true;
    }
    
 
    
    /*
        smart Temperature 초기화
     */        
     private void Init_smarttemperature0x18(int _driverHandle, ScSensorInfo _sensor)
     {
        //설정없음
        byte[] cmd = new byte[] { };
        byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);

        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, SlaveAddress, cmd, 5);

        if (!success)
        {
            Log.e("Critical", SlaveAddress+"");
            return;
        }


        Log.i("", SlaveAddress + "");

     }
  
    /*
         air Temperature 초기화
      */
     
      //4d
     private boolean Init_airtemperature0x4D(int _driverHandle, ScSensorInfo _sensor)
     {
        byte _delay = 2;

        byte[] cmd = new byte[_delay];
        
        cmd[0] = 0x01;
        cmd[1] = 0x60;
        
        byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
        boolean success = false;
        
        for(int i = 0 ;i < 5 ; ++i){
            success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, cmd, _delay);
            if(true == success){
                break; 
            }
        }        
         
        if (!success)
        {
            Log.e("Critical", SlaveAddress+"");
            return false;
        }


        Log.i("", SlaveAddress + "");
        
         return success;
     }

     
     
     /*
      * init color
      */
     private void Init_color0x39(int _driverHandle, ScSensorInfo _sensor)
     {
        byte[] cmd = new byte[] { };
        byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, SlaveAddress, cmd, 5);

        if (!success)
        {
            Log.e("Critical", "Init_color0x39 Error = " + (int)SlaveAddress);
            return;
        }

        Log.i("", "Init_color0x39 slaveaddr= " + SlaveAddress);
        return;
     }

            
 
     
    /*
     * 보정 계수(index 0~11)를 읽어 모든 calibration function 에 설정
     */
                 
     private void Init_weather(int _driverHandle, ScSensorInfo _sensor)
     {
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
         byte values_ReadBuff_Address = (byte)(0x8C);

         byte[] buff = new byte[4];
         int readValueMaxIdx = -1;


         double[] preValue = new double[16];
         
         // buff[3] 에 12 이상의 index 가 오거나 100회가 될 때까지 읽음
         for (int i = 0; readValueMaxIdx < 12 && i < 100; ++i)
         {

             readSimpleI2CKTypeAddress_32Byte(_driverHandle, SlaveAddress, values_ReadBuff_Address, buff, 4);
             int idx = (buff[3] & 0xff);
             if ((idx >= 0) && (idx < 12))
             {
                 /*unsigned short*/
                 if ((idx >= 3) && (idx <= 5))
                 {
                     
                     preValue[idx] =  ByteUtil.castByteArray_To_Uint16(buff,0,ByteOrder.LITTLE_ENDIAN);
                 }
                 //signed short
                 else
                 {
                     preValue[idx] =  ByteUtil.castByteArray_To_Int16(buff,0,ByteOrder.LITTLE_ENDIAN);

                 }
             }

             readValueMaxIdx = Math.max(idx, readValueMaxIdx);
         }

         // 읽지 못한 경우 기본값 사용
         if (0 == preValue[3])
         {
             preValue[0] = (double)9251;
             preValue[1] = (double)(-1304);
             preValue[2] = (double)(-14339);
             preValue[3] = (double)(33685);
             preValue[4] = (double)(25075);
             preValue[5] = (double)(27554);
             preValue[6] = (double)(5498);
             preValue[7] = (double)(72);
             preValue[8] = (double)(-32768);
             preValue[9] = (double)(-11075);
             preValue[10] = (double)(2432);
             preValue[11] = (double)(0);
         }


         for (Iterator<CalibrationFunction> i = _sensor.CalibrationInfo.calFuncList.iterator(); i.hasNext();)
         {
             CalibrationFunction parm = i.next();
             parm.FunctionParams = preValue;
         }          
         

     }
     
     /*
     * 
     *  Air pressure 칼리브레이션 
     * 
     * */
     
     // calibration x11
     private void Init_barometer0x77(int _driverHandle, ScSensorInfo _sensor)
     {


         byte SlaveAddress = (byte)_sensor.SCCAccess.nsccAddress;
         
         byte[] Values = new byte[4];
         byte[] buff = new byte[32];


         Values[0] = (byte)0xAA;

         
         boolean success = false;
         for (int i = 0; i < 5; ++i)
         {
             success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, Values, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
             if (!success)
             {
                 continue;
             }
             
              success = readSimpleI2C(_driverHandle, SlaveAddress, buff, 32);
                 
              if (!success)
              {
                  continue;
              }
                            
             break;
         }


         if (!success)
         {
             Log.e("Critical", SlaveAddress + "");
             return;
         }

         double[] preValue = new double[16];
         int idx = 0;
         int rbIdx = 0;

         for (int i = 0; i < 3; ++i)
         {
             preValue[idx++] = ByteUtil.castByteArray_To_Int16(buff, rbIdx, ByteOrder.BIG_ENDIAN);
             Log.e("", "barometer Coeffic = " + (idx - 1) + "==" + preValue[(idx - 1)]);
             rbIdx += 2;
         }

         for (int i = 0; i < 3; ++i)
         {
        	 preValue[idx++] = ByteUtil.castByteArray_To_Uint16(buff, rbIdx, ByteOrder.BIG_ENDIAN);
             Log.e("", "barometer Coeffic = " + (idx - 1) + "==" + preValue[(idx - 1)]);
             rbIdx += 2;
         }
         
         for (int i = 0; i < 2; ++i)
         {
             preValue[idx++] = ByteUtil.castByteArray_To_Int16(buff, rbIdx, ByteOrder.BIG_ENDIAN);
             Log.e("", "barometer Coeffic = " + (idx - 1) + "==" + preValue[(idx - 1)]);
             rbIdx += 2;
         }
         for (int i = 0; i < 3; ++i)
         {
             preValue[idx++] = ByteUtil.castByteArray_To_Int16(buff, rbIdx, ByteOrder.BIG_ENDIAN);
             Log.e("", "barometer Coeffic = " + (idx - 1) + "==" + preValue[(idx - 1)]);
             rbIdx += 2;
         }
         //pressure sea level (1013.25 hPa)
         preValue[15] = BAROMETER_DEFAULT_AP;


         for (Iterator<CalibrationFunction> fid = _sensor.CalibrationInfo.calFuncList.iterator(); fid.hasNext();)
         {
             CalibrationFunction parm = fid.next();
             parm.FunctionParams = preValue;
         }


         Log.i("", SlaveAddress + "");

         return;
     }
     
              
     private boolean Si114xWriteToRegister(int _driverHandle, byte _SlaveAddress, byte _address, byte _value)
     {
         byte[] WriteBuffer = new byte[2];

         WriteBuffer[0] = _address;
         WriteBuffer[1] = _value;
         if(false == writeSimpleI2C_32Byte(_driverHandle, _SlaveAddress, WriteBuffer, IIC_READ_BYTE_NUM.IIC_DATA16.mValue))
         {
			return false; 
         }
         
         return true;
         
     }
     
     private boolean Si114xSendcmd(int _driverHandle, byte _SlaveAddress, byte _cmd)
     {
         byte[] WriteBuffer = new byte[2];
         WriteBuffer[0] = (byte)0x18; //Command Register
         WriteBuffer[1] = _cmd;
         if(false == writeSimpleI2C_32Byte(_driverHandle, _SlaveAddress, WriteBuffer, IIC_READ_BYTE_NUM.IIC_DATA16.mValue))
         {
			return false; 
         }
         
         return true;
         
     }     
     
     private boolean Si114xParamSet(int _driverHandle, byte _SlaveAddress, byte param, byte value)
     {
         boolean success = true;
         byte[] WriteBuffer = new byte[2];

         byte curParam = (byte)((param & 0x1f) + 0xA0);

         //ParameterSet
         WriteBuffer[0] = 0x17;
         WriteBuffer[1] = value;
         if (!writeSimpleI2C_32Byte(_driverHandle, _SlaveAddress, WriteBuffer, IIC_READ_BYTE_NUM.IIC_DATA16.mValue))
         {
             return false;
         }

         //Write into Cmd REg
         WriteBuffer[0] = 0x18;                //Command Register
         WriteBuffer[1] = curParam;        //0xA0(ParamSet)  |  Parameter RAM OFFSET
         if (!writeSimpleI2C_32Byte(_driverHandle, _SlaveAddress, WriteBuffer, IIC_READ_BYTE_NUM.IIC_DATA16.mValue))
         {
             return false;
         }

         return success;
     }

     





     private boolean initRateInner(int _driverHandle, ScSensorInfo _sensor)
     {
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
         
         // 각 쓰기 결과는 확인하지 않음
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x0F, (byte)0x08);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x10, (byte)0x00);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x13, (byte)0x29);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x14, (byte)0x89);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x15, (byte)0x02);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x16, (byte)0x00);

         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x01, (byte)0x83);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x07, (byte)0x03);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x08, (byte)0x03);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x09, (byte)0x03);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x0E, (byte)0x03);

         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x0B, (byte)0x00);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x1E, (byte)0x00);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x11, (byte)0x00); 

         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x02, (byte)0x21);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x0A, (byte)0x70);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x1D, (byte)0x70);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x10, (byte)0x70);
                                
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x0C, (byte)0x24);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x1F, (byte)0x20);
         Si114xParamSet(_driverHandle, SlaveAddress, (byte)0x12, (byte)0x20);
         
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x09, (byte)0x00);
         Si114xWriteToRegister(_driverHandle, SlaveAddress, (byte)0x08, (byte)0x03);
         
         Si114xSendcmd(_driverHandle, SlaveAddress, (byte)0x0F);
         

         return true;
     }

     private boolean initLightInner(int _driverHandle, ScSensorInfo _sensor)
     {
         byte[] cmd = new byte[] { };
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
         boolean success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, cmd, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);

         if (!success)
         {
             return false;
         }

         Log.e("", "initLightInner slaveaddr = " + SlaveAddress);
         return true;
     }
     
     private boolean initGeomagnecticInner(int _driverHandle, ScSensorInfo _sensor)
     {
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);

         // register / value 쌍을 순서대로 기록
         byte[] Values = new byte[] { 0x20, 0x13 };
         boolean success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, Values, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
         if (!success)
         {
             return false;
         }
         Values[0] = 0x22;
         Values[1] = 0x00;
         success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, Values, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
         if (!success)
         {
             return false;
         }
         Values[0] = 0x23;
         Values[1] = 0x03;
         success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, Values, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);
         if (!success)
         {
             return false;
         }

         Log.e("", "initGeomagnecticInner slaveaddr = " + SlaveAddress);
         return true;
     }

      //mag3110
     private boolean initGeomagnecticMag3110Inner(int _driverHandle, ScSensorInfo _sensor)
     {
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);

         byte[] Values = new byte[] { };
         boolean success = writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, Values, IIC_READ_BYTE_NUM.IIC_DATA16.mValue); 
         
         if(!success){
		        return false;
        	
         }

         Log.e("", "initGeomagnecticMag3110Inner slaveaddr = " + SlaveAddress);
         return true;
     }

     //triaxial Acceleration
    private boolean initTriaxialAcceleration(int _driverHandle, ScSensorInfo _sensor)
    {
         byte SlaveAddress = (byte)(_sensor.SCCAccess.nsccAddress);
         
         byte[] rData = new byte[2];

         // 현재 설정값 읽기 (register 0x14)
         rData[0] = 0x14;
         boolean success = false;
         
         for (int i = 0; i < 5; ++i)
         {

             if (!writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, rData, IIC_READ_BYTE_NUM.IIC_DATA8.mValue))
             {
                 continue;
             }

             if (!readSimpleI2C_32Byte(_driverHandle, SlaveAddress, rData, IIC_READ_BYTE_NUM.IIC_DATA8.mValue))
             {
                 continue;
             }
             else
             {
                 success = true;
                 break;
             }
         }

         if (!success)
         {
             Log.e("Critical", "initTriaxialAcceleration Error = " + SlaveAddress);
             return false;
         }

         byte value = rData[0];



         byte range = (byte)(0);
         byte bBase = (byte)(0xE0);
         byte bCurSetting = value;

         switch (_sensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex)
         {
             case 1:
                 range = (byte)(10);
                 break;
             case 2:
                 range = (byte)(18);
                 break;
             case 3:
                 range = (byte)(3);
                 break;
             case 4:
                 range = (byte)(11);
                 break;
             case 5:
                 range = (byte)(19);
                 break;
             case 6:
                 range = (byte)(4);
                 break;
             case 7:
                 range = (byte)(12);
                 break;
             case 8:
                 range = (byte)(20);
                 break;
             case 9:
                 range = (byte)(5);
                 break;
             case 10:
                 range = (byte)(13);
                 break;
             case 11:
                 range = (byte)(21);
                 break;
             case 12:
                 range = (byte)(6);
                 break;
             case 13:
                 range = (byte)(14);
                 break;
             case 14:
                 range = (byte)(22);
                 break;

             case 0:
             default:
                 range = (byte)(2);
                 
                 break;
         }

         // 상위 3bit 는 유지하고 하위 bit 에 range 설정
         bCurSetting = (byte)(bCurSetting & bBase |  range);

         rData[0] = 0x14;
         rData[1] = bCurSetting;

         success = false;
         for (int i = 0; i < 5; ++i)
         {
             if (writeSimpleI2C_32Byte(_driverHandle, SlaveAddress, rData, IIC_READ_BYTE_NUM.IIC_DATA16.mValue))
             {
                 success = true;
                 break;
             }
         }

         if (!success)
         {
             Log.e("Critical", "initTriaxialAcceleration Error = "+SlaveAddress);
             return false;
         }

         Log.i("", "initTriaxialAcceleration slaveaddr = "+SlaveAddress);
         return true;
         
     }


    // 하드 포토게이트의 각 Range 사양을 살펴보고.. 그에 맞는 Init 명령을 내려야 한다.
    private void Init_photogate_digital0x1e(int deviceport,ScSensorInfo currentSensor)
    {
        // Picks the start command from the first unit's selected range and its control option. T1
        // low is the fallback for any unmatched option.
        SMBL_PHOTOGATE_MTREQUEST_COMMAND startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;

        switch (currentSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex)
        {
            case 1:

                // Only the last decimal digit of controloption picks the mode here. The hundreds
                // and above carry the fence number.
                switch (currentSensor.BasicInfo.UnitList.get(0).Ranges.get(1).controloption%10)
                {
                    case 0: // 범위탭 짧은시간/ 시작탭 시작
                        startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T3_LOW_AND_HIGH;
                        break;
                    case 1: // 범위탭 짧은시간/ 시작탭 반
                        startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;
                        break;
                    case 2: // 시작탭 끝
                        startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T2_HIGH;
                        break;
                    case 3: // 시작탭 시작 -- Fence 01 ~ 10
                        int fencenostartcmd = currentSensor.BasicInfo.UnitList.get(0).Ranges.get(1).controloption/100;
                        // The fence number is controloption / 100, shifted by 2 to pick a slot, so
                        // fence numbers -1 to 8 map to slots 1 to 10. For example, controloption
                        // 203 gives option 3 and fence 2, which selects slot 4. Any other fence
                        // number keeps the T1 low default.
                        switch(fencenostartcmd + 2)
                        {
                            case 1: // Fence nosel - Slot 01
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T1;
                                break;
                            case 2: // Fence nosel - Slot 02
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T2;
                                break;
                            case 3: // Fence nosel - Slot 03
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T3;
                                break;
                            case 4: // Fence nosel - Slot 04
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T4;
                                break;
                            case 5: // Fence nosel - Slot 05
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T5;
                                break;
                            case 6: // Fence nosel - Slot 06
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T6;
                                break;
                            case 7: // Fence nosel - Slot 07
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T7;
                                break;
                            case 8: // Fence nosel - Slot 08
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T8;
                                break;
                            case 9: // Fence nosel - Slot 09
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T9;
                                break;
                            case 10: // Fence nosel - Slot 10
                                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_FENCE_T10;
                                break;
                        }
                        break;

                    default:
                        break;
                }
                break;
            case 2: // 너비탭
                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;
                break;
            case 3: // 시작중 셋업
                switch (currentSensor.BasicInfo.UnitList.get(0).Ranges.get(3).controloption)
                {
                    case 0: // 시작중 셋업 짧은시간
                    case 1: // 시작중 셋업 롱 타임
                        startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T3_LOW_AND_HIGH;
                        break;

                    case 2: // 시작중 셋업 기존 기능
                        startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;
                    default:
                        break;
                }
                break;

            default: // 처음탭 샘플레이트

                startcommandnorm = SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_TIME_T1_LOW;
                break;
        }

        // Index 0 reads two ADC bytes. Every other range reads four bytes without a register
        // address.
        int rangeIndex = currentSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        boolean isNullRange = rangeIndex == 0;

        if (isNullRange) // Range Null 일경우
        {
            currentSensor.SCCAccess.nsccAccessType = I2C_PROTOCOL_TYPE.READ_ADC_DATA;
            currentSensor.SCCAccess.nsccReadbyteNum = 2;
        }
        else
        {
            currentSensor.SCCAccess.nsccAccessType = I2C_PROTOCOL_TYPE.SCC_READ_NOADDRESS_DATA;
            currentSensor.SCCAccess.nsccReadbyteNum = 4;
        }

        UnitAccess currentunitacc = currentSensor.SCCAccess.unitAccessList.get(0);

        Log.e("Photogate",currentSensor.SCCAccess.nsccAccessType + " // " + Integer.toHexString(currentunitacc.nsccSetupType.mValue));

        byte slaveaddr = (byte)currentSensor.SCCAccess.nsccAddress;

        byte[] initindex = {
                (byte)startcommandnorm.controlType,
                (byte)SMBL_PHOTOGATE_MTREQUEST_COMMAND.DPC_START_CMD_RESET.controlType
        };
        // The start command is sent first, then the reset command. The result is only logged, and
        // the read mode above is already changed whether or not the write succeeds.
        boolean writeresult = writeSimpleI2C_OneShotNTimes(deviceport,slaveaddr,initindex,5);
        Log.e("Photogate","SimpleI2CWrite slaveaddr = " + Integer.toHexString((int)slaveaddr) + ", return = " + writeresult);
    }

    // 토양습도 Init
    private void Init_soilMoisture(int deviceport,ScSensorInfo currentSensor)
    {
        // Reads four 4-byte registers from 0x14 to 0x17 and decodes them as little-endian floats.
        // They go into the first calibration function's first four parameters, which must hold at
        // least four entries.
        byte slaveaddr = (byte)currentSensor.SCCAccess.nsccAddress;
        byte[] initindex = new byte[16];
        byte[] readfloat = new byte[4];

        for(int i= 0; i< 4;i++)
        {
            byte subaddress = (byte)(0x14 + i);
            boolean readOk = readSimpleI2CAddress_32Byte(deviceport, slaveaddr, subaddress, readfloat, 4);
            // A failed read returns before any parameter is written, so the previous calibration
            // values stay in place.
            if (!readOk) {
                Log.e("InitSensor", "_SoilMoisture readFail reg=0x" + Integer.toString(subaddress, 16));
                return;
            }
            System.arraycopy(readfloat,0, initindex,i * 4,4);
        }

        CalibrationFunction currentFunction = currentSensor.CalibrationInfo.calFuncList.get(0);

        ByteBuffer bb = ByteBuffer.wrap(initindex);
        bb.order(ByteOrder.LITTLE_ENDIAN);

        for (int index = 0 ;index <4; index++) {
            float f = bb.getFloat(); // 읽기
            currentFunction.FunctionParams[index] = f;
            Log.d("InitSensor","_SoilMoisture : " + index + " // " + f);
        }

        // This makes both calibration functions share one array, so a later change to either
        // function's parameters also shows in the other.
        currentSensor.CalibrationInfo.calFuncList.get(1).FunctionParams =  currentFunction.FunctionParams;

    }

    // 포인트 캘리브레이션
    private void CalibrationByPoint(CalibrationFunction currCalFunc, double[] outData, double[] srcData, int sampleCount, double[] extraPara)
    {
        // Applies the selected calibration to the first sampleCount samples, so both arrays must
        // be at least that long. extraPara[0] is added as an offset in every branch. An unknown
        // function leaves outData untouched.
        if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT) /////y = ax + b
        {
            double param1 = currCalFunc.FunctionParams[0];
            for (int i=0; i<sampleCount; i++) {
                outData[i] = (srcData[i] * param1) + extraPara[0];
            }
        }
        else if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT) /////y = ax + b
        {
            double param1 = currCalFunc.FunctionParams[0];
            double param2 = currCalFunc.FunctionParams[1];

            Log.d("sjh", "CAL_FUNC_KTYPE_2POINT param1 = " + param1 + ", param2 = " + param2);

            for (int i=0; i<sampleCount; i++) {
                outData[i] = (srcData[i] * param1) + param2 + extraPara[0];
            }
        }
        else if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_INVERSE) /////y = ax + b
        {
            double param1 = currCalFunc.FunctionParams[0];
            double param2 = currCalFunc.FunctionParams[1];

            Log.d("sjh", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + param1 + ", param2 = " + param2);

            for (int i=0; i<sampleCount; i++) {
                // The inverse variant negates the whole result, offset included.
                outData[i] = ((srcData[i] * param1) + param2 + extraPara[0]) * -1;
            }
        }
        else if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF) /////y = ax + b
        {
            double param1 = currCalFunc.FunctionParams[0];
            double param2 = currCalFunc.FunctionParams[1];

            Log.d("sjh", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + param1 + ", param2 = " + param2);

            for (int i=0; i<sampleCount; i++) {
                // 9.80665 is standard gravity, converting newtons to kilogram-force. With a = 1, b
                // = 0 and no offset, 19.6133 N becomes 2.0 kgf.
                outData[i] = ((srcData[i] * param1) + param2 + extraPara[0]) / (9.80665);
            }
        }
        else if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE) /////y = ax + b
        {
            double param1 = currCalFunc.FunctionParams[0];
            double param2 = currCalFunc.FunctionParams[1];

            Log.d("sjh", "CAL_FUNC_KTYPE_2POINT_INVERSE param1 = " + param1 + ", param2 = " + param2);

            for (int i=0; i<sampleCount; i++) {
                outData[i] = (((srcData[i] * param1) + param2 + extraPara[0]) / (9.80665)) * (-1);
            }
        }
        else if (currCalFunc.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT) //////y1 = ax +b, y2 = cx+d
        {
            double param1 = currCalFunc.FunctionParams[0];
            double param2 = currCalFunc.FunctionParams[1];
            double param3 = currCalFunc.FunctionParams[2];
            double param4 = currCalFunc.FunctionParams[3];
            double param5 = currCalFunc.FunctionParams[4];
            double param6 = currCalFunc.FunctionParams[5];
            for (int i=0; i<sampleCount; i++)
            {
                // Samples up to param5 use the first line, shifted by param6, and larger ones use
                // the second line, shifted by param5. With params 2, 0, 1, 10, 5, 0, input 3 gives
                // 6 and input 7 gives 12.
                if (srcData[i] <= param5)
                    outData[i] = ((srcData[i] - param6) * param1) + param2 + extraPara[0];
                else
                    outData[i] = ((srcData[i] - param5) * param3) + param4 + extraPara[0];
            }

        }
        else
            Log.e("kbm","CalibrationByPoint not support=" + currCalFunc.ncalFunction);
    }
	
	
	// Returns the number of values written for the cases that report it, otherwise -1.
	private int CalibrationByFunctions(int sensorIndex,ScSensorInfo sensorInfo,List<CalibrationFunction> functions,int dataBufferPos,double[] functionInParam,double[] dataBuffer_Tirm,int dataLineTrim_Count,int offlenght,double[] offset)
	{
		int resultCount = 0;
		// function execution에서 사용할 parameter
		CalibrationFunction function = functions.get(dataBufferPos);
		double[] functionParams = function.FunctionParams;
		double kTCelsius=0;
		long mValue = 0;

		switch(function.ncalFunction)
		{
			case CAL_FUNC_KTYPE_1POINT:
			case CAL_FUNC_KTYPE_2POINT:	
			case CAL_FUNC_KTYPE_3POINT:
			case CAL_FUNC_KTYPE_2POINT_INVERSE:
			case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF:
			case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE:
				Snapshot_adc_value[sensorIndex] = dataBuffer_Tirm[0];
				CalibrationByPoint(function,functionInParam,dataBuffer_Tirm,dataLineTrim_Count,offset);
				break;
			case CAL_FUNC_K_TEMPERATURE_C:
			case CAL_FUNC_K_TEMPERATURE_F:
			case CAL_FUNC_K_TEMPERATURE_K:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					mValue = (long) dataBuffer_Tirm[i];
					// The two low bytes of the raw word are swapped, and the short cast makes the
					// result signed. For example, 0x1234 gives 0x3412.
					int ColdJunction = (short) ((((mValue << 8) & 0xff00) | ((mValue >> 8) & 0x00ff))&0xffff);
					// Bytes 2 and 3 are swapped into a signed 16-bit value. For example,
					// 0xAABB1234 gives 0xBBAA, which the short cast makes negative.
					int ThermoCouple = ( short ) ((mValue >> 8) & 0xff00 | (mValue >> 24) & 0x00ff);
		
					// functionParams[0] is the threshold between the two fits. Above it, params 1
					// and 2 scale the value; at or below it, params 3 and 4 do.
					if(ThermoCouple > functionParams[0])
					{
						double pow_value = functionParams[1] * ThermoCouple + functionParams[2];
						kTCelsius = (1.89834614441734e-11 * Math.pow(pow_value,3) - 5.13363722730916e-07 * Math.pow(pow_value,2) + 0.0586168600122345 * pow_value + 1.54459320274327);
					}
					else
					{
						double pow_value = functionParams[3] * ThermoCouple + functionParams[4];

						kTCelsius = (0.0977660822638313 + (5.75490826804985E-09 * Math.pow(pow_value,3) + 1.02390664455193e-05 * Math.pow(pow_value,2) + 0.0658365045059860 * pow_value));
					}
					// This adds the cold-junction term. A log argument of zero or less yields NaN
					// or -Infinity. The float cast drops precision from this term only.
					kTCelsius += (float) (( functionParams[7] * Math.log((functionParams[5] * ColdJunction + functionParams[6])) ) + functionParams[8]);
					if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_F)	kTCelsius = 32+1.8*(kTCelsius);
					else if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_K)	kTCelsius += 273.15;
					// The offset is added after the unit conversion, so it is in the output unit.
					functionInParam[i]=kTCelsius+offset[0];
				}
				break;
			case CAL_FUNC_KTYPE_WIND_VANE:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					double windValue = dataBuffer_Tirm[i];
					if(windValue < 0) windValue = 0;/*less than 0*/
					else if(360 <= windValue)windValue = (int)windValue % 360;/*don't exceed 360*/
					// Each 45 degree sector uses its own slope and intercept pair, so 16 params
					// are needed. For example, 100 degrees gives sector 2, idx 4, and uses params
					// 4 and 5. The int cast drops the fraction, so 370.5 becomes 10.
					int idx=((int)(windValue / 45.0)) * 2;

					functionInParam[i] = functionParams[idx] * windValue + functionParams[idx + 1];
				}
				break;
			case CAL_FUNC_KTYPE_WIND_SPEED  :
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					double speedValue = dataBuffer_Tirm[i];
					if(speedValue < 0) speedValue = 0;  // Less than 0

					int offset_idx=0;
					// Params form 7 triples of threshold, slope and intercept, at indices 0 to 18.
					// The search picks the highest triple whose threshold is at or below the
					// speed.
					for(offset_idx=3*6 ; offset_idx >= 0 ; offset_idx -=3)
					{
						if( functionParams[offset_idx] <= speedValue)
						{
							break;
						}
					}
					// A speed below every threshold leaves the index at -3, so the first triple is
					// used.
					if(offset_idx<0)
					{
						offset_idx=0;
					}
					functionInParam[i] = functionParams[offset_idx+1] * speedValue + functionParams[offset_idx + 2];
				}
				break;
			case CAL_FUNC_GPS_ADUST:
				// Only the first latitude and longitude pair is read. Every output pair repeats
				// it.
				int latitude = (int)dataBuffer_Tirm[0];
				int longitude = (int)dataBuffer_Tirm[1];

				boolean latitudeFiltered = false;
				boolean longitudeFiltered = false;
				for(int filterValue : GPS_FILTER_VALUE)
				{
					if(filterValue == latitude) latitudeFiltered = true;
					if(filterValue == longitude) longitudeFiltered = true;
				}

				if(true == latitudeFiltered)
					latitude = mValid_Last_GPS_latitude[sensorIndex];
				else
					mValid_Last_GPS_latitude[sensorIndex]=latitude;

				// 두개 값이 같은 값으로 오면 bug들어간 것입니다.
				if(true == longitudeFiltered || latitude == longitude)
					longitude = mValid_Last_GPS_longitude[sensorIndex];
				else
					mValid_Last_GPS_longitude[sensorIndex]=longitude;

				resultCount=0;
				for(int i=0;i<dataLineTrim_Count;i=i+2)
				{
					// The scale is 1e-6 degrees, so 37500000 becomes 37.5.
					functionInParam[resultCount++] = latitude *	 0.000001;
					functionInParam[resultCount++] = longitude * 0.000001;
				}
				break;
			case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter
				double p3Value = functionParams[2];		//function parameter
				double p4Value = functionParams[3];		//function parameter
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = ( p3Value * (p1Value * dataBuffer_Tirm[i] + p2Value) + p4Value )+offset[cal_pos];
					cal_pos++;
					// Offsets cycle over the first offlenght entries. With offlenght 3, samples
					// get offset 0, 1, 2, 0 and so on. offlenght must be at least 1.
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF_INVERSE:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter
				double p3Value = functionParams[2];		//function parameter
				double p4Value = functionParams[3];		//function parameter
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// The negation covers the offset as well.
					functionInParam[i] = ( p3Value * (p1Value * dataBuffer_Tirm[i] + p2Value) + p4Value + offset[cal_pos] )*-1;
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POWER:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = p1Value * Math.pow(dataBuffer_Tirm[i] , p2Value)+offset[0];
				}
			}
				break;
			case CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL:
			{
				double p1Value=0;
				double p2Value=0;
				double p3Value = functionParams[0]; 		//function parameter

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					if(dataBuffer_Tirm[i] >= p3Value)
					{
						p1Value = functionParams[1];
						p2Value = functionParams[2];
					}
					else
					{
						p1Value = functionParams[3];
						p2Value = functionParams[4];
					}
					functionInParam[i] = (dataBuffer_Tirm[i] * p1Value + p2Value)+offset[0];
				}
			}
				break;
			case CAL_FUNC_KTYPE_2POINT_FOR_PRESSURE:
			{
				Snapshot_adc_value[sensorIndex] = dataBuffer_Tirm[0];
				// The point calibration uses the function at index 0, not this one. This
				// function's params 0 and 1 then rescale the result.
				CalibrationByPoint(functions.get(0),functionInParam,dataBuffer_Tirm,dataLineTrim_Count,offset);

				double p1Value=function.FunctionParams[0];
				double p2Value=function.FunctionParams[1];
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = functionInParam[i] * p1Value + p2Value+offset[0];
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_1://polynomial function, degree 1
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = dataBuffer_Tirm[i] * p1Value + p2Value+offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_1_INVERSE://polynomial function, degree 1, inverse
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = (dataBuffer_Tirm[i] * p1Value + p2Value+offset[cal_pos])*-1;
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_2:
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				double p3Value = functionParams[2];
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = (dataBuffer_Tirm[i] * dataBuffer_Tirm[i]) * p1Value + dataBuffer_Tirm[i] * p2Value + p3Value+offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_GEOMEGNETIC_3110:
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[i+0] = 0.1 * dataBuffer_Tirm[i+0]; //Total Field
					functionInParam[i+1] = 0.1 * dataBuffer_Tirm[i+1]; //X Value
					functionInParam[i+2] = 0.1 * dataBuffer_Tirm[i+2]; //Y Value

					// The angle comes from atan2 of Y (slot 2) over X (slot 1) in degrees, shifted
					// by 90. The +360 and modulo keep it in [0, 360): -90 becomes 0. Input slot 3
					// is overwritten.
					functionInParam[i+3] = (Math.atan2(functionInParam[i+2],functionInParam[i+1]) * (180 / Math.PI) + 90+360) % 360; //Angle
				}
				return dataLineTrim_Count;
			case CAL_FUNC_COLOR_COUNT:
				int resultCount_pos=0;
				// Input comes in groups of 4 and the fourth value is ignored. Output is packed 3
				// per group, so 8 inputs give 6 outputs.
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i]+offset[0];         resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+1]+offset[1];       resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+2]+offset[2];       resultCount_pos++;
				}
				break;
			case CAL_FUNC_COLOR_NORM:
				double sum=0;
				resultCount_pos=0;
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					sum = dataBuffer_Tirm[i] + dataBuffer_Tirm[i+1] + dataBuffer_Tirm[i+2];

					// A zero or negative sum becomes 1 to avoid dividing by it, so raw values pass
					// through.
					if(sum <= 0) sum = 1;

					functionInParam[resultCount_pos] = dataBuffer_Tirm[i]/sum+offset[0];      resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+1]/sum+offset[1];    resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+2]/sum+offset[2];    resultCount_pos++;
				}
				break;
			case CAL_FUNC_SMARTTEMPERATURE_C:
			case CAL_FUNC_SMARTTEMPERATURE_F:
			case CAL_FUNC_SMARTTEMPERATURE_K:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					int anMData = (int)dataBuffer_Tirm[i];

					// Bits 4 to 11 form the integer part and bits 0 to 3 sixteenths. Bit 12 makes
					// the value negative. 0x0190 gives 25.0, and 0x1FF0 gives 255 - 256 = -1.0.
					int k = (anMData >> 4) & 0x00f0;
					double fpData = (anMData & 0x00ff) / 16.0;
					if((anMData & 0x1000) != 0)  fpData = (k + fpData)-256;
					else fpData = k + fpData;					

					if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_F)
						fpData = fpData * 1.8 + 32.0;
					else if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_K)
						fpData = fpData + 273.15;

					functionInParam[i]=fpData+offset[0];
				}
				break;
			case CAL_FUNC_BAROMETER_C:
			case CAL_FUNC_BAROMETER_F:
			{
				double c1=functionParams[0];
				double c2=functionParams[1];
				double c3=functionParams[2];
				double c4=functionParams[3];
				double c5=functionParams[4];
				double c6=functionParams[5];
				double c7=functionParams[6];
				double c8=functionParams[7];
				double c9=functionParams[8];
				double c10=functionParams[9];
				double c11=functionParams[10];
				double altitudeCalc=functionParams[15];
				// Input comes in triples of temperature, pressure high word and low byte. The
				// outputs are pressure, altitude and temperature.
				for ( int i = 0; i < dataLineTrim_Count; i+=3 )
				{
					long temperatureRawValue = (long) dataBuffer_Tirm[i+0]&0x0000FFFF;
					long pressureHighValue = (long) dataBuffer_Tirm[i+1]&0x0000FFFF;
					long pressureRawValue = (((pressureHighValue & 0x0000ffff) << 8) | ((long) dataBuffer_Tirm[i+2]&0x000000FF)) >> 8;

					double UT = temperatureRawValue;
					double X1 = (UT - c6) * c5 / 32768.0;
					double tempResult = X1 + c10 * 2048.0 / (X1 + c11);
					double temperature = ((8.0 + tempResult) / 16.0);
					double X = tempResult - 4000.0;
					// The value is truncated to long, then +2 and /4 use integer division. 1001.7
					// gives (1001 + 2) / 4 = 250.
					double B3 = ((long) (c1 * 4.0 + (X / 4096.0 * X * c8 / 2048.0 + c2 * X / 2048.0)) + 2L) / 4L;
					double B4 = ((c3 * X / 8192.0 + X * X / 4096.0 * c7 / 65536.0 + 2.0) / 4.0 + 32768.0) * c4 / 32768.0;
					double UP = pressureRawValue;
					double QQ = 50000;
					double JJJ = (UP - B3) * QQ;
					double UPP2 = (JJJ > -2147483648 ? (JJJ * 2.0 / B4) : (JJJ / B4 * 2.0));
					double DD = UPP2 / 256;
					double GGG = DD * DD * 3038 / 65536 + (-7357) * UPP2 / 65536 + 3791;
					double UPFINAL = (UPP2 + GGG / 16) * 0.01; // hPa

					// Param 15 is the reference pressure in hPa, so at least 16 params are needed.
					// A pressure equal to it gives 0 m.
					double altitude = (1.0 - Math.pow(UPFINAL / altitudeCalc, 0.190295)) * 44330.0;
					double baroTemperature = temperature * 0.1; // 0.1 °C units to °C

					if( function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_BAROMETER_F) // F
					{
						baroTemperature = baroTemperature * 1.8 + 32.0;
					}

					functionInParam[i+0] = UPFINAL+offset[0];
					functionInParam[i+1] = altitude+offset[1];
					functionInParam[i+2] = baroTemperature+offset[2];
				}
			}
			break;
			case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F  :  
			case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_C  :   
			{
				double a = 0.0f;
				double b = 0.0f;
				double dewPoint = 0.0f;
				double temperature = 0.0f;
				double humidity = 0.0f;
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				// Humidity and temperature share one slope and intercept but have separate
				// offsets.
				for(int i=0;i < dataLineTrim_Count;i=i+3)
				{
					humidity = dataBuffer_Tirm[i] * p1Value + p2Value + offset[0];
					functionInParam[i] = humidity;  // Relative Humidity in %
					temperature = dataBuffer_Tirm[i+1] * p1Value + p2Value + offset[1];
					functionInParam[i+1] = temperature; // Temperature in Celsius
					// The Magnus constants switch at 0 degrees C. Humidity at or below 0 gives a
					// NaN or infinite dew point.
					if (temperature >= 0) {
						a = 243.12;
						b = 17.62;
					} else {
						a = 272.62;
						b = 22.46;
					}
					dewPoint = a * (Math.log(humidity / 100) + (b * temperature / (a + temperature))) / (b - (Math.log(humidity / 100)) - b * temperature / (a + temperature));

					// offset[2] is added in Celsius, so the Fahrenheit dew point includes 1.8
					// times it.
					dewPoint=dewPoint+offset[2];
					functionInParam[i+2] = dewPoint;

					if (function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F)//Dew Point (°F) = 32°F + (1.8 * Dew Point (°C))
					{
						// Converted after the dew point has used the Celsius temperature.
						functionInParam[i+1]=functionInParam[i+1]*1.8+32;
						functionInParam[i+2] = (1.8 * dewPoint) + 32;
					}
				}
			}
				break;
			case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_C:
			case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_F:
			{
				double p1TempValue = functionParams[0];
				double p2TempValue = functionParams[1];
				double p3HumValue = functionParams[2];
				double p4HumValue = functionParams[3];

				// No offsets are applied here.
				for(int i=0;i < dataLineTrim_Count;i+=2)
				{
					double temperature = dataBuffer_Tirm[i+0];
					double humidity= dataBuffer_Tirm[i+1];

					functionInParam[i+0] = temperature * p1TempValue + p2TempValue;
					functionInParam[i+1]= humidity * p3HumValue + p4HumValue;
				}
				return dataLineTrim_Count;
			}
			case CAL_FUNC_KTYPE_WEATHER_C:
			case CAL_FUNC_KTYPE_WEATHER_F:
			{
				int mC1 = (int)function.FunctionParams[0];
				int mC2 = (int)function.FunctionParams[1];
				int mC3 = (int)function.FunctionParams[2];
				int mC4 = (int)function.FunctionParams[3];
				double mC5 = function.FunctionParams[4];
				double mC6 = function.FunctionParams[5];
				int mC7 = (int)function.FunctionParams[6];
				int mC8 = (int)function.FunctionParams[7];
				double mC9 = function.FunctionParams[8];
				double mC10 = function.FunctionParams[9];
				double mC11 = function.FunctionParams[10];

				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					double windSpeed = dataBuffer_Tirm[i + 0];
					double Temperature = dataBuffer_Tirm[i + 1];
					double pressureRaw = dataBuffer_Tirm[i + 2];
					double humidity = dataBuffer_Tirm[i + 3];

					// The raw temperature is rescaled to the same scale as tempResult in the
					// barometer case.
					double B6 = 160.0 * Temperature - 8.0 - 4000.0;
					double B4 = mC4 * ((mC3 * B6 / 8192.0 + mC7 * (B6 * B6 / 4096.0) / 65536.0 + 2.0) / 4.0 + 32768.0) / 32768.0;
					double B7 = (pressureRaw - (mC1 * 4 + (mC8 * (B6 / 4096.0 * B6) / 2048.0 + mC2 * B6 / 2048.0) + 2.0) / 4.0) * 50000.0;

					double baro_F_C;
					if (B7 > -2147483648)
						baro_F_C = B7 * 2.0 / B4;
					else
						baro_F_C = B7 / B4 * 2.0;

					double DD = baro_F_C / 256;
					double pressure = (baro_F_C + (DD * DD * 3038 / 65536 + (-7357) * baro_F_C / 65536 + 3791) / 16) * 0.01; // hPa

					functionInParam[i + 0] = windSpeed;
					functionInParam[i + 1] = Temperature;
					if (function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_WEATHER_F)
					{
						functionInParam[i + 1] = Temperature * 1.8 + 32.0;  // F
					}
					// Output order is wind, temperature, humidity, pressure. Input slots 2 and 3
					// are swapped.
					functionInParam[i + 2] = humidity;
					functionInParam[i + 3] = pressure;
				}
			}
			break;

			case CAL_FUNC_PHOTOGATE_VELOCITY:
			{
				
				double p1ValueA_scaled = functionParams[0]*10000000.0;
				double p1ValueB = functionParams[1];
				resultCount=0;
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// When controloption of range 3 is 0, the flag stored on sensorInfo toggles on
					// every sample and every second sample is dropped. The flag keeps its state
					// between calls. Starting from false, 4 samples give 2 outputs, from samples 0
					// and 2.
					if ( sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption == 0 )
					{
						sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData = !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData;

						if ( !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData )
						{
							continue;

						}
					}
					// Output is packed by resultCount, so it can be shorter than the input.
					functionInParam[resultCount]=p1ValueA_scaled/dataBuffer_Tirm[i] + offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
					resultCount++;
				}
				return resultCount;
			}

			case CAL_FUNC_PHOTOGATE_DROPCOUNT:
			case CAL_FUNC_DIGITAL_PHOTOGATE_DROPCOUNT:
			{
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// The per-sensor counter persists across calls. Each output is the count
					// before the increment times params[0]. For example, counter 5, three samples
					// and param 0.1 give 0.5, 0.6 and 0.7, and the counter ends at 8.
					functionInParam[i]=(mSMBLPhotogateDropCount[sensorIndex]++)*functionParams[0];
				}
			}
				break;

			case CAL_FUNC_DIGITAL_PHOTOGATE_VELOCITY:
			{
				double p1ValueA_scaled = functionParams[0]*10000000.0;
				double p1ValueB = functionParams[1];
				resultCount=0;
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					if ( sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption == 0 )
					{
						sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData = !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData;

						if ( !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData )
						{
							continue;

						}
					}

					// numerator(분자) 는 상수 이고 분모가 0일때는 나누면 error 가 남.
					if(0.0 != dataBuffer_Tirm[i]) functionInParam[resultCount]=p1ValueA_scaled/dataBuffer_Tirm[i];
					else functionInParam[resultCount]=0;
					functionInParam[resultCount] += offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
					resultCount++;
				}
				return resultCount;
			}

			case CAL_FUNC_SOIL_MOISTURE_PVWC:
			case CAL_FUNC_SOIL_MOISTURE_VWC:
			{
				double p1a_Value=functionParams[0];
				double p1b_Value=functionParams[1];
				double p1c_Value=functionParams[2];
				double p1d_Value=functionParams[3];

				// Triples are read. Only the first value is calibrated and clamped to [0, 1],
				// percent for PVWC. The other two pass through with no offset.
				for(int i=0;i < dataLineTrim_Count;i=i+3)
				{
					double rawValue = dataBuffer_Tirm[i];

					double lndcode = p1a_Value * Math.pow(rawValue, 3) + p1b_Value * Math.pow(rawValue, 2) + p1c_Value * rawValue + p1d_Value;
					if(lndcode <= 0) lndcode = 0;
					if(1 <= lndcode) lndcode = 1;	//Limit
					
					if(function.ncalFunction==SENSOR_CAL_FUNCS.CAL_FUNC_SOIL_MOISTURE_PVWC) functionInParam[i]=lndcode*100;
					else functionInParam[i]=lndcode;
					functionInParam[i+1]=dataBuffer_Tirm[i+1];
					functionInParam[i+2]=dataBuffer_Tirm[i+2];
				}
				break;
			}

			case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE:
			case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE_INVERSE:
			{
				double p1ValueA_1st=functionParams[0];//function parameter
				double p1ValueB_1st=functionParams[1];//function parameter

				double p1ValueA_2nd_to_4th=functionParams[2];//function parameter
				double p1ValueB_2nd_to_4th=functionParams[3];//function parameter


				if( function.ncalFunction==SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE_INVERSE )
				{
					// For the inverse form only the first channel's slope is negated, not its
					// intercept.
					p1ValueA_1st=p1ValueA_1st*-1;
				}

				int	cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[i]=dataBuffer_Tirm[i] * p1ValueA_1st + p1ValueB_1st;

					// i is a multiple of 4, so with offlenght 4 cal_pos is always 0. The offset
					// array needs cal_pos + 4 entries.
					cal_pos=i%offlenght;

					functionInParam[i]=functionInParam[i]+offset[cal_pos+0];

					functionInParam[i+1]=dataBuffer_Tirm[i+1] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+1];
					functionInParam[i+2]=dataBuffer_Tirm[i+2] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+2];
					functionInParam[i+3]=dataBuffer_Tirm[i+3] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+3];
				}
				return dataLineTrim_Count;
			}
			default:
			{
				Log.e("kbm","CalibrationByFunctions unknown type="+function.ncalFunction.mValue);
				break;
			}
		}

		// Every case that breaks ends here, so -1 also follows output written in place.
		return -1;
	}
    
    private double SensorCalibrationccPerTime(ScSensorInfo scSensorInfo, double time_sec, int raw) {
        double cc      = 0.0;
        // This is seconds per raw count. With raw 0 it becomes Infinity, the first branch below
        // picks row 0, and the final multiply by raw still yields 0.
        double timeSec = time_sec/(double)raw;
        int ccrange_len = 8;
        double[] ccrange_time =  new double[ccrange_len];
        double[] ccrange_cc =  new double[ccrange_len];

        for (int index = 0; index <ccrange_len-1; index++) {
            // Only the first seven rows are copied, so the eighth slot stays 0.0.
            ccrange_time[index] = scSensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[index][0];
            ccrange_cc[index]   = scSensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[index][1];
        }
        // last table entry whose time and cc are both set
        int range_len = 0;
        for (int index = 0; index <ccrange_len-1; index++) {
            if (ccrange_time[index] != 0.0 && ccrange_cc[index] != 0.0) {
                range_len = index;
            }
        }

        // Rows are read with times descending, and each row's rate is cc*time/3600. For example,
        // time 100 and cc 36 give 1.0. Intervals longer than the first row clamp to it, and
        // intervals shorter than the last filled row clamp to that row.
        if (timeSec >= ccrange_time[0]) {
            cc = ccrange_cc[0]/(3600.0/ccrange_time[0]);
        } else if (timeSec <= ccrange_time[range_len]) {
            cc = ccrange_cc[range_len]/(3600.0/ccrange_time[range_len]);
        } else {
            for (int index = 0; index < range_len; index++) {
                if (timeSec <= ccrange_time[index] && timeSec >= ccrange_time[index+1]) {
                    double deltcc1   = ccrange_cc[index]    / (3600.0/ ccrange_time[index]);
                    double deltcc2   = ccrange_cc[index+1]  / (3600.0/ ccrange_time[index+1]);
                    double deltatime = ccrange_time[index] -  ccrange_time[index+1];
                    // weight2 is the weight of row index+1, measured from row index. For example,
                    // rows (100 s, 1.0) and (50 s, 0.5) with timeSec 75 give 0.5*1.0 + 0.5*0.5 =
                    // 0.75.
                    double weight2   = Math.abs(ccrange_time[index] - timeSec)/deltatime;
                    double weight1   = 1.0 - weight2;
                    cc = weight1 * deltcc1 + weight2 * deltcc2;
                    break;
                }
            }
        }       
        // The rate lines further down divide by 3.141592/10, which roughly cancels this factor
        // again.
        cc = cc*3.14159265358979/10.0;
        // timeSec was per count, so this scales the result back to the whole sample.
        cc = cc * (double)raw;
        return cc;
    }    

    private int CalibrationByCodeDefine(ScSensorInfo scSensorInfo, double[] conv_val, double[] raw,
            int count, int precent, double[] param, float SIGNAL_ASYNC_TIME) {
        int result = count;

        // The switch keys on the enum's ordinal, so inserting or reordering constants in that enum
        // changes which branch each sensor takes.
        switch(scSensorInfo.uid_code.ordinal()) {
            case 73:
                if (true) {
                    for (int index = 0; index < count; index++) {
                        double time_sec = 0.0;
                        time_sec = System.currentTimeMillis();
                        time_sec = (time_sec - raingauge_starttime_tick);
                        time_sec = time_sec/1000.0;
                        if (raw[index] > 0.0 || time_sec > 0.0) {
                            raingauge_starttime_tick = System.currentTimeMillis();
                            double cc=0;
                            cc = SensorCalibrationccPerTime(scSensorInfo, time_sec, (int)raw[index]);
                            raingauge_time_sec.push_back(time_sec);
                            raingauge_cc.push_back(cc);
                            raingauge_cc_sum = raingauge_cc_sum + cc;
                            
                            int base_pos  = raingauge_time_sec.size()-1;
                            double mlperhour_sec  = 0.0;
                            double mlperhour_cc   = 0.0;
                            double mlpermin_sec   = 0.0;
                            double mlpermin_cc    = 0.0;
                            // This walks from newest to oldest. The entry that pushes the hour
                            // total past 3600 s is still added before the break. The minute sums
                            // take entries while under 60 s, so they can overshoot by one entry.
                            for (int i=base_pos; i>=0; i--) {
                                double sec  = raingauge_time_sec.get(i);
                                double piece_cc = raingauge_cc.get(i);
                                mlperhour_cc    =   mlperhour_cc + piece_cc;
                                mlperhour_sec   =   mlperhour_sec + sec; 
                                if (mlperhour_sec >= 3600.0) {
                                  break;
                                }
                                if (mlpermin_sec < 60.0) {
                                    mlpermin_sec    =   mlpermin_sec + sec; 
                                    mlpermin_cc     =   mlpermin_cc + piece_cc;
                                }
                            }
                            
                            // With zero summed seconds this is double division, which gives NaN or
                            // Infinity rather than an exception.
                            mlperhour   = 3600.0*mlperhour_cc/mlperhour_sec;
                            mlperhour   = mlperhour/3.141592/10.0;
                            
                            mlpermin    = 60.0*mlpermin_cc/mlpermin_sec;
                            mlpermin    = mlpermin/3.141592/10.0;
                        }
                        // Three slots are written per sample, and a skipped sample repeats the
                        // previous rates.
                        conv_val[index*3 + 0] = mlperhour;
                        conv_val[index*3 + 1] = raingauge_cc_sum;
                        conv_val[index*3 + 2] = mlpermin;
                    }
                }
                result =  count*3;
                break;
            case 9:
                {
                    int index = scSensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
                    break;
                }
            case 61:
                for (int index = 0; index < count; index++) {
                    conv_val[index] = raw[index]/10.0;
                }
                break;                
            case 102:
            case 159:
                for (int index = 0; index < count; index++) {
                    // The float constant is widened to double, so the factor is not exactly
                    // 0.0001. For example, raw 12345 gives about 1.2345 plus the offset in
                    // param[0].
                    double distance = raw[index]*0.0001f + 0.0 + param[0];
                    conv_val[index*3 + 0] = distance;
                    motionmeterTospeed.add_distance_meter(distance,SIGNAL_ASYNC_TIME);
                    conv_val[index*3 + 1] = motionmeterTospeed.getspeed();
                    conv_val[index*3 + 2] = motionmeterTospeed.getacceleration();
                }
                // Three outputs are produced per sample, so conv_val must hold 3*count values.
                result =  count*3;
                break;
            case 2:
                for (int index = 0; index < count; index++) {
                    double distance = raw[index]*0.0001f + 0.0 + param[0];
                    conv_val[index*3 + 0] = distance;
                    motionmeterTospeed.add_distance_meter(distance,SIGNAL_ASYNC_TIME);
                    conv_val[index*3 + 1] = motionmeterTospeed.getspeed();
                    conv_val[index*3 + 2] = motionmeterTospeed.getacceleration();
                }
                result =  count*3;
                break;
            case 136:
                for (int index = 0; index < count; index++) {
                    double value = raw[index]*0.0001f + 0.0 + param[0];
                    // Stores whether the value rose, and the MBL detector counts runs of these
                    // flags.
                    mHeartRateSensorCache.push_back((mLastHeartRateValue < value));
                    mLastHeartRateValue = value;
                    conv_val[index*2 + 0] = value;
                    conv_val[index*2 + 1] = CalibrationByCodeDefine_MBL_HeartBeatSensor(mHeartRateSensorCache,5,SIGNAL_ASYNC_TIME);
                }
                result =  count*2;
                break;                
            case 152:
                for (int index = 0; index < count; index++) {
                    double value = raw[index]*0.0001f + 0.0;
                    mHeartRateSensorCache_inner_avg.push_back(value);
                    value = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg,SIGNAL_ASYNC_TIME);
                    mHeartRateSensorCache_inner.push_back(value);
                    conv_val[index*2 + 1] = value;
                    mHeartRateSensorCache_run_time = mHeartRateSensorCache_run_time + SIGNAL_ASYNC_TIME;
                    double limit_timer_sec = 0.25;
                    // bpm is recomputed only after more than 0.25 s has accumulated, and the last
                    // value is repeated in between. For example, a step of 0.1 recomputes on every
                    // third sample.
                    if (mHeartRateSensorCache_run_time > limit_timer_sec) {
                        mLastHeartRateValue = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner,SIGNAL_ASYNC_TIME);
                        mHeartRateSensorCache_run_time = 0.0;
                    }
                    conv_val[index*2 + 0] = mLastHeartRateValue;
                }
                result =  count*2;
                break;                
            case 69:
                for (int index = 0; index < count; index++) {
                    double value = raw[index];
                    mHeartRateSensorCache_inner_avg.push_back(value);
                    value = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg,SIGNAL_ASYNC_TIME);
                    mHeartRateSensorCache_inner.push_back(value);
                    conv_val[index*2 + 1] = value;
                    mHeartRateSensorCache_run_time = mHeartRateSensorCache_run_time + SIGNAL_ASYNC_TIME;
                    double limit_timer_sec = 0.25;
                    if (mHeartRateSensorCache_run_time > limit_timer_sec) {
                        mLastHeartRateValue = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner,SIGNAL_ASYNC_TIME);
                        mHeartRateSensorCache_run_time = 0.0;
                    }
                    conv_val[index*2 + 0] = mLastHeartRateValue;
                }
                result =  count*2;
                break;
            default:
                break;
        }
        return result;
    }
    
    private double CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(DoubleCircularBuffer list, float SIGNAL_ASYNC_TIME){
        double sum=0.0;
        int count=0;
        // This covers the samples in 0.25 s plus one. For example, a step of 0.125 gives 3.
        // Callers push before calling, so count is never 0.
        int limit = (int)(0.25f/SIGNAL_ASYNC_TIME)+1;
        int total = list.size()-1;
        for(int i=total; i>=0; i--) {
            if (count>=limit) break;//avg arr count
            sum+=list.get(i);
            count++;
        }
        sum = sum/count;
        return sum;
    }
          
    // Counts peaks over the newest samples (up to 20 seconds) and returns the averaged bpm.
    private double CalibrationByCodeDefine_Inner_HeartBeatSensor(DoubleCircularBuffer list, float SIGNAL_ASYNC_TIME) {        
        double time_sec=0.0;
        // This is the number of samples in one second. For example, a step of 0.125 gives 8.
        int HEARTCHK_TIME_STEP_MAX=(int)(1.0/SIGNAL_ASYNC_TIME);
        double time_sum_sec=0.0;
        int i=0;
        
        int iPeakCount = 0;
        int iPulseCount = 0;
        double dLocalMax = 0;
        boolean bPeak = true;
        double dLocalMin = 0;
        boolean bMin = false;
        int iMmaxFindCount = 0;
        for(i=(list.size()-1); i>=0; i--) {
            double curr = list.get(i);
            time_sum_sec = time_sum_sec + SIGNAL_ASYNC_TIME;
            
            // Only the newest 20 s of samples are examined.
            if (time_sum_sec > 20.0) {
                break;
            }
            
            if (bPeak == true)
            {
                iPeakCount++;
                if (curr > dLocalMax)
                {
                    dLocalMax = curr;
                    iMmaxFindCount++;
                } else if ((curr < dLocalMax))
                {
                    // A fall counts as a pulse only after more than two rises. Otherwise small
                    // wiggles are ignored.
                    if (iMmaxFindCount > 2)
                    {
                        iPulseCount++;
                        dLocalMin = dLocalMax;
                        bMin = true;
                        bPeak = false;
                        iPeakCount = 0;
                    }
                }
                // After more than one second of samples without a turn, the state flips without
                // counting a pulse.
                if (iPeakCount > HEARTCHK_TIME_STEP_MAX)
                {
                    dLocalMin = dLocalMax;
                    bMin = true;
                    bPeak = false;
                    iPeakCount = 0;
                }
            }
            // When the peak block has just switched state, this block also runs on the same
            // sample.
            if (bMin == true)
            {
                iPeakCount++;
                if (curr < dLocalMin)
                {
                    dLocalMin = curr;
                }
                else if (curr > dLocalMin)
                {
                    dLocalMax = dLocalMin;
                    bPeak = true;
                    bMin = false;
                    iMmaxFindCount = 0;
                    iPeakCount = 0;
                }
                if (iPeakCount > HEARTCHK_TIME_STEP_MAX)
                {
                    dLocalMax = dLocalMin;
                    bPeak = true;
                    bMin = false;
                    iMmaxFindCount = 0;
                    iPeakCount = 0;
                }
            }
        }        
        
        if(time_sum_sec > 0.0)
        {
             // For example, 15 pulses over 10 s give 90 bpm. An empty list leaves this at 0.
             time_sec = 60.0*(double)iPulseCount/time_sum_sec ;
        }
        
        // The returned value comes from this bpm history, not from the current window alone.
        mHeartRateSensorCache_inner_avg_bpm.push_back(time_sec);
        double bpm_avg = CalibrationByCodeDefine_Inner_HeartBeatSensor_bpm_avg(mHeartRateSensorCache_inner_avg_bpm);
        Log.e("SMBL",  "time_sec = "+time_sum_sec +", fulsecnt="+iPulseCount +",list.size()="+list.size()+",time_sec= "+time_sum_sec);
        return bpm_avg;
    }    
    private double CalibrationByCodeDefine_MBL_HeartBeatSensor(CircularBuffer<Boolean> list, int count, float SIGNAL_ASYNC_TIME){
        double bpm=0.0;
        boolean lastval = true;
        int limit = list.size()-1;
        
        int i=0;
        
        int list_start_pos = 0;
        int list_end_pos = -1;
        
        // Scanning from the newest sample, this finds the newest true that has a false after it.
        // An empty list or no such run returns 0.
        for(i=limit; i>=0; i--) {
            Boolean datapiece = list.get(i);
            if(datapiece != lastval) {
                lastval = datapiece;
                if(true == lastval) {
                    list_end_pos = i;
                    break;
                }
            }
        }
        if (list_end_pos < 0) return bpm;
        lastval = true;
        int fcount=0;
        // This counts count earlier false-to-true turns. Finding fewer than count returns 0.
        for(i=list_end_pos; i>=0; i--) {
            Boolean datapiece = list.get(i);
            if(datapiece != lastval) {
                lastval = datapiece;
                if(true == lastval) {
                    fcount++;
                    if(count <= fcount) {
                        list_start_pos = i;
                        break;
                    }
                }
            }
        }
        if (fcount!=count) return bpm;
        // For example, count 5 over 40 samples at 0.1 s is 4 s, which gives 75 bpm.
        return 60.0*(double)(count)/(double)((list_end_pos-list_start_pos)*SIGNAL_ASYNC_TIME);
    }

    /**
     * Converts raw values by the data type of {@link ScSensorInfo#SCCAccess} and calibrates them
     * by {@link ScSensorInfo#CalibrationInfo}.
     *
     * @param info           {@link ScSensorInfo}
     * @param nChannel       channel index
     * @param nSrcData       raw value from {@link ScSensorInfo#SCCAccess}
     * @param nDataCount     raw value count
     * @param nDestData      (NOT NULL) calibrated value based on {@link ScSensorInfo#CalibrationInfo} and raw value
     * @param sampleRateInMs passed to the code defined calibration
     * @return count of data of nDestData
     */
    private int SensorCalibrations(ScSensorInfo info, int nChannel, int[] nSrcData, int nDataCount, double[] nDestData, int nUnitType, float sampleRateInMs) {
        // A null info returns 0 without writing to nDestData.
        if( null == info )
            return 0;

        // The work buffer holds four doubles per raw value, which covers the largest expansion
        // below: U32_DIV_INT16 writes three per input, HDC1000 and the dust type write two, and
        // weather writes four per five inputs. A new array starts at 0.0 in every slot, and that
        // is what an unknown type or an absent weather field leaves behind. nDataCount must not
        // exceed nSrcData.length.
        double[] nFloatData = new double[(nDataCount*4)];
        // Count of converted values handed to the calibration
        int convertedCount = nDataCount;

        switch(info.SCCAccess.nsccDataType) {
            case SC_DTYPE_AIRTEMP_INNER: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpValue = nSrcData[offset++];
                    // Only the low 16 bits of each raw value are used. The upper byte gives the
                    // 0x10 flag and four high bits, and the lower byte gives the rest in steps of
                    // 1/16. Example: first 0x01 and second 0x90 give 1*16 + 144/16 = 25.0. With
                    // the flag set, 256 is subtracted: 0x1F and 0xF0 give 255 - 256 = -1.0.
                    int first = (tmpValue >> 8) & 0xFF;
                    int second = (tmpValue >> 0) & 0xFF;

                    double temp;
                    if ( 0 != (first&0x10) ) {
                        temp = (((first&0x0F)*16 +(second/16.0)) - 256);
                    }else {
                        temp = (first&0x0F)*16 + second/16.0;
                    }
                    nFloatData[count++] = temp;
                }
                nDataCount = count;
                convertedCount = nDataCount;

                break;
            }
            case SC_DTYPE_HUMIDITY_INNER:
                for (int i =0 ; i< nDataCount; i++) {
                    // Scaled over the full 14-bit span: raw 8192 gives 8192/16384*100 = 50.0.
                    double tmpValue = nSrcData[i] & 0b11_1111_1111_1111; // 14bits : Raw data = (Converted data) x 2^14/100
                    tmpValue = tmpValue/16384*100;
                    if (100 < tmpValue)
                    {
                        tmpValue = 100;
                    }
                    nFloatData[i] = tmpValue;
                }
                break;
            case SC_DTYPE_LIGHT_INNER:
                for (int i = 0; i < nDataCount; i++)
                {
                    int nExponent = (nSrcData[i] >> 12) & 0xf;
                    // The exponent is bits 12 to 15. Bits 8 to 11 become the upper nibble of the
                    // significand and bits 0 to 3 the lower nibble; bits 4 to 7 of the raw value
                    // are not used. Example: raw 0x2103 gives exponent 2 and significand 0x13
                    // (19), so 4 * 19 * 0.045 = 3.42.
                    int nSignificand = (nSrcData[i] >> 4) & 0xf0;
                    nSignificand = nSignificand | (nSrcData[i] & 0xf);
                    nFloatData[i] = Math.pow(2, nExponent) * nSignificand * 0.045;
                }
                break;
            case SC_DTYPE_SMBL_ZMD_UINT14:
                for( int i = 0; i < nDataCount; i ++ ) {

                    // Bits above bit 13 are dropped, so values range from 0 to 16383.
                    int nOverallValue = nSrcData[i] & 0b11_1111_1111_1111; // 14bits

                    nFloatData[i] = nOverallValue;
                }
                break;
            case SC_DTYPE_INT32_DIGITAL_PHOTOGATE:
                {
                    int convDataCount = 0;
                    // When unit 0 has a nonzero range selected, the photogate stream is filtered
                    // and can shrink, even to zero values. With range 0 every raw value passes
                    // through as a signed int and the count does not change.
                    if ( info.BasicInfo.UnitList.get(0).uRangeSelectedIndex != 0 ) {
                        for (int i = 0; i < nDataCount; i++) {
                            // Bit 31 of each sample is compared with bit 31 of the last sample
                            // kept for this channel, and only a change of that bit lets a sample
                            // through, so a run of samples with the same bit keeps just its first.
                            // The stored value is a long holding the sign-extended int, so masking
                            // with 0x80000000L still tests bit 31. mSMBLPhotogateLastData must
                            // already have an entry at nChannel, and its contents carry over from
                            // earlier calls.
                            boolean b1 = (0 != (mSMBLPhotogateLastData[nChannel] & 0x80000000L));
                            boolean b2 = ((nSrcData[i] & 0x80000000) != 0);
                            if (b1 != b2) {
                                int value = nSrcData[i] & 0x7FFFFFFF;
                                // A sample whose low 31 bits are below 20 is dropped and does not
                                // become the new last sample, so the next sample is still compared
                                // against the older state.
                                if (20 <= value) {
                                    mSMBLPhotogateLastData[nChannel] = nSrcData[i];
                                    nFloatData[convDataCount++] = value;
                                }
                            }
                        }
                        // Both counts follow the filtered length, so calibration only sees the
                        // values that passed.
                        nDataCount = convDataCount;
                        convertedCount = nDataCount;
                    } else {
                        for (int i = 0; i < nDataCount; i++) {
                            nFloatData[i] = nSrcData[i];
                        }
                    }
                }
                break;
            case SC_DTYPE_UINT32_WEATHER: {
                if (0 != nDataCount % 5) {
                    // A length that is not a multiple of five is only logged, and conversion
                    // continues with the complete groups.
                    Log.e("Critical", "SC_DTYPE_INT32_WEATHER multiNum=" + nDataCount);
                }

                // Weather words come in groups of five, and a trailing partial group is logged
                // above and then ignored. Each complete group yields four values, so 10 words give
                // 2 groups and 8 outputs, and 12 words also give 8.
                int count = nDataCount / 5;
                for (int i = 0; i < count; i++) {
                    for (int j = 0; j < 5; j++) {
                        // Widened to long with a mask so the upper half is read as an unsigned
                        // 16-bit field index.
                        long tmpValue = nSrcData[i * 5 + j] & 0xFFFFFFFFL;

                        int idx = (int) ((tmpValue >> 16) & 0xFFFF);
                        int value = (int) (tmpValue & 0xFFFF);

                        // The field index in the upper half picks the output slot within the group
                        // of four, and the lower half is the value. Example: word 0x010000FA has
                        // index 256 and value 250 and is stored as 25.0 in slot 1. An index seen
                        // twice in one group overwrites the earlier value, a slot whose index
                        // never appears stays 0.0, and any other index is only logged.
                        switch (idx) {
                            case 0:
                                nFloatData[i * 4 + 0] = value / 10.0;
                                break;
                            case 256:
                                nFloatData[i * 4 + 1] = value / 10.0;
                                break;
                            case 512:
                                nFloatData[i * 4 + 2] = value;
                                break;
                            case 768:
                                nFloatData[i * 4 + 3] = value / 100.0;
                                break;
                            default:
                                Log.e("sk", "SC_DTYPE_UINT32_WEATHER ii=" + i + ", jj=" + j + ", idx=" + idx + ", value=" + value + ", tmpValue=" + Integer.toHexString((int) tmpValue));
                                break;
                        }
                    }
                }
                // Four values per complete group, so the result can be smaller than the input
                // count.
                nDataCount = count * 4;
                convertedCount = nDataCount;
                break;
            }
            case SC_DTYPE_UINT32_HUMIDITY_HDC1000: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpValue = nSrcData[offset++];
                    int temperature = (tmpValue >> 16) & 0xFFFF;
                    int humidity = tmpValue & 0xFFFF;

                    // Each input gives humidity first, then temperature, the reverse of their
                    // order in the word, and both halves stay unsigned. Example: 0x12340056 gives
                    // 86.0 and then 4660.0.
                    nFloatData[count++] = (humidity & 0xffff);
                    nFloatData[count++] = (temperature & 0xffff);
                }
                // Only convertedCount doubles here, and nDataCount keeps the input count.
                convertedCount = count;

                break;
            }
            case SC_DTYPE_U32_DIV_INT16: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    // Each word splits into its upper and lower 16-bit halves, each read as a
                    // signed short, followed by a fixed 0.0, so one input gives three outputs.
                    // Example: 0xFFFE0005 gives -2.0, 5.0 and 0.0.
                    short tmpValue = (short) (nSrcData[offset]>>16);
                    nFloatData[count++] = tmpValue;
                    tmpValue = (short) nSrcData[offset];
                    nFloatData[count++] = tmpValue;
                    nFloatData[count++] = 0.0;
                    offset++;
                }
                convertedCount = count;
            }
            break;
            case SC_DTYPE_U32_DIV_INT16_DUST: {
                int offset = 0;
                int count = 0;

                offset = 0;
                while (offset < nDataCount) {
                    int tmpData = nSrcData[offset];
                    // Same split as the type above, but two outputs per input and no padding
                    // value. The short casts make both halves signed, so 0x8000FFFF gives -32768.0
                    // and -1.0.
                    int high = tmpData >> 16;
                    int low = tmpData & 0xFFFF;

                    nFloatData[count++] = (short) high;
                    nFloatData[count++] = (short) low;
                    offset++;
                }
                convertedCount = count;

                break;
            }
            case SC_DTYPE_UINT8:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = (nSrcData[i] & 0b1111_1111);
                }
                break;
            case SC_DTYPE_UINT16:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = (nSrcData[i] & 0xFFFF);
                }
                break;
            case SC_DTYPE_INT8:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The byte cast keeps only the low eight bits, read as signed: 0xFF gives -1.0
                    // and 0x7F gives 127.0.
                    nFloatData[i] = (byte) nSrcData[i];
                }
                break;
            case SC_DTYPE_INT16:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The short cast keeps only the low 16 bits, read as signed: 0xFFFF gives
                    // -1.0.
                    nFloatData[i] = (short) nSrcData[i];
                }
                break;
            case SC_DTYPE_UINT16_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // Swaps the two low bytes and discards everything above bit 15. Example:
                    // 0x1234 gives 0x3412 = 13330.
                    nFloatData[i] = (long) (((nSrcData[i] << 8 ) & 0xFF00) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_INT16_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // Swaps the two low bytes and reads the result as signed: raw 0x00FF becomes
                    // 0xFF00, which is -256.
                    nFloatData[i] = (short) (((nSrcData[i] << 8 ) & 0xFF00) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_UINT10_BYTESWAP:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The upper raw byte becomes the low eight bits and only the two lowest bits
                    // of the lower raw byte become bits 8 and 9, giving 0 to 1023. Example: raw
                    // 0x2001 gives 0x100 | 0x20 = 288.
                    nFloatData[i] = (long) (((nSrcData[i] << 8 ) & 0x0300) | ((nSrcData[i] >> 8) & 0xFF));
                }
                break;
            case SC_DTYPE_UINT32:
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The mask turns negative ints into their unsigned value, so -1 becomes
                    // 4294967295.0.
                    nFloatData[i] = (long) nSrcData[i] & 0xFFFFFFFFL;
                }
                break;
            case SC_DTYPE_INT32:
                for( int i = 0; i < nDataCount; i ++ ) {
                    nFloatData[i] = nSrcData[i];
                }
                break;
            case SC_DTYPE_FLOAT:
                // Convert little-endian bytes to float
                ByteBuffer bb = ByteBuffer.allocate(Float.SIZE/8);
                for( int i = 0; i < nDataCount; i ++ ) {
                    // The byte order is set again on every pass because the previous pass left the
                    // buffer big-endian.
                    bb.order(ByteOrder.LITTLE_ENDIAN);
                    // The int is written little-endian and read back big-endian, so its four bytes
                    // are reversed before being read as an IEEE 754 float. Example: raw 0x0000803F
                    // is stored as bytes 3F 80 00 00 and reads back as 0x3F800000, which is 1.0f.
                    // Absolute index 0 is used, so the buffer position never moves and one buffer
                    // serves every sample.
                    bb.putInt(0, nSrcData[i]);
                    bb.order(ByteOrder.BIG_ENDIAN);
                    nFloatData[i] = bb.getFloat(0);
                }
                break;
            default:
                // An unknown type is only logged. nFloatData stays all 0.0 and still goes through
                // calibration.
                Log.e("kbm", "SensorCalibrations unknown type="+info.SCCAccess.nsccDataType);
        }

        // Apply raw data / calibration coefficients conversion
        boolean calibrationApplied = false;            // If result remains FALSE, no data or disable calibration data
        // These reads assume CalibrationInfo is set and that UnitList has at least one unit whose
        // selected range index is valid. The range index and calFuncIndex default to unit 0 unless
        // the ordinal switch below picks another unit.
        double[] zeroOffset = info.CalibrationInfo.ZeroOffset;
        int nUnitCount = info.BasicInfo.UnitList.size();
        int nConversionIndex = info.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        int calFuncIndex = info.BasicInfo.UnitList.get(0).Ranges.get(nConversionIndex).cal_func_index;
        if ( nUnitCount > 1 ) {
            // Sensor codes are matched by their ordinal here
            switch (info.uid_code.ordinal()) {
                case 21:
                    nConversionIndex = info.BasicInfo.UnitList.get(2).uRangeSelectedIndex;
                    calFuncIndex = info.BasicInfo.UnitList.get(2).Ranges.get(nConversionIndex).cal_func_index;
                    break;
                case 10:
                case 57:
                case 47:
                    nConversionIndex = info.BasicInfo.UnitList.get(1).uRangeSelectedIndex;
                    calFuncIndex = info.BasicInfo.UnitList.get(1).Ranges.get(nConversionIndex).cal_func_index;
                    break;
                case 22:
                    // Sets the count to three quarters of the converted length with integer
                    // division: 12 converted values give 9, 10 give 6. Only nDataCount changes,
                    // and calibration is still handed convertedCount. This count is returned only
                    // when the calibration step below leaves nDataCount unchanged.
                    nDataCount = convertedCount/4*3;

                    break;
                case 72:
                    // Sets the count to four thirds of the converted length with integer division:
                    // 12 converted values give 16, 10 give 12 (10/3 is 3, times 4). As above,
                    // calibration still receives convertedCount.
                    nDataCount = convertedCount/3*4;
                    break;
            }
        }

        // The calibration type decides how nDestData is filled from nFloatData and which count is
        // returned.
        switch (info.CalibrationInfo.ncalibrationType) {
            case CAL_TYPE_FUNC_DEFINE: {
                int resultDataCount;
                // Every listed code makes the same calibration call. A code not listed falls to
                // default and yields 0, so the method returns 0 for it. The call always receives
                // convertedCount, the number of nFloatData slots actually filled, and the
                // calFuncIndex chosen above.
                switch (info.uid_code) {
                    case SMBL_KTYPE_DO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_HGH_076:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_099:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DISTANCE_025:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_MOTION_106:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GEOMEGNETIC_3110_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_COLOR:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WEATHER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_DUST:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION_B_PENDULUM:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PG_023:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_TRIAXIALACCELERATION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PHOTO_GATE_120:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_PHOTOGATE_DIGITAL:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_UVINDEX_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GEOMEGNETIC_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PHELECTRODE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_HUMIDITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_HUMIDITY_HDC1000:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MOTION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_MAGNETICFIELD:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_KTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PRESSURE_TYPEA:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_PRESSURE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_VOLTAGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_O2:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CO2:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_RADIATION:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_GALVANOMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CONDUCTIVITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SALINITY:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SALINITY_TYPE_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_ORP:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_HGH:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_SOUND:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_STETHOSCOPE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_GAS_VOLUMN:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WIND_VANE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WIND_SPEED:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_FLOW:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_CURRENT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_LIGHT_EEPROM:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_BAROMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_SMARTTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_AIRTEMPERATURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_CABLE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_SOIL_MOISTURE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_KTYPE_WHEATHER_RAINGAUGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZEKG:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DO_022:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DO_059:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PH_005:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_UV_090:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_UNKNOWN:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BPS_074:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CO2_020:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_EKG_075:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SAL_077:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOL_087:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZFORCE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BARO_060:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FLOW_062:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TIME_024:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_UV_A_067:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_WIND_097:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CL_M__095:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_006:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_029:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SOUND_012:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_UV:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZCURRENT:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZVOLTAGE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ANALOG_027:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CA2_P__092:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CHARGE_089:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NH4_P__093:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NO3_M__094:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OXYGEN_021:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OXYGEN_047:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ROTARY_096:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_LIGHT_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_GPS_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZMAGNETIC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ADAPTER_050:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_BALANCE_040:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CURRENT_010:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DIGITAL_026:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_OSCILLO_039:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOLTAGE_000:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_VOLTAGE_009:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PH_104:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_DISTANCE_042:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_HUMIDITY_008:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PARTICLE_028:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_004:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_015:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_032:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_034:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_PRESSURE_088:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZSPIROMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_FORCE_105:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_GALVANOMETER_109:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_MAGNETIC_FIELD_108:
                    case WIRELESS_MAGNETIC_FIELD_108_50:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CONDUCTIVITY_107:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CO2_111C:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112L:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112C:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RGB_112U:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_O2_113:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_ELECTRODE_AMPLIFIER_114:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_FINE_DUST_115:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PRESSURE_116:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_HUMIDITY_117:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_DISSOLVED_OXYGEN_118:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SALINITY_119:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_EKG_121:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SPIROMETER_122:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_TEMPERATURE_123:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_SOUND_LEVEL_124:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_RADIATION_126:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CHARGE_127:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_RADIATION_030:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TURBIDITY_017:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TURBIDITY_066:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZFORCE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SPIROMETER_091:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_GYROSCOPE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_OSCILLO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_018:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_044:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_COLORIMETER_072:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_FORCE_PLATE_063:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINANCE_003:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_NITRATE_ISE_068:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_SOUND_LEVEL_013:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_001:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_002:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_TEMPERATURE_031:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_MAGNETIC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_HUMIDITY_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_HERTRATE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZCURRENT_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZVOLTAGE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_GALVANOMETER_035:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINATION_033:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ILLUMINATION_056:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_CURRENT_102:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_VOLTAGE_101:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZRPRESSURE_TYPEA:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZRPRESSURE_TYPEB:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_PRESSURE_103:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CARBON_DIOXIDE_037:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CONDUCTOMETRIC_019:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_CONDUCTOMETRIC_069:
                    case MBL_CONDUCTOMETRIC_105:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTRIC_FIELD_085:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTRIC_POWER_011:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_007:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_065:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_086:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_MAGNATIC_FIELD_098:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_GALVANOMETER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_G_M_ACCELERATION_014:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case WIRELESS_TEMPERATURE_100:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_AIRTEMPERATURE_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ELECTORDE_AMPLIFIER_061:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_POWER_CONTROL_STRIP_036:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case MBL_ATMOSPHERIC_PRESSURE_016:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SC_TRIAXIALACCELERATION_INNER:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_ZTYPE_GALVANOMETER_TYPE_B:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_DISTANCE:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_FORCE_10N:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_FORCE_100N:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_ACC:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    case SMBL_CTYPE_WIRELESSCART_GYRO:
                        resultDataCount = CalibrationByFunctions(nChannel, info, info.CalibrationInfo.calFuncList, calFuncIndex, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset);
                        break;
                    default:
                        resultDataCount = 0;
                        break;
                }
                // A negative result leaves nDataCount as it was and still counts as calibrated.
                // Zero means no values were produced and makes the method return 0. A positive
                // count replaces nDataCount, overriding any count set during conversion or by the
                // ordinal cases above.
                if (-1 < resultDataCount){
                    calibrationApplied = resultDataCount == 0 ? false : true;
                    nDataCount = resultDataCount;
                }else {
                    calibrationApplied = true;
                }
                break;
            }
            case CAL_TYPE_CODE_DEFINE:
                // The code-defined path always counts as calibrated, and its return value becomes
                // the result count unchanged. It is the only path that receives sampleRateInMs.
                nDataCount = CalibrationByCodeDefine(info, nDestData, nFloatData, convertedCount, nUnitCount, zeroOffset, sampleRateInMs);
                calibrationApplied = true;
                break;
            default:
                // Without a calibration type, each converted value is shifted by the first zero
                // offset only. zeroOffset must have at least one element, and nDestData must have
                // room for convertedCount values.
                for( int i=0; i< convertedCount; i++) {
                    nDestData[i] = nFloatData[i] + zeroOffset[0];
                }
                calibrationApplied = true;
                break;
        }
        // This is reached only from the function-defined path, when it reported zero values or the
        // sensor code is not listed. The post-processing below is then skipped.
        if ( !calibrationApplied )
            return 0;

        // The post-processing below walks convertedCount values, not the returned nDataCount.
        switch(info.uid_code) {
            case SMBL_KTYPE_MOTION:
            case SMBL_KTYPE_MOTION_B_PENDULUM: {
                boolean result = true;
                // Clamping applies only when every zero offset is 0, which includes an empty
                // offset array.
                for(double value: zeroOffset) {
                    if(0 != value) {
                        result = false;
                        break;
                    }
                }

                if (result) {
                    // The lower bound comes from range 0 of unit 0, whatever range is selected.
                    // Values below it are raised to it, and no value is lowered.
                    double min = info.BasicInfo.UnitList.get(0).Ranges.get(0).min;
                    for (int i = 0; i < convertedCount; i++) {
                        nDestData[i] = Math.max(nDestData[i], min);
                    }
                }
            }
                break;
            case SMBL_CTYPE_MAGNETIC:
                // value will be invert
                for (int i = 0; i < convertedCount; i++) {
                    nDestData[i] *= -1;
                }

                break;
            case MBL_ELECTORDE_AMPLIFIER_061:
                // Each value goes through the sensor's internal calibration only while that status
                // is on, and the returned value replaces the stored one.
                if(info.getInternalCalibrationStatus())  {
                    for (int i = 0; i < convertedCount; i++) {
                        nDestData[i] = info.setDoCalibrationForInternal(nDestData[i]);
                    }
                }
                break;
        }

        return nDataCount;
    }

    private boolean HBL_ReadWriteStop() {
        Log.e("kbm", "HBL_ReadWriteStop ++++.........");
        // The stop command carries no payload. The result is true only if it is acked within the
        // device's ack timeout.
        SMBLMessage msg = SMBLMessage.createMessage(MTSYNC_CMD_STOP_QUERY, null, 0, 0);
        InterfaceDevice.writeBytes(msg.getByteArray(), msg.length(), null);

        if (WaitforACK(InterfaceDevice.getAckTimeoutMS())) {
            Log.e("kbm", "HBL_ReadWrite_Stop ok.........");
            return true;
        } else {
            return false;
        }
    }

    public boolean SetCalibration(ScSensorInfo ptrSensor, int Subch, double[][] calBaseArg, int caltype) {

        Boolean isresettype = false;

        if (caltype==0) {
            isresettype = true;
        }

        if (ptrSensor.isSMBLSensor()) {

            float[] CaliPoint_float = new float[16];
            int[] CaliPoint_int = new int[16];

            // caltype 0 resets the calibration by writing zeros. Only the first 7 of the 16 slots
            // are filled; the rest stay zero.
            if (isresettype) {
                for (int p=0; p<7; p++) {
                    CaliPoint_float[p] = 0.0f;
                    CaliPoint_int[p] = 0;
                }
            } else {
                for (int p=0; p<7; p++) {
                    // Column 0 of each row is the value and column 2 the ADC count; column 1 is
                    // not read.
                    CaliPoint_float[p] = (float)calBaseArg[p][0];
                    CaliPoint_int[p] = (int)calBaseArg[p][2];
                }
            }
            // The flag stays true for the whole write, read and restart sequence and is cleared on
            // every exit of this branch.
            writecalibration_for_command_skip = true;
            if (Write_Ktype_Calibrationinfos_user(ptrSensor, Subch, CaliPoint_float, CaliPoint_int, isresettype) == true)  {
                if (Read_Ktype_Calibrationinfos(ptrSensor, Subch) == true){
                    // The restart is tried up to 5 times. If all fail, the method returns false
                    // even though the write and read succeeded.
                    for (int retrycount=0; retrycount < 5; retrycount++) {
                        if (Ktype_Command_Start(Subch, KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS)) {
                            writecalibration_for_command_skip = false;
                            return true;
                        }
                    }
                }
            }
            writecalibration_for_command_skip = false;
            return false;
        } else {
            // non-SMBL sensor
            InterfaceDevice.userCalibrationInfo(ptrSensor, Subch, calBaseArg, isresettype);
            return false;
        }
    }

    public boolean SetSensorControl(ScSensorInfo ptrSensor, int Subch) {
        Log.e("kbm", "SetSensorControl channel="+Subch);

        // The cases depend on the declaration order of the uid_code enum, so reordering that enum
        // changes which handler runs. Cases 3, 9, 18 and 19 return the handler's result; all
        // others return true.
        int nUniqid = ptrSensor.uid_code.ordinal();
        switch (nUniqid) {
            case 3:  // Pendulum Motion
                return SetSensorControl_MotionPendulum(ptrSensor, Subch);
            case 110:
            case 112:
                setSensorRange(Subch, ptrSensor);
               break;
            case 100: {
                SetSensorControl_Photogate(ptrSensor, Subch);
                break;
            }
            case 175: {
                SetSensorControl_WIRELESS_Photogate(ptrSensor, Subch);
                break;
            }
            case 9:
                return initTriaxialAcceleration(Subch, ptrSensor);
            case 18:
            case 19:
                return Init_Light0x23(Subch, ptrSensor);
            case 54:
                Init_photogate_digital0x1e(Subch, ptrSensor);
                break;
            default:
                break;
        }
      return true;
    }

    private void setSensorRange(int nChannelIndex, ScSensorInfo ptrSensor) {
        if (ptrSensor != null) {
            // 첫 번째 unit 의 선택된 range 값이 센서의 range 값을 결정
            mSensorRange[nChannelIndex] = ptrSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex + 1;
        }
        // One command carries the ranges of channels 0 to 2, so every call resends all three. A
        // null sensor resends the current values unchanged.
        String cmd = "S{21," + String.valueOf(mSensorRange[0]) + "," + String.valueOf(mSensorRange[1]) + "," + String.valueOf(mSensorRange[2]) + "}\r\n";
        InterfaceDevice.MBLSimpleCommand(cmd, 100, 100);
    }

    private void SetSensorControl_Photogate(ScSensorInfo ptrSensor, int Subch) {
        int controlnum = 0;
        int uRangeSelectedIndex = ptrSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex;

        if(uRangeSelectedIndex == 0)
        {
            //CH_1:ANALOG(0)
            String strControl = "S{11,1}\r\n";
            InterfaceDevice.MBLSimpleCommand(strControl, 100, 100);
        }
        else if(uRangeSelectedIndex == 1)
        {
            //CH_1:DIGITAL(1)
            String strControl = "S{11,2}\r\n";
            InterfaceDevice.MBLSimpleCommand(strControl, 100, 100);

            int controlnum2 = 0;
            controlnum2 = ptrSensor.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;

            // Only the last decimal digit chooses the light mode.
            int controlCh2 = controlnum2 % 10;	 //digit check


            switch(controlCh2) {
                case 0:
                    //PHOTOGATE_CONTROL_LIGHT
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);    //photogate channel1 light on
                    break;

                case 1:
                    //PHOTOGATE_CONTROL_DARK
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);    //photogate channel1 light dark
                    break;

                case 2:
                    //PHOTOGATE_CONTROL_LIGHT_AND_DARK
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,0,1}\r\n", 100, 100);    //photogate channel1 light and dark
                    break;

                case 3:
                    //PHOTOGATE_CONTROL_RADIO
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);    //photogate channel1 light on
                    // For radio mode everything above the tens digit, plus 2, is the slot number.
                    // For example controloption 503 sends "S{16,2,7}". Other modes send slot 1.
                    controlnum = (controlnum2 / 100) + 2;
                    break;
            }

            if(controlnum > 0)
            {
                strControl = "S{16,2," + controlnum + "}\r\n";
                InterfaceDevice.MBLSimpleCommand(strControl, 100, 100);
            }
            else
                InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
        }
        else if(uRangeSelectedIndex == 2)
        {
            //Drop Counting (2)
            InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);    //photogate channel1 light dark
            InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
            InterfaceDevice.MBLSimpleCommand("S{11,2}\r\n", 100, 100);
            InterfaceDevice.MBLSetPhotogateMode(PHOTOGATE_MODE.PHOTOGATE_MODE_DROPCOUNT);
        }
        else if(uRangeSelectedIndex == 3)
        {
            //Force Balance (3)
            int controlnum2 = 0;
            controlnum2 = ptrSensor.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;

            // Options 0 and 1 both select light; any other value sends no light command.
            switch(controlnum2) {
                case 0:
                    //PHOTOGATE_CONTROL_LIGHT
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);    //photogate channel1 light on
                    break;
                case 1:
                    //PHOTOGATE_CONTROL_LIGHT
                    InterfaceDevice.MBLSimpleCommand("S{16,1,1,0,0}\r\n", 100, 100);    //photogate channel1 light on
                    break;
                case 2:
                    //PHOTOGATE_CONTROL_DARK
                    InterfaceDevice.MBLSimpleCommand("S{16,1,0,1,0}\r\n", 100, 100);    //photogate channel1 light dark
                    break;
            }
            InterfaceDevice.MBLSimpleCommand("S{16,2,1}\r\n", 100, 100);
            InterfaceDevice.MBLSimpleCommand("S{11,2}\r\n", 100, 100);
        }
    }

    private void SetSensorControl_WIRELESS_Photogate(ScSensorInfo ptrSensor, int Subch) {
        int controlnum = 0;
        int slotnum = 0;
        // Nothing is configured unless the device is a WirelessDevice.
        if(InterfaceDevice instanceof WirelessDevice) {
            WirelessDevice device = (WirelessDevice) InterfaceDevice;

            int uRangeSelectedIndex = ptrSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex;

            if (uRangeSelectedIndex == 0) {
                //CH_1:ANALOG(0)
                device.photoGateUserSetup(Subch,0,0);
                Log.d("sjh","MBL_PHOTOGATE_ENUM.PHOTOGATE_CONTROL_ANALOG");
            }
            else if (1 == uRangeSelectedIndex) {
                //CH_1:DIGITAL(1)
                controlnum = ptrSensor.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;
                Log.d("sjh","controlnum : " + controlnum + " slotnum : " + slotnum);
                // Here the last two digits choose the mode, unlike the wired photogate, which uses
                // the last digit.
                switch (controlnum % 100) {
                    case 0:
                        //PHOTOGATE_CONTROL_LIGHT
                        device.photoGateUserSetup(Subch,1,controlnum);
                        Log.d("sjh","controlnum : " + controlnum);
                        break;

                    case 1:
                        //PHOTOGATE_CONTROL_DARK
                        device.photoGateUserSetup(Subch,1,controlnum);
                        Log.d("sjh","controlnum : " + controlnum);
                        break;

                    case 2:
                        //PHOTOGATE_CONTROL_LIGHT_AND_DARK
                        device.photoGateUserSetup(Subch,1,controlnum);
                        Log.d("sjh","controlnum : " + controlnum);
                        break;

                    case 3:
                        //PHOTOGATE_CONTROL_RADIO
                        slotnum = (controlnum / 100) + 2 + 100;
                        device.photoGateUserSetup(Subch,1,slotnum);
                        Log.d("sjh","slotnum : " + slotnum);
                        break;
                }
            }
            else if (2 == uRangeSelectedIndex) {
                //Drop Counting (2)
                device.photoGateUserSetup(Subch,2,0);
                Log.d("sjh","MBL_PHOTOGATE_ENUM.PHOTOGATE_CONTROL_DROPCOUNT");
            }
            else if (3 == uRangeSelectedIndex) {
                //Force Balance (3)
                controlnum = ptrSensor.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;

                switch (controlnum) {
                    case 0:
                        //PHOTOGATE_CONTROL_LIGHT
                        slotnum = 0;
                        break;

                    case 1:
                        //PHOTOGATE_CONTROL_LIGHT
                        slotnum = 0;
                        break;

                    case 2:
                        //PHOTOGATE_CONTROL_DARK
                        slotnum = 1;
                        break;

                    default:
                        // Options above 2 are passed through unchanged as the slot.
                        slotnum = controlnum;
                        break;
                }
                device.photoGateUserSetup(Subch,1,slotnum);
                Log.d("sjh","MBL_PHOTOGATE_ENUM.PHOTOGATE_CONTROL_TIME controlnum : " + slotnum);
            }
        }
    }

    private boolean SetSensorControl_MotionPendulum(ScSensorInfo ptrSensor, int Subch) {
        int size_uc = 1;

        int controlnum2 = ptrSensor.BasicInfo.UnitList.get(0).Ranges.get(0).controloption;

        // The option packs the command in its ten-thousands and the value in the remainder. For
        // example 20300 gives controlch 2 and controlnum 300.
        int controlch = controlnum2 / 10000;
        int controlnum = controlnum2 % 10000;

		boolean bRet = false;

        if(1 == controlch)	//Control ready
        {

			byte slaveAddress = (byte)(ptrSensor.SCCAccess.nsccAddress);
            byte[] buf = new byte[size_uc];
            buf[0] = (byte)(0xC0|0x00);

			// The ready byte is written up to 5 times. If all attempts fail, control falls through
			// to the final return false.
			for (int i = 0; i < 5; i++) {
				bRet = writeSimpleI2C_32Byte(Subch, slaveAddress, buf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);

				if (bRet) {
					Log.e("Motion Pendulum", "CONTROL_READY Write Success");
					return true;
				}
			}

			if (bRet == false) {
				Log.e("Motion Pendulum", "CONTROL_READY Write Fail");
			}

        }
        else if(2 == controlch) //Start control start
        {
            size_uc = 4;

            byte slaveAddress = (byte)(ptrSensor.SCCAccess.nsccAddress);
            byte[] buf = new byte[size_uc];

            // Only the low 12 bits of controlnum are sent, one nibble per byte under the prefixes
            // 0xD0, 0xE0 and 0xF0, then 0xC5. For example 300 (0x12C) gives 0xDC, 0xE2, 0xF1,
            // 0xC5. Values above 4095 lose their upper bits.
            buf[0] = (byte)(0xD0|((controlnum >> 0x00) & 0x0F));
            buf[1] = (byte)(0xE0|((controlnum >> 0x04) & 0x0F));
            buf[2] = (byte)(0xF0|((controlnum >> 0x08) & 0x0F));
            buf[3] = (byte)(0xC5);

			bRet = writeSimpleI2C_OneShotNTimes(Subch, slaveAddress, buf, IIC_READ_BYTE_NUM.IIC_DATA32.mValue);
			if (bRet == false) {
				Log.e("Motion Pendulum", "CONTROL_START Write Fail");
				return false;
			}
			else {
				Log.e("Motion Pendulum", "CONTROL_START Write Success");
				return true;
			}
        }
		else {
			Log.e("Motion Pendulum", "Control Option is invalid = " + controlch);
			return  false;
		}

        return false;
    }

    private int CalibrationPointfloatToADC(ScSensorInfo ptrSensor, int ch, double fvalue) {
        int result_adc = 0;

        List<CalibrationFunction> cal_func = ptrSensor.CalibrationInfo.calFuncList;
        CalibrationFunction cal_vals = cal_func.get(0);
        double  m = 0.0, n = 0.0;
        double tempfvalue = 0.0;

        double[] double_zoffset = ptrSensor.CalibrationInfo.ZeroOffset;

        // Each branch inverts the calibration line to turn a physical value back into a raw ADC
        // count. The (int) cast truncates toward zero.
        if(cal_vals.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_1POINT) {
            // With one point the line passes through the origin. For example a factory point
            // {10.0, 2000} gives m = 0.005, so fvalue 5.0 with zero offset 0 maps to 1000.
            m = (cal_vals.ktype_coefficients_factory[0][0] / cal_vals.ktype_coefficients_factory[0][1]);

            tempfvalue = (fvalue - double_zoffset[0]) / m;

            result_adc = (int)tempfvalue;
        } else if(cal_vals.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_2POINT) {
            // With two points the line passes through both. For example (10, 3000) and (0, 1000)
            // give m = 0.005 and n = -5, so fvalue 5.0 maps to (5 + 5) / 0.005 = 2000.
            m = (cal_vals.ktype_coefficients_factory[0][0] - cal_vals.ktype_coefficients_factory[1][0]) /
                    (cal_vals.ktype_coefficients_factory[0][1] - cal_vals.ktype_coefficients_factory[1][1]);

            n = cal_vals.ktype_coefficients_factory[1][0] - (m * cal_vals.ktype_coefficients_factory[1][1]);

            tempfvalue = (fvalue - double_zoffset[0] - n) / m;

            result_adc = (int) tempfvalue;
        } else if(cal_vals.ncalFunction ==  SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_3POINT) {
            // With three points there are two segments. Segment 1 joins points 0 and 1; segment 2
            // joins points 1 and 2. The user set is used only when issetuser is true, otherwise
            // the factory set.
            double m1 = 0, n1 = 0, m2 = 0, n2 = 0;
            double min_value = 0.0, max_value = 0.0;

            if(cal_vals.issetuser) {
                m1 = (cal_vals.ktype_coefficients_user[0][0] - cal_vals.ktype_coefficients_user[1][0]) /
                        (cal_vals.ktype_coefficients_user[0][1] - cal_vals.ktype_coefficients_user[1][1]);
                n1 = cal_vals.ktype_coefficients_user[1][0] - (m1 * cal_vals.ktype_coefficients_user[1][1]);

                m2 = (cal_vals.ktype_coefficients_user[1][0] - cal_vals.ktype_coefficients_user[2][0]) /
                        (cal_vals.ktype_coefficients_user[1][1] - cal_vals.ktype_coefficients_user[2][1]);

                n2 = cal_vals.ktype_coefficients_user[2][0] - (m2 * cal_vals.ktype_coefficients_user[2][1]);

                if (cal_vals.ktype_coefficients_user[1][1] > cal_vals.ktype_coefficients_user[0][1]) {
                    min_value = (cal_vals.ktype_coefficients_user[0][1]) * m1 +
                            n1 + double_zoffset[0];
                    max_value = (cal_vals.ktype_coefficients_user[1][1]) * m1 + n1;
                } else {
                    min_value = (cal_vals.ktype_coefficients_user[1][1]) * m1 +
                            n1 + double_zoffset[0];
                    max_value = (cal_vals.ktype_coefficients_user[0][1]) * m1 + n1;
                }
            } else {
                m1 = (cal_vals.ktype_coefficients_factory[0][0] - cal_vals.ktype_coefficients_factory[1][0]) /
                        (cal_vals.ktype_coefficients_factory[0][1] - cal_vals.ktype_coefficients_factory[1][1]);

                n1 = cal_vals.ktype_coefficients_factory[1][0] - (m1 * cal_vals.ktype_coefficients_factory[1][1]);

                m2 = (cal_vals.ktype_coefficients_factory[1][0] - cal_vals.ktype_coefficients_factory[2][0]) /
                        (cal_vals.ktype_coefficients_factory[1][1] - cal_vals.ktype_coefficients_factory[2][1]);

                n2 = cal_vals.ktype_coefficients_factory[2][0] - (m2 * cal_vals.ktype_coefficients_factory[2][1]);

                if (cal_vals.ktype_coefficients_factory[1][1] > cal_vals.ktype_coefficients_factory[0][1]) {
                    min_value = (cal_vals.ktype_coefficients_factory[0][1]) * m1 +
                            n1 + double_zoffset[0];
                    max_value = (cal_vals.ktype_coefficients_factory[1][1]) * m1 + n1;
                } else {
                    min_value = (cal_vals.ktype_coefficients_factory[1][1]) * m1 +
                            n1 + double_zoffset[0];
                    max_value = (cal_vals.ktype_coefficients_factory[0][1]) * m1 + n1;
                }
            }

            // Values inside segment 1's end points, shifted by the zero offset, use segment 1.
            // Everything else, on either side, uses segment 2.
            if(fvalue >= min_value && fvalue <= max_value + double_zoffset[0]) {
                tempfvalue = (fvalue - double_zoffset[0] - n1) / m1;
            } else {
                tempfvalue = (fvalue - double_zoffset[0] - n2) / m2;
            }

            result_adc = (int) tempfvalue;
        }

        Log.e("kbm", "CalibrationPointfloatToADC fv="+fvalue+",adc="+result_adc);

        return result_adc;
    }

    public void sensorBoxInnerSensorSelect(int sensor_channel_Select) {
        int _size = 4;
        ByteBuffer buf = ByteBuffer.allocate(_size);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // The selection goes out as a 4-byte little-endian payload.
        buf.putInt(sensor_channel_Select);
        SMBLMessage cmd = SMBLMessage.createMessage(MTSYNC_CMD_INNER_SENSOR_ENABLE, buf.array(), 0, _size);
        // The flag is reset to WAIT before sending, so an OK left from an earlier command is not
        // taken as this ack.
        mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.WAIT;
        // Up to 3 attempts. If none is acked, the method returns without any other signal.
        for (int retrycount = 0; retrycount < 3; retrycount++) {
            Log.e("kbm", "SensorBox Inner Sensor Select");
            InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
            if (WaitforACK(mWaitAckSyncObj_SensorBoxSensorSelect, InterfaceDevice.getAckTimeoutMS())==true) {
                // A nonzero selection clears all four detect flags so the sensors are detected
                // again.
                if (sensor_channel_Select != 0) {
                    for (int i = 0; i < 4; i++) {
                        mSensorDetectFlg[i] = 0;
                    }
                }
                return;
            }
        }
    }

    public double GetSnapshotADCValue(int channel) {
        // channel must be within Snapshot_adc_value.
        return Snapshot_adc_value[channel];
    }

    private class WaiterThread extends Thread {
        byte recvbuf[] = new byte[4096];
        int recvsize;

        public boolean isRun = false;
        public boolean stopflg = false;
        @Override
        public void run() {
            setName("SMBLInterface@WaiterThread");
            // The loop runs only while stopflg is true; clearing it ends the thread.
            while (stopflg) {
                // The device is read once into a local, so a concurrent change of InterfaceDevice
                // does not affect this pass.
                SMBLDevice device = InterfaceDevice;
                if (device != null) {
                    if (device.hasReadData()) {
                        recvsize = device.readBytes(recvbuf, recvbuf.length);
                        if (recvsize > 0) {
                            SMBLMessage[] recvMsgs = SMBLMessage.createFromRecvBuffer(recvbuf, recvsize);
                            for (int i = 0; i < recvMsgs.length; i++) {
                                SMBLMessage recvMsg = device.preprocessMessage(recvMsgs[i], SMBLInterface.this);
                                Boolean ret = ProcessPacket(recvMsg);
                                // A false result drops the remaining messages parsed from this
                                // buffer.
                                if (ret == false) break;
                            }
                        }
                    }
                    else {
                        try {
                            device.waitReadData(1); // Read데이타가 없으면 기다려본다.
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
                else {
                    try {
                        // With no device the thread polls every 10 ms instead of blocking on
                        // reads.
                        Thread.sleep(10);
                    } catch (Exception e) {
                        // ignored
                    }
                }
            }
        }
    }
    private boolean SetKtype_UniqID(int channel, int setuniq, int setcalinput) {
        byte[] where_write_ktype_databuf = new byte[16];    //  uniq id

        // The frame layout is 'W', 'Z', 0xa5, then address, byte count and data. The length passed
        // to the write is 5 plus the data bytes.
        where_write_ktype_databuf[0] = ('W');
        where_write_ktype_databuf[1] = ('Z');
        where_write_ktype_databuf[2] = ((byte)0xa5);

        where_write_ktype_databuf[3] = (byte)0x78; // address
        where_write_ktype_databuf[4] = (byte)0x04; //  length write
        // The uid is written as 4 big-endian bytes at address 0x78, 9 bytes in all.
        ByteUtil.castInt32_To_ByteArray(setuniq, ByteOrder.BIG_ENDIAN, where_write_ktype_databuf, 5);
        if (!writeSimpleI2C_32Byte(channel, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, where_write_ktype_databuf, 9)) {
            return false;
        }

        // Passing -1 skips the 16-bit calibration input write at address 0x00.
        if (setcalinput!=-1) {
            where_write_ktype_databuf[0] = ('W');
            where_write_ktype_databuf[1] = ('Z');
            where_write_ktype_databuf[2] = ((byte) 0xa5);

            where_write_ktype_databuf[3] = (byte) 0x00; // address
            where_write_ktype_databuf[4] = (byte) 0x02; //  length write
            ByteUtil.castInt16_To_ByteArray((short) setcalinput, ByteOrder.BIG_ENDIAN, where_write_ktype_databuf, 5);
            if (!writeSimpleI2C_32Byte(channel, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, where_write_ktype_databuf, 7)) {
                return false;
            }
        }
        return true;
    }

    private boolean WriteKtype_Calinfo(ScSensorInfo ptrSensor, int Subch, Boolean calindex, int type_count, int[] databuf_int, float[] databuf_float, int pointCount) {
        // Running commands are stopped before the calibration area is rewritten. SetCalibration
        // starts them again with Ktype_Command_Start after the read-back.
        Ktype_Command_Stop(Subch, KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS);
        int nUniqid = getSensorId(ptrSensor);
        if (nUniqid == -1) return false;

        byte[] where_write_ktype_databuf = new byte[32];
        // Only the low 8 bits of type_count are sent as the point count.
        byte type_count_byte = (byte) (type_count & 0xFF);


        byte GroupOrder1 = 0; byte GroupOrder2 = 0; byte GroupOrder3 = 0;    //GroupType 0

        //type_count 가 number 의미입니다.
        if(calindex == false) {
            GroupOrder1 = (byte) 0x43;
            GroupOrder2 = (byte) 0x44;
            GroupOrder3 = (byte) 0x60;
        }
        else {
            GroupOrder1 = (byte) 0x13;
            GroupOrder2 = (byte) 0x14;
            GroupOrder3 = (byte) 0x30;
        }

        where_write_ktype_databuf[0] = ('W');
        where_write_ktype_databuf[1] = ('Z');
        where_write_ktype_databuf[2] = ((byte) 0xa5);
        where_write_ktype_databuf[3] = GroupOrder1;	//address
        where_write_ktype_databuf[4] = (byte) 0x01;	//length
        where_write_ktype_databuf[5] = type_count_byte;

        int write_result = 0;
        // Each frame gets up to 5 attempts with 10 ms between them. After each success there is a
        // 100 ms pause before the next frame.
        for (int r = 0; r < 5; r++) {
            if (writeSimpleI2C_32Byte(Subch, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, where_write_ktype_databuf, 6)) {
                write_result = 1;
                break;
            }
            SystemClock.sleep(10);
        }
        if (write_result == 0) {
            Log.e("kbm", "WriteKtype_Calinfo error-0");
            return false;
        }
        SystemClock.sleep(100);
        //******************************
        //next round calibration voltage  value //****
        where_write_ktype_databuf[0] = ('W');
        where_write_ktype_databuf[1] = ('Z');
        where_write_ktype_databuf[2] = ((byte) 0xa5);
        where_write_ktype_databuf[3] = GroupOrder2;    //address sample number 2nd index calibration voltage + 4
        where_write_ktype_databuf[4] = ((byte) 0x04);    //length, float 단위로
        for (int s = 0; s < type_count;) {
            // The floats are packed 4 bytes apart from GroupOrder2. For example s = 2 writes to
            // 0x44 + 8 = 0x4C. With type_count 7 the block ends exactly at GroupOrder3 (0x44 + 28
            // = 0x60, 0x14 + 28 = 0x30), so a larger count would overwrite the ADC block.
            where_write_ktype_databuf[3] = (byte) ((s * 4) + GroupOrder2);
            ByteUtil.castFloat_To_ByteArray(databuf_float[s], ByteOrder.LITTLE_ENDIAN, where_write_ktype_databuf, 5);

            write_result = 0;
            for (int retry = 0; retry < 5; retry++) {
                if (writeSimpleI2C_32Byte(Subch, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, where_write_ktype_databuf, 9)) {
                    write_result = 1;     //ok
                    break;
                } else {
                    SystemClock.sleep(10);
                    write_result = 0;
                }
            }
            if (write_result == 0) {
                Log.e("kbm", "WriteKtype_Calinfo error-1="+s);
                return false;
            }
            SystemClock.sleep(100);
            s += 1;
        }
        //*****************************************************************************
        //next round calibration adc value //****
        where_write_ktype_databuf[0] = ('W');
        where_write_ktype_databuf[1] = ('Z');
        where_write_ktype_databuf[2] = ((byte) 0xa5);
        where_write_ktype_databuf[3] = GroupOrder3;	//address sample number 3rd index + type count * 2
        where_write_ktype_databuf[4] = ((byte) 0x02);	//length.
        for( int s = 0; s < type_count;) { //1point calibration count 2byte s개로 계산한다.
            // The ADC values are packed 2 bytes apart from GroupOrder3. For example s = 2 writes
            // to 0x60 + 4 = 0x64. Seven values end at 0x6E, below the 0x78 uid address.
            where_write_ktype_databuf[3] = (byte) ((s*2)+ GroupOrder3);    //address sample number 3rd index + type count *2
            ByteUtil.castUint16_To_ByteArray(databuf_int[s], ByteOrder.LITTLE_ENDIAN, where_write_ktype_databuf, 5);

            write_result = 0;
            for (int retry = 0; retry < 5; retry++) {
                if (writeSimpleI2C_32Byte(Subch, (byte) KD_I2C_SENSOR_KTYPE_REDEFINE_BASE_ADDRESS, where_write_ktype_databuf, 7)) {
                    write_result = 1;     //ok
                    break;
                } else {
                    SystemClock.sleep(10);
                    write_result = 0;
                }
            }
            if (write_result == 0) {
                Log.e("kbm", "WriteKtype_Calinfo error-3="+s);
                return false;
            }
            SystemClock.sleep(100);
            s += 1;
        }
        // The write can leave the sensor reporting a different id, so the uid is rewritten up to
        // 10 times, 300 ms apart, until the read-back matches. The method returns true whether or
        // not it ends up matching.
        int sensorwhoami = 0;
        sensorwhoami = Read_Ktype_SensorID(Subch);
        if (sensorwhoami!=nUniqid) {
            for (int retry=0; retry <10;retry++) {
                SetKtype_UniqID(Subch, nUniqid,  -1);
                Log.e("kbm", "error after sensorwhoami ="+Integer.toHexString(sensorwhoami));
                SystemClock.sleep(300);
                sensorwhoami = Read_Ktype_SensorID(Subch);
                if (sensorwhoami==nUniqid) break;
            }
        }
        Log.e("kbm", "----------sensorwhoami ="+Integer.toHexString(sensorwhoami));
        return true;
    }

    public I2C_ReadWriteSimpleDesc getSnapshotI2CDescSimple() {
        return m_snapshot_I2CDescSimple;
    }

    private static long getUnsignedInt(int x) {
        // This widens without sign extension. For example -1 becomes 4294967295.
        return x & 0x00000000FFFFFFFFL;
    }

    private static long getUnsignedShort(int x) {
        // This keeps the low 16 bits. For example -1 becomes 65535.
        return x & 0x0000FFFFL;
    }

    public int addSensor(String address) {
        return InterfaceDevice.addSensor(address);
    }

    public List<String> getConnectedSensorAddressList() {
        return InterfaceDevice.getConnectedSensorAddressList();
    }

    public int checkSensorConnected(int channel){
        return InterfaceDevice.checkSensorConnected(channel);
    }

    public void disconnectIndividualSensor(int position){
        InterfaceDevice.disconnectIndividualSensor(position);
    }

    public boolean addSensorEnabled(){
        return InterfaceDevice.addSensorEnabled();
    }

    public void updateSensor(int uniqid, boolean allowAdc){
        InterfaceDevice.updateSensor(uniqid, allowAdc);
    }

    private static boolean checkBound(double center, double upDeviation, double downDeviation, double value) {
        // The open interval is (center - downDeviation, center + upDeviation), with both ends
        // excluded. For example center 10, upDeviation 1 and downDeviation 2 accept only
        // 8 < value < 11.
        return (  value < (center + upDeviation) &&  ((center - downDeviation) < value) );
    }

    private enum CommandStatus {
        WAIT,
        OK,
        FAIL
    }

    /**
     * Separate instances per command kind keep their flags independent, and each starts in WAIT.
     * The tag only names the object.
     */
    private static class SyncObject {
        public final String mTag;
        /**
         * New sync objects start in WAIT until an ack changes the flag.
         */
        public CommandStatus mFlag = CommandStatus.WAIT;

        public SyncObject(String tag) {
            mTag = tag;
        }
    }

    public interface SMBLInterfaceListener {
        public void onDisconnectInterface();
    }
}

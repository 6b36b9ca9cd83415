package com.welsano;

import android.util.Log;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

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
            recv_data_index += m_count;
        }
        return;
    }

    /**
     * Separate instances per command kind keep their flags independent, and each starts in WAIT.
     * The tag only names the object.
     */
    private static class SyncObject {
        public final String mTag;
        public CommandStatus mFlag = CommandStatus.WAIT;

        public SyncObject(String tag) {
            mTag = tag;
        }
    }

    public interface SMBLInterfaceListener {
        public void onDisconnectInterface();
    }

}

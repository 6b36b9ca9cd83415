package com.welsano;
import android.util.Log;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.Calibration_EEPROM;
import com.welsano.data.Calibration_EEPROM_FORMULA;
import com.welsano.data.Calibration_EEPROM_ZMDB;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.CALIBRATION_FORMULA;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SENSOR_ID_CODE;
import com.welsano.enums.SENSOR_TYPE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {

    private int mNewSensorDetectFlg[];
    private double raingauge_starttime_tick;
    private double raingauge_cc_sum;
    private double raingauge_short_time_tick;
    private double raingauge_time_sec_sum;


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
            if (true == readSimpleI2Ceeprom(nch, (byte) 0x57, (byte) (i + addr), ntOneByteRead, bytenums)) {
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
            rn_Val[2] = (byte) 0x71;
            if ((writeSimpleI2C_32Byte(nch, (byte) 0x00, rn_Val, IIC_READ_BYTE_NUM.IIC_DATA24.mValue))) {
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
                    success = Ktype_Command_Start(nch, 113);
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
                        success = Ktype_Command_Start(nch, 113);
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


}

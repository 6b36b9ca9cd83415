package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.nio.ByteOrder;

public class SMBLInterface {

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

        // Each read is tried up to five times. A failure is only logged, and parsing goes on with
        // whatever the buffer already holds.
        for (i = 0; i < 5; i++) {
            evtReadStatus = readSimpleI2CKTypeAddress_32Byte(moduleNum, addr, (byte) 0x13, rdata, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);
            if (evtReadStatus)
                break;
        }
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error-2");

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
                // The count comes from the raw byte just read, not from the type adjusted above.
                coefficientcount = rdata[0];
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
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error-1");


        float fy;
        int start = 0;
        CalibrationFunction callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);
        for (i = 0; i < coefficientcount; i++) {
            // Point i sits at byte offset 4*i, little-endian.
            start = 0 + (i * 4);
            fy = ByteUtil.castByteArray_To_Float(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_factory[i][0] = fy;
            Log.e("kbm", "read factory cal sensor = " + i + ",value=" + fy + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rdata, start, ByteOrder.LITTLE_ENDIAN)));
            if (fy == Float.NaN) {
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
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error0");

        //Factory Calibration ADC코드는 float형이 아닌 Integer값. int값, signed/unsigned타입으로 나눠진다.

        callFunc = t_Sensordata.CalibrationInfo.calFuncList.get(0);
        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 2;

            // The same two bytes FF FF give -1 when signed and 65535 when unsigned.
            double jindo = t_Sensordata.SCCAccess.isSigned
                    ? (int) ByteUtil.castByteArray_To_Int16(rdata, start, ByteOrder.LITTLE_ENDIAN)
                    : ByteUtil.castByteArray_To_Uint16(rdata, start, ByteOrder.LITTLE_ENDIAN);

            callFunc.ktype_coefficients_factory[i][1] = jindo;
            Log.e("kbm", "read factory cal adc = " + i + ",value=" + jindo);
            // Only an unsigned read can reach 65535. The signed range stops at 32767.
            if (jindo >= 65535)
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
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error1");

        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 4;
            fy = ByteUtil.castByteArray_To_Float(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_user[i][0] = fy;
            Log.e("kbm", "read user cal sensor = " + i + ",value=" + fy + ", toHex = " + Integer.toHexString(ByteUtil.castByteArray_To_Int32(rdata, start, ByteOrder.LITTLE_ENDIAN)));
            if (fy == Float.NaN) {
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
        if (!evtReadStatus)
            Log.e("kbm", "SimpleI2CRead_ktype error2");

        for (i = 0; i < coefficientcount; i++) {
            start = 0 + i * 2;

            double jindo = t_Sensordata.SCCAccess.isSigned
                    ? (int) ByteUtil.castByteArray_To_Int16(rdata, start, ByteOrder.LITTLE_ENDIAN)
                    : ByteUtil.castByteArray_To_Uint16(rdata, start, ByteOrder.LITTLE_ENDIAN);
            callFunc.ktype_coefficients_user[i][1] = jindo;
            Log.e("kbm", "read user cal adc = " + i + ",value=" + jindo);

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
                for (int ijk = 0; ijk < 2; ijk++)
                    for (int k = ijk + 1; k < 3; k++)
                        if (adc_value[ijk] > adc_value[k]) {
                            temp_adc_value = adc_value[k];
                            adc_value[k] = adc_value[ijk];
                            adc_value[ijk] = temp_adc_value;

                            temp_value = value[k];
                            value[k] = value[ijk];
                            value[ijk] = temp_value;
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


                if (ap == Float.NaN || B2 == Float.NaN || A == Float.NaN || B == Float.NaN || B1 == Float.NaN) {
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



        // Failures of the earlier reads are only logged, so this reflects just the flag read at
        // 0x43.
        return evtReadStatus;
    }
}

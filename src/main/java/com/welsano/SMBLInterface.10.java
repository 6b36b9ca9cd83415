package com.welsano;
import android.util.Log;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.data.UnitAccess;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import com.welsano.enums.SMBL_PHOTOGATE_MTREQUEST_COMMAND;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {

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
        int eDigtipe = currentSensor.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
        boolean PgNullRangeisRange = eDigtipe == 0;

        if (PgNullRangeisRange) // Range Null 일경우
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



}

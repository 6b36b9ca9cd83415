package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import java.nio.ByteOrder;
import java.util.Iterator;

public class SMBLInterface {   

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

        if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, (byte)(0x71), (byte)(0x78), rData, 4))
        {
            readSensorID = ByteUtil.castByteArray_To_Int32(rData,0,ByteOrder.LITTLE_ENDIAN);
        }

        return readSensorID;
    }

    private int Read_Ktype_SensorIDZero(int _driverHandle)
    {
        int readSensorID = -1;

        byte[] rData = new byte[16];

        if (readSimpleI2CKTypeAddress_32Byte(_driverHandle, (byte)(0x71), (byte)(0x00), rData, 2))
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
            readSensorID = (readSensorID<<8) | (int)(rData[0] & 0xff); 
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

        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, (byte)(SlaveAddress), cmd, _delay);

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

        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, (byte)(SlaveAddress), cmd, 5);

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
        boolean success = writeSimpleI2C_OneShotNTimes(_driverHandle, (byte)(SlaveAddress), cmd, 5);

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

             readSimpleI2CKTypeAddress_32Byte(_driverHandle, SlaveAddress, (byte)values_ReadBuff_Address, buff, 4);
             int idx = (int)(buff[3] & 0xff);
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
         preValue[15] = (double)1013.25;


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

         WriteBuffer[0] = (byte)(_address);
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
         WriteBuffer[1] = (byte)(curParam);        //0xA0(ParamSet)  |  Parameter RAM OFFSET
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
         boolean success = writeSimpleI2C_32Byte(_driverHandle, (byte)(SlaveAddress), cmd, IIC_READ_BYTE_NUM.IIC_DATA16.mValue);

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
         rData[1] = (byte)(bCurSetting);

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

}

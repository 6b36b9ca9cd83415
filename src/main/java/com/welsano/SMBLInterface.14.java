package com.welsano;
import android.os.SystemClock;
import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.PHOTOGATE_MODE;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

public class SMBLInterface {
    public SMBLDevice InterfaceDevice = null;

    private double[] Snapshot_adc_value;

    private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;

    private SyncObject mWaitAckSyncObj_SensorBoxSensorSelect;

    // SensorBox 센서 체크 flag
    private int[] mSensorDetectFlg;
    private int[] mSensorRange;

    private boolean HBL_ReadWriteStop() {
        Log.e("kbm", "HBL_ReadWriteStop ++++.........");
        // The stop command carries no payload. The result is true only if it is acked within the
        // device's ack timeout.
        SMBLMessage msg = SMBLMessage.createMessage(0x1000000E, null, 0, 0);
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
                        if (Ktype_Command_Start(Subch, 0x71)) {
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

			byte una = (byte)(ptrSensor.SCCAccess.nsccAddress);
            byte[] buf = new byte[size_uc];
            buf[0] = (byte)(0xC0|0x00);

			// The ready byte is written up to 5 times. If all attempts fail, control falls through
			// to the final return false.
			for (int i = 0; i < 5; i++) {
				bRet = writeSimpleI2C_32Byte(Subch, una, buf, IIC_READ_BYTE_NUM.IIC_DATA8.mValue);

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

            byte una = (byte)(ptrSensor.SCCAccess.nsccAddress);
            byte[] buf = new byte[size_uc];

            // Only the low 12 bits of controlnum are sent, one nibble per byte under the prefixes
            // 0xD0, 0xE0 and 0xF0, then 0xC5. For example 300 (0x12C) gives 0xDC, 0xE2, 0xF1,
            // 0xC5. Values above 4095 lose their upper bits.
            buf[0] = (byte)(0xD0|((controlnum >> 0x00) & 0x0F));
            buf[1] = (byte)(0xE0|((controlnum >> 0x04) & 0x0F));
            buf[2] = (byte)(0xF0|((controlnum >> 0x08) & 0x0F));
            buf[3] = (byte)(0xC5);

			bRet = writeSimpleI2C_OneShotNTimes(Subch, una, buf, IIC_READ_BYTE_NUM.IIC_DATA32.mValue);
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

    public void sensorBoxInnerSensorSelect(int senor_channel_Select) {
        int _size = 4;
        ByteBuffer buf = ByteBuffer.allocate(_size);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        // The selection goes out as a 4-byte little-endian payload.
        buf.putInt(senor_channel_Select);
        SMBLMessage m2 = SMBLMessage.createMessage(0x14000120, buf.array(), 0, _size);
        // The flag is reset to WAIT before sending, so an OK left from an earlier command is not
        // taken as this ack.
        mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.WAIT;
        // Up to 3 attempts. If none is acked, the method returns without any other signal.
        for (int retrycount = 0; retrycount < 3; retrycount++) {
            Log.e("kbm", "SensorBox Inner Sensor Select");
            InterfaceDevice.writeBytes(m2.getByteArray(), m2.length(), null);
            if (WaitforACK(mWaitAckSyncObj_SensorBoxSensorSelect, InterfaceDevice.getAckTimeoutMS())==true) {
                // A nonzero selection clears all four detect flags so the sensors are detected
                // again.
                if (senor_channel_Select != 0) {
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

    private Boolean writecalibration_for_command_skip;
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
        if (!writeSimpleI2C_32Byte(channel, (byte) 0x71, where_write_ktype_databuf, 9)) {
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
            if (!writeSimpleI2C_32Byte(channel, (byte) 0x71, where_write_ktype_databuf, 7)) {
                return false;
            }
        }
        return true;
    }

    private boolean WriteKtype_Calinfo(ScSensorInfo ptrSensor, int Subch, Boolean calindex, int type_count, int[] databuf_int, float[] databuf_float, int x) {
        // Running commands are stopped before the calibration area is rewritten. SetCalibration
        // starts them again with Ktype_Command_Start after the read-back.
        Ktype_Command_Stop(Subch, 0x71);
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
        where_write_ktype_databuf[3] = (byte) GroupOrder1;	//address
        where_write_ktype_databuf[4] = (byte) 0x01;	//length
        where_write_ktype_databuf[5] = type_count_byte;

        int write_result = 0;
        // Each frame gets up to 5 attempts with 10 ms between them. After each success there is a
        // 100 ms pause before the next frame.
        for (int r = 0; r < 5; r++) {
            if (writeSimpleI2C_32Byte(Subch, (byte) 0x71, where_write_ktype_databuf, 6)) {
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
            for (int strl = 0; strl < 5; strl++) {
                if (writeSimpleI2C_32Byte(Subch, (byte) 0x71, where_write_ktype_databuf, 9)) {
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
            for (int strl = 0; strl < 5; strl++) {
                if (writeSimpleI2C_32Byte(Subch, (byte) 0x71, where_write_ktype_databuf, 7)) {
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
            for (int oo=0; oo <10;oo++) {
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

    private static class SyncObject {
        /**
         * New sync objects start in WAIT until an ack changes the flag.
         */
        public CommandStatus mFlag = CommandStatus.WAIT;
        public final String mTag;

        public SyncObject (String tag) {
            mTag = tag;
        }
    }

    private static boolean checkBound(double mvalue, double mdeviation, double f, double value) {
        // The open interval is (mvalue - f, mvalue + mdeviation), with both ends excluded. For
        // example mvalue 10, mdeviation 1 and f 2 accept only 8 < value < 11.
        return (  value < (mvalue + mdeviation) &&  ((mvalue - f) < value) );
    }

    public interface SMBLInterfaceListener {
        void onDisconnectInterface();
    }

    private enum CommandStatus {
        WAIT,
        OK,
        FAIL
    }
}

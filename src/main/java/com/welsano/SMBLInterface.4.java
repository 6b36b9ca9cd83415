package com.welsano;
import android.util.Log;

import com.renritro.common.ArrayUtil;
import com.renritro.common.ByteUtil;
import com.welsano.enums.HBL_INTRRUPT_MODE;
import com.welsano.enums.I2C_CLK_SPEED;
import com.welsano.enums.I2C_PROTOCOL_TYPE;
import com.welsano.enums.IIC_READ_BYTE_NUM;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SMBLInterface {
	
	public SMBLDevice InterfaceDevice = null;
	public SMBLDevice InterfaceDevice_usb = null;
	private boolean isInterfaceConnected;
	private ByteBuffer SensorSnapshotData;
	private int SensorConnectFlg;
	
	private int[] mSensorDetectFlg;
	private int FirmwareUpdate_side;
	private int FirmwareUpdate_version_index;
	private double sensordetecskipindex;
	
	private SyncObject mWaitAckSyncObj;
	private SyncObject mWaitAckSyncObj_WriteSimple;
	private SyncObject mWaitAckSyncObj_Read;
	private SyncObject mWaitAckSyncObj_ReadSimple;
	private SyncObject mWaitAckSyncObj_CheckConnect;
    private SyncObject mWaitAckSyncObj_SensorCheck;
	private SyncObject mWaitAckSyncObj_FirmwareUpdate;
	private Boolean writecalibration_for_command_skip;
	public Boolean sensordetect_for_command_skip;
	
	private int[] mSensorRange;
	private SMBLInterfaceListener mListener;
	
// interface 함수 부분
    /**
	 * 펌웨어 업데이트 함수..
	 * @return true : 성공, false : 실패
	 */
	public boolean frimwareUpdate(byte[] raw0, byte[] raw1)
	{
		byte[] raw;
		
		SMBLMessage cmd = SMBLMessage.createMessage(268435483, null, 0, 0);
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
				SMBLMessage cmd_block = SMBLMessage.createMessage(268435487, bb.array(), 0, 2056);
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
			
			SMBLMessage cmd_end = SMBLMessage.createMessage(268435485, bb_end.array(), 0, 12);
			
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
						SensorConnectFlg = (byte)(SensorConnectFlg & ~(1<<ch));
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
		SMBLMessage cmd = SMBLMessage.createMessage(268435473, null, 0, 0);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.WAIT;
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
	
	
	private int SensorConnectFlg_old;
	private int SensorConnectFlg_error_cnt;
	private boolean setHBL_I2C_CheckData(I2C_PlugCheckSimpleDesc CheckData_Desc)
	{
		byte[] raw	= CheckData_Desc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(302006272, raw, 0, raw.length);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
			
		mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.WAIT;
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
	
	
	
	private byte[] oneshotmsgbuff;
	private int oneshotmsg_check_count;	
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
			cmd = SMBLMessage.createMessage(268435462, raw, 0, raw.length);
		}
		else
		{
			cmd = SMBLMessage.createMessage(352321553, null, 0,0);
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
		
		SMBLMessage cmd = SMBLMessage.createMessage(268435462, raw, 0, raw.length);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), pDesc);
			
		mWaitAckSyncObj_Read.mFlag = CommandStatus.WAIT;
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
		
		SMBLMessage cmd = SMBLMessage.createMessage(362807297, raw, 0, raw.length);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		mWaitAckSyncObj_ReadSimple.mFlag = CommandStatus.WAIT;
		if (true == WaitforACK(mWaitAckSyncObj_ReadSimple,InterfaceDevice.getAckTimeoutMS()))
		{
			return true;
		}
			
		return false;
	}
	
	private boolean readHBLDataMeasureRun(I2C_IoTimeEventDesc pDesc)
	{
		byte[] raw = pDesc.serializeData();
		
		SMBLMessage cmd = SMBLMessage.createMessage(268435466, raw, 0, raw.length);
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
		
		SMBLMessage cmd = SMBLMessage.createMessage(362807298, raw, 0, raw.length);
		InterfaceDevice.writeBytes(cmd.getByteArray(), cmd.length(), null);
		
		mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.WAIT;
		boolean is_ack_ok = WaitforACK(mWaitAckSyncObj_WriteSimple,InterfaceDevice.getAckTimeoutMS());
		if( !is_ack_ok)
		{
			Log.e("kbm", "HBL_Write_Data fail.........");
		}
		
		return is_ack_ok;
	}
	
	
	private I2C_IoTimeEventDesc m_snapshot_I2CDesc;
	private I2C_ReadWriteSimpleDesc m_snapshot_I2CDescSimple;
	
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
	
	
	private int[] m_SensorIOFlg_lo;
	private int[] m_SensorIOFlg_hi;
	public int SensorDetect(){
		// When not yet connected, the device state maps to -1 for connected, -3 for connecting and
		// -2 for not connected. Any other state falls through to detection.
		if (isInterfaceConnected == false)
		{
			int con_ret = CheckInterfaceConnect();
			if (con_ret == SMBL_DEVICE_STATE.DEVICE_CONNECTED._state)
			{
				return -1;
			}
			else if (con_ret == SMBL_DEVICE_STATE.DEVICE_CONNECTING._state)
			{
				return -3;
			}
			else if (con_ret == SMBL_DEVICE_STATE.DEVICE_NOT_CONNECT._state)
			{
				return -2;
			}
		}

		// skip 플래그가 하나라도 설정되어 있으면 검사하지 않음
		if (writecalibration_for_command_skip || sensordetect_for_command_skip)
		{
			return 0;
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
			return 0;
        }

		// This returns 1 for the first channel whose lo flag differs from its detect flag, or
		// whose lo flag is set while its hi flag is clear. That channel's range is reset to 1.
		// mSensorDetectFlg is not updated here.
		for(int iCount=0; iCount<4; iCount++){
			if (mSensorDetectFlg[iCount] != m_SensorIOFlg_lo[iCount]) {
				Log.d("SK","Cable Plug Status Changed!!!");
				Log.d("kbm", "Flg : " + Arrays.toString(mSensorDetectFlg) + " Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo));
				mSensorRange[iCount] = 1;
				return 1;
			} else if (m_SensorIOFlg_lo[iCount] == 1 && m_SensorIOFlg_hi[iCount] == 0) {
				Log.d("SK","Sensor Plug Status Changed!!!");
				Log.d("kbm", "Flg_lo : " + Arrays.toString(m_SensorIOFlg_lo) + " Flg_hi : " + Arrays.toString(m_SensorIOFlg_hi));
				mSensorRange[iCount] = 1;
				return 1;
			}
		}
		return 0;
	}
	
	private enum CommandStatus
	{
		WAIT,
		OK,
		FAIL,
	}
}

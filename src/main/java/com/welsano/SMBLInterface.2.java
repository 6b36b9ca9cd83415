package com.welsano;

import android.util.Log;
import com.renritro.common.ByteUtil;
import com.welsano.enums.IIC_READ_BYTE_NUM;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SMBLInterface {
  public SMBLDevice	InterfaceDevice = null;
  private BatteryNotifier mBatteryNotifier;

  private enum CommandStatus {WAIT, OK, FAIL}

  private SyncObject	mWaitAckSyncObj;			//< wait for ack command.
  private SyncObject	mWaitAckSyncObj_Write;
  private SyncObject	mWaitAckSyncObj_WriteSimple;
  private SyncObject	mWaitAckSyncObj_Read;
  private SyncObject	mWaitAckSyncObj_ReadSimple;
  private SyncObject	mWaitAckSyncObj_CheckConnect;
  private SyncObject	mWaitAckSyncObj_SensorCheck;
  private SyncObject	mWaitAckSyncObj_FirmwareUpdate;
  private SyncObject	mWaitAckSyncObj_SensorBoxSensorSelect;

  private I2C_ReadWriteSimpleDesc	m_snapshot_I2CDescSimple=null;
  private I2C_IoTimeEventDesc	m_snapshot_I2CDesc=null;

  private ByteBuffer	SensorSnapshotData;

  private boolean Issnapshotdatavalid;


  private int FirmwareVersion;

  private int FirmwareUpdate_side;
  private int FirmwareUpdate_version_index;

  private int SensorConnectFlg;

  private int		mBatteryFlag;
  private BatteryNotifier.BatteryState	mLastBatteryState;
  private int		mLastBatteryRemain;

  private I2C_IoTimeEventDesc	m_measure_I2CDesc;
  private double[]	m_measure_sampling_sec;
  private int[]		m_MeasureBuff_data;
  private double[]	m_MeasureBuff_time;
  private int[]		m_MeasureWrite_index_ch;

  private byte[]	m_Sensor_Detect_Address;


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


          if (1048576<= (m_MeasureWrite_index_ch[ch]+ch_data_count)) {
            {
              Log.e("SyncC", "수집된 데이터가, 최대 버퍼 크기보다 많다.  이런일이 어떤 경우에 발생하는거지?!!!");
            }
          }
          else {
            {
              int di=(ch* 1048576)+(m_MeasureWrite_index_ch[ch]);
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
      case 0x10000001:  // connect ack
        Log.e("SyncA", "sdk MTSYNC_CMD_CONNECT_OK =");
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case 0x1000000B:

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;



      case 0x1000001C:  // OS update init ack
        FirmwareUpdate_side=data.getInt(12);
        FirmwareUpdate_version_index=data.getInt(16);

        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_INIT_ACK.......FirmwareUpdate_side="+FirmwareUpdate_side+"FirmwareUpdate_version_index="+FirmwareUpdate_version_index);

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case 0x10000020:  // OS update write ack
        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_WRITE_ACK.......="+System.currentTimeMillis());
        synchronized (mWaitAckSyncObj_FirmwareUpdate) {
          mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_FirmwareUpdate.notifyAll();
        }
        break;


      case 0x1000001E:  // OS update end ack
        Log.d("SyncA","MTSYNC_CMD_OSUPDATE_END_ACK.......="+System.currentTimeMillis());
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;


      case 0x1000000F:
        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;

      case 0x44000013:  // checksum error ack
        {

          Log.e("SyncA","MTSYNC_CMD_CHECKSUM_ERROR_ACK........="+System.currentTimeMillis()+"chksum="+data.getInt(8)
                  +"chksum_cal="+data.getInt(16));
        }
        Objectnotifyall();
        break;


      case 0x10000028:   // get version ack
        FirmwareVersion=data.getInt(12);

        Log.d("SyncA","MTSYNC_CMD_GET_VERSION_ACK.....FirmwareVersion..="+FirmwareVersion);

        synchronized (mWaitAckSyncObj) {
          mWaitAckSyncObj.mFlag = CommandStatus.OK;
          mWaitAckSyncObj.notifyAll();
        }
        break;


      case 0x10000012:
        SensorConnectFlg = data.getInt(12);
        Log.d("SyncB", "SensorConnectFlg = 0x" + Integer.toHexString(SensorConnectFlg));
        synchronized (mWaitAckSyncObj_CheckConnect) {
          mWaitAckSyncObj_CheckConnect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_CheckConnect.notifyAll();
        }
        break;


      case 0x14000001:   // battery ack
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


      case 0x14000041:  // connect state ack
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


      case 0x12004001:  // check sensor ack
        synchronized (mWaitAckSyncObj_SensorCheck) {
          mWaitAckSyncObj_SensorCheck.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_SensorCheck.notifyAll();
        }
        break;


      case 0x10000009:  // write ack
        synchronized (mWaitAckSyncObj_Write) {
          mWaitAckSyncObj_Write.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_Write.notifyAll();
        }
        break;


      case 0x15C00021:  // write error ack
        synchronized (mWaitAckSyncObj_Write) {
          mWaitAckSyncObj_Write.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_Write.notifyAll();
        }
        break;



      case 0x10000007:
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



      case 0x12003000:  // read error ack
        Issnapshotdatavalid=false;
        ((Buffer) SensorSnapshotData).clear();

        synchronized (mWaitAckSyncObj_Read) {
          mWaitAckSyncObj_Read.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_Read.notifyAll();
        }
        break;



      case 0x12003002:
        MeasureDataReceiveByteWriteBuff(data);
        if (!InterfaceDevice.isMeasuring()) {
          HBL_ReadWriteStop();
          return false;
        }
        // 다음 case 로 이어져 스냅샷도 갱신한다.

      case 0x12003001:
        // 스냅샷 읽기 (byte swap 없음)
        {
          int byte_read_idx;
          int srcdata_index=28;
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
                    if ((byte_read_idx>=4096) || (byte_read_idx<=0)) {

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
                  srcdata_index += data.getInt(ch*4+12);
                }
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




      case 0x12110001:
        Log.d("SyncA","MTSYNC_CMD_SNAPSHOT_READ_LARGE_ACK........");
        break;


      case 0x12220002:  // measure data
        MeasureDataReceiveWriteBuff(data);
        break;

      case 0x14000121:  // sensor select ack
        synchronized (mWaitAckSyncObj_SensorBoxSensorSelect) {
          mWaitAckSyncObj_SensorBoxSensorSelect.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_SensorBoxSensorSelect.notifyAll();
        }
        break;

        // ---------------------------
        // I2C TO UART
        // ---------------------------
      case 0x15A00020:  // write ack
        synchronized (mWaitAckSyncObj_WriteSimple) {
          mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.OK;
          mWaitAckSyncObj_WriteSimple.notifyAll();
        }
        break;
      case 0x15B00001:  // write fail ack
        synchronized (mWaitAckSyncObj_WriteSimple) {
          mWaitAckSyncObj_WriteSimple.mFlag = CommandStatus.FAIL;
          mWaitAckSyncObj_WriteSimple.notifyAll();
        }
        break;
      case 0x15A00010:  // read ack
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

      case 0x15B00020:  // read fail ack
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
    int resultat = (octets[0] & 0xFF)
            + ((octets[1] & 0xFF) << 8)
            + ((octets[2] & 0xFF) << 16)
            + ((octets[3] & 0xFF) << 24);

    return resultat;
  }


}

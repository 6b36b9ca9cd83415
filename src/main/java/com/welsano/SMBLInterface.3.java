package com.welsano;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.util.Log;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.ConnectionType;
import com.welsano.enums.InterfaceType;
import com.welsano.enums.SMBL_DEVICE_STATE;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class SMBLInterface {

	public SMBLDevice InterfaceDevice=null;
	
	public SMBLDevice InterfaceDevice_usb=null; // USB 가 연결되었어도 다른 INTERFACE가 우선의 경우 현재 사용되는 데이터는 필요하기에..
	private enum CommandStatus{ WAIT, OK, FAIL}
	  private static class SyncObject{
	     public CommandStatus mFlag = CommandStatus.WAIT;
	     public final String mTag;
	     public SyncObject(String tag){
	        mTag = tag;
	     }
	  }
	  public String usb_debug_msg="";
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
	
	
    private SyncObject mWaitAckSyncObj;
    private SyncObject mWaitAckSyncObj_FirmwareUpdate;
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
	
	private byte oneshotmsgbuff[];
	private int mSensorDetectFlg[];
	private int[] m_SensorIOFlg_lo;
	private int[] m_SensorIOFlg_hi;
	private int m_MeasureBuff_data[];
    private double m_MeasureBuff_time[];
    private int[] mSensorRange;
	private int FirmwareVersion=0;		//Firmware Version
	private int FirmwareUpdate_version_index=0;
	
 	 private int current_interface_type; 
    private boolean isInterfaceConnected=false;
	private WaiterThread mWaiterThread=null;
    private int mBatteryFlag;
    private BatteryNotifier.BatteryState mLastBatteryState;
    private int mLastBatteryRemain;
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

    private BatteryNotifier mBatteryNotifier;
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
			int nBaudRate, //bluetoothtype이 직렬로 들어온다 지금....
			String m_deviceAddress,
			String device_name,
			UsbManager m_ManagerusbManager,
			PendingIntent m_PermissionIntentpermissionIntent,
            SensorManager sensormanager) {
		// The shared USB device is not closed here, so it can be reused by the next USB init.
		if(InterfaceDevice!=null&&InterfaceDevice_usb!=InterfaceDevice){
			InterfaceDevice.setDisconnect(); //디스커넥 했는데도 밖에서는 부착된 상태라 기존기기 제거를 위해서...
			InterfaceDevice.closeDevice();
			InterfaceDevice=null;
		}
		   
		isInterfaceConnected=false;
		
		switch (interfaceType) {
		    case 1: // USB
		    	// Only one USB device object is ever created; later USB inits reuse it.
		    	if(this.InterfaceDevice_usb==null){//USB는 전체적으로 하나 생성해 놔야 해
		    		this.InterfaceDevice_usb=new SMBLUSBDevice(m_ManagerusbManager, m_PermissionIntentpermissionIntent);
		    	}
		    	InterfaceDevice=InterfaceDevice_usb;
		        break;
		    case 2: // TCP
		    	this.InterfaceDevice=new SMBLTCPDevice();
		        break;
		    case 3: // Bluetooth
		    	// For Bluetooth, nBaudRate is a BluetoothType ordinal. An out-of-range value
		    	// throws ArrayIndexOutOfBoundsException. NONE leaves no device, so the method
		    	// returns false.
		    	switch(BluetoothType.values()[nBaudRate]){
		    	case NONE:
		    		
		    		break;
		    	case SMARTLINKER:
                case SENSORBOX:
                case SMARTCART:
                case KD_WEATHER:
		    		this.InterfaceDevice=new SmartLinker(context,this,m_deviceAddress,nBaudRate,device_name);
		    		break;
		    	case FREELINKER:
		    		this.InterfaceDevice=new FreeLinker(context,this,m_deviceAddress,nBaudRate,device_name);
		    		break;
		    	case FREELINKER2:
		    	case MAX_CUBE_TAB_PLUS:
		    		this.InterfaceDevice=new FreeLinker2(context,this,m_deviceAddress,nBaudRate,device_name);
		    		break;
		    	case WIRELESS_SENSOR:
		    		this.InterfaceDevice=new WirelessDevice(context,this,m_deviceAddress,nBaudRate,device_name);
		    		break;
		    	default:
		    		throw new IllegalArgumentException("타입이 추가되어야 합니다.");
		    	}
		        break;
		    case 4: // internal sensors
		    	// This case falls into default, which only breaks.
		    	this.InterfaceDevice = new SMBLInternalDevice(sensormanager, nBaudRate);
		    default:
		        break;
		}
		this.current_interface_type = interfaceType;
		// An unknown interfaceType also ends here with false.
		if(this.InterfaceDevice==null)
			return false;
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
	        if(mWaiterThread==null)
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
		return (com.welsano.enums.ConnectionType)InterfaceDevice.getDeviceConnectType();
	}


    public String getFirmwareVer() {
		SMBLMessage version_msg;
	  	int version=0;
	    Log.d("kbm","getFirmwareVer : dtype : "+InterfaceDevice.getDeviceType().toString());
	   	if(InterfaceDevice.getDeviceType()==InterfaceType.TCP || InterfaceDevice.getDeviceType()== InterfaceType.INTERNAL ){
	   	//Todo : TCP 에서 일반적으로 firmware ver 어떤 형식인지 물어보자
	   	}else{
	   	version_msg=SMBLMessage.createMessage(268435495,null,0,0);//이 요청 형태는 기존 펌웨어만 처리하므로...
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
		if(FirmwareVersion>700000000){
			bttype=BluetoothType.KD_WEATHER;
			subver=700000000;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>600000000){
			bttype=BluetoothType.SMARTCART;
			subver=600000000;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>500000000){
			bttype=BluetoothType.MAX_CUBE_TAB_PLUS;
			subver=500000000;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>400000000){
			bttype=BluetoothType.FREELINKER2; //Todo : FirstRelease 체크
			subver=400000000;
			version=FirmwareVersion;
			version=version-subver;
		}else if(FirmwareVersion>200000000){
			bttype=BluetoothType.SENSORBOX; //Todo : FirstRelease 체크
			subver=200000000;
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
    public boolean frimwareUpdate_for_kdprotocol( byte[] fimrware ) {
	
    	final int UNIT_SIZE = 256;
		int checksum = 0;
		int binfilesize = fimrware.length;
    	Log.d("kbm","frimwareUpdate_for_kdprotocol  length="+fimrware.length);
		int nbytes = binfilesize;
		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		buff.clear();
		buff.putInt(nbytes);
		SMBLMessage msg_init = SMBLMessage.createMessage(268435483, buff.array(), 0, buff.capacity());
			    	  
		mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
		this.InterfaceDevice.writeBytes(msg_init.getByteArray(), msg_init.length(),null);
		if(WaitforACK(2000)==true){
		// always one block more than the full blocks
		int init_block_count = nbytes / UNIT_SIZE + 1;
		
		// 바이너리 잔여 패딩 처리를 수행한다.
		byte[] binary = new byte[init_block_count * UNIT_SIZE];
		for (int i=0; i<binary.length; i++) binary[i] = (byte)0xFF;
		for (int i=0; i<fimrware.length; i++) binary[i] = fimrware[i];
		
		checksum = 0;
		// The checksum is the unsigned byte sum of the real firmware bytes only; padding is
		// excluded. An int sum cannot overflow below about 8.4 MB of input.
		for (int i=0; i<fimrware.length; i++) checksum += ((int)binary[i] & 0x00FF);
		
		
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
		    SMBLMessage msg = SMBLMessage.createMessage(268435487,msg_buff.array(),0,UNIT_SIZE + 8);
		    
		    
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
		msg_buff_End.putInt(fimrware.length);
		Log.i("kbm", "frimwareUpdate_for_newinterface "+"FirmwareUpdate_version_index="+this.FirmwareUpdate_version_index+",checksum="+checksum+",binsize="+fimrware.length
				);
		SMBLMessage msg_fwrite_end = SMBLMessage.createMessage(268435485,msg_buff_End.array(),0,4*3);
		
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

    public boolean frimwareUpdate_for_newinterface( byte[] fimrware, final ProgressDialog progressDialog, final Activity activity) {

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
			    	  SMBLMessage firwarestart_msg = SMBLMessage.createMessage(268435483,null,0,0);
			    	  Log.d("kbm","frimwareUpdate_for_newinterface// startmsg.length()="+firwarestart_msg.length());
				  mWaitAckSyncObj.mFlag = CommandStatus.WAIT;
			    	  InterfaceDevice.writeBytes(firwarestart_msg.getByteArray(), firwarestart_msg.length(),null);
			    	  if(WaitforACK(2000)==true){
				    	  // The block count rounds up here. For example, 5000 bytes with a 2048
				    	  // unit gives 3 blocks, a 6144-byte buffer, and 1144 bytes of 0xFF
				    	  // padding.
				    	  int nblockcount= fimrware.length/UNIT_SIZE ;
				    	  if(fimrware.length%UNIT_SIZE!=0){
				    		  nblockcount=nblockcount+1;
				    	  }
				    	  nbytes=fimrware.length;
     				      byte newbuf[] = new byte[nblockcount * UNIT_SIZE];
     				      for(int i=0;i<newbuf.length;i++) newbuf[i] = (byte)0xFF;
     				      int checksum = 0;
				    	  for(int i=0;i<nbytes;i++){
				    		  checksum+=(((int)fimrware[i])&0x000000FF);
				    		  newbuf[i]=fimrware[i];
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
			        	  SMBLMessage msg_fwritedata = SMBLMessage.createMessage(268435487,msgbuff.array(),0,UNIT_SIZE+8);
			        	  boolean ack_received = false;
			        	  for(downtry=0; downtry<DOWNTEST_MAXTRY; downtry++){
				        	  Log.i("kbm", "Send CheckSum = 0x"+Integer.toHexString(msg_fwritedata.getCheckSum())+" length : "+msg_fwritedata.length() );
			        	  	
                              InterfaceDevice.writeBytes(msg_fwritedata.getByteArray(), msg_fwritedata.length(),null);
			        		  // The flag is reset after the write here. Every retry resends the
			        		  // same message.
			        		  mWaitAckSyncObj_FirmwareUpdate.mFlag = CommandStatus.WAIT;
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
				      SMBLMessage msg_fwrite_end = SMBLMessage.createMessage(268435485,msgbuff.array(),0,4*3);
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
 
	
	
}

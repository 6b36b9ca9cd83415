package com.ixvivik.kd;

import android.app.Activity;
import android.util.Log;

import com.welsano.SMBLInterface;
import com.welsano.WELSANO;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 센서에 대한 상태 정보를 직접 받을 수 없음 폴링을 통한 타이머 객체를 두어서 상태를 관찰할 수 있도록 함.<br>
 * For Checking sensor state, You have to set Listener , {@link SensorDetectTimerTaskListener} 
 * @see WELSANO
 */
public class SensorDetectTimer
{
    private final WELSANO mSDK;
    private Timer mTimer;
    private SensorDetectTimerTaskListener mListener;
    private volatile boolean bRun = false;
    private Activity mParentActivity;
    
    /**
     * @param parentActivity Parent Activity
     * @param sdk {@link WELSANO}
     * @param listener {@link SensorDetectTimerTaskListener}
     */
    SensorDetectTimer(Activity parentActivity, WELSANO sdk, SensorDetectTimerTaskListener listener)
    {
        mSDK = sdk;
        mListener = listener;
        mParentActivity = parentActivity;
    }
    
    /**
     * 디텍트 센서 스레드 동작
     */
    public void __start()
    {
        // A cancelled Timer cannot schedule again, so each start creates a new one.
        mTimer = new Timer();
        // Set before scheduling, because the first poll runs at once, then every 1000 ms on the
        // Timer's own background thread.
        bRun = true;
        mTimer.schedule(createTimerTask(), 0, 1000); //1 sec
    }
    
    /**
     * stop detecting sensor status
     */
    public void __stop()
    {
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        // A run already in progress may still finish. Clearing bRun makes any later run return
        // before touching the SDK.
        bRun = false;
    }
    private TimerTask createTimerTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                if(bRun == false) return;
                final int detectFlag;
                // Serializes the detect call with any other code that locks the same SDK object.
                synchronized(mSDK)
                {
                    detectFlag = mSDK.SMTDetectSensor();
                }
                
                // A closed SDK ends the tick without posting any callback.
                if(true == mSDK.isClosed()) return;
                //If want to Edittext.setText , you will be in UIThread class
                mParentActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Listener methods run on the UI thread. Flag 0 and unknown flags are only
                        // logged, and no callback fires for them.
                        switch(detectFlag)
                        {
                        case SMBLInterface.SMBL_CONNECT_STATUS_TRUE:
                            Log.e("kbm","SMTDetectSensor CONNECT_STATUS_TRUE");
                            mListener.onConnectedSensor();
                            break;
                            
                        case SMBLInterface.SMBL_CONNECT_STATUS_INTERFACE_NOTCONNECT:
                            Log.e("kbm","SMTDetectSensor CONNECT_STATUS_INTERFACE_NOTCONNECT");
                            mListener.onNotConnectedStatus();
                            break;
                            
                        case SMBLInterface.SMBL_CONNECT_STATUS_INTERFACE:
                            Log.e("kbm","SMTDetectSensor CONNECT_STATUS_INTERFACE");
                            mListener.onConnectedInterface();
                            break;
                            
                        case SMBLInterface.SMBL_CONNECT_STATUS_FALSE:
                            Log.e("kbm","SMTDetectSensor CONNECT_STATUS_FALSE : ");
                            break;
                            
                        default:
                            Log.e("kbm","SMTDetectSensor Status : " + detectFlag);
                            break;
                        }
                    }});
            }
        };
    }
    
    public interface SensorDetectTimerTaskListener
    {
    	/**
    	 * Interface is not connected status
    	 */
        void onNotConnectedStatus();
        /**
         * Interface is Connected status
         */
        void onConnectedInterface();
        /**
         * Sensor is Connected status
         */
        void onConnectedSensor();
    }
}

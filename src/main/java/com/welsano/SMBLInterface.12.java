package com.welsano;
import android.util.Log;
import com.renritro.common.CircularBuffer;
import com.renritro.common.DoubleCircularBuffer;
import com.welsano.data.ScSensorInfo;

public class SMBLInterface {
    SpeedAcceleration motionmeterTospeed;
    private double mlpermin;
    private double mlperhour;
    private double raingauge_cc_sum;
    private double raingauge_starttime_tick;

    private CircularBuffer<Boolean>  mHeartRateSensorCache;
    private DoubleCircularBuffer     mHeartRateSensorCache_inner;
    private DoubleCircularBuffer     mHeartRateSensorCache_inner_avg;
    private DoubleCircularBuffer     mHeartRateSensorCache_inner_avg_bpm;
    private DoubleCircularBuffer     raingauge_time_sec;
    private DoubleCircularBuffer     raingauge_cc;
    private double mHeartRateSensorCache_run_time;
    private double mLastHeartRateValue;
    
    private double SensorCalibrationccPerTime(ScSensorInfo scSensorInfo, double time_sec, int raw) {
        double cc      = 0.0;
        // This is seconds per raw count. With raw 0 it becomes Infinity, the first branch below
        // picks row 0, and the final multiply by raw still yields 0.
        double timeSec = time_sec/(double)raw;
        int ccrange_len = 8;
        double[] ccrange_time =  new double[ccrange_len];
        double[] ccrange_cc =  new double[ccrange_len];

        for (int index = 0; index <ccrange_len-1; index++) {
            // Only the first seven rows are copied, so the eighth slot stays 0.0.
            ccrange_time[index] = scSensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[index][0];
            ccrange_cc[index]   = scSensorInfo.CalibrationInfo.calFuncList.get(0).ktype_coefficients_factory[index][1];
        }
        // last table entry whose time and cc are both set
        int range_len = 0;
        for (int index = 0; index <ccrange_len-1; index++) {
            if (ccrange_time[index] != 0.0 && ccrange_cc[index] != 0.0) {
                range_len = index;
            }
        }

        // Rows are read with times descending, and each row's rate is cc*time/3600. For example,
        // time 100 and cc 36 give 1.0. Intervals longer than the first row clamp to it.
        if (timeSec >= ccrange_time[0]) {
            cc = ccrange_cc[0]/(3600.0/ccrange_time[0]);
        } else if (timeSec <= ccrange_time[range_len]) {
            cc = ccrange_cc[5]/(3600.0/ccrange_time[5]);
        } else {
            for (int index = 0; index < range_len; index++) {
                if (timeSec <= ccrange_time[index] && timeSec >= ccrange_time[index+1]) {
                    double deltcc1   = ccrange_cc[index]    / (3600.0/ ccrange_time[index]);
                    double deltcc2   = ccrange_cc[index+1]  / (3600.0/ ccrange_time[index+1]);
                    double deltatime = ccrange_time[index] -  ccrange_time[index+1];
                    // ratode2 is the weight of row index+1, measured from row index. For example,
                    // rows (100 s, 1.0) and (50 s, 0.5) with timeSec 75 give 0.5*1.0 + 0.5*0.5 =
                    // 0.75.
                    double ratode2   = Math.abs(ccrange_time[index] - timeSec)/deltatime;
                    double ratode1   = 1.0 - ratode2;
                    cc = ratode1 * deltcc1 + ratode2 * deltcc2;
                    break;
                }
            }
        }       
        // The rate lines further down divide by 3.141592/10, which roughly cancels this factor
        // again.
        cc = cc*3.14159265358979/10.0;
        // timeSec was per count, so this scales the result back to the whole sample.
        cc = cc * (double)raw;
        return cc;
    }    

    private int CalibrationByCodeDefine(ScSensorInfo scSensorInfo, double[] conv_val, double[] raw,
            int count, int precent, double[] param, float SIGNAL_ASYNC_TIME) {
        int result = count;

        // The switch keys on the enum's ordinal, so inserting or reordering constants in that enum
        // changes which branch each sensor takes.
        switch(scSensorInfo.uid_code.ordinal()) {
            case 73:
                if (true) {
                    for (int index = 0; index < count; index++) {
                        double time_sec = 0.0;
                        time_sec = System.currentTimeMillis();
                        time_sec = (time_sec - raingauge_starttime_tick);
                        time_sec = time_sec/1000.0;
                        if (raw[index] > 0.0 || time_sec > 0.0) {
                            raingauge_starttime_tick = System.currentTimeMillis();
                            double cc=0;
                            cc = SensorCalibrationccPerTime(scSensorInfo, time_sec, (int)raw[index]);
                            raingauge_time_sec.push_back(time_sec);
                            raingauge_cc.push_back(cc);
                            raingauge_cc_sum = raingauge_cc_sum + cc;
                            
                            int base_pos  = raingauge_time_sec.size()-1;
                            double mlperhour_sec  = 0.0;
                            double mlperhour_cc   = 0.0;
                            double mlpermin_sec   = 0.0;
                            double mlpermin_cc    = 0.0;
                            // This walks from newest to oldest. The entry that pushes the hour
                            // total past 3600 s is still added before the break. The minute sums
                            // take entries while under 60 s, so they can overshoot by one entry.
                            for (int i=base_pos; i>=0; i--) {
                                double sec  = raingauge_time_sec.get(i);
                                double piece_cc = raingauge_cc.get(i);
                                mlperhour_cc    =   mlperhour_cc + piece_cc;
                                mlperhour_sec   =   mlperhour_sec + sec; 
                                if (mlperhour_sec >= 3600.0) {
                                  break;
                                }
                                if (mlpermin_sec < 60.0) {
                                    mlpermin_sec    =   mlpermin_sec + sec; 
                                    mlpermin_cc     =   mlpermin_cc + piece_cc;
                                }
                            }
                            
                            // With zero summed seconds this is double division, which gives NaN or
                            // Infinity rather than an exception.
                            mlperhour   = 3600.0*mlperhour_cc/mlperhour_sec;
                            mlperhour   = mlperhour/3.141592/10.0;
                            
                            mlpermin    = 60.0*mlpermin_cc/mlpermin_sec;
                            mlpermin    = mlpermin/3.141592/10.0;
                        }
                        // Three slots are written per sample, and a skipped sample repeats the
                        // previous rates. The result here still stays count.
                        conv_val[index*3 + 0] = mlperhour;
                        conv_val[index*3 + 1] = raingauge_cc_sum;
                        conv_val[index*3 + 2] = mlpermin;
                    }
                }
                break;
            case 9:
                {
                    int index = scSensorInfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
                    break;
                }
            case 61:
                for (int index = 0; index < count; index++) {
                    conv_val[index] = raw[index]/10.0;
                }
                break;                
            case 102:
            case 159:
                for (int index = 0; index < count; index++) {
                    // The float constant is widened to double, so the factor is not exactly
                    // 0.0001. For example, raw 12345 gives about 1.2345 plus the offset in
                    // param[0].
                    double distrace = raw[index]*0.0001f + 0.0 + param[0];
                    conv_val[index*3 + 0] = distrace;
                    motionmeterTospeed.add_distance_meter(distrace,SIGNAL_ASYNC_TIME);
                    conv_val[index*3 + 1] = motionmeterTospeed.getspeed();
                    conv_val[index*3 + 2] = motionmeterTospeed.getacceleration();
                }
                // Three outputs are produced per sample, so conv_val must hold 3*count values.
                result =  count*3;
                break;
            case 2:
                for (int index = 0; index < count; index++) {
                    double distrace = raw[index]*0.0001f + 0.0 + param[0];
                    conv_val[index*3 + 0] = distrace;
                    motionmeterTospeed.add_distance_meter(distrace,SIGNAL_ASYNC_TIME);
                    conv_val[index*3 + 1] = motionmeterTospeed.getspeed();
                    conv_val[index*3 + 2] = motionmeterTospeed.getacceleration();
                }
                result =  count*3;
                break;
            case 136:
                for (int index = 0; index < count; index++) {
                    double distrace = raw[index]*0.0001f + 0.0 + param[0];
                    // Stores whether the value rose, and the MBL detector counts runs of these
                    // flags.
                    mHeartRateSensorCache.push_back((mLastHeartRateValue < distrace));
                    mLastHeartRateValue = distrace;
                    conv_val[index*2 + 0] = distrace;
                    conv_val[index*2 + 1] = CalibrationByCodeDefine_MBL_HeartBeatSensor(mHeartRateSensorCache,5,SIGNAL_ASYNC_TIME);
                }
                result =  count*2;
                break;                
            case 152:
                for (int index = 0; index < count; index++) {
                    double distrace = raw[index]*0.0001f + 0.0;
                    mHeartRateSensorCache_inner_avg.push_back(distrace);
                    distrace = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg,SIGNAL_ASYNC_TIME);
                    mHeartRateSensorCache_inner.push_back(distrace);
                    conv_val[index*2 + 1] = distrace;
                    mHeartRateSensorCache_run_time = mHeartRateSensorCache_run_time + SIGNAL_ASYNC_TIME;
                    double limit_timer_sec = 0.25;
                    // bpm is recomputed only after more than 0.25 s has accumulated, and the last
                    // value is repeated in between. For example, a step of 0.1 recomputes on every
                    // third sample.
                    if (mHeartRateSensorCache_run_time > limit_timer_sec) {
                        mLastHeartRateValue = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner,SIGNAL_ASYNC_TIME);
                        mHeartRateSensorCache_run_time = 0.0;
                    }
                    conv_val[index*2 + 0] = mLastHeartRateValue;
                }
                result =  count*2;
                break;                
            case 69:
                for (int index = 0; index < count; index++) {
                    double distrace = raw[index];
                    mHeartRateSensorCache_inner_avg.push_back(distrace);
                    distrace = CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(mHeartRateSensorCache_inner_avg,SIGNAL_ASYNC_TIME);
                    mHeartRateSensorCache_inner.push_back(distrace);
                    conv_val[index*2 + 1] = distrace;
                    mHeartRateSensorCache_run_time = mHeartRateSensorCache_run_time + SIGNAL_ASYNC_TIME;
                    double limit_timer_sec = 0.25;
                    if (mHeartRateSensorCache_run_time > limit_timer_sec) {
                        mLastHeartRateValue = CalibrationByCodeDefine_Inner_HeartBeatSensor(mHeartRateSensorCache_inner,SIGNAL_ASYNC_TIME);
                        mHeartRateSensorCache_run_time = 0.0;
                    }
                    conv_val[index*2 + 0] = mLastHeartRateValue;
                }
                result =  count*2;
                break;
            default:
                break;
        }
        return result;
    }
    
    private double CalibrationByCodeDefine_Inner_HeartBeatSensor_avg(DoubleCircularBuffer list, float SIGNAL_ASYNC_TIME){
        double sum=0.0;
        int count=0;
        // This covers the samples in 0.25 s plus one. For example, a step of 0.125 gives 3.
        // Callers push before calling, so count is never 0.
        int limit = (int)(0.25f/SIGNAL_ASYNC_TIME)+1;
        int total = list.size()-1;
        for(int i=total; i>=0; i--) {
            if (count>=limit) break;//avg arr count
            sum+=list.get(i);
            count++;
        }
        sum = sum/count;
        return sum;
    }
          
    // Counts peaks over the newest samples (up to 20 seconds) and returns the averaged bpm.
    private double CalibrationByCodeDefine_Inner_HeartBeatSensor(DoubleCircularBuffer list, float SIGNAL_ASYNC_TIME) {        
        double time_sec=0.0;
        // This is the number of samples in one second. For example, a step of 0.125 gives 8.
        int HEARTCHK_TIME_STEP_MAX=(int)(1.0/SIGNAL_ASYNC_TIME);
        double time_sum_sec=0.0;
        int i=0;
        
        int iPeakCount = 0;
        int iPulseCount = 0;
        double dLocalMax = 0;
        boolean bPeak = true;
        double dLocalMin = 0;
        boolean bMin = false;
        int iMmaxFindCount = 0;
        for(i=(list.size()-1); i>=0; i--) {
            double curr = list.get(i);
            time_sum_sec = time_sum_sec + SIGNAL_ASYNC_TIME;
            
            // Only the newest 20 s of samples are examined.
            if (time_sum_sec > 20.0) {
                break;
            }
            
            if (bPeak == true)
            {
                iPeakCount++;
                if (curr > dLocalMax)
                {
                    dLocalMax = curr;
                    iMmaxFindCount++;
                } else if ((curr < dLocalMax))
                {
                    // A fall counts as a pulse only after more than two rises. Otherwise small
                    // wiggles are ignored.
                    if (iMmaxFindCount > 2)
                    {
                        iPulseCount++;
                        dLocalMin = dLocalMax;
                        bMin = true;
                        bPeak = false;
                        iPeakCount = 0;
                    }
                }
                // After more than one second of samples without a turn, the state flips without
                // counting a pulse.
                if (iPeakCount > HEARTCHK_TIME_STEP_MAX)
                {
                    dLocalMin = dLocalMax;
                    bMin = true;
                    bPeak = false;
                    iPeakCount = 0;
                }
            }
            // When the peak block has just switched state, this block also runs on the same
            // sample.
            if (bMin == true)
            {
                iPeakCount++;
                if (curr < dLocalMin)
                {
                    dLocalMin = curr;
                }
                else if (curr > dLocalMin)
                {
                    dLocalMax = dLocalMin;
                    bPeak = true;
                    bMin = false;
                    iMmaxFindCount = 0;
                    iPeakCount = 0;
                }
                if (iPeakCount > HEARTCHK_TIME_STEP_MAX)
                {
                    dLocalMax = dLocalMin;
                    bPeak = true;
                    bMin = false;
                    iMmaxFindCount = 0;
                    iPeakCount = 0;
                }
            }
        }        
        
        if(time_sum_sec > 0.0)
        {
             // For example, 15 pulses over 10 s give 90 bpm. An empty list leaves this at 0.
             time_sec = 60.0*(double)iPulseCount/time_sum_sec ;
        }
        
        // The returned value comes from this bpm history, not from the current window alone.
        mHeartRateSensorCache_inner_avg_bpm.push_back(time_sec);
        double bpm_avg = CalibrationByCodeDefine_Inner_HeartBeatSensor_bpm_avg(mHeartRateSensorCache_inner_avg_bpm);
        Log.e("SMBL",  "time_sec = "+time_sum_sec +", fulsecnt="+iPulseCount +",list.size()="+list.size()+",time_sec= "+time_sum_sec);
        return bpm_avg;
    }    
    private double CalibrationByCodeDefine_MBL_HeartBeatSensor(CircularBuffer<Boolean> list, int count, float SIGNAL_ASYNC_TIME){
        double bpm=0.0;
        boolean lastval = true;
        int limit = list.size()-1;
        
        int i=0;
        
        int list_start_pos = 0;
        int list_end_pos = -1;
        
        // Scanning from the newest sample, this finds the newest true that has a false after it.
        // An empty list or no such run returns 0.
        for(i=limit; i>=0; i--) {
            Boolean datapiece = list.get(i);
            if(datapiece != lastval) {
                lastval = datapiece;
                if(true == lastval) {
                    list_end_pos = i;
                    break;
                }
            }
        }
        if (list_end_pos < 0) return bpm;
        lastval = true;
        int fcount=0;
        // This counts count earlier false-to-true turns. Finding fewer than count returns 0.
        for(i=list_end_pos; i>=0; i--) {
            Boolean datapiece = list.get(i);
            if(datapiece != lastval) {
                lastval = datapiece;
                if(true == lastval) {
                    fcount++;
                    if(count <= fcount) {
                        list_start_pos = i;
                        break;
                    }
                }
            }
        }
        if (fcount!=count) return bpm;
        // For example, count 5 over 40 samples at 0.1 s is 4 s, which gives 75 bpm.
        return 60.0*(double)(count)/(double)((list_end_pos-list_start_pos)*SIGNAL_ASYNC_TIME);
    }
}

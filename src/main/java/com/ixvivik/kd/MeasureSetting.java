package com.ixvivik.kd;

import java.io.Serializable;

/*
*
* Measure Setting 
*    측정하고자 하는 끝맺음(Event)를 설정하기 위해서 만들었다.
*		  예를 들어서 시간기반(TimeBased)가 있다. 5분, 10분, 50분 등..시간으로 끝맺음을 하는 경우도 있지만 
*		  터치 or 이벤트로 끝맺음을 하는 경우도 있다. 이 이벤트에 의해서 끝맺음을 하는 경우는 따로 
*		  체크를 해 줘야 한다. 이 클래스는 해당 컴포넌트의 기본이 된다라는 사실을 알 수 있겠다.
*/

/**
 * Measure Setting 
 */
public class MeasureSetting implements Serializable
{
	private static final long serialVersionUID = 3473571858892422889L;
	
    /**
     * 1024*1024 = 1,048,576 samples. isOverflow compares the sampling rate times the duration
     * against this limit.
     */
    public static final int MAX_DATA_COUNT = 1024*1024;//1개의 실험에서 가장 많이 수집 가능한 데이터 개수
    /**
     * Each sampling-period limit is one day in its unit: 86400 s, 1440 min, 24 h.
     */
    public static final int MAX_SAMPLING_RATE_SECOND = 86400;
    public static final int MAX_SAMPLING_RATE_MINUTE = 1440;
    public static final int MAX_SAMPLING_RATE_HOUR = 24;
    /**
     * Each total-time limit is 31 days in its unit: 31*86400 = 2678400 s, 31*1440 = 44640 min,
     * 31*24 = 744 h.
     */
    public static final int MAX_TOTAL_TIME_SECOND =  2678400;
    public static final int MAX_TOTAL_TIME_MINUTE =  44640;
    public static final int MAX_TOTAL_TIME_HOUR = 744;
    public static final int MAX_TOTAL_TIME_DAY = 31;

	public enum MEASURE_EVENT_TYPE
	{
	    TIMEBASED (0), 	// 시간에 의한 이벤트
	    TOUCH (1), 		// 화면 터치
	    MULTI_SAMPLING (2), //멀티센싱 
	    TRIGGER (3),	// 트리거 Capture
	    PHOTOGATE(4),	// 포토게이트 
	    /**
	     * mValue is not the ordinal. This constant has ordinal 5 but mValue 10, so mapping
	     * integers must go through mValue.
	     */
	    PHOTOGATE_EVENTDRIVEN(10); //이벤트 드리븐 타입 포토게이트
	    
	    public final int mValue;
	    private MEASURE_EVENT_TYPE (int value) { mValue = value; }
	}

	public enum MEASURE_PHOTOCATE_TYPE
	{
	    ANALOG (0),  //ANALOG
	    TIME (1),  //TIME CODE
	    DROP_COUNT (2), //DROP_COUNT     
	    VELOCITY(3); ///VELOCITY
	    
	    public final int mValue;
	    private MEASURE_PHOTOCATE_TYPE (int value) { mValue = value; }
	}

	public enum MEASURE_TOUCH_EVENT_OPTION
	{
	    COUNT (0), ///화면 터치마다 개수 표시
	    NUMBER (1), ///Number로 입력 받음
	    TEXT (2); 
	    
	    public final int mValue;
	    private MEASURE_TOUCH_EVENT_OPTION (int value) { mValue = value; }
	}
	
	public enum SAMPLING_RATE_UNIT
	{
	    Hz, Second, Minute, Hour
	}
	
	public enum EXPERIMENT_TIME_UNIT
	{
	    Second, Minute, Hour, Day
	}
	
	public enum ChartType
	{
		LINE_TIMEBASED(100),
		LINE_XY(200),
		BAR_XY(300),
		TABLE(400);
		
		/**
		 * This is a linear search by Value. An unknown code yields null, not an exception.
		 */
		public static ChartType findChartType(int i)
		{
			for(ChartType checkType : ChartType.values())
			{
				if(checkType.Value == i) return checkType;
			}
			return null;
		}
		
		public final int Value;
		private ChartType(int i){ Value = i; }
	}
	public final static int MAX_USER_PARAM = 100;
	
	public double[] user_param_num = new double[MAX_USER_PARAM];
	public String[] user_param_string = new String[MAX_USER_PARAM];
    
	public ChartType ExperimentChartType = ChartType.LINE_TIMEBASED; //ChartType 
	
    public MEASURE_EVENT_TYPE event_type = MEASURE_EVENT_TYPE.TIMEBASED; // TIMEBASED MEASURE
    public MEASURE_PHOTOCATE_TYPE photocate_type = MEASURE_PHOTOCATE_TYPE.ANALOG; //ANALOG 
    public MEASURE_TOUCH_EVENT_OPTION touch_event_options = MEASURE_TOUCH_EVENT_OPTION.COUNT; //카운트 
    
    public String touch_event_xtitle; //UserDefine
    public SAMPLING_RATE_UNIT sampling_rate_unit = SAMPLING_RATE_UNIT.Hz; //Hz 
    public int sampling_rate = 5; //샘플링 주기 
    public EXPERIMENT_TIME_UNIT total_time_unit = EXPERIMENT_TIME_UNIT.Minute; //Minute 
    public int total_time = 5; //전체 계측 시간 
    
    public float max_hz = 1e3f; //초당 계측 수
	
    public MeasureSetting()
    {
        for(int i=0;i<MAX_USER_PARAM;i++)
        {
        	// Double.MIN_VALUE is the smallest positive double, not a negative one. Unset numeric
        	// slots therefore hold a tiny positive value that is distinct from 0.
        	user_param_num[i] = Double.MIN_VALUE;
        	user_param_string[i] = "";
        }
    }
    
    /**
     * 입력받은 데이터를 Hz Unit Value 로 변경해 주는 함수 
     * <br>Android 화면에 보이기 위한 표시용이 아니고 자동으로 입력된 값을 통해서 알고리즘을 돌려야 하기 때문에 Double형으로 return한다.
     * @param d 입력받는 값 
     * @param unit 단위 
     * @return hz값으로 변경 
     */
    public static double toHz(int d, SAMPLING_RATE_UNIT unit)
    {
    	// Non-Hz units are periods, so the rate is their reciprocal: 2 Minute gives 1/120 ≈ 0.0083
    	// Hz. A d of 0 in a period unit yields Infinity, not an exception.
    	switch(unit)
		{
		case Second:
			return 1.0/d;
		case Minute:
			return 1.0/(d*60);
		case Hour:
			return 1.0/(d*60*60);
		case Hz:
		default:
			return d;
		}
    }
    
    /***
     * 입력받은 데이터를 초 Unit Value 로 변경 해 줌 
     * @param d 입력받은 값 
     * @param unit 입력받은 첫번째값단위
     * @return 초단위로 넘겨주기 위한 값 
     */
    public static double toSec(int d, EXPERIMENT_TIME_UNIT unit)
    {
    	// Cases fall through on purpose. Day multiplies by 24, then 60, then 60, so 2 Day gives
    	// 2*24*60*60 = 172800. Second and any other unit return d unchanged. The 31-day cap gives
    	// 2678400, well inside int range.
    	switch(unit)
		{
		case Day:
			d*=24;
		case Hour:
			d*=60;
		case Minute:
			d*=60;
		default:
			return d;
		}
    }
    
 
    /**
     * 실험 타입을 설정 
     * @param type 실험종류
     * @see ChartType
     */
    public void setChartType(ChartType type)
    {
    	ExperimentChartType = type;
    }
    
    /**
     * 샘플링 레이트 HZ 값으로 리턴 
     * @return Hz 값으로 변경
     */
    public double getSamplingRateInHz()
    {
        return toHz(sampling_rate, sampling_rate_unit);
    }
    
    /**
     * 입력받는함수
     * <br>Hz값으로 입력받은 값을 적당한 Unit로 설정함
     * @param hz 입력 Hz 단아의 값
     */
    public void setSamplingRateInHz(double hz)
    {
        // Zero or negative input resets to 5 Hz rather than failing.
        if(hz <= 0)
        {
        	sampling_rate = 5;//default;
        	sampling_rate_unit = SAMPLING_RATE_UNIT.Hz;
        }
        
        else if(1 <= hz)
        {
        	// Rates of 1 Hz and up are rounded to whole Hz, so 2.6 becomes 3.
        	sampling_rate = (int)Math.round(hz);
        	sampling_rate_unit = SAMPLING_RATE_UNIT.Hz;
        }
        else
        {
            // Below 1 Hz the rate is stored as a rounded period in the largest unit it reaches.
            // For example, 0.01 Hz is 100 s, which becomes 2 Minute (100/60 = 1.67, rounded).
            int dSec = (int)Math.round(1.0/hz);
            
            if(dSec < 60) //1 minutes
            {
            	sampling_rate = dSec;
            	sampling_rate_unit = SAMPLING_RATE_UNIT.Second;
            }
            else if(dSec < 3600) // 1 hour
            {
            	sampling_rate = Math.round(((float)dSec)/60);
            	sampling_rate_unit = SAMPLING_RATE_UNIT.Minute; 
            }
            else
            {
            	sampling_rate = Math.round(((float)dSec)/3600);
            	sampling_rate_unit = SAMPLING_RATE_UNIT.Hour;
            }
        }
    }
    
    /**
     * 데이터 수집간의 시간을 1/hz 하여 구함
     * @return 1/hz
     */
    public double getSamplingRateInSecond()
    {
        return 1.0/toHz(sampling_rate, sampling_rate_unit);
    }
    
    /**
     * 현재 실험시간을 초단위로 Convert해 줌 
     * @return sec 
     */
    public double getTotalTimeInSec()
    {
        return toSec(total_time, total_time_unit);
    }
    
    
    /**
     * 초단위로 설정 
     * @param seconds 초 단위의 전체 시간
     */
    public void setTotalTimeInSec(double seconds)
    {
        // Half a second or less resets to 3 Minute. Larger values are rounded and stored in the
        // largest unit they reach, e.g. 5400 s is 1.5 h, which rounds to 2 Hour.
        if(seconds <= 0.5)
        {
        	total_time = 3;//default;
        	total_time_unit = EXPERIMENT_TIME_UNIT.Minute;
        }
        else
        {
            int dSec = (int)Math.round(seconds);
            
            if(dSec < 60) //1 minutes
            {
            	total_time = dSec;
            	total_time_unit = EXPERIMENT_TIME_UNIT.Second;
            }
            else if(dSec < 3600) // 1 hour
            {
            	total_time = Math.round(((float)dSec)/60);
            	total_time_unit = EXPERIMENT_TIME_UNIT.Minute; 
            }
            else if( dSec < 86400)// 1 day
            {
            	total_time = Math.round(((float)dSec)/3600);
            	total_time_unit = EXPERIMENT_TIME_UNIT.Hour;
            }
            else
            {
            	total_time = Math.round(((float)dSec)/86400);
            	total_time_unit = EXPERIMENT_TIME_UNIT.Day;
            }
        }
    }
    
    /**
     * 샘플링 주기를 설정 
     * @param d value 
     * @param unit unit of value
     * @return 입력값이 그대로 적용되었는지 여부
     */
    public boolean setSamplingRate(int d, SAMPLING_RATE_UNIT unit)
    {
    	// Returns false whenever the stored value differs from the input, either because d was 0
    	// or because it was clamped to the unit's limit.
    	boolean bChanged = true;
    	
    	if(d==0)
    	{
    		// A zero also replaces the caller's unit, so the result is 5 Hz whatever unit was
    		// passed.
    		d = 5;//default;
    		unit = SAMPLING_RATE_UNIT.Hz;
    		bChanged = false;//Changed정보
    	}
    	
		switch(unit)
		{
		case Second:
			if(MAX_SAMPLING_RATE_SECOND < d)
			{
				bChanged = false;
				d = MAX_SAMPLING_RATE_SECOND;
			}
			break;
		case Minute:
			if(MAX_SAMPLING_RATE_MINUTE < d)
			{
				bChanged = false;
				d = MAX_SAMPLING_RATE_MINUTE;
			}
			
			break;
		case Hour:
			if(MAX_SAMPLING_RATE_HOUR < d)
			{
				bChanged = false;
				d = MAX_SAMPLING_RATE_HOUR;
			}
			break;
		case Hz:
		default:
			// The Hz limit is this instance's max_hz truncated to int (1000 by default), not a
			// constant.
			if((int)max_hz < d)
			{
				bChanged = false;
				d = (int)max_hz;
			}
			break;
		}
    	
		sampling_rate = d;
		sampling_rate_unit = unit;
		return bChanged;
    }
    
    /**
     * 전체 시간을 결정 
     * @param d value
     * @param unit unit of value 
     * @return 입력값이 그대로 적용되었는지 여부
     */
    public boolean setTotalTime(int d, EXPERIMENT_TIME_UNIT unit)
    {
    	boolean bChanged = true;
    	
    	// A zero resets to 5 Minute and drops the caller's unit.
    	if(d==0)
    	{
    		d = 5;//default;
    		unit = EXPERIMENT_TIME_UNIT.Minute;
    		bChanged = false;
    	}
    	
    	switch(unit)
    	{
		case Day:
			if(MAX_TOTAL_TIME_DAY < d)
			{
				bChanged = false;
				d = MAX_TOTAL_TIME_DAY;
			}
			break;
		case Hour:
			if(MAX_TOTAL_TIME_HOUR < d)
			{
				bChanged = false;
				d = MAX_TOTAL_TIME_HOUR;
			}
			break;
		case Minute:
			if(MAX_TOTAL_TIME_MINUTE < d)
			{
				bChanged = false;
				d = MAX_TOTAL_TIME_MINUTE;
			}
			break;
		case Second:
		default:
			if(MAX_TOTAL_TIME_SECOND < d)
			{
				bChanged = false;
				d = MAX_TOTAL_TIME_SECOND;
			}
			break;
    	}
    	
    	total_time = d;
    	total_time_unit = unit;
    	
    	return bChanged;
    }
    
    /**
     * Check data buffer Overflow
     * @return true if data is over then max count
     */
    public boolean isOverflow()
    {
    	// This is computed in double, so no int overflow occurs. For example, 1000 Hz for 1100 s
    	// is 1,100,000 samples, which is above 1,048,576, so the result is true.
    	return (MAX_DATA_COUNT < getSamplingRateInHz()*getTotalTimeInSec());
    }
    
    /**
     * Copy MeasureSetting 
     * @param o MeasureSetting object
     */
    public void setValues(final MeasureSetting o)
    {
    	// Only these fields are copied. photocate_type, max_hz and the user parameter arrays keep
    	// this object's own values.
    	this.ExperimentChartType = o.ExperimentChartType;
    	this.event_type = o.event_type;
    	this.sampling_rate_unit = o.sampling_rate_unit;
    	this.sampling_rate = o.sampling_rate;
    	this.total_time_unit = o.total_time_unit;
    	this.total_time= o.total_time;
    	this.touch_event_options= o.touch_event_options;
    	this.touch_event_xtitle = o.touch_event_xtitle;
	}
}

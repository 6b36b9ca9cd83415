package com.welsano;
import android.util.Log;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_CAL_FUNCS;
import java.util.List;

public class SMBLInterface{
	private double[] Snapshot_adc_value;

	private int[] mSMBLPhotogateDropCount;
	private int[] mValid_Last_GPS_latitude;
	private int[] mValid_Last_GPS_longitude;
	// raw GPS values that are invalid and get replaced by the last valid position
	private static int[] GPS_FILTER_VALUE = { 0x1FFFFFF, 0x3FFFFFF, };
	
	
	// Returns the number of values written for the cases that report it, otherwise -1.
	private int CalibrationByFunctions(int sensorIndex,ScSensorInfo sensorInfo,List<CalibrationFunction> functions,int dataBufferPos,double[] functionInParam,double[] dataBuffer_Tirm,int dataLineTrim_Count,int offlenght,double[] offset)
	{
		int resultCount = 0;
		// function execution에서 사용할 parameter
		CalibrationFunction function = functions.get(dataBufferPos);
		double[] functionParams = function.FunctionParams;
		double kTCelsius=0;
		long mValue = 0;

		switch(function.ncalFunction)
		{
			case CAL_FUNC_KTYPE_1POINT:
			case CAL_FUNC_KTYPE_2POINT:	
			case CAL_FUNC_KTYPE_3POINT:
			case CAL_FUNC_KTYPE_2POINT_INVERSE:
			case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF:
			case CAL_FUNC_KTYPE_2POINT_NEWTONS_TO_KGF_INVERSE:
				Snapshot_adc_value[sensorIndex] = dataBuffer_Tirm[0];
				CalibrationByPoint(function,functionInParam,dataBuffer_Tirm,dataLineTrim_Count,offset);
				break;
			case CAL_FUNC_K_TEMPERATURE_C:
			case CAL_FUNC_K_TEMPERATURE_F:
			case CAL_FUNC_K_TEMPERATURE_K:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					mValue = (long) dataBuffer_Tirm[i];
					// The two low bytes of the raw word are swapped, and the short cast makes the
					// result signed. For example, 0x1234 gives 0x3412.
					int ColdJunction = (short) ((((mValue << 8) & 0xff00) | ((mValue >> 8) & 0x00ff))&0xffff);
					// Bytes 2 and 3 are swapped into a signed 16-bit value. For example,
					// 0xAABB1234 gives 0xBBAA, which the short cast makes negative.
					int ThermoCouple = ( short ) ((mValue >> 8) & 0xff00 | (mValue >> 24) & 0x00ff);
		
					// functionParams[0] is the threshold between the two fits. Above it, params 1
					// and 2 scale the value; at or below it, params 3 and 4 do.
					if(ThermoCouple > functionParams[0])
					{
						double pow_value = functionParams[1] * ThermoCouple + functionParams[2];
						kTCelsius = (1.89834614441734e-11 * Math.pow(pow_value,3) - 5.13363722730916e-07 * Math.pow(pow_value,2) + 0.0586168600122345 * pow_value + 1.54459320274327);
					}
					else
					{
						double pow_value = functionParams[3] * ThermoCouple + functionParams[4];

						kTCelsius = (0.0977660822638313 + (5.75490826804985E-09 * Math.pow(pow_value,3) + 1.02390664455193e-05 * Math.pow(pow_value,2) + 0.0658365045059860 * pow_value));
					}
					// This adds the cold-junction term. A log argument of zero or less yields NaN
					// or -Infinity. The float cast drops precision from this term only.
					kTCelsius += (float) (( functionParams[7] * Math.log((functionParams[5] * ColdJunction + functionParams[6])) ) + functionParams[8]);
					if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_F)	kTCelsius = 32+1.8*(kTCelsius);
					else if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_K_TEMPERATURE_K)	kTCelsius += 273.15;
					// The offset is added after the unit conversion, so it is in the output unit.
					functionInParam[i]=kTCelsius+offset[0];
				}
				break;
			case CAL_FUNC_KTYPE_WIND_VANE:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					double windValue = dataBuffer_Tirm[i];
					if(windValue < 0) windValue = 0;/*less than 0*/
					else if(360 <= windValue)windValue = (int)windValue % 360;/*don't exceed 360*/
					// Each 45 degree sector uses its own slope and intercept pair, so 16 params
					// are needed. For example, 100 degrees gives sector 2, idx 4, and uses params
					// 4 and 5. The int cast drops the fraction, so 370.5 becomes 10.
					int idx=((int)(windValue / 45.0)) * 2;

					functionInParam[i] = functionParams[idx] * windValue + functionParams[idx + 1];
				}
				break;
			case CAL_FUNC_KTYPE_WIND_SPEED  :
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					double speedValue = dataBuffer_Tirm[i];
					if(speedValue < 0) speedValue = 0;  // Less than 0

					int offset_idx=0;
					// Params form 7 triples of threshold, slope and intercept, at indices 0 to 18.
					// The search picks the highest triple whose threshold is at or below the
					// speed.
					for(offset_idx=3*6 ; offset_idx >= 0 ; offset_idx -=3)
					{
						if( functionParams[offset_idx] <= speedValue)
						{
							break;
						}
					}
					// A speed below every threshold leaves the index at -3, so the first triple is
					// used.
					if(offset_idx<0)
					{
						offset_idx=0;
					}
					functionInParam[i] = functionParams[offset_idx+1] * speedValue + functionParams[offset_idx + 2];
				}
				break;
			case CAL_FUNC_GPS_ADUST:
				// Only the first latitude and longitude pair is read. Every output pair repeats
				// it.
				int latitude = (int)dataBuffer_Tirm[0];
				int longitde = (int)dataBuffer_Tirm[1];

				boolean latitudeFiltered = false;
				boolean longitudeFiltered = false;
				for(int filterValue : GPS_FILTER_VALUE)
				{
					if(filterValue == latitude) latitudeFiltered = true;
					if(filterValue == longitde) longitudeFiltered = true;
				}

				if(true == latitudeFiltered)
					latitude = mValid_Last_GPS_latitude[sensorIndex];
				else
					mValid_Last_GPS_latitude[sensorIndex]=latitude;

				// 두개 값이 같은 값으로 오면 bug들어간 것입니다.
				if(true == longitudeFiltered || latitude == longitde)
					longitde = mValid_Last_GPS_longitude[sensorIndex];
				else
					mValid_Last_GPS_longitude[sensorIndex]=longitde;

				resultCount=0;
				for(int i=0;i<dataLineTrim_Count;i=i+2)
				{
					// The scale is 1e-6 degrees, so 37500000 becomes 37.5.
					functionInParam[resultCount++] = latitude *	 0.000001;
					functionInParam[resultCount++] = longitde * 0.000001;
				}
				break;
			case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter
				double p3Value = functionParams[2];		//function parameter
				double p4Value = functionParams[3];		//function parameter
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = ( p3Value * (p1Value * dataBuffer_Tirm[i] + p2Value) + p4Value )+offset[cal_pos];
					cal_pos++;
					// Offsets cycle over the first offlenght entries. With offlenght 3, samples
					// get offset 0, 1, 2, 0 and so on. offlenght must be at least 1.
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_NEWTONS_TO_KGF_INVERSE:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter
				double p3Value = functionParams[2];		//function parameter
				double p4Value = functionParams[3];		//function parameter
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// The negation covers the offset as well.
					functionInParam[i] = ( p3Value * (p1Value * dataBuffer_Tirm[i] + p2Value) + p4Value + offset[cal_pos] )*-1;
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POWER:
			{
				double p1Value = functionParams[0];		//function parameter
				double p2Value = functionParams[1];		//function parameter

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = p1Value * Math.pow(dataBuffer_Tirm[i] , p2Value)+offset[0];
				}
			}
				break;
			case CAL_FUNC_ZMDB_POSITIVE_NEGARTIVE_DIGITAL:
			{
				double p1Value=0;
				double p2Value=0;
				double p3Value = functionParams[0]; 		//function parameter

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					if(dataBuffer_Tirm[i] >= p3Value)
					{
						p1Value = functionParams[1];
						p2Value = functionParams[2];
					}
					else
					{
						p1Value = functionParams[3];
						p2Value = functionParams[4];
					}
					functionInParam[i] = (dataBuffer_Tirm[i] * p1Value + p2Value)+offset[0];
				}
			}
				break;
			case CAL_FUNC_KTYPE_2POINT_FOR_PRESSURE:
			{
				Snapshot_adc_value[sensorIndex] = dataBuffer_Tirm[0];
				// The point calibration uses the function at index 0, not this one. This
				// function's params 0 and 1 then rescale the result.
				CalibrationByPoint(functions.get(0),functionInParam,dataBuffer_Tirm,dataLineTrim_Count,offset);

				double p1Value=function.FunctionParams[0];
				double p2Value=function.FunctionParams[1];
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = functionInParam[i] * p1Value + p2Value+offset[0];
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_1://polynomial function, degree 1
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				int cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = dataBuffer_Tirm[i] * p1Value + p2Value+offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_1_INVERSE://polynomial function, degree 1, inverse
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = (dataBuffer_Tirm[i] * p1Value + p2Value+offset[cal_pos])*-1;
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_POLYNOMIAL_2:
			{
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				double p3Value = functionParams[2];
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					functionInParam[i] = (dataBuffer_Tirm[i] * dataBuffer_Tirm[i]) * p1Value + dataBuffer_Tirm[i] * p2Value + p3Value+offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
				}
			}
				break;
			case CAL_FUNC_GEOMEGNETIC_3110:
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[i+0] = 0.1 * dataBuffer_Tirm[i+0]; //Total Field
					functionInParam[i+1] = 0.1 * dataBuffer_Tirm[i+1]; //X Value
					functionInParam[i+2] = 0.1 * dataBuffer_Tirm[i+2]; //Y Value

					// The angle comes from atan2 of slot 1 over slot 0 in degrees, shifted by 90.
					// The +360 and modulo keep it in [0, 360): -90 becomes 0. Input slot 3 is
					// overwritten.
					functionInParam[i+3] = (Math.atan2(functionInParam[i+1],functionInParam[i+0]) * (180 / Math.PI) + 90+360) % 360; //Angle
				}
				return dataLineTrim_Count;
			case CAL_FUNC_COLOR_COUNT:
				int resultCount_pos=0;
				// Input comes in groups of 4 and the fourth value is ignored. Output is packed 3
				// per group, so 8 inputs give 6 outputs.
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i]+offset[0];         resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+1]+offset[1];       resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+2]+offset[2];       resultCount_pos++;
				}
				break;
			case CAL_FUNC_COLOR_NORM:
				double sum=0;
				resultCount_pos=0;
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					sum = dataBuffer_Tirm[i] + dataBuffer_Tirm[i+1] + dataBuffer_Tirm[i+2];

					// A zero or negative sum becomes 1 to avoid dividing by it, so raw values pass
					// through.
					if(sum <= 0) sum = 1;

					functionInParam[resultCount_pos] = dataBuffer_Tirm[i]/sum+offset[0];      resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+1]/sum+offset[1];    resultCount_pos++;
					functionInParam[resultCount_pos] = dataBuffer_Tirm[i+2]/sum+offset[2];    resultCount_pos++;
				}
				break;
			case CAL_FUNC_SMARTTEMPERATURE_C:
			case CAL_FUNC_SMARTTEMPERATURE_F:
			case CAL_FUNC_SMARTTEMPERATURE_K:
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					int anMData = (int)dataBuffer_Tirm[i];

					// Bits 4 to 11 form the integer part and bits 0 to 3 sixteenths. Bit 12 makes
					// the value negative. 0x0190 gives 25.0, and 0x1FF0 gives 255 - 256 = -1.0.
					int k = (anMData >> 4) & 0x00f0;
					double fpData = (anMData & 0x00ff) / 16.0;
					if((anMData & 0x1000) != 0)  fpData = (k + fpData)-256;
					else fpData = k + fpData;					

					if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_F)
						fpData = fpData * 1.8 + 32.0;
					else if(function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_SMARTTEMPERATURE_K)
						fpData = fpData + 273.15;

					functionInParam[i]=fpData+offset[0];
				}
				break;
			case CAL_FUNC_BAROMETER_C:
			case CAL_FUNC_BAROMETER_F:
			{
				double c1=functionParams[0];
				double c2=functionParams[1];
				double c3=functionParams[2];
				double c4=functionParams[3];
				double c5=functionParams[4];
				double c6=functionParams[5];
				double c7=functionParams[6];
				double c8=functionParams[7];
				double c9=functionParams[8];
				double c10=functionParams[9];
				double c11=functionParams[10];
				double altitudeCalc=functionParams[15];
				// Input comes in triples of temperature, pressure high word and low byte. The
				// outputs are pressure, altitude and temperature.
				for ( int i = 0; i < dataLineTrim_Count; i+=3 )
				{
					long temperatureRawValue = (long) dataBuffer_Tirm[i+0]&0x0000FFFF;
					long pressureHighValue = (long) dataBuffer_Tirm[i+1]&0x0000FFFF;
					long pressureRawValue = (((pressureHighValue & 0x0000ffff) << 8) | ((long) dataBuffer_Tirm[i+2]&0x000000FF)) >> 8;

					double UT = temperatureRawValue;
					double X1 = (UT - c6) * c5 / 32768.0;
					double tempResult = X1 + c10 * 2048.0 / (X1 + c11);
					double temperature = ((8.0 + tempResult) / 16.0);
					double X = tempResult - 4000.0;
					// The value is truncated to long, then +2 and /4 use integer division. 1001.7
					// gives (1001 + 2) / 4 = 250.
					double B3 = ((long) (c1 * 4.0 + (X / 4096.0 * X * c8 / 2048.0 + c2 * X / 2048.0)) + 2L) / 4L;
					double B4 = ((c3 * X / 8192.0 + X * X / 4096.0 * c7 / 65536.0 + 2.0) / 4.0 + 32768.0) * c4 / 32768.0;
					double UP = pressureRawValue;
					double QQ = 50000;
					double JJJ = (UP - B3) * QQ;
					double UPP2 = (JJJ > -2147483648 ? (JJJ * 2.0 / B4) : (JJJ / B4 * 2.0));
					double DD = UPP2 / 256;
					double GGG = DD * DD * 3038 / 65536 + (-7357) * UPP2 / 65536 + 3791;
					double UPFINAL = (UPP2 + GGG / 16) * 0.01; // hPa

					// Param 15 is the reference pressure in hPa, so at least 16 params are needed.
					// A pressure equal to it gives 0 m.
					double altitude = (1.0 - Math.pow(UPFINAL / altitudeCalc, 0.190295)) * 44330.0;
					double baroTemperature = temperature * 0.1; // 0.1 °C units to °C

					if( function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_BAROMETER_F) // F
					{
						baroTemperature = baroTemperature * 1.8 + 32.0;
					}

					functionInParam[i+0] = UPFINAL+offset[0];
					functionInParam[i+1] = altitude+offset[1];
					functionInParam[i+2] = baroTemperature+offset[2];
				}
			}
			break;
			case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F  :  
			case CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_C  :   
			{
				double a = 0.0f;
				double b = 0.0f;
				double dewPoint = 0.0f;
				double temperature = 0.0f;
				double humidity = 0.0f;
				double p1Value = functionParams[0];
				double p2Value = functionParams[1];
				// Humidity and temperature share one slope and intercept but have separate
				// offsets.
				for(int i=0;i < dataLineTrim_Count;i=i+3)
				{
					humidity = dataBuffer_Tirm[i] * p1Value + p2Value + offset[0];
					functionInParam[i] = humidity;  // Relative Humidity in %
					temperature = dataBuffer_Tirm[i+1] * p1Value + p2Value + offset[1];
					functionInParam[i+1] = temperature; // Temperature in Celsius
					// The Magnus constants switch at 0 degrees C. Humidity at or below 0 gives a
					// NaN or infinite dew point.
					if (temperature >= 0) {
						a = 243.12;
						b = 17.62;
					} else {
						a = 272.62;
						b = 22.46;
					}
					dewPoint = a * (Math.log(humidity / 100) + (b * temperature / (a + temperature))) / (b - (Math.log(humidity / 100)) - b * temperature / (a + temperature));

					// offset[2] is added in Celsius, so the Fahrenheit dew point includes 1.8
					// times it.
					dewPoint=dewPoint+offset[2];
					functionInParam[i+2] = dewPoint;

					if (function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_HUMIDITY_DEWPOINT_F)//Dew Point (°F) = 32°F + (1.8 * Dew Point (°C))
					{
						// Converted after the dew point has used the Celsius temperature.
						functionInParam[i+1]=functionInParam[i+1]*1.8+32;
						functionInParam[i+2] = (1.8 * dewPoint) + 32;
					}
				}
			}
				break;
			case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_C:
			case CAL_FUNC_CTYPE_HUMIDITY_HDC1000_F:
			{
				double p1TempValue = functionParams[0];
				double p2TempValue = functionParams[1];
				double p3HumValue = functionParams[2];
				double p4HumValue = functionParams[3];

				// No offsets are applied here.
				for(int i=0;i < dataLineTrim_Count;i+=2)
				{
					double temperature = dataBuffer_Tirm[i+0];
					double humidity= dataBuffer_Tirm[i+1];

					functionInParam[i+0] = temperature * p1TempValue + p2TempValue;
					functionInParam[i+1]= humidity * p3HumValue + p4HumValue;
				}
				return dataLineTrim_Count;
			}
			case CAL_FUNC_KTYPE_WEATHER_C:
			case CAL_FUNC_KTYPE_WEATHER_F:
			{
				int mC1 = (int)function.FunctionParams[0];
				int mC2 = (int)function.FunctionParams[1];
				int mC3 = (int)function.FunctionParams[2];
				int mC4 = (int)function.FunctionParams[3];
				double mC5 = function.FunctionParams[4];
				double mC6 = function.FunctionParams[5];
				int mC7 = (int)function.FunctionParams[6];
				int mC8 = (int)function.FunctionParams[7];
				double mC9 = function.FunctionParams[8];
				double mC10 = function.FunctionParams[9];
				double mC11 = function.FunctionParams[10];

				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					double windSpeed = dataBuffer_Tirm[i + 0];
					double Temperature = dataBuffer_Tirm[i + 1];
					double pressureRaw = dataBuffer_Tirm[i + 2];
					double humidity = dataBuffer_Tirm[i + 3];

					// The raw temperature is rescaled to the same scale as tempResult in the
					// barometer case.
					double B6 = 160.0 * Temperature - 8.0 - 4000.0;
					double B4 = mC4 * ((mC3 * B6 / 8192.0 + mC7 * (B6 * B6 / 4096.0) / 65536.0 + 2.0) / 4.0 + 32768.0) / 32768.0;
					double B7 = (pressureRaw - (mC1 * 4 + (mC8 * (B6 / 4096.0 * B6) / 2048.0 + mC2 * B6 / 2048.0) + 2.0) / 4.0) * 50000.0;

					double baro_F_C;
					if (B7 > -2147483648)
						baro_F_C = B7 * 2.0 / B4;
					else
						baro_F_C = B7 / B4 * 2.0;

					double DD = baro_F_C / 256;
					double pressure = (baro_F_C + (DD * DD * 3038 / 65536 + (-7357) * baro_F_C / 65536 + 3791) / 16) * 0.01; // hPa

					functionInParam[i + 0] = windSpeed;
					functionInParam[i + 1] = Temperature;
					if (function.ncalFunction == SENSOR_CAL_FUNCS.CAL_FUNC_KTYPE_WEATHER_F)
					{
						functionInParam[i + 1] = Temperature * 1.8 + 32.0;  // F
					}
					// Output order is wind, temperature, humidity, pressure. Input slots 2 and 3
					// are swapped.
					functionInParam[i + 2] = humidity;
					functionInParam[i + 3] = pressure;
				}
			}
			break;

			case CAL_FUNC_PHOTOGATE_VELOCITY:
			{
				
				double p1ValueA_1sregmenter = functionParams[0]*10000000.0;
				double p1ValueB = functionParams[1];
				resultCount=0;
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// When controloption of range 3 is 0, the flag stored on sensorInfo toggles on
					// every sample and every second sample is dropped. The flag keeps its state
					// between calls. Starting from false, 4 samples give 2 outputs, from samples 0
					// and 2.
					if ( sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption == 0 )
					{
						sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData = !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData;

						if ( !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData )
						{
							continue;

						}
					}
					// Output is packed by resultCount, so it can be shorter than the input.
					functionInParam[resultCount]=p1ValueA_1sregmenter/dataBuffer_Tirm[i] + offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
					resultCount++;
				}
				return resultCount;
			}

			case CAL_FUNC_PHOTOGATE_DROPCOUNT:
			case CAL_FUNC_DIGITAL_PHOTOGATE_DROPCOUNT:
			{
				for(int i=0;i < dataLineTrim_Count;i++)
				{
					// The per-sensor counter persists across calls. Each output is the count
					// before the increment times params[0]. For example, counter 5, three samples
					// and param 0.1 give 0.5, 0.6 and 0.7, and the counter ends at 8.
					functionInParam[i]=(mSMBLPhotogateDropCount[sensorIndex]++)*functionParams[0];
				}
			}
				break;

			case CAL_FUNC_DIGITAL_PHOTOGATE_VELOCITY:
			{
				double p1ValueA_1sregmenter = functionParams[0]*10000000.0;
				double p1ValueB = functionParams[1];
				resultCount=0;
				int cal_pos=0;

				for(int i=0;i < dataLineTrim_Count;i++)
				{
					if ( sensorInfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption == 0 )
					{
						sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData = !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData;

						if ( !sensorInfo.mPhotogateOpt_Velocity_User_IsValidThisData )
						{
							continue;

						}
					}

					// numerator(분자) 는 상수 이고 분모가 0일때는 나누면 error 가 남.
					if(0.0 != dataBuffer_Tirm[i]) functionInParam[resultCount]=p1ValueA_1sregmenter/dataBuffer_Tirm[i];
					else functionInParam[resultCount]=0;
					functionInParam[resultCount] += offset[cal_pos];
					cal_pos++;
					if(cal_pos>=offlenght) cal_pos=0;
					resultCount++;
				}
				return resultCount;
			}

			case CAL_FUNC_SOIL_MOISTURE_PVWC:
			case CAL_FUNC_SOIL_MOISTURE_VWC:
			{
				double p1a_Value=functionParams[0];
				double p1b_Value=functionParams[1];
				double p1c_Value=functionParams[2];
				double p1d_Value=functionParams[3];

				// Triples are read. Only the first value is calibrated and clamped to [0, 1],
				// percent for PVWC. The other two pass through with no offset.
				for(int i=0;i < dataLineTrim_Count;i=i+3)
				{
					double rawValue = dataBuffer_Tirm[i];

					double lndcode = p1a_Value * Math.pow(rawValue, 3) + p1b_Value * Math.pow(rawValue, 2) + p1c_Value * rawValue + p1d_Value;
					if(lndcode <= 0) lndcode = 0;
					if(1 <= lndcode) lndcode = 1;	//Limit
					
					if(function.ncalFunction==SENSOR_CAL_FUNCS.CAL_FUNC_SOIL_MOISTURE_PVWC) functionInParam[i]=lndcode*100;
					else functionInParam[i]=lndcode;
					functionInParam[i+1]=dataBuffer_Tirm[i+1];
					functionInParam[i+2]=dataBuffer_Tirm[i+2];
				}
				break;
			}

			case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE:
			case CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE_INVERSE:
			{
				double p1ValueA_1st=functionParams[0];//function parameter
				double p1ValueB_1st=functionParams[1];//function parameter

				double p1ValueA_2nd_to_4th=functionParams[2];//function parameter
				double p1ValueB_2nd_to_4th=functionParams[3];//function parameter


				if( function.ncalFunction==SENSOR_CAL_FUNCS.CAL_FUNC_POLYNOMIAL_FOR_WIRELESS_FORCE_INVERSE )
				{
					// For the inverse form only the first channel's slope is negated, not its
					// intercept.
					p1ValueA_1st=p1ValueA_1st*-1;
				}

				int	cal_pos=0;
				for(int i=0;i < dataLineTrim_Count;i+=4)
				{
					functionInParam[i]=dataBuffer_Tirm[i] * p1ValueA_1st + p1ValueB_1st;

					// i is a multiple of 4, so with offlenght 4 cal_pos is always 0. The offset
					// array needs cal_pos + 4 entries.
					cal_pos=i%offlenght;

					functionInParam[i]=functionInParam[i]+offset[cal_pos+0];

					functionInParam[i+1]=dataBuffer_Tirm[i+1] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+1];
					functionInParam[i+2]=dataBuffer_Tirm[i+2] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+2];
					functionInParam[i+3]=dataBuffer_Tirm[i+3] * p1ValueA_2nd_to_4th + p1ValueB_2nd_to_4th + offset[cal_pos+3];
				}
				return dataLineTrim_Count;
			}
			default:
			{
				Log.e("kbm","CalibrationByFunctions unknown type="+function.ncalFunction.mValue);
				break;
			}
		}

		// Every case that breaks ends here, so -1 also follows output written in place.
		return -1;
	}
}

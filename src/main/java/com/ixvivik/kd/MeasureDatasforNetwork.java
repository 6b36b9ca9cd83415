/*
 * Holds up to 16 measurement series as paired float arrays of times and values, in a Serializable
 * form. create must be called for a series index before add stores anything in it.
 */
package com.ixvivik.kd;

import java.io.Serializable;

public class MeasureDatasforNetwork implements Serializable
{
	public int[] series_index = new int[16];
	public int[] data_count = new int[16];
	public int[] data_index = new int[16];
	
	public float[][] measure_times = new float[16][];
	public float[][] measure_datas = new float[16][];
	public MeasureDatasforNetwork()
	{
		
	}
	public void create(int si, int dc)
	{
		if (si >= 16) return;
		data_count[si] = dc;
		series_index[si] = si;
		data_index[si] = 0;
		if (dc > 0)
		{
			measure_times[si] = new float[dc];
			measure_datas[si] = new float[dc];
		}
		else
		{
			measure_times[si] = null;
			measure_datas[si] = null;
		}
	}
	
	/**
	 * Samples beyond the capacity set by create are dropped, and the doubles are narrowed to
	 * float. For example, after create(2, 3), a fourth add(2, ...) changes nothing.
	 */
	public void add(int si,double ctime,double cdata)
	{
		if (measure_times[si] != null)
		{
			if (data_index[si] < measure_times[si].length)
			{
				measure_times[si][data_index[si]] = (float) ctime; 
				measure_datas[si][data_index[si]] = (float) cdata; 
				data_index[si]++;
			}
		}
	}
	
}

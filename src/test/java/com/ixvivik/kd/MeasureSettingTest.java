/*
 * Checks that MeasureSetting converts between units and clamps what it is given. A sampling rate
 * given in a unit counts one sample per that many units. A rate in Hz or a time in seconds is
 * stored back as a whole count in a coarser unit. Input out of range is clamped or replaced by a
 * default, and the setter then returns false.
 */
package com.ixvivik.kd;

import static org.junit.Assert.*;

import com.ixvivik.kd.MeasureSetting.EXPERIMENT_TIME_UNIT;
import com.ixvivik.kd.MeasureSetting.SAMPLING_RATE_UNIT;

import org.junit.Test;

public class MeasureSettingTest
{
	@Test
	public void conversions()
	{
		// Two in the Minute unit means one sample every 120 s, so 1/120 Hz, not two samples a
		// minute.
		assertEquals(1.0 / 120, MeasureSetting.toHz(2, SAMPLING_RATE_UNIT.Minute), 1e-12);
		// 2 days times 86400 s gives 172800 s.
		assertEquals(172800, MeasureSetting.toSec(2, EXPERIMENT_TIME_UNIT.Day), 0);

		MeasureSetting m = new MeasureSetting();
		m.setSamplingRateInHz(0.01);	// 100 s -> 2 Minute
		assertEquals(2, m.sampling_rate);
		assertEquals(SAMPLING_RATE_UNIT.Minute, m.sampling_rate_unit);
		m.setTotalTimeInSec(5400);	// 1.5 h -> 2 Hour
		assertEquals(2, m.total_time);
		assertEquals(EXPERIMENT_TIME_UNIT.Hour, m.total_time_unit);
		// A negative rate is not clamped to zero; the setting falls back to 5 Hz.
		m.setSamplingRateInHz(-1);
		assertEquals(5, m.sampling_rate);
		assertEquals(SAMPLING_RATE_UNIT.Hz, m.sampling_rate_unit);
	}

	@Test
	public void clampsAndDefaults()
	{
		MeasureSetting m = new MeasureSetting();
		// 2000 is above the minute maximum, so the value is clamped and the setter returns false.
		assertFalse(m.setSamplingRate(2000, SAMPLING_RATE_UNIT.Minute));
		assertEquals(MeasureSetting.MAX_SAMPLING_RATE_MINUTE, m.sampling_rate);
		assertFalse(m.setSamplingRate(5000, SAMPLING_RATE_UNIT.Hz));
		assertEquals(1000, m.sampling_rate);
		// A zero time is replaced by the default of 5 Minute, and the given Day unit is dropped.
		assertFalse(m.setTotalTime(0, EXPERIMENT_TIME_UNIT.Day));
		assertEquals(5, m.total_time);
		assertEquals(EXPERIMENT_TIME_UNIT.Minute, m.total_time_unit);
		assertFalse(m.setTotalTime(40, EXPERIMENT_TIME_UNIT.Day));
		assertEquals(MeasureSetting.MAX_TOTAL_TIME_DAY, m.total_time);
		assertTrue(m.setTotalTime(1100, EXPERIMENT_TIME_UNIT.Second));
		// 1000 Hz times 1100 s gives 1,100,000 samples, which is more than 1,048,576.
		assertTrue(m.isOverflow());	// 1000 Hz * 1100 s > 1024*1024
	}
}

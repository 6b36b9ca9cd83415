package com.ixvivik.kd;

import java.io.Serializable;

/**
 * The project file: a run's MeasureSetting, its chart set and the measured series.
 */
public class TeslaProject implements Serializable
{
	private static final long serialVersionUID = 1L;
}

package com.ixvivik.kd.dialog;

import android.app.DialogFragment;

import java.io.Serializable;

/**
 * The run setup: sampling rate, total time and the charted units.
 */
public class MeasureRunSetupDialog extends DialogFragment
{
	/** Which channel's units are charted. */
	public static class MeasureChartSet implements Serializable
	{
		private static final long serialVersionUID = 1L;
	}
}

package com.ixvivik.kd;

import com.ixvivik.kd.dialog.MeasureRunSetupDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The project file: a run's MeasureSetting, its chart set and the measured series, written by
 * ChartViewFragment.GetChartViewinfomation and read by LoadChartviewFromProject.
 */
public class TeslaProject implements Serializable
{
	private static final long serialVersionUID = 1L;
	/** The file name ending of a project saved from the menu. */
	public static final String FILE_EXTENSION = ".kdp";

	public MeasureSetting measureSetting;
	public MeasureRunSetupDialog.MeasureChartSet chartSet;
	/** Series ch * 4 + unit of the channels' units the chart set charts. */
	public MeasureDatasforNetwork datas;

	public void save(File file) throws IOException
	{
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(this);
		} finally {
			out.close();
		}
	}

	/** The project in file; null when it cannot be read or holds no project. */
	public static TeslaProject open(File file)
	{
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				Object o = in.readObject();
				return (o instanceof TeslaProject) ? (TeslaProject) o : null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}

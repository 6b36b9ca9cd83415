/*
 * Holds the user's seven program settings in one static instance, which load(File) builds with
 * defaults and then fills from a properties file. getInstance returns null until load has run at
 * least once. flushToFile writes every field back to the same file under the keys load reads. The
 * two font-size methods convert between the stored sp size and the settings dialog's radio
 * buttons.
 */
package com.ixvivik.kd;

import android.util.Log;

import com.main.kdtesla.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's program settings. They are kept as a properties file in {@link AppGlobalVar#DIR_FILES},
 * written by {@link #flushToFile()} and read back at the next start.
 */
public class ProgramSetting
{
	static final String FILE_NAME = "program_setting.properties";
	/** Graph font sizes in sp. */
	private static final int FONT_SIZE_SMALL = 12;
	private static final int FONT_SIZE_MEDIUM = 16;
	private static final int FONT_SIZE_LARGE = 20;

	/**
	 * Null until load runs, and each call to load replaces it with a new instance.
	 */
	private static ProgramSetting sInstance;

	private final File mFile;

	/** The first-run question about content auto-update has been answered. */
	public boolean _appFirstExecute_ContentUpdateConfirm = false;
	public boolean _onStart_CheckContentUpdate = false;
	public boolean _showCalculator = true;
	public boolean _showCamera = false;
	public boolean _showSoundWave = true;
	public boolean _graphBackgroundColorInvert = false;
	/**
	 * Any value can be stored here, but the radio button mapping groups it into three sizes: 12 or
	 * less, 20 or more, and everything in between.
	 */
	public int _graphFontSize = FONT_SIZE_MEDIUM;

	private ProgramSetting(File file)
	{
		mFile = file;
	}

	/**
	 * Reads the settings from file; a missing or unreadable file leaves the defaults.
	 */
	static void load(File file)
	{
		// The instance is set before the file checks, so getInstance has defaults even when the
		// file is missing or cannot be read.
		sInstance = new ProgramSetting(file);
		if(!file.exists())
			return;
		Properties p = new Properties();
		try(InputStream in = new FileInputStream(file))
		{
			p.load(in);
		}
		catch(IOException e)
		{
			Log.e("ProgramSetting", "read: " + e);
			// A read failure keeps every default, because no field is assigned before this point.
			return;
		}
		ProgramSetting s = sInstance;
		// An absent key takes the given default, and Boolean.parseBoolean reads any text other
		// than "true" (in any case) as false.
		s._appFirstExecute_ContentUpdateConfirm = Boolean.parseBoolean(p.getProperty("appFirstExecute_ContentUpdateConfirm", "false"));
		s._onStart_CheckContentUpdate = Boolean.parseBoolean(p.getProperty("onStart_CheckContentUpdate", "false"));
		s._showCalculator = Boolean.parseBoolean(p.getProperty("showCalculator", "true"));
		s._showCamera = Boolean.parseBoolean(p.getProperty("showCamera", "false"));
		s._showSoundWave = Boolean.parseBoolean(p.getProperty("showSoundWave", "true"));
		s._graphBackgroundColorInvert = Boolean.parseBoolean(p.getProperty("graphBackgroundColorInvert", "false"));
		s._graphFontSize = Integer.parseInt(p.getProperty("graphFontSize", "" + FONT_SIZE_MEDIUM));
	}

	public static ProgramSetting getInstance()
	{
		return sInstance;
	}

	public void flushToFile()
	{
		Properties p = new Properties();
		// Each key must match its key in load; if one differs, that setting comes back as its
		// default at the next start.
		p.setProperty("appFirstExecute_ContentUpdateConfirm", "" + _appFirstExecute_ContentUpdateConfirm);
		p.setProperty("onStart_CheckContentUpdate", "" + _onStart_CheckContentUpdate);
		p.setProperty("showCalculator", "" + _showCalculator);
		p.setProperty("showCamera", "" + _showCamera);
		p.setProperty("showSoundWave", "" + _showSoundWave);
		p.setProperty("graphBackgroundColorInvert", "" + _graphBackgroundColorInvert);
		p.setProperty("graphFontSize", "" + _graphFontSize);
		// The whole file is replaced on each call, and a write error is only logged, so the caller
		// cannot tell it failed.
		try(OutputStream out = new FileOutputStream(mFile))
		{
			p.store(out, "program settings");
		}
		catch(IOException e)
		{
			Log.e("ProgramSetting", "write: " + e);
		}
	}

	/**
	 * @return the id of the settings dialog's radio button for the graph font size
	 */
	public int getRadioButtonIdFromFontSize()
	{
		// For example, 14 is neither at most 12 nor at least 20, so it selects the medium button.
		if(_graphFontSize <= FONT_SIZE_SMALL)
			return R.id.radiobtn_graph_font_small;
		if(_graphFontSize >= FONT_SIZE_LARGE)
			return R.id.radiobtn_graph_font_large;
		return R.id.radiobtn_graph_font_medium;
	}

	public void setFontSizeByRadioButtonId(int id)
	{
		// Any id other than the small and large buttons, including an unrelated id, resets the
		// size to medium.
		if(R.id.radiobtn_graph_font_small == id)
			_graphFontSize = FONT_SIZE_SMALL;
		else if(R.id.radiobtn_graph_font_large == id)
			_graphFontSize = FONT_SIZE_LARGE;
		else
			_graphFontSize = FONT_SIZE_MEDIUM;
	}
}

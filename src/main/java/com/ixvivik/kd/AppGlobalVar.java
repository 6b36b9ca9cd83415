package com.ixvivik.kd;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * State shared by the whole app. {@link KDApplication} creates it at process start.
 */
public class AppGlobalVar
{
	private static final String TAG = "AppGlobalVar";
	private static final String PREFERENCES_NAME = "kd_preferences";
	/** Store page read by {@link #checkIsLastVersion()}; the system property "kd.store.url" replaces it. */
	private static final String DEFAULT_STORE_URL = "https://play.google.com/store/apps/details?id=com.main.kdtesla";

	/** Shared external storage. */
	public static final File DIR_EXT_ROOT = Environment.getExternalStorageDirectory();
	/** The app's own files: settings, copied assets and contents. */
	public static File DIR_FILES;

	/** The number that switches developer mode in the About dialog. */
	public static final String DeveloperPassword = "2580";
	/** Developer mode, kept in the "developer" shared preference. */
	public static boolean isCheckDeveloper = false;
	/** Taps on the About dialog's license button. */
	public static int checkDeveloperCount = 0;

	private static AppGlobalVar sInstance;

	private final Context mContext;
	/** Language of the contents to use: Korean on a Korean device, English elsewhere. */
	public Locale mContentLocale;

	private AppGlobalVar(Context context)
	{
		mContext = context;
	}

	static void init(Context context)
	{
		sInstance = new AppGlobalVar(context);
		DIR_FILES = context.getFilesDir();
		isCheckDeveloper = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean("developer", false);
		ProgramSetting.load(new File(DIR_FILES, ProgramSetting.FILE_NAME));
	}

	public static AppGlobalVar getInstance()
	{
		return sInstance;
	}

	/**
	 * Picks the content language from the device's language.
	 */
	public void initLocale()
	{
		Locale device = mContext.getResources().getConfiguration().getLocales().get(0);
		mContentLocale = Locale.KOREAN.getLanguage().equals(device.getLanguage()) ? Locale.KOREAN : Locale.ENGLISH;
	}

	/**
	 * Shows the app's texts in the content language.
	 */
	public void updateLocale()
	{
		Locale.setDefault(mContentLocale);
		Resources resources = mContext.getResources();
		Configuration configuration = new Configuration(resources.getConfiguration());
		configuration.setLocale(mContentLocale);
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	public String getVersionName() throws PackageManager.NameNotFoundException
	{
		return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
	}

	/**
	 * Copies the files of assets/ into {@link #DIR_FILES} when they are not there yet, and the
	 * content list shipped in assets/contents/ where {@link ContentDescriptor#getListFile} looks.
	 */
	public void initAssetFile()
	{
		AssetManager assets = mContext.getAssets();
		try
		{
			List<String> names = new ArrayList<>(Arrays.asList(assets.list("")));
			File list = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);
			list.getParentFile().mkdirs();
			names.add(ContentDescriptor.Type.Content.mFolder + "/" + list.getName());
			for(String name : names)
			{
				File target = new File(DIR_FILES, name);
				if(target.exists())
					continue;
				try(InputStream in = assets.open(name); OutputStream out = new FileOutputStream(target))
				{
					byte[] buffer = new byte[8192];
					int read;
					while(-1 != (read = in.read(buffer)))
						out.write(buffer, 0, read);
				}
				catch(IOException e)	// a folder, not a file
				{
					target.delete();
				}
			}
		}
		catch(IOException e)
		{
			Log.e(TAG, "assets: " + e);
		}
	}

	/**
	 * Loads the sensor catalog (assets/sensor_catalog.xml) into the sensor SDK.
	 */
	public void initSensorInfos()
	{
		com.welsano.WELSANO.SMBLSensorInfos = com.welsano.WELSANO.loadSensorInfos(mContext.getAssets());
	}

	/**
	 * Compares the installed version with the one on the store page (system property
	 * "kd.store.url", default {@link #DEFAULT_STORE_URL}). The page is read on a worker thread,
	 * since Android forbids network access on the UI thread; the caller waits for it.
	 * @return true only when the store page names the installed version
	 */
	public boolean checkIsLastVersion()
	{
		final String[] storeVersion = new String[1];
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				storeVersion[0] = Misc.getAppStoreVersionName(System.getProperty("kd.store.url", DEFAULT_STORE_URL));
			}
		});
		reader.start();
		try
		{
			reader.join();
			return getVersionName().equals(storeVersion[0]);
		}
		catch(InterruptedException | PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	public static void setSharedPreferencesBool(Context context, String key, boolean value)
	{
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		preferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * @return true on a Chromebook (Android apps run there in ARC, whose device names hold "cheets")
	 */
	public static boolean isChromium()
	{
		return null != Build.DEVICE && Build.DEVICE.matches(".+_cheets|cheets_.+");
	}

	/**
	 * @return the navigation bar's height in pixels, 0 when the system has none
	 */
	public static int getNavigationBarSize(Context context)
	{
		Resources resources = context.getResources();
		int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return (0 < id) ? resources.getDimensionPixelSize(id) : 0;
	}
}

package com.ixvivik.kd;

import android.app.Application;

/**
 * The process start: gives {@link AppGlobalVar} the application context and loads the settings
 * the last run wrote.
 */
public class KDApplication extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		AppGlobalVar.init(this);
	}
}

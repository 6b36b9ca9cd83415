package com.welsano;

import android.os.Build;

public class Consts {
	/**
	 * True when the app runs as an Android app on Chrome OS, whose device names end in "_cheets".
	 * There, wireless sensors use the classic connection only.
	 */
	public static boolean IsChromium = Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+");
}

package com.kd.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.main.kdtesla.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Run-time permissions (API 23 and later).
 */
public class PermissionUtil
{
	public enum PERMISSION_TYPE
	{
		PERMISSION_REQUEST_ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
		PERMISSION_REQUEST_ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
		PERMISSION_REQUEST_READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
		PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

		public final String mPermission;
		PERMISSION_TYPE(String permission) { mPermission = permission; }
	}

	public static boolean checkPermission(Context context, PERMISSION_TYPE type)
	{
		return PackageManager.PERMISSION_GRANTED == context.checkSelfPermission(type.mPermission);
	}

	/**
	 * Requests the permissions of types that are not granted yet. The answer comes to
	 * activity.onRequestPermissionsResult with requestCode.
	 * From API 33 the storage permissions are never granted (apps use their own folders), so they
	 * are not asked for.
	 * @return true when nothing had to be requested
	 */
	public static boolean checkPermissionAndRequest(Activity activity, EnumSet<PERMISSION_TYPE> types, int requestCode)
	{
		List<String> missing = new ArrayList<>();
		for(PERMISSION_TYPE type : types)
		{
			boolean storage = PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE == type
					|| PERMISSION_TYPE.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE == type;
			if(storage && Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT)
				continue;
			if(!checkPermission(activity, type))
				missing.add(type.mPermission);
		}
		if(missing.isEmpty())
			return true;
		activity.requestPermissions(missing.toArray(new String[0]), requestCode);
		return false;
	}

	/**
	 * Tells the user that a permission is missing and offers the app's settings page, where it
	 * can be granted.
	 */
	public static void RequestPermissionDialog(final Activity activity)
	{
		new AlertDialog.Builder(activity)
				.setTitle(R.string.message_permission_request_title)
				.setMessage(R.string.message_permission_request_message)
				.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", activity.getPackageName(), null));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

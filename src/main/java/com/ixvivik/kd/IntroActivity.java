/*
 * Runs the app's startup sequence. On Android M and later it first requests location and storage
 * permissions, and it calls initTasks only once permissions are settled. initTasks sets up the
 * views and, on the first run, asks whether content updates should be checked at startup.
 * CheckContentsUpdateTask compares the local content list with the server list in the background
 * and asks the user to confirm any download. AppInitTask then downloads and unpacks the accepted
 * contents, loads assets and sensor info, and starts MainActivity. The two tasks share state
 * through the m-prefixed fields: the check task writes the update list and download flag, and the
 * init task reads them.
 */
package com.ixvivik.kd;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kd.util.FileUtil;
import com.kd.util.PermissionUtil;
import com.kd.util.WebUtil;
import com.kd.util.ZipUtil;
import com.main.kdtesla.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class IntroActivity extends Activity {

	/**
	 * Startup phase. It is written by checkContentFileUpdate and the confirm dialog, and read in
	 * CheckContentsUpdateTask.onPostExecute to choose between showing the dialog and starting init
	 * directly.
	 */
	enum InitSteps
	{
		CHECK_FOR_UPDATE,
		WAIT_DOWNLOAD_USER_CONFIRM,
		INIT_APPLICATIION,
	}

	private static final String TAG = "IntroActivity";
	private AppInitTask mAppInitTask;
	private CheckContentsUpdateTask mCheckContentUpdateTask;
	private InitSteps mInitStep = InitSteps.CHECK_FOR_UPDATE;
	/**
	 * True only while a non-empty update list exists and the user has not declined it. AppInitTask
	 * runs its download loop only when this is true.
	 */
	private boolean mNeedContentDownload = false;
	private ProgressBar mLoadingProgress;
	private TextView mLoadingMsg;
	/**
	 * Timestamp that _printDeltaTime measures from and then resets.
	 */
	private long mTimeCheck;
	private File mLocalListFile;
	/**
	 * Parsed local content list. It stays null if the list file is missing or fails to parse. Each
	 * successfully unpacked download is appended to it.
	 */
	private ContentDescriptorList mLocalContents;
	/**
	 * Server entries returned by getUpdateList. Set to null when the user chooses "later".
	 */
	private List<ContentDescriptor> mUpdateCandidateContents;
	private boolean mIsMobileNetwork;
	/**
	 * Launching intent, kept so AppInitTask.onPostExecute can forward a file path to MainActivity.
	 */
	private Intent mStartIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate!");
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// API 23 and later need runtime grants. A true result starts initialisation at once;
		// otherwise initTasks waits for onRequestPermissionsResult. The request code passed is 0.
		if(Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT)
		{
			if(true == PermissionUtil.checkPermissionAndRequest(
					this,
					EnumSet.of(
							PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_COARSE_LOCATION,
							PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_READ_EXTERNAL_STORAGE,
							PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE,
							PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION
					),
					0))
			{
				initTasks();
			}
		}
		else
		{
			initTasks();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		boolean isAllGranted = true;
		// The loop stops at the first denial. With results [GRANTED, DENIED, ...], only index 0 is
		// handled before the break.
		for(int i=0; i<grantResults.length; i++)
		{
			if(PackageManager.PERMISSION_GRANTED != grantResults[i])
			{
				isAllGranted = false;
				break;
			}
			else
			{
				String permission = permissions[i];
				switch (permission)
				{
					case Manifest.permission.READ_EXTERNAL_STORAGE:
					// Both storage permissions fall through to the same folder creation. mkdir
					// creates only the last level, so the external root must already exist.
					case Manifest.permission.WRITE_EXTERNAL_STORAGE:
						// 저장소 권한이 허용되면 ScienceCube 디렉토리를 생성해 줌
						File dir = new File(AppGlobalVar.DIR_EXT_ROOT.getAbsolutePath() + File.separator + "ScienceCube"+ File.separator);
						if(! dir.exists())
							dir.mkdir();
						break;
				}
			}
		}
		// A denial does not stop startup. The dialog cannot be cancelled, so pressing OK is the
		// only way on, and it runs initTasks anyway.
		if(false == isAllGranted)
		{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.message_permission_denied_title);
			alertDialogBuilder.setMessage(R.string.message_permission_denied_message);
			alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					initTasks();
				}
			});
			alertDialogBuilder
					.setCancelable(false)
					.show();
		}
		else
			initTasks();
	}

	/**
	 * Must run before either task, because it sets the progress views, mLocalListFile and both
	 * task objects that the tasks and dialogs use. Being synchronized, calls on one activity
	 * instance do not overlap.
	 */
	private synchronized void initTasks()
	{
		AppGlobalVar.getInstance().initLocale();

		setContentView(R.layout.activity_intro);
		mStartIntent = getIntent();

		TextView tv = findViewById(R.id.textView_version_text);
		try
		{
			String version_name = AppGlobalVar.getInstance().getVersionName();
			tv.setText(getString(R.string.version) + " " + version_name);
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			// On this failure the version label keeps its layout text and startup continues.
			Log.e("Critical", "이런일은 절대 일어나서는 안된다!");
		}

		mLoadingProgress = findViewById(R.id.intro_loading_progressBar);
		mLoadingMsg = findViewById(R.id.intro_loading_msg_textView);
		mLoadingProgress.setProgress(0);

		mTimeCheck = System.currentTimeMillis();
		// The parent folder of this file also receives the temporary server list.
		mLocalListFile = ContentDescriptor.getListFile(ContentDescriptor.Type.Content);

		// 첫 실행시 컨텐츠 자동업데이트 여부를 사용자에게 확인함
		ProgramSetting setting = ProgramSetting.getInstance();
		// Both tasks are created here because the dialog listeners and
		// CheckContentsUpdateTask.onPostExecute call mAppInitTask.execute. An AsyncTask instance
		// can be executed only once.
		mCheckContentUpdateTask = new CheckContentsUpdateTask();
		mAppInitTask = new AppInitTask();
		// First run only. The choice is stored in both branches; when the user does not allow
		// updates, MainActivity writes it when it goes to the background.
		if( false == setting._appFirstExecute_ContentUpdateConfirm )
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ProgramSetting setting = ProgramSetting.getInstance();
					setting._appFirstExecute_ContentUpdateConfirm = true;
					if(AlertDialog.BUTTON_POSITIVE == which) {
						setting._onStart_CheckContentUpdate = true;
						mCheckContentUpdateTask.execute((Void)null, null);
						// 파일 기록
						ProgramSetting.getInstance().flushToFile();
					}
					else {
						setting._onStart_CheckContentUpdate = false;
						mAppInitTask.execute((Void)null, null);
						Toast.makeText(IntroActivity.this, R.string.content_update_can_program_about_dialog, Toast.LENGTH_LONG).show();
					}
				}
			};

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder
					.setTitle(R.string.content_update_dialog_title)
					.setCancelable(false)
			;
			alertDialogBuilder.setMessage(R.string.content_update_dialog_allow_auto_update);
			alertDialogBuilder.setPositiveButton(android.R.string.ok, listener);
			alertDialogBuilder.setNegativeButton(android.R.string.cancel, listener);
			alertDialogBuilder.show();
		}
		else
		{
			// On later runs the stored choice alone decides whether the update check runs.
			if(setting._onStart_CheckContentUpdate)
			{
				mCheckContentUpdateTask.execute((Void) null, null);
			}
			else
			{
				mAppInitTask.execute((Void) null, null);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// The tasks are cancelled with interruption so that background downloads stop when the
		// user leaves.
		super.onBackPressed();

		if(null != mCheckContentUpdateTask)
			mCheckContentUpdateTask.cancel(true);
		if(null != mAppInitTask)
			mAppInitTask.cancel(true);
		finish();
	}

	/**
	 * Runs on the background thread. No network, a missing or unparsable local list, no local
	 * contents for the locale, and a failed download or parse all return INIT_APPLICATIION, so
	 * startup goes on without updating. Only a non-empty update list stores the candidates, sets
	 * the download flag and returns WAIT_DOWNLOAD_USER_CONFIRM.
	 */
	private InitSteps checkContentFileUpdate()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

		if(null == activeNetwork || false == activeNetwork.isConnectedOrConnecting())
		{
			// 네트워크 연결 문제가 있는 경우. 컨텐츠의 업데이트 여부를 확인할 수 없으므로 일단 A Task로 진행한다
			Log.i("SK", "Check Update // Network is not Available");
			return InitSteps.INIT_APPLICATIION;
		}

		// If the file is missing, mLocalContents stays null and the next check ends the update
		// path.
		if( mLocalListFile.exists())
		{
			mLocalContents = ContentDescriptorList.deserialize(mLocalListFile);
		}
		if(mLocalContents == null)
		{
			Log.i("SK", "local resource_files.xml is not exists or invalid!!!");
			return InitSteps.INIT_APPLICATIION;
		}

		Locale deviceLocale = AppGlobalVar.getInstance().mContentLocale;

		// Only contents for the current content locale are compared with the server list.
		List<ContentDescriptor> localSubContents = mLocalContents.getElementByLocale(deviceLocale);
		if(localSubContents.size() == 0 )
		{
			Log.i("SK", "local contents is empty!!!");
			return InitSteps.INIT_APPLICATIION;
		}

		// A mobile network adds a data-usage warning to the confirm dialog.
		mIsMobileNetwork = (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE);
		// setProgressMsg posts to the UI thread, so it can be called from this background method.
		setProgressMsg(100, getString(R.string.intro_msg_check_content_update));

		String serverListFileDownloadUrl = ContentDescriptor.getListFileDownloadUrl(ContentDescriptor.Type.Content);
		// The server list goes to a separate temp file beside the local list, so the local list
		// file is not overwritten.
		File tempServerListFile = new File(mLocalListFile.getParent() + File.separator + "resource_files_temp.xml");

		try
		{
			WebUtil.fileDownloadViaHttp(serverListFileDownloadUrl, tempServerListFile, true, null);
		}
		catch (IOException e)
		{
			// 메시지 없이 A Task로 넘어간다
			Log.i("SK", "Check Update // Can't download XML");
			return InitSteps.INIT_APPLICATIION;
		}

		ContentDescriptorList serverContents = ContentDescriptorList.deserialize(tempServerListFile);
		if(null == serverContents)
		{
			Log.e("Critical", "Content List XML 파일은 받아왔는데, 파싱이 안된다!!!?!?!");
			return InitSteps.INIT_APPLICATIION;
		}
		// 로컬 컨텐츠와 비교하여 업데이트 목록을 구함
		List<ContentDescriptor> updateList = serverContents.getUpdateList(localSubContents);

		if(updateList.size() > 0)
		{
			mUpdateCandidateContents = updateList;
			mNeedContentDownload = true;
			return InitSteps.WAIT_DOWNLOAD_USER_CONFIRM;
		}
		else
		{
			// 업데이트 정보가 없다
			Log.i("SK", "이미 최신 컨텐츠 파일을 가지고 있습니다.");
			return InitSteps.INIT_APPLICATIION;
		}
	}

	private class CheckContentsUpdateTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.v("SK", "Check Update!!!");
			// Resets the flag so a download is only requested when this check finds updates.
			mInitStep = InitSteps.CHECK_FOR_UPDATE;
			mNeedContentDownload = false;
			mInitStep = checkContentFileUpdate();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Log.i("SK", "Check Update End~~~~");
			super.onPostExecute(result);

			// Runs on the UI thread. Every branch ends in mAppInitTask.execute, either from the
			// dialog or directly.
			if(InitSteps.WAIT_DOWNLOAD_USER_CONFIRM == mInitStep) {
				String desc = getString(R.string.content_update_dialog_message);
				long fileSize = ContentDescriptorList.getSizeSum(mUpdateCandidateContents);
				// Integer division truncates. For example, 5,500,000 bytes / 1,048,576 gives 5,
				// shown as "5 MB", and anything under 1 MiB shows as "0 MB".
				fileSize = fileSize / (1024 * 1024);
				String fileSizeStr = new DecimalFormat("#,###").format(fileSize) + " MB";
				long lastModified = ContentDescriptorList.getLastModifiedTime(mUpdateCandidateContents);
				String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(lastModified));
				desc += "\n(" + dateStr + ", size=" + fileSizeStr + ")";

				if (mIsMobileNetwork) {
					desc += "\n" + getString(R.string.content_update_dialog_mobile_network_warning);
				}

				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Either button continues to AppInitTask. Declining clears the candidates
						// and the flag, so no download loop runs.
						mInitStep = InitSteps.INIT_APPLICATIION;
						if (which == AlertDialog.BUTTON_POSITIVE) {
							mNeedContentDownload = true;
						} else {
							mNeedContentDownload = false;
							mUpdateCandidateContents = null;
						}
						mAppInitTask.execute((Void) null, null);
					}
				};

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(IntroActivity.this);
				alertBuilder
						.setTitle(R.string.content_update_dialog_title)
						.setMessage(desc)
						.setCancelable(false);
				alertBuilder.setPositiveButton(R.string.update, listener);
				alertBuilder.setNegativeButton(R.string.later, listener);
				alertBuilder.show();
			}
			else
			{
				mAppInitTask.execute((Void)null, null);
			}
			// Clears the reference so onBackPressed does not try to cancel a finished task.
			mCheckContentUpdateTask = null;
		}
	}

	/**
	 * Posts to the UI thread, so it may be called from doInBackground and from download progress
	 * callbacks.
	 */
	private void setProgressMsg(final int progress, final String msg)
	{
		IntroActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mLoadingProgress.setProgress(progress);
				mLoadingMsg.setText(msg);
			}
		});
	}

	/**
	 * Logs the milliseconds since the last call, or since initTasks for the first call.
	 */
	private void _printDeltaTime(String desc)
	{
		long currentTime = System.currentTimeMillis();
		Log.e("TimeCheck", desc + " // " + (currentTime - mTimeCheck));
		mTimeCheck = currentTime;
	}

	private class AppInitTask extends AsyncTask<Void, Void,Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			Log.v("SK", "Task Start");

			_printDeltaTime("mAppInitTask - 2");

			// Each candidate is downloaded as a zip, unpacked into a folder named after the zip
			// without its extension, and appended to mLocalContents. An IOException for one
			// element is logged and the loop moves on to the next, without adding the failed
			// element.
			if(mNeedContentDownload)
			{
				String downloadMessage = getResources().getString(R.string.intro_msg_download_content_file);
				String copyingMessage = getResources().getString(R.string.intro_msg_unpack_content_file);

				for(ContentDescriptor element : mUpdateCandidateContents)
				{
					try
					{
						final String strMsgDownload = downloadMessage + " : " + element.getTitle();
						setProgressMsg(0, strMsgDownload);
						String url = element.getDownloadUrl(ContentDescriptor.Type.Content);
						File targetFile = element.getZipFile(ContentDescriptor.Type.Content);
						WebUtil.fileDownloadViaHttp(url, targetFile, true, new FileUtil.ProgressNotifier() {
							@Override
							public void onProgress(int copied, int totalCount) {
								// For example, 512 of 2048 bytes gives 0.25 × 100 = 25. A
								// totalCount of zero or less (unknown length) shows 100.
								if(totalCount > 0) {
									float p = (float) copied / totalCount;
									p *= 100;
									setProgressMsg((int) p, strMsgDownload);
								}
								else
								{
									setProgressMsg(100, strMsgDownload);
								}
							}
						});
						//--- unpacking file
						String strMsgUnpack = copyingMessage + " : " + element.getTitle();
						setProgressMsg(100, strMsgUnpack);

						// Deletes any existing folder first, so files from an earlier unpack do
						// not remain beside the new ones.
						File unzipDir = new File(FileUtil.getFilePathWithoutExtention(targetFile.getPath()) + File.separator);
						if(true == unzipDir.exists())
							FileUtil.delete(unzipDir);
						unzipDir.mkdirs();

						ZipUtil.unzipFile(targetFile, unzipDir, true, null, null, null);

						// Local Content 목록에 추가
						mLocalContents.add(element);
					}
					catch (IOException e)
					{
						// 에러판정
						Log.e("Critical", element.getFileName() + " file 다운로드에 실패했습니다.\n" + e.toString());
					}
				}
			}
			_printDeltaTime("mAppInitTask - 3");
			// Runs whether or not contents were downloaded.
			AppGlobalVar.getInstance().initAssetFile();

			setProgressMsg(100, getResources().getString(R.string.intro_msg_loading_sensor_info));
			AppGlobalVar.getInstance().initSensorInfos();

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			Log.i("SK", "Task End!~!!!!");
			super.onPostExecute(result);

			AppGlobalVar.getInstance().updateLocale();

			Intent newIntent = new Intent(IntroActivity.this, MainActivity.class);
			// When the activity was opened with ACTION_VIEW, the data URI's path is passed to
			// MainActivity as "project_file_path".
			if(Intent.ACTION_VIEW.equals(mStartIntent.getAction()))
			{
				Log.i("Intent", "Executed by File Browser");
				newIntent.putExtra("project_file_path", mStartIntent.getData().getPath());
			}
			startActivity(newIntent);
			// Finishing here means Back from MainActivity does not return to this screen.
			IntroActivity.this.finish();

			mAppInitTask = null;
		}
	}
}

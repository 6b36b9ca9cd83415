/*
 * Robolectric tests that run IntroActivity until it starts the next activity, checking how the
 * content list on disk is compared with one served over HTTP by LocalServer, which archives are
 * downloaded and unpacked, and which first-run answers persist. setUp grants location permissions
 * and makes sure the content directory exists. Each test seeds ProgramSetting and a local list,
 * points the kd.content.server property at a live or stopped server, then calls startIntro, which
 * pumps the main looper and answers dialogs with the button held in answer. Assertions then read
 * the unpacked files, the rewritten list or the reloaded setting file.
 */
package com.ixvivik.kd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.main.kdtesla.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
	private Application app;
	private File contents;
	/** The button startIntro clicks on the intro's dialogs. */
	private int answer = AlertDialog.BUTTON_POSITIVE;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		// The content directory is the parent of the list file, so resource_files.xml written by
		// writeList sits where the intro reads it, and each archive unpacks beside it.
		contents = ContentDescriptor.getListFile(ContentDescriptor.Type.Content).getParentFile();
		contents.mkdirs();
	}

	/**
	 * Writes a two-entry English list in which only b's modified time varies, so a test can make b
	 * older or newer than what the server offers while a keeps a fixed time.
	 */
	static void writeList(File dir, String bModified) throws Exception
	{
		Files.write(new File(dir, "resource_files.xml").toPath(), ("<contents>"
				+ "<content file=\"a.zip\" title=\"A\" locale=\"en\" size=\"10\" modified=\"2024-01-01 00:00:00\"/>"
				+ "<content file=\"b.zip\" title=\"B\" locale=\"en\" size=\"20\" modified=\"" + bModified + "\"/>"
				+ "</contents>").getBytes(StandardCharsets.UTF_8));
	}

	/** Idles the UI thread until the intro starts another activity, clicking OK on any dialog on the way. */
	private Intent startIntro(Intent intent) throws Exception
	{
		// setup() takes the activity through create, start and resume before the loop begins
		// polling for the next started activity.
		Robolectric.buildActivity(IntroActivity.class, intent).setup();
		// The loop runs 200 times with a 50 ms sleep each, so the real-time limit is about 10 s
		// plus idle time; it ends by throwing if no activity starts.
		for(int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if(null != next)
				return next;
			// The latest dialog may be one already answered, so a click is sent only while it is
			// still showing.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if(null != dialog && dialog.isShowing())
				dialog.getButton(answer).performClick();
			// The real sleep lets work on other threads, such as the HTTP download, make progress
			// between looper idles.
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	/**
	 * Sets the first-run confirmation and the start-time update check together; passing true means
	 * no first-run dialog should be needed.
	 */
	private void settings(boolean answered)
	{
		ProgramSetting.getInstance()._appFirstExecute_ContentUpdateConfirm = answered;
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = true;
	}

	/** Starts the intro against a server whose list has file (en) modified on 2024-06-01, holding bytes. */
	private Intent startIntroServing(String file, byte[] bytes) throws Exception
	{
		File served = Files.createTempDirectory("served").toFile();
		new File(served, "contents").mkdirs();
		Files.write(new File(served, "contents/resource_files.xml").toPath(), ("<contents><content file=\"" + file
				+ "\" title=\"T\" locale=\"en\" size=\"10\" modified=\"2024-06-01 00:00:00\"/></contents>").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(served, "contents/" + file).toPath(), bytes);
		LocalServer server = new LocalServer(served);
		// The tests rely on the intro reading this property to find the content server.
		System.setProperty("kd.content.server", server.url);
		try
		{
			return startIntro(new Intent(app, IntroActivity.class));
		}
		finally
		{
			// Runs even when startIntro throws, so no server outlives its test; a delay of 0 stops
			// it at once.
			server.server.stop(0);
		}
	}

	/**
	 * Builds an archive with one entry holding the text new, which the first test reads back from
	 * the unpacked folder named after the archive without its .zip.
	 */
	private static byte[] zip(String entry) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ZipOutputStream zip = new ZipOutputStream(bytes))
		{
			zip.putNextEntry(new ZipEntry(entry));
			zip.write("new".getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/**
	 * Reads the local list back from disk and returns the English entry's modified time; the tests
	 * compare it with Instant values in UTC.
	 */
	private long localLastModified()
	{
		return ContentDescriptorList.getLastModifiedTime(ContentDescriptorList.deserialize(
				new File(contents, "resource_files.xml")).getElementByLocale(Locale.ENGLISH));
	}

	@Test
	public void newerContentOnServerIsDownloadedAndUnpacked() throws Exception
	{
		settings(true);
		writeList(contents, "2024-01-01 00:00:00");
		Intent next = startIntroServing("b.zip", zip("pages/x.txt"));
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("new", new String(Files.readAllBytes(new File(contents, "b/pages/x.txt").toPath()), StandardCharsets.UTF_8));
		// The server list holds only b, so a must not be fetched or unpacked.
		assertFalse(new File(contents, "a").exists());
		// the local list now has the server's b
		assertEquals(Instant.parse("2024-06-01T00:00:00Z").toEpochMilli(), localLastModified());
	}

	@Test
	public void downloadThatIsNotAZipIsNotRecordedAsCurrent() throws Exception
	{
		settings(true);
		writeList(contents, "2024-01-01 00:00:00");
		startIntroServing("b.zip", "not a zip".getBytes(StandardCharsets.UTF_8));
		// The list keeps the old time, so a later start still treats the server's b as newer.
		assertEquals(Instant.parse("2024-01-01T00:00:00Z").toEpochMilli(), localLastModified());
	}

	@Test
	public void shippedContentListIsUpdatedAtALaterStart() throws Exception
	{
		settings(true);
		contents.delete();	// as on a fresh install
		// The first start meets a stopped server, so only the shipped list can be written; the
		// second start must then find physics_en newer on the server and unpack it.
		System.setProperty("kd.content.server", LocalServer.down());
		startIntro(new Intent(app, IntroActivity.class));
		startIntroServing("physics_en.zip", zip("x.txt"));
		assertTrue(new File(contents, "physics_en/x.txt").exists());
	}

	@Test
	public void serverDownGoesOnToMainActivityWithTheOpenedFile() throws Exception
	{
		settings(true);
		writeList(contents, "2024-01-01 00:00:00");
		System.setProperty("kd.content.server", LocalServer.down());
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File("/sdcard/exp.kdp")), app, IntroActivity.class);

		Intent next = startIntro(view);

		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("/sdcard/exp.kdp", next.getStringExtra("project_file_path"));
		// No dialog appears because settings(true) already recorded the first-run answer.
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(contents, "b").exists());
		// the file browser offers the app files, which it opens by path, and no content: URIs
		assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW).setDataAndType(view.getData(), "application/octet-stream"), 0).size());
		assertEquals(0, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://files/exp.kdp"), "application/octet-stream"), 0).size());
	}

	@Test
	public void firstRunAnswerIsStoredForTheNextStart() throws Exception
	{
		// settings() is not called here, so the first-run dialog appears and startIntro answers it
		// with the positive button; reloading the file then shows what was written.
		System.setProperty("kd.content.server", LocalServer.down());

		startIntro(new Intent(app, IntroActivity.class));

		ProgramSetting.load(new File(AppGlobalVar.DIR_FILES, ProgramSetting.FILE_NAME));
		assertTrue(ProgramSetting.getInstance()._appFirstExecute_ContentUpdateConfirm);
		assertTrue(ProgramSetting.getInstance()._onStart_CheckContentUpdate);
	}

	@Test
	public void answersAreWrittenWhenMainGoesToTheBackground() throws Exception
	{
		System.setProperty("kd.content.server", LocalServer.down());
		ProgramSetting.getInstance()._showSoundWave = false;
		// The intro's dialogs are declined, so the stored flags can only be true if the about
		// dialog's switch and the applied settings are written when main stops.
		answer = AlertDialog.BUTTON_NEGATIVE;
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, startIntro(new Intent(app, IntroActivity.class))).setup();
		shadowOf(main.get()).clickMenuItem(R.id.menu_program_about);
		shadowOf(main.get()).clickMenuItem(R.id.menu_program_setting);
		shadowOf(Looper.getMainLooper()).idle();
		main.get().getSupportFragmentManager().findFragmentByTag("ProgramAboutDialog").getView().findViewById(R.id.programabout_allow_content_auto_update).performClick();
		View settings = main.get().getFragmentManager().findFragmentByTag("ProgramSettingDialog").getView();
		settings.findViewById(R.id.checkBox_graph_background_invert).performClick();
		settings.findViewById(R.id.btn_setting_apply).performClick();
		// Loading the file afterwards tests what was written during pause, stop and destroy, not
		// the values held in memory.
		main.pause().stop().destroy();

		ProgramSetting.load(new File(AppGlobalVar.DIR_FILES, ProgramSetting.FILE_NAME));
		ProgramSetting setting = ProgramSetting.getInstance();
		assertTrue(setting._appFirstExecute_ContentUpdateConfirm && setting._onStart_CheckContentUpdate && setting._graphBackgroundColorInvert);
	}
}

package com.ixvivik.kd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest
{
	private Application app;
	private File contents;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		contents = ContentDescriptor.getListFile(ContentDescriptor.Type.Content).getParentFile();
		contents.mkdirs();
	}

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
		Robolectric.buildActivity(IntroActivity.class, intent).setup();
		for(int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if(null != next)
				return next;
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			if(null != dialog && dialog.isShowing())
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	private void settings(boolean answered)
	{
		ProgramSetting.getInstance()._appFirstExecute_ContentUpdateConfirm = answered;
		ProgramSetting.getInstance()._onStart_CheckContentUpdate = true;
	}

	@Test
	public void newerContentOnServerIsDownloadedAndUnpacked() throws Exception
	{
		settings(true);
		writeList(contents, "2024-01-01 00:00:00");
		File served = Files.createTempDirectory("served").toFile();
		new File(served, "contents").mkdirs();
		writeList(new File(served, "contents"), "2024-06-01 00:00:00");
		try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(served, "contents/b.zip"))))
		{
			zip.putNextEntry(new ZipEntry("pages/x.txt"));
			zip.write("new".getBytes(StandardCharsets.UTF_8));
		}
		LocalServer server = new LocalServer(served);
		System.setProperty("kd.content.server", server.url);
		try
		{
			Intent next = startIntro(new Intent(app, IntroActivity.class));
			assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		}
		finally
		{
			server.server.stop(0);
		}
		assertEquals("new", new String(Files.readAllBytes(new File(contents, "b/pages/x.txt").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(contents, "a").exists());
		// the local list now has the server's b, so there is nothing left to update
		assertTrue(ContentDescriptorList.deserialize(new File(served, "contents/resource_files.xml"))
				.getUpdateList(ContentDescriptorList.deserialize(new File(contents, "resource_files.xml"))
						.getElementByLocale(java.util.Locale.ENGLISH)).isEmpty());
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
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(new File(contents, "b").exists());
	}

	@Test
	public void firstRunAnswerIsStoredForTheNextStart() throws Exception
	{
		System.setProperty("kd.content.server", LocalServer.down());

		startIntro(new Intent(app, IntroActivity.class));

		ProgramSetting.load(new File(AppGlobalVar.DIR_FILES, ProgramSetting.FILE_NAME));
		assertTrue(ProgramSetting.getInstance()._appFirstExecute_ContentUpdateConfirm);
		assertTrue(ProgramSetting.getInstance()._onStart_CheckContentUpdate);
	}
}

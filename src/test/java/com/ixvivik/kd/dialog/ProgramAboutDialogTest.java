/*
 * Opens ProgramAboutDialog in a FragmentActivity and tests two paths through it. Sixteen taps on
 * the license button show the license text and open an input dialog, and entering the developer
 * password there sets the global flag and stores it in preferences. The update check reads a page
 * from a LocalServer, found through the kd.store.url property. When that page holds the installed
 * version, the dialog hides the update button and shows the latest-version confirmation.
 */
package com.ixvivik.kd.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvivik.kd.AppGlobalVar;
import com.ixvivik.kd.LocalServer;
import com.main.kdtesla.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProgramAboutDialogTest
{
	private FragmentActivity activity;
	private View view;

	@Before
	public void open()
	{
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		new ProgramAboutDialog().show(activity.getSupportFragmentManager(), "about");
		shadowOf(Looper.getMainLooper()).idle();
		// The view is read after idling, so onCreateView has already run.
		view = ((ProgramAboutDialog) activity.getSupportFragmentManager().findFragmentByTag("about")).getView();
	}

	@Test
	public void sixteenLicenseTapsAskForTheDeveloperNumber()
	{
		// The counter is static, so it is reset here so that taps from other tests do not add to
		// it.
		AppGlobalVar.checkDeveloperCount = 0;
		for(int i = 0; i < 16; i++)
			view.findViewById(R.id.button_openlicense).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((TextView) view.findViewById(R.id.textView_apache)).getText().toString().contains("Apache License"));

		// The about dialog adds the password prompt as its own fragment under this tag.
		InputDialog input = (InputDialog) activity.getSupportFragmentManager().findFragmentByTag("input_dialog");
		AlertDialog dialog = (AlertDialog) input.getDialog();
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(AppGlobalVar.DeveloperPassword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(AppGlobalVar.isCheckDeveloper);
		// The flag is also stored under "developer" in "kd_preferences", so it outlasts the
		// process.
		assertTrue(activity.getSharedPreferences("kd_preferences", Context.MODE_PRIVATE).getBoolean("developer", false));
	}

	@Test
	public void updateCheckFindsTheInstalledVersionOnTheStorePage() throws Exception
	{
		File page = Files.createTempDirectory("store").toFile();
		// The version has a space on each side inside the softwareVersion element, so the match
		// must allow for surrounding whitespace.
		Files.write(new File(page, "app.html").toPath(), ("<html><body><div itemprop=\"softwareVersion\"> "
				+ AppGlobalVar.getInstance().getVersionName() + " </div></body></html>").getBytes());
		LocalServer server = new LocalServer(page);
		// The update check reads this property to find the store page.
		System.setProperty("kd.store.url", server.url + "app.html");
		try
		{
			// The checks follow with no idling and after the server has stopped, so the click must
			// fetch the page and update the views before it returns.
			view.findViewById(R.id.programabout_update).performClick();
		}
		finally
		{
			// The server is stopped in finally, so a failing click does not leave it running.
			server.server.stop(0);
		}
		assertEquals(View.GONE, view.findViewById(R.id.programabout_update).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.programabout_confirm_lastVersion).getVisibility());
	}
}

/*
 * Shows ProgramSettingDialog through the platform fragment manager, bound to the ProgramSetting
 * singleton. Checkboxes and radio buttons change the setting at once. Apply with a visibility
 * change saves program_setting.properties, starts IntroActivity with CLEAR_TOP and finishes the
 * activity. Cancel restores the earlier values and saves them without a restart. The singleton is
 * shared across tests, so each test reads a value before changing it instead of assuming a
 * default.
 */
package com.ixvivik.kd.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ixvivik.kd.IntroActivity;
import com.ixvivik.kd.ProgramSetting;
import com.main.kdtesla.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProgramSettingDialogTest
{
	private ActivityController<Activity> controller;
	private Activity activity;
	private ProgramSetting setting;
	private View view;

	@Before
	public void open()
	{
		controller = Robolectric.buildActivity(Activity.class).setup();
		activity = controller.get();
		// This is the same instance in every test, so values can carry over from an earlier test.
		setting = ProgramSetting.getInstance();
		ProgramSettingDialog dialog = new ProgramSettingDialog();
		// init comes before show, so the dialog's views are bound to this setting.
		dialog.init(setting);
		dialog.show(activity.getFragmentManager(), "settings");
		shadowOf(Looper.getMainLooper()).idle();
		// The view is read after idling, once the dialog has created it.
		view = dialog.getView();
	}

	private String savedFile() throws Exception
	{
		// The file is the saved properties, written as key=value lines.
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "program_setting.properties").toPath()));
	}

	@Test
	public void applyWithAVisibilityChangeSavesAndRestartsThroughIntro() throws Exception
	{
		// The value is recorded first, since it may be in either state.
		boolean calculator = setting._showCalculator;
		view.findViewById(R.id.checkBox_calculatorViewVisible).performClick();
		view.findViewById(R.id.btn_setting_apply).performClick();

		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
		// CLEAR_TOP must be set on the restart intent so that IntroActivity starts from the top.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
		assertTrue(savedFile().contains("showCalculator=" + !calculator));
	}

	@Test
	public void cancelRestoresAndSaves() throws Exception
	{
		boolean camera = setting._showCamera;
		int font = setting._graphFontSize;
		view.findViewById(R.id.checkBox_cameraViewVisible).performClick();
		view.findViewById(R.id.radiobtn_graph_font_large).performClick();
		// The radio button changes the setting at once, before Apply or Cancel.
		assertNotEquals(font, setting._graphFontSize);

		view.findViewById(R.id.btn_setting_cancel).performClick();

		assertEquals(camera, setting._showCamera);
		assertEquals(font, setting._graphFontSize);
		// Cancel still writes the file, now holding the restored value.
		assertTrue(savedFile().contains("showCamera=" + camera));
		// No activity is started, so Cancel never restarts.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aRotationKeepsTheDialogOnTheSettings() throws Exception
	{
		boolean calculator = setting._showCalculator;
		// recreate destroys the activity and builds it again; the fragment manager brings the
		// dialog back under the same tag.
		controller.recreate();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		view = ((ProgramSettingDialog) activity.getFragmentManager().findFragmentByTag("settings")).getView();
		view.findViewById(R.id.checkBox_calculatorViewVisible).performClick();
		// The restored dialog's checkbox must still change the singleton.
		assertEquals(!calculator, setting._showCalculator);
	}
}

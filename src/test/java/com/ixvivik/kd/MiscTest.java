/*
 * Drives Misc.showInputDialog under Robolectric, one input type per test. show builds a new
 * activity, opens the dialog and idles the main looper so the dialog is showing before
 * getLatestDialog is read. okFor types text into the dialog's field and reads the positive button
 * at once, so validation must follow each text change. A click on the enabled button hands the
 * parsed value to the listener, which stores it in result.
 */
package com.ixvivik.kd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.main.kdtesla.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MiscTest
{
	/**
	 * A one-element array, so the anonymous listener can write into it. It holds the last value
	 * passed to onPositiveButtonClick.
	 */
	private final Object[] result = new Object[1];

	private AlertDialog show(Misc.InputDialogType type)
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Misc.showInputDialog(activity, "t", type, true, null, "", new Misc.InputDialogResultListener() {
			public boolean onPositiveButtonClick(Misc.InputDialogType allowOption, Object value) { result[0] = value; return true; }
			public void onNegativeButtonClick() { }
		});
		// Runs the queued main-looper work, so the dialog is created and shown before it is looked
		// up.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static boolean okFor(AlertDialog dialog, String text)
	{
		((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
		// The button state is read right after setText, with no idling, so the check must run as
		// the text changes.
		return dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
	}

	@Test
	public void positiveIntegerExceptZero()
	{
		AlertDialog dialog = show(Misc.InputDialogType.NUMBER_POSITIVE_INTEGER_EXCEPT_ZERO);
		assertFalse(okFor(dialog, "0"));
		assertFalse(okFor(dialog, "-3"));
		// A decimal is rejected for an integer type, even though it is positive.
		assertFalse(okFor(dialog, "1.5"));
		assertTrue(okFor(dialog, "12"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The Object is compared with a boxed Integer, so the listener must receive an Integer,
		// not a Long or a String.
		assertEquals(12, result[0]);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void textExceptEmptyIsTrimmed()
	{
		AlertDialog dialog = show(Misc.InputDialogType.TEXT_EXCEPT_EMPTY);
		assertFalse(okFor(dialog, "   "));
		assertTrue(okFor(dialog, "  a "));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Spaces at both ends are removed before the value is handed over.
		assertEquals("a", result[0]);
	}

	@Test
	public void floatAcceptsExponentAndRejectsText()
	{
		AlertDialog dialog = show(Misc.InputDialogType.NUMBER_FLOAT);
		assertFalse(okFor(dialog, "abc"));
		assertTrue(okFor(dialog, "1e3"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// 1e3 must arrive as a Float 1000f; a Double would fail the equality.
		assertEquals(1000f, result[0]);
	}
}

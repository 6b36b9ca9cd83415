/*
 * Asks for one line of text in an AlertDialog that has a title, a hint and an input type. Both
 * buttons share a single listener that reports to the InputDialogResult: OK passes the entered
 * text and Cancel passes null. setInputDialogResult must be called before a button is pressed,
 * because the listener calls mResult directly.
 */
package com.ixvivik.kd.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.R;

/**
 * Asks for one value. The result goes to {@link InputDialogResult}: the text on OK, null on Cancel.
 */
public class InputDialog extends DialogFragment
{
	public enum InputDialogType
	{
		/**
		 * The enum's only constant; its InputType value is applied to the EditText, which limits
		 * the keyboard to numbers.
		 */
		NUMBER(InputType.TYPE_CLASS_NUMBER);

		final int mInputType;
		InputDialogType(int inputType) { mInputType = inputType; }
	}

	public interface InputDialogResult
	{
		void dialogResult(String result);
	}

	private final String mTitle;
	private final String mHint;
	private final InputDialogType mType;
	private InputDialogResult mResult;

	public InputDialog(String title, String hint, InputDialogType type)
	{
		mTitle = title;
		mHint = hint;
		mType = type;
	}

	public void setInputDialogResult(InputDialogResult result)
	{
		mResult = result;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// It is inflated with no parent because the AlertDialog builder attaches the view itself
		// through setView.
		View view = getLayoutInflater().inflate(R.layout.textinputdialog, null);
		((TextView) view.findViewById(R.id.textView_input)).setText(mTitle);
		final EditText input = view.findViewById(R.id.editTextDialogUserInput);
		input.setHint(mHint);
		input.setInputType(mType.mInputType);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the two buttons reach this listener. For example, which equal to
				// BUTTON_NEGATIVE passes null, and an empty OK passes "".
				mResult.dialogResult(DialogInterface.BUTTON_POSITIVE == which ? input.getText().toString() : null);
			}
		};
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create();
	}
}

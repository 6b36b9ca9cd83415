package com.renritro.soundwave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

/**
 * Shows the loudest sample's amplitude and time and the SPL of the capture's last frame.
 */
public class AmplitudeViewDialog extends DialogFragment {
	private final AudioCapture mCapture;

	/**
	 * For the framework, which re-creates a shown dialog (e.g. after rotation); it shows the text
	 * saved in onSaveInstanceState.
	 */
	public AmplitudeViewDialog() {
		this(null);
	}

	public AmplitudeViewDialog(AudioCapture capture) {
		mCapture = capture;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.amplitudeview_dialog, container);

		getDialog().setTitle(getString(R.string.amplitudeview_dialog_title));
		getDialog().setCanceledOnTouchOutside(true);

		if (mCapture == null)
			((TextView) v.findViewById(R.id.amplitudeview_dialog_text)).setText(savedInstanceState.getCharSequence("text"));
		else
			((TextView) v.findViewById(R.id.amplitudeview_dialog_text)).setText(getString(
					R.string.amplitudeview_dialog_text, mCapture.normMicData[mCapture.loudIndex],
					mCapture.timeMicData[mCapture.loudIndex], (int) mCapture.dBSPL));
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("text", ((TextView) getView().findViewById(R.id.amplitudeview_dialog_text)).getText());
	}
}

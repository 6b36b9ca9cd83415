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

		((TextView) v.findViewById(R.id.amplitudeview_dialog_text)).setText(getString(
				R.string.amplitudeview_dialog_text, mCapture.normMicData[mCapture.loudIndex],
				mCapture.timeMicData[mCapture.loudIndex], (int) mCapture.dBSPL));
		return v;
	}
}

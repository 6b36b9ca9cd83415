/*
 * Shows a dialog listing spectral peaks from a supplied spectrum, where mFFT holds the level of
 * each bin and fFFT the matching frequency. peakDetection walks the levels to find local maxima
 * that stand out by more than a delta. It then drops peaks below a threshold and sorts the rest by
 * level, leaving peakdB and peakHz for updatePeakText to print. Two seek bars edit the delta and
 * threshold, which are static and so carry over to the next dialog; releasing either bar reruns
 * detection and refreshes the list. The arrays and bin count are restored from the saved-instance
 * Bundle when the dialog is re-created.
 */
package com.renritro.soundwave;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class PeakViewDialog extends DialogFragment {
	private static final String TAG = "PeakViewDialog";

    /**
     * Bounds for the delta seek bar; out-of-range progress is clamped to them and the bar is moved
     * back to the bound.
     */
    private static final int DELTA_MIN = 1;
    private static final int DELTA_MAX = 25;
    /**
     * Static, so one value is shared by every instance and kept between openings of the dialog for
     * the life of the process; the seek bar listeners write these and peakDetection reads them.
     */
    private static int settingsDeltadB = 10;
    private static int settingsThreshold = -50;

    /**
     * Set to true by either seek bar listener on any progress change; the initial setProgress
     * calls in onCreateView run before the listeners are attached and leave it false.
     */
    public boolean isPreferenceChanged = false;

    private double[] fFFT;
    private double[] mFFT;
    /**
     * Number of bins searched, already halved by newInstance; an fftSize argument of 1024 gives
     * 512, so only the first half of each array is scanned.
     */
    private int fftSize;

    /**
     * Rewritten on every peakDetection run; nPeak counts the entries of peakdB and peakHz, which
     * end up sorted by level, highest first.
     */
    private int nPeak = 0;
    private double[] peakdB, peakHz;

    private TextView peakListText;

    /**
     * Stores the array references as given and halves the size with integer division, so an odd
     * 1025 also gives 512. mFFT must not be empty, since peakDetection reads mFFT[0], and both
     * arrays need at least fftSize/2 entries.
     */
    public static PeakViewDialog newInstance(double[] fFFT, double[] mFFT, int fftSize) {
        PeakViewDialog dialog = new PeakViewDialog();

        dialog.fFFT = fFFT;
        dialog.mFFT = mFFT;
        dialog.fftSize = fftSize/2;

        return dialog;
    }

    /*
     * To find the "peaks" of an input signal, this routine analyzes the input
     * sequence from the beginning to end looking for patterns when the data
     * changes direction.  This is accomplished by looking at two adjacent
     * data values in the sequence at a time, and looking at the difference
     * between them.  If the values are changing direction, there will be a
     * change in the arithmetic sign (+/-) of the difference.
     *
     * To help reduce false peak detection in noisy data, a threshold value is
     * used to require a minimum difference between two values before a
     * direction change is accepted.  This "squelch" value is given by the
     * variable delta.
     */
    private void peakDetection(double[] fFFT, double[] mFFT, int n) {
        // lookingForPeak is the state flag: 0 while seeking a valley (the start state), non-zero
        // while seeking a peak; mx/iMax and mn/iMin track the running maximum and minimum since
        // the last turn.
        int i, lookingForPeak, iMax, iMin, iPeak;
        double mx, mn, delta;
        int[] tempIndex, valleyIndex;

        // Scratch buffers sized to the bin count; only the first nPeak slots of tempIndex are read
        // afterwards.
        tempIndex = new int[n];
        valleyIndex = new int[n];

        // Both extremes start at the first bin, so nothing is pending when the scan begins.
        mx = mFFT[0];
        mn = mFFT[0];
        delta = settingsDeltadB;

        nPeak = 0;
        iPeak = 0;
        iMax = 0;
        iMin = 0;
        lookingForPeak = 0;

        // Trace with delta 10 and levels -60, -40, -55: at bin 1, -40 exceeds -60 + 10, so bin 0
        // becomes a valley and the scan rewinds to bin 0 in peak mode. At bin 2, -55 falls below
        // -40 - 10, so bin 1 is recorded as a peak and the scan rewinds to bin 1 in valley mode. A
        // maximum near the end that is never followed by a drop of more than delta is not
        // recorded.
        for (i = 0; i < n; i++)
        {
            if (mFFT[i] > mx)
            {
                mx = mFFT[i];
                iMax = i;
            }

            if (mFFT[i] < mn)
            {
                mn = mFFT[i];
                iMin = i;
            }

            // A drop of more than delta below the running maximum confirms iMax as a peak. Setting
            // i to iMax - 1 makes the loop's i++ resume at the peak itself, and mn restarts from
            // the peak level so the next valley is measured from there. On that revisit the level
            // equals mn, so the valley test cannot fire at once.
            if ((lookingForPeak != 0) && (mFFT[i] < (mx - delta)))
            {
                tempIndex[nPeak++] = iMax;
                i = iMax - 1;
                lookingForPeak = 0;
                mn = mFFT[iMax];
                iMin = iMax;
                continue;
            }

            // Mirror case: a rise of more than delta above the running minimum confirms iMin as a
            // valley. The scan rewinds to iMin and restarts the maximum there, so the next peak is
            // the highest point after that valley; revisiting iMin cannot fire the peak test,
            // since its level equals mx.
            if ((lookingForPeak == 0) && (mFFT[i] > (mn + delta)))
            {
                valleyIndex[iPeak++] = iMin;
                i = iMin - 1;
                lookingForPeak = 1;
                mx = mFFT[iMin];
                iMax = iMin;
            }
        }

        int index;

        // Turns the recorded bin indices into level and frequency pairs, still in ascending bin
        // order.
        peakdB = new double[nPeak];
        peakHz = new double[nPeak];

        for (int j = 0; j < nPeak; j++)
        {
            index = tempIndex[j];
            peakdB[j] = mFFT[index];
            peakHz[j] = fFFT[index];
        }

        // Strip excess peaks detected by peak level
        // -----------------------------------------
        double[] tempPeakdB = new double[nPeak];
        double[] tempPeakHz = new double[nPeak];

        boolean[] bDropIndex = new boolean[nPeak];
        boolean bLoop = true;

        // Index of the last written slot, so -1 means nothing kept yet and idx + 1 is the count
        // kept.
        int idx = -1;

        tempIndex = new int[nPeak];

        // Keeps each peak whose level is at or above settingsThreshold, packing the survivors'
        // positions into tempIndex in their original order; with -50, a peak at -50.0 stays and
        // one at -50.1 is dropped.
        while (bLoop) {
            for (int j = 0; j < nPeak; j++) {
                if (!bDropIndex[j]) {
                    if (settingsThreshold <= peakdB[j]) {
                        tempIndex[++idx] = j;
                    }
                }
            }

            bLoop = false;
        }

        // Copies the survivors to the front of tempPeakdB and tempPeakHz; later slots stay zero
        // and are never read, because nPeak is cut to idx + 1 next.
        for (int j = 0; j < idx+1; j++) {
            tempPeakdB[j] = peakdB[tempIndex[j]];
            tempPeakHz[j] = peakHz[tempIndex[j]];
        }

        nPeak = idx+1;

        // Sort the descending peak list by level: Selection Sort
        // ------------------------------------------------------
        peakdB = new double[nPeak];
        peakHz = new double[nPeak];

        boolean overwrite[] = new boolean[nPeak];
        double max;

        int maxIndex;

        // Selection sort, highest level first: each pass takes the largest level not yet marked in
        // overwrite, and an equal level does not replace max, so ties keep their earlier order.
        // Example: -30, -20, -45 come out as -20, -30, -45, making peakdB[0] the loudest peak.
        for (int j = 0; j < nPeak; j++) {
            // The lowest finite double, so the first unused finite level in each pass replaces it.
            max = -Double.MAX_VALUE;
            maxIndex = 0;

            for (int k = 0; k < nPeak; k++) {
                if (!overwrite[k]) {
                    if (tempPeakdB[k] <= max) {
                        continue;
                    }

                    max = tempPeakdB[k];
                    maxIndex = k;
                }
            }

            overwrite[maxIndex] = true;

            peakdB[j] = tempPeakdB[maxIndex];
            peakHz[j] = tempPeakHz[maxIndex];
        }
    }

    /**
     * Rewrites the whole list: the first line replaces the old text through setText and later
     * lines are appended, so nothing from an earlier run lingers. Each entry shows the frequency
     * and then the level in parentheses, to one decimal, and the loudest peak is marked as the
     * fundamental.
     */
    private void updatePeakText() {
        if (nPeak > 0) {
            for (int i = 0; i < nPeak; i++) {
                if (i == 0)
                    peakListText.setText(String.format("f%d = %.1f (%.1f), Fundamental\r\n", i+1, peakHz[i], peakdB[i]));
                else
                    peakListText.append(String.format("f%d = %.1f (%.1f)\r\n", i+1, peakHz[i], peakdB[i]));

                // Returns to the top after each write so a new, shorter list is not shown from an
                // old scroll offset.
                peakListText.setScrollY(0);
            }
        }

        else {
            // No peaks were found, or all fell below the threshold, so the list is emptied.
            peakListText.setText("");
            peakListText.setScrollY(0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog re-created by the framework (e.g. after rotation) gets the spectrum back from its
        // saved state, as copies.
        if (savedInstanceState != null) {
            fFFT = savedInstanceState.getDoubleArray("fFFT");
            mFFT = savedInstanceState.getDoubleArray("mFFT");
            fftSize = savedInstanceState.getInt("fftSize");
        }

        // setStyle only takes effect before the dialog is built, which is why it sits here rather
        // than in onCreateView.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putDoubleArray("fFFT", fFFT);
        outState.putDoubleArray("mFFT", mFFT);
        outState.putInt("fftSize", fftSize);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.peakview_dialog, container);

        // Set the dialog's title
        // ----------------------

        String dialogTitle = getString(R.string.peakview_dialog_title);

        getDialog().setTitle(dialogTitle);

        // Set the dialog's attribute
        // --------------------------
        
        TextView peakViewDescription = (TextView)v.findViewById(R.id.peakview_dialog_description);

        peakViewDescription.setTextColor(getResources().getColor(R.color.SKYBLUE));
        peakViewDescription.setMovementMethod(new ScrollingMovementMethod());
        peakViewDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        peakViewDescription.setText(String.format("Changing the weight where the amplitude " +
                "sequence must remain at or above the threshold."));

        TextView tvPeakViewSearchTitle = (TextView)v.findViewById(R.id.tv_peakview_dialog_search_title);

        peakListText = (TextView)v.findViewById(R.id.peakview_dialog_peakslist);

        final TextView tvDeltadBSeekBarTitle = (TextView)v.findViewById(R.id.peakview_deltadb_seekbar_title);
        final SeekBar sbDeltadB = (SeekBar)v.findViewById(R.id.peakview_deltadb_seekbar);
        final TextView tvDeltadBSeekBar = (TextView)v.findViewById(R.id.peakview_deltadb_seekbar_text);

        final TextView tvThresholdSeekbarTitle = (TextView)v.findViewById(R.id.peakview_threshold_seekbar_title);
        final SeekBar sbThreshold = (SeekBar)v.findViewById(R.id.peakview_threshold_seekbar);
        final TextView tvThresholdSeekbar = (TextView)v.findViewById(R.id.peakview_threshold_seekbar_text);

        /*
         * Set up list of peaks
         * --------------------
         */
        peakListText.setTextColor(getResources().getColor(R.color.DEEP_SKYBLUE));
        peakListText.setMovementMethod(new ScrollingMovementMethod());
        peakListText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The first run uses whatever the static delta and threshold hold, including values left
        // by an earlier dialog.
        peakDetection(fFFT, mFFT, fftSize);
        updatePeakText();

        /*
         * Set up - Delta dB seekBar Title
         */
        tvDeltadBSeekBarTitle.setTextColor(getResources().getColor(R.color.DKBLACK));
        tvDeltadBSeekBarTitle.setText(getString(R.string.peakview_dialog_group_deltadb));

        /*
         * Set up - Delta dB seekBar
         */
        sbDeltadB.setProgress(settingsDeltadB);

        tvDeltadBSeekBar.setTextColor(getResources().getColor(R.color.SKYBLUE));
        tvDeltadBSeekBar.setText(getString(R.string.peakview_dialog_group_deltadb_seekbar)
                + " " + settingsDeltadB);

        // Progress maps directly to the delta. Detection is deferred to onStopTrackingTouch, so a
        // drag causes one rerun when the finger lifts rather than one per step.
        sbDeltadB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int deltadBValue = progress;

                // Clamps to [1, 25] and moves the bar back; that setProgress re-enters this
                // listener with the clamped value, which then passes through unchanged. Dragging
                // to 0, for example, stores a delta of 1.
                if (deltadBValue < DELTA_MIN) {
                    deltadBValue = DELTA_MIN;
                    sbDeltadB.setProgress(DELTA_MIN);
                }

                else if (deltadBValue > DELTA_MAX) {
                    deltadBValue = DELTA_MAX;
                    sbDeltadB.setProgress(DELTA_MAX);
                }

                isPreferenceChanged = true;
                settingsDeltadB = deltadBValue;

                tvDeltadBSeekBar.setText(getString(R.string.peakview_dialog_group_deltadb_seekbar)
                        + " " + deltadBValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reruns detection with the updated static settings and redraws the list.
                peakDetection(fFFT, mFFT, fftSize);
                updatePeakText();
            }
        });

        tvThresholdSeekbarTitle.setTextColor(getResources().getColor(R.color.DKBLACK));
        tvThresholdSeekbarTitle.setText(getString(R.string.peakview_dialog_group_threshold));

        // The threshold bar uses an offset scale where progress = threshold + 70, so the default
        // -50 shows as 20. This call and the delta bar's setProgress run before the listeners
        // exist, so they neither mark isPreferenceChanged nor rerun detection.
        sbThreshold.setProgress(settingsThreshold + 70);

        tvThresholdSeekbar.setTextColor(getResources().getColor(R.color.SKYBLUE));
        tvThresholdSeekbar.setText(getString(R.string.peakview_dialog_group_threshold_seekbar) + " " + settingsThreshold);

        sbThreshold.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int threshold = progress;

                // Progress is clamped to [10, 55], which after subtracting 70 limits the threshold
                // to -60 through -15; progress 30, for instance, gives -40.
                if (threshold < 10) {
                    threshold = 10;
                    sbThreshold.setProgress(10);
                }

                else if (threshold > 55) {
                    threshold = 55;
                    sbThreshold.setProgress(55);
                }

                isPreferenceChanged = true;
                threshold -= 70; // progress offset to dB
                settingsThreshold = threshold;

                tvThresholdSeekbar.setText(getString(R.string.peakview_dialog_group_threshold_seekbar)
                        + " " + settingsThreshold);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                peakDetection(fFFT, mFFT, fftSize);
                updatePeakText();
            }
        });

        if(getDialog() != null) {
            // Lets a tap outside the dialog close it.
            this.getDialog().setCanceledOnTouchOutside(true);
        }

        return v;
    }
}

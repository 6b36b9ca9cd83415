/*
 * Edits capture settings in a dialog: wave type (FFT or wave panel), speaker on or off, sample
 * rate, block size and averaging count. The constructor takes a copy of the caller's
 * SoundWaveUtil, and every listener writes straight into that copy (mysetconfig) or into
 * settingswavetype. Both fields are public and saved in the instance state, so a re-created dialog
 * gets them back. Block size is kept as a multiple, 1 to 5, of SoundWaveUtil.getNearPower2 of the
 * rate, so both the rate listener and the samples bar recompute it. Initial values are applied
 * before most listeners are attached; the wave-type buttons are the exception, so their listeners
 * can show the matching panel.
 */
package com.renritro.soundwave;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class SoundWaveDialog extends DialogFragment {
    /**
     * 0 selects the FFT panel and 1 the wave panel; the two radio listeners keep it in step with
     * the checked button.
     */
    public int settingswavetype = 0;
    private RadioButton rbtn_fft, rbtn_wave;
    private LinearLayout layout_fft, layout_wave;

    private LinearLayout samplingRateLayout;
    private ImageView samplingRateImageView;

    private RadioGroup samplingRateRadioGroup;
    private RadioButton btnSamplingRate_8000, btnSamplingRate_11025, btnSamplingRate_22050, btnSamplingRate_44100;

    private SeekBar seekbarSamples;
    private TextView sbSamplesText;

    /**
     * Range of the samples bar; blockSize is this multiple of the rate's nearest power of two.
     */
    private final int SAMPLES_MAX = 5;
    private final int SAMPLES_MIN = 1;

    /**
     * Slots 0 to 3 match the indices the sampling-rate listener derives from the checked button
     * id.
     */
    private final int[] SAMPLE_RATES = {8000, 11025, 22050, 44100};
    private final int[] radioButtonIds = {R.id.rb_sampling_rate_8000, R.id.rb_sampling_rate_11025, R.id.rb_sampling_rate_22050, R.id.rb_sampling_rate_44100};

    /**
     * For the framework, which re-creates a shown dialog (e.g. after rotation); onCreate then takes
     * back the copy and wave type saved in onSaveInstanceState.
     */
    public SoundWaveDialog() {
    }

    /**
     * Edits go to a new object built by the SoundWaveUtil copy constructor, leaving the passed-in
     * object untouched; the edited values are reachable through the public mysetconfig field.
     */
    public SoundWaveDialog(SoundWaveUtil mysetconfig, int _settingswavetype) {
        settingswavetype = _settingswavetype;

        this.mysetconfig = new SoundWaveUtil(mysetconfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // A framework re-creation goes through the no-argument constructor, which leaves
            // mysetconfig null; onCreateView dereferences it, so it must be restored here first.
            mysetconfig = (SoundWaveUtil) savedInstanceState.getSerializable("mysetconfig");
            settingswavetype = savedInstanceState.getInt("settingswavetype");
        }

        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate; SoundWaveUtil is Serializable, so the whole
        // copy, derived fields included, goes into the Bundle.
        outState.putSerializable("mysetconfig", mysetconfig);
        outState.putInt("settingswavetype", settingswavetype);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_dialog, container);

        // Set the dialog's title
        // ----------------------

        String dialogTitle = getString(R.string.dialog_title);

        getDialog().setTitle(dialogTitle);
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);   // Not shown Dialog Title

        // -----------------------------
        // Set up the dialog's views
        // -----------------------------

        rbtn_fft = (RadioButton) v.findViewById(R.id.radioButton_wavesetup_fft);
        rbtn_wave = (RadioButton) v.findViewById(R.id.radioButton_wavesetup_wave);
        layout_fft = (LinearLayout) v.findViewById(R.id.layout_wavesetup_fft);
        layout_wave = (LinearLayout) v.findViewById(R.id.layout_wavesetup_wave);

        // Both panels start hidden; the wave-type listener for the button chosen below makes one
        // of them visible.
        layout_fft.setVisibility(View.GONE);
        layout_wave.setVisibility(View.GONE);

        // The initial check is applied before the listener below is attached.
        if(mysetconfig.isspeaker_enable) {
            ((CheckBox) v.findViewById(R.id.checkBox_enable_speaker)).setChecked(true);
        }

        ((CheckBox) v.findViewById(R.id.checkBox_enable_speaker)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes into the dialog's copy only.
                mysetconfig.isspeaker_enable = isChecked;
            }
        });

        View soundimageButton = v.findViewById(R.id.imageButton_sound_exit);
        soundimageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set up an OnClickListener for the Cancel button
                getDialog().dismiss();
            }
        });

        // Checking FFT records type 0 and caps blockCount at 5, so a count of 8 becomes 5; the
        // wave button leaves blockCount alone. Each listener unchecks the other button and swaps
        // panel visibility, and the resulting unchecked callback does nothing because only
        // isChecked is handled.
        rbtn_fft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingswavetype = 0;
                    if(mysetconfig.blockCount > 5) {
                        mysetconfig.blockCount = 5;
                    }
                    rbtn_wave.setChecked(false);

                    layout_fft.setVisibility(View.VISIBLE);
                    layout_wave.setVisibility(View.GONE);
                }
            }
        });

        rbtn_wave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    settingswavetype = 1;
                    rbtn_fft.setChecked(false);

                    layout_fft.setVisibility(View.GONE);
                    layout_wave.setVisibility(View.VISIBLE);
                }
            }
        });

        // Placed after both listeners are attached, so that when the check state changes the
        // listener shows the matching panel and, for FFT, applies the block-count cap.
        if(settingswavetype == 0) {
            rbtn_fft.setChecked(true);
        } else {
            rbtn_wave.setChecked(true);
        }

        samplingRateLayout = (LinearLayout) v.findViewById(R.id.ll_sampling_rate);
        samplingRateImageView = (ImageView) v.findViewById(R.id.iv_sampling_rate);
        samplingRateRadioGroup = (RadioGroup) v.findViewById(R.id.rg_sampling_rate);
        btnSamplingRate_8000 = (RadioButton) v.findViewById(R.id.rb_sampling_rate_8000);
        btnSamplingRate_11025 = (RadioButton) v.findViewById(R.id.rb_sampling_rate_11025);
        btnSamplingRate_22050 = (RadioButton) v.findViewById(R.id.rb_sampling_rate_22050);
        btnSamplingRate_44100 = (RadioButton) v.findViewById(R.id.rb_sampling_rate_44100);

        btnSamplingRate_8000.setText(getResources().getString(R.string.dialog_group_samplingrate_8000) + "\r\n" + getResources().getString(R.string.dialog_group_samplingrate_8000_description));
        btnSamplingRate_11025.setText(getResources().getString(R.string.dialog_group_samplingrate_11025) + "\r\n" + getResources().getString(R.string.dialog_group_samplingrate_11025_description));
        btnSamplingRate_22050.setText(getResources().getString(R.string.dialog_group_samplingrate_22050) + "\r\n" + getResources().getString(R.string.dialog_group_samplingrate_22050_description));
        btnSamplingRate_44100.setText(getResources().getString(R.string.dialog_group_samplingrate_44100) + "\r\n" + getResources().getString(R.string.dialog_group_samplingrate_44100_description));

        RadioButton samplingRadioButton = null;

        // Only the four listed rates have a button, so any other rate leaves none checked. This
        // runs before the group listener is attached, so the initial check does not recompute
        // blockSize.
        switch (mysetconfig.sampleRate) {
            case 8000:
                samplingRadioButton = btnSamplingRate_8000;
                break;
            case 11025:
                samplingRadioButton = btnSamplingRate_11025;
                break;
            case 22050:
                samplingRadioButton = btnSamplingRate_22050;
                break;
            case 44100:
                samplingRadioButton = btnSamplingRate_44100;
                break;
        }

        if (samplingRadioButton != null)
            samplingRadioButton.setChecked(true);

        samplingRateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                // An id outside the four falls back to index 1, which is 11025.
                int index = 1;

                if (checkedId == R.id.rb_sampling_rate_8000) {
                    index = 0;
                } else if (checkedId == R.id.rb_sampling_rate_11025) {
                    index = 1;
                } else if (checkedId == R.id.rb_sampling_rate_22050) {
                    index = 2;
                } else if (checkedId == R.id.rb_sampling_rate_44100) {
                    index = 3;
                }


                mysetconfig.sampleRate = SAMPLE_RATES[index];
                // seekbarSamples is assigned further down this method, before any user selection
                // can fire this listener. Example: 22050 with the bar at 2 gives 2 * 1024 = 2048.
                // Only sampleRate and blockSize are written and computeparam is not called, so
                // frameSize and the times in this copy keep their old values.
                mysetconfig.blockSize = seekbarSamples.getProgress() * SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);

                sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);
            }
        });

        samplingRateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header toggles the rate list and switches the arrow icon to match.
                if (samplingRateRadioGroup.getVisibility() != View.VISIBLE) {
                    samplingRateRadioGroup.setVisibility(View.VISIBLE);
                    samplingRateImageView.setImageResource(R.drawable.ic_navigation_expand_less);
                } else {
                    samplingRateRadioGroup.setVisibility(View.GONE);
                    samplingRateImageView.setImageResource(R.drawable.ic_navigation_expand_more);
                }
            }
        });

        /*
         * Sets the Samples (Blk Size) SeekBar
         * -----------------------------------
         */
        final TextView sbTitle = (TextView) v.findViewById(R.id.dialog_samples_seekbar_title);
        sbTitle.setText(getString(R.string.dialog_group_samples));

        seekbarSamples = (SeekBar) v.findViewById(R.id.dialog_samples_seekbar);
        sbSamplesText = (TextView) v.findViewById(R.id.dialog_samples_seekbar_text);

        sbSamplesText.setTextColor(getResources().getColor(R.color.SKYBLUE));

        // Recovers the bar position from the stored block size; the default 512 at 11025 Hz gives
        // 512 / 512 = 1, and integer division drops any remainder.
        int samples = mysetconfig.blockSize / SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);

        seekbarSamples.setProgress(samples);
        sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);

        seekbarSamples.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int seekbarVal = progress;

                // Clamps to [1, 5]. Because the tests use <= and >=, the end values also call
                // setProgress, without changing the value. Example: at 44100 Hz, position 3 gives
                // 3 * 2048 = 6144.
                if (seekbarVal <= SAMPLES_MIN) {
                    seekbarVal = SAMPLES_MIN;
                    seekbarSamples.setProgress(seekbarVal);
                } else if (seekbarVal >= SAMPLES_MAX) {
                    seekbarVal = SAMPLES_MAX;
                    seekbarSamples.setProgress(seekbarVal);
                }

                mysetconfig.blockSize = seekbarVal * SoundWaveUtil.getNearPower2(mysetconfig.sampleRate);

                sbSamplesText.setText(getString(R.string.dialog_group_samples_seekbar) + mysetconfig.blockSize);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /*
         * Sets the Averaging SeekBar
         * --------------------------
         */
        final TextView sbTitle2 = (TextView) v.findViewById(R.id.dialog_averaging_seekbar_title);
        sbTitle2.setText(getString(R.string.dialog_group_averaging));

        final SeekBar seekbarAveraging = (SeekBar) v.findViewById(R.id.dialog_averaging_seekbar);
        final TextView sbAveragingText = (TextView) v.findViewById(R.id.dialog_averaging_seekbar_text);

        // Applied as the start position before the listener exists, so it does not pass through
        // the clamp below.
        seekbarAveraging.setProgress(mysetconfig.doneMA);

        sbAveragingText.setTextColor(getResources().getColor(R.color.SKYBLUE));
        sbAveragingText.setText(getString(R.string.dialog_group_averaging_seekbar) + " " + mysetconfig.doneMA);

        seekbarAveraging.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                int averagingValue = progress;

                // Clamps to [1, 25] and moves the bar back, like the other bars.
                if (averagingValue < 1) {
                    averagingValue = 1;
                    seekbarAveraging.setProgress(averagingValue);
                } else if (averagingValue > 25) {
                    averagingValue = 25;
                    seekbarAveraging.setProgress(averagingValue);
                }

                mysetconfig.doneMA = averagingValue;

                sbAveragingText.setText(getString(R.string.dialog_group_averaging_seekbar) + " " + averagingValue);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        if (getDialog() != null) {
            // Lets a tap outside the dialog close it.
            this.getDialog().setCanceledOnTouchOutside(true);
        }

        return v;
    }

    /**
     * Set by the two-argument constructor or restored in onCreate; it is null until one of them
     * runs.
     */
    public SoundWaveUtil mysetconfig;
}

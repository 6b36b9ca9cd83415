/*
 * Shows a settings dialog with three view-visibility checkboxes, a graph background invert
 * checkbox and a graph font size radio group. onCreateView snapshots the five current values into
 * the pre fields, and each control's listener then writes straight into _programSetting. Apply
 * compares only the three visibility boxes with their snapshot; if any differs, it flushes to file
 * and restarts from IntroActivity. Cancel, and back or an outside touch through onCancel, restores
 * all five snapshot values and flushes them.
 */
package com.ixvivik.kd.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.main.kdtesla.R;
import com.ixvivik.kd.IntroActivity;
import com.ixvivik.kd.ProgramSetting;

/**
 * Edits the ProgramSetting given to init live while the dialog is open. A dialog the system
 * re-creates (e.g. after a rotation) edits the app's ProgramSetting.
 */
public class ProgramSettingDialog extends DialogFragment {

    /**
     * Defaults to the app singleton, so the dialog still edits a real setting when init is never
     * called.
     */
    private ProgramSetting _programSetting = ProgramSetting.getInstance();

    public void init(ProgramSetting set)
    {
        // Must run before onCreateView, because the snapshot and every listener read this field at
        // that point.
        _programSetting = set;
    }

    private CheckBox checkBox_CalculatorVisible;
    private CheckBox checkBox_CameraViewVisible;
    private CheckBox checkBox_SoundWaveVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each call to onCreateView retakes the snapshot, so it holds the values as they stand at
        // that moment.
        View v = inflater.inflate(R.layout.programsettings, container, false);

        //체크 박스들 셋팅.
        preCalcVisible = _programSetting._showCalculator;
        preCameraVisible = _programSetting._showCamera;
        preSoundWaveVisible = _programSetting._showSoundWave;
        preGraphInvert = _programSetting._graphBackgroundColorInvert;
        // Font size is snapshotted as a radio button id, the same form the group listener and
        // Cancel pass to setFontSizeByRadioButtonId.
        preFontOption = _programSetting.getRadioButtonIdFromFontSize();

        checkBox_CalculatorVisible = (CheckBox)v.findViewById(R.id.checkBox_calculatorViewVisible);
        checkBox_CalculatorVisible.setChecked(_programSetting._showCalculator);
        checkBox_CalculatorVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                _programSetting._showCalculator = isChecked;
            }
        });

        checkBox_CameraViewVisible = (CheckBox)v.findViewById(R.id.checkBox_cameraViewVisible);
        checkBox_CameraViewVisible.setChecked(_programSetting._showCamera);
        checkBox_CameraViewVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                _programSetting._showCamera = isChecked;
            }
        });

        checkBox_SoundWaveVisible = (CheckBox)v.findViewById(R.id.checkBox_SoundWaveVisible);
        checkBox_SoundWaveVisible.setChecked(_programSetting._showSoundWave);
        checkBox_SoundWaveVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                _programSetting._showSoundWave = isChecked;
            }
        });

        CheckBox checkBox_graphInvert = (CheckBox)v.findViewById(R.id.checkBox_graph_background_invert);
        checkBox_graphInvert.setChecked(_programSetting._graphBackgroundColorInvert);
        checkBox_graphInvert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                _programSetting._graphBackgroundColorInvert = isChecked;
            }
        });

        RadioGroup rgFontSize  = (RadioGroup)v.findViewById(R.id.radiobtngruop_graph_font_size);
        // As with the checkboxes, the initial value is set before the listener is attached, so
        // building the view writes nothing back into the setting.
        rgFontSize.check(_programSetting.getRadioButtonIdFromFontSize());
        rgFontSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                _programSetting.setFontSizeByRadioButtonId(checkedId);
            }
        });

        Button btnApply = (Button)v.findViewById(R.id.btn_setting_apply);
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only calculator, camera or sound wave changes cause a flush and restart. A graph
                // invert or font size change alone stays in memory; MainActivity writes it when it
                // goes to the background.
                if( preCalcVisible != checkBox_CalculatorVisible.isChecked() ||
                    preCameraVisible != checkBox_CameraViewVisible.isChecked() ||
                    preSoundWaveVisible != checkBox_SoundWaveVisible.isChecked())
                {
                    // Example: the calculator is shown at open, and the user unchecks and rechecks
                    // it before Apply. isChecked then equals preCalcVisible, so no flush or
                    // restart happens, even though the listener wrote the value twice.
                    _programSetting.flushToFile();
                    restartProcess(getActivity());
                }
                ProgramSettingDialog.this.dismiss();
            }
        });

        ImageButton btnCancel = (ImageButton)v.findViewById(R.id.btn_setting_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //변경 한것들 원복 시켜야 한다.
                //calculator, camera, soundWave, graphInvert
                _programSetting._showCalculator = preCalcVisible;
                _programSetting._showCamera = preCameraVisible;
                _programSetting._showSoundWave = preSoundWaveVisible;
                _programSetting._graphBackgroundColorInvert = preGraphInvert;
                // The font size is restored from the snapshot id taken with
                // getRadioButtonIdFromFontSize when the view was built.
                _programSetting.setFontSizeByRadioButtonId(preFontOption);

                //파일에도 반영 시켜버린다.
                _programSetting.flushToFile();

                ProgramSettingDialog.this.dismiss();
            }
        });

        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside touch undoes the edits as Cancel does.
        getView().findViewById(R.id.btn_setting_cancel).performClick();
    }

    /**
     * Filled in onCreateView before any handler can run. Apply reads three of them; Cancel reads
     * all five.
     */
    private boolean preCalcVisible,preCameraVisible,preSoundWaveVisible,preGraphInvert;
    private int preFontOption;
    /**
     * Starts IntroActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes any activities above an
     * existing IntroActivity in the task. It then dismisses this dialog and finishes the calling
     * activity.
     */
    private void restartProcess(Activity activity)
    {
        Intent introIntent = new Intent(activity, IntroActivity.class);
        introIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(introIntent);
        ProgramSettingDialog.this.dismiss();
        activity.finish();
    }

}

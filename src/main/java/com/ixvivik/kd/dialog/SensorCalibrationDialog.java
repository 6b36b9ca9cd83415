/*
 * Shows a calibration dialog for one sensor channel, where the user can capture up to three
 * calibration points or set a barometer's sea-level pressure, and sends the results to the SDK or
 * to the sensor object. The caller must call init before the fragment is shown. onCreateView then
 * binds the point rows, resets them with controlInit and fills them from the sensor's stored
 * coefficients through updateUI. Live readings reach the dialog only through updateSnapshotValue,
 * and setCalibrationData stores the latest of them together with the user's reference value when a
 * point button is pressed. mModified records a point set without pressing exit, so onDestroy can
 * roll it back for non-SMBL sensors.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;
import com.ixvivik.kd.Misc;

/**
 * @brief dialog of sensor calibration
 */
public class SensorCalibrationDialog extends DialogFragment{
    private static final String TAG = "CalibDlg";
    /**
     * Number of point rows in the layout; mControls has this many entries, and setCalibrationData
     * indexes them with numPoint 0..2.
     */
    private static final int MAX_CALIBRATION_POINTS = 3;
    /**
     * Row i belongs to point i. On capture, column 0 gets the entered reference value, column 1
     * the live reading and column 2 the ADC value. For SMBL sensors the whole table is passed to
     * SMTSetCalibration together with the point count.
     */
    public double [ ] [ ]mCalSetValues = new double[8][8];

    /**
     * Chosen once in init; it decides which branch resetCalibrationData, setCalibrationData and
     * updateSnapshotValue take.
     */
    enum SensorType {
        OTHERS, WIRELESS, INTERNAL
    }
    private SensorType mSensorType = SensorType.OTHERS;
    private WELSANO mSdk;
    private ScSensorInfo mSensor;
    /**
     * Replaced as a whole by the array passed to updateSnapshotValue, and only element 0 is read.
     * Until the first snapshot it is all zeros, so a point captured then records 0 as the reading.
     */
    private double mSensorCurValues[] = new double[8];
    private double mSensorCurADCValue ;
    private String mSensorname;
    public int mTargetChannel;
    private View myView;

    private TextView mTextView_SensorValue;
    private LinearLayout mLayout_Common;
    private LinearLayout mLayout_Barometer;
    private CalibPointCtrl mControls[] = new CalibPointCtrl[MAX_CALIBRATION_POINTS];
    private ImageButton mButton_Exit;
    private EditText mEditText_Barometer_Value;
    private CheckBox mCheckbox_Edit;

    /**
     * Holds the views of one calibration point row: a read-only label and an editable field
     * showing the same value, with the edit checkbox choosing which one is visible, plus the
     * button that captures the point.
     */
    private class CalibPointCtrl {
        public final LinearLayout mLayout;
        public final TextView mTextView_Value;
        public final EditText mEditText_Value;
        public final Button mButton_DoCalibration;
        public boolean mIsButtonChecked;

        public CalibPointCtrl(View parentView,
            final int layout, final int textValue,
            final int editValue, final int doCalibration) {
            mLayout = (LinearLayout) parentView.findViewById(layout);
            mTextView_Value = (TextView) parentView.findViewById(textValue);
            mEditText_Value = (EditText) parentView.findViewById(editValue);
            mButton_DoCalibration = (Button) parentView.findViewById(doCalibration);
        }

        /**
         * Restores view mode and the normal button icon, and copies the label text into the edit
         * field so edit mode starts from the value on screen.
         */
        public void init() {
            mLayout.setVisibility(View.VISIBLE);

            mTextView_Value.setVisibility(View.VISIBLE);
            mEditText_Value.setVisibility(View.GONE);
            mEditText_Value.setText(mTextView_Value.getText());

            mButton_DoCalibration.setVisibility(View.VISIBLE);
            mButton_DoCalibration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tesla_snapshot_set_user_small, 0);
        }

        /**
         * The checked icon stays until init restores the normal one.
         */
        public void check() {
            mButton_DoCalibration.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tesla_snapshot_set_user_checked_small, 0);
            mIsButtonChecked = true;
        }

        public void setVisibility(int visibility) {
            mLayout.setVisibility(visibility);
        }

        public void setBtnEnable(boolean bEnable){
            mButton_DoCalibration.setEnabled(bEnable);
        }

        /**
         * Reads whichever view is visible, so in edit mode the typed text wins; for example,
         * "12.5" yields 12.5. Empty or non-numeric text makes Double.valueOf throw
         * NumberFormatException, which setCalibrationData catches.
         */
        public double getPointValue() {
            if (View.VISIBLE == mEditText_Value.getVisibility())
            {
                return Double.valueOf(mEditText_Value.getText().toString());
            }
            else
            {
                return Double.valueOf(mTextView_Value.getText().toString());
            }
        }

        /**
         * Keeps both views in step, so switching modes never shows two different values.
         */
        public void setPointValue(final String s) {
            mTextView_Value.setText(s);
            mEditText_Value.setText(s);
        }
    }

    /**
     * Must run before the dialog is shown. A uid containing "WIRELESS" selects WIRELESS. The
     * uid_code test runs afterwards, so that code gives INTERNAL even when the uid also contains
     * "WIRELESS". Any other sensor stays OTHERS.
     */
    public void init(WELSANO sdk, ScSensorInfo sensor, String sensor_name,int channel)
    {
        mSdk = sdk;
        mSensor = sensor;
        mSensorname = sensor_name;
        mTargetChannel= channel;
        if(true == sensor.uid.contains("WIRELESS")){//설정
            mSensorType = SensorType.WIRELESS;
        }
        if(mSensor.uid_code== SENSOR_ID_CODE.MBL_ELECTORDE_AMPLIFIER_061){
            mSensorType = SensorType.INTERNAL;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (e.g. after a rotation) without init: there is no sensor to
        // calibrate, so the dialog closes.
        if (null == mSensor) dismiss();
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a sensor no view is built; onCreate has already asked for dismissal.
        if (null == mSensor) return null;
        myView = inflater.inflate(R.layout.sensorcalibrationdialog, container,
                false);
        // Touches outside the window do not close the dialog, and the soft keyboard starts hidden.
        this.getDialog().setCanceledOnTouchOutside(false);
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        mLayout_Common = ((LinearLayout) myView.findViewById(R.id.layout_sensor_calibration));
        mLayout_Barometer = ((LinearLayout) myView.findViewById(R.id.layout_barometer_calibration));
        // Both layouts start hidden; updateUI then shows exactly one, depending on whether the
        // sensor is the barometer.
        mLayout_Common.setVisibility(View.GONE);
        mLayout_Barometer.setVisibility(View.GONE);


        ((TextView)myView.findViewById(R.id.textView_calibrations_sensorname)).setText(mSensorname);
        mTextView_SensorValue = (TextView)myView.findViewById(R.id.textView_calibrations_sensorvalue);

        // Index n is bound to the views of point n+1. The click listener maps the point1..3
        // buttons to indices 0..2 in the same order.
        mControls[0] = new CalibPointCtrl(myView, R.id.layout_calibration_point1, R.id.textView_calibration_value_point1, R.id.editText_calibration_point1, R.id.btn_calibration_point1);
        mControls[1] = new CalibPointCtrl(myView, R.id.layout_calibration_point2, R.id.textView_calibration_value_point2, R.id.editText_calibration_point2, R.id.btn_calibration_point2);
        mControls[2] = new CalibPointCtrl(myView, R.id.layout_calibration_point3, R.id.textView_calibration_value_point3, R.id.editText_calibration_point3, R.id.btn_calibration_point3);

        mEditText_Barometer_Value = (EditText) myView.findViewById(R.id.editText_barometer_sea_level_pressure);
        mButton_Exit = (ImageButton) myView.findViewById(R.id.btn_calibration_exit);

        mCheckbox_Edit = ((CheckBox) myView.findViewById(R.id.checkBox_edit_calibration_point_value));
        mCheckbox_Edit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  // switches point values between view and edit mode
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                for (int i = 0; i < mControls.length; ++i) {
                    if (isChecked) {
                        mControls[i].mTextView_Value.setVisibility(View.GONE);
                        mControls[i].mEditText_Value.setVisibility(View.VISIBLE);
                    }
                    else {
                        mControls[i].mTextView_Value.setVisibility(View.VISIBLE);
                        mControls[i].mEditText_Value.setVisibility(View.GONE);
                    }
                }
            }
        });

        Button.OnClickListener clickListener = new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.btn_calibration_factory_reset:
                        resetCalibrationData(true);
                        break;
                    case R.id.btn_calibration_exit:
                        exitCalibration();
                        break;
                    case R.id.btn_calibration_point1:
                        setCalibrationData(0);
                        break;
                    case R.id.btn_calibration_point2:
                        setCalibrationData(1);
                        break;
                    case R.id.btn_calibration_point3:
                        setCalibrationData(2);
                        break;
                    case R.id.btn_barometer_calibration:
                        setCalibrationData_Barometer(true);
                        break;
                    case R.id.btn_barometer_reset:
                        setCalibrationData_Barometer(false);
                        break;
                }
                // Runs after every handled button, the exit button included, so the keyboard never
                // stays open after an action.
                InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        };
        ((Button) myView.findViewById(R.id.btn_calibration_factory_reset)).setOnClickListener(clickListener);
        for (int i = 0; i < mControls.length; ++i) {
            mControls[i].mButton_DoCalibration.setOnClickListener(clickListener);
        }
        mButton_Exit.setOnClickListener(clickListener);
        ((Button) myView.findViewById(R.id.btn_barometer_calibration)).setOnClickListener(clickListener);
        ((Button) myView.findViewById(R.id.btn_barometer_reset)).setOnClickListener(clickListener);

        // controlInit must come before updateUI. It resets each row to view mode with the normal
        // icon, and updateUI then sets each row's visibility, value and enabled state.
        controlInit();

        updateUI();

        return myView;
    }

    @Override
    public void onDestroy() {
        // exit calibration if pressed button, pressed factory or not clicked but edited value.
        if (true == mModified) {
            // A point set without the exit button leaves mModified true. For a non-SMBL sensor it
            // is undone here by a reset that does not refresh the UI. An INTERNAL sensor is not
            // reset, because resetCalibrationData returns early when update is false.
            if( !mSensor.isSMBLSensor()){   //wired 센서는 edit가 있으므로 예외처리.
                resetCalibrationData(false);
            }else { //smbl센서는 일단 누르면 flash 저장 하므로 duplicate 저장 안함
            }
        }

        super.onDestroy();
    }

    /**
     * Set by a point capture; cleared by controlInit, exitCalibration and most paths of
     * resetCalibrationData.
     */
    private boolean mModified ;
    /**
     * The edit checkbox is offered only for SMBL or INTERNAL sensors; all others show the point
     * values read-only.
     */
    private void controlInit(){
        mModified = false;
        mCheckbox_Edit.setChecked(false);
        // * UI
        // * button
        if (true == mSensor.isSMBLSensor()
                || SensorType.INTERNAL == mSensorType) {
            mCheckbox_Edit.setVisibility(View.VISIBLE);
        } else {
            mCheckbox_Edit.setVisibility(View.GONE);
        }
        // * UI copy
        for (int i = 0; i < mControls.length; ++i) {
            mControls[i].init();
        }
    }
    /**
     * The barometer gets the sea-level pressure layout; every other sensor gets the point rows.
     */
    private void updateUI() {
        if (null == mSensor) {
            Log.e("Critical", "센서 정보가 존재하지 않습니다.!!!!");
            return;
        }
        if (SENSOR_ID_CODE.SMBL_BAROMETER == mSensor.uid_code)
        {
            updateUI_Barometer();
        }
        else
        {
            updateUI_Common();
        }
    }


    /**
     * For SMBL sensors the first calibration function supplies the coefficients: user ones when
     * issetuser is set, factory ones otherwise, with ncalpoint as the row count. For other sensors
     * each user-calibrable parameter becomes one row. Rows at or beyond the count are hidden, so
     * nPoint 2 hides the third row.
     */
    private void updateUI_Common(){
        mLayout_Common.setVisibility(View.VISIBLE);
        int nPoint = 0;
        // * CalSetValue
        if (true == mSensor.isSMBLSensor()) {
            Log.d(TAG, "SMBL Sensor Calibration Mode");
            int funcIndex = 0;
            if(mSensor.CalibrationInfo.calFuncList.get(funcIndex).issetuser){
                for(int i=0; i< 7; i++){
                   mCalSetValues[i][0] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_user[i][0];
                   mCalSetValues[i][1] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_user[i][0];
                   mCalSetValues[i][2] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_user[i][1];
                }
            }else{
                for(int i=0; i< 7; i++){
                    mCalSetValues[i][0] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_factory[i][0];
                    mCalSetValues[i][1] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_factory[i][0];
                    mCalSetValues[i][2] = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ktype_coefficients_factory[i][1];
                }
            }
            nPoint  = mSensor.CalibrationInfo.calFuncList.get(funcIndex).ncalpoint;

        }else{
            Log.d(TAG, "MBL Sensor Calibration Mode");
            double calSetValues[] = mSensor.getUserCalibrableMBLSensorParams();
            for (int i = 0; i < calSetValues.length; ++i) {
                mCalSetValues[i][0] = calSetValues[i];
                mCalSetValues[i][1] = calSetValues[i];
                mCalSetValues[i][2] = calSetValues[i];
            }
            nPoint  = calSetValues.length;
        }

        // The decimal count passed to the formatter comes from the first range of the first unit.
        int digit = mSensor.BasicInfo.UnitList.get(0).Ranges.get(0).digit;
        Log.d(TAG, "Sensor Calc Point = " + nPoint);
        for (int i = 0; i < mControls.length; ++i) {
            if(i<nPoint){
                mControls[i].setVisibility(View.VISIBLE);
                String strPointValue = Misc.toFixedFloatPointString(mCalSetValues[i][0], digit);
                mControls[i].setPointValue(strPointValue);
                // Capture buttons start enabled only for SMBL sensors; for others they stay
                // disabled until updateSnapshotValue enables them.
                mControls[i].setBtnEnable(mSensor.isSMBLSensor());
            }else{
                mControls[i].setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows FunctionParams[15] of the first calibration function with two decimals, both as the
     * text and as the hint.
     */
    private void updateUI_Barometer()
    {
        mLayout_Barometer.setVisibility(View.VISIBLE);

        {
            String strPointValue = Misc.toFixedFloatPointString(mSensor.CalibrationInfo.calFuncList.get(0).FunctionParams[15],2);

            mEditText_Barometer_Value.setText(strPointValue);
            mEditText_Barometer_Value.setHint(strPointValue);
        }
    }


    /**
     * mModified is cleared before dismiss so that onDestroy does not reset the points just set.
     */
    private void exitCalibration(){
        mModified = false;
        dismiss();
    }
    /**
     * update is true from the factory reset button, which also rebuilds the UI, and false from
     * onDestroy. In OTHERS, an SMBL sensor is reset only while user coefficients are active, while
     * other wired sensors always get null with 0 points. WIRELESS sends an empty array with 0
     * points. INTERNAL resets the sensor object, and only when update is true.
     */
    private void resetCalibrationData(boolean update) {
        switch (mSensorType) {
            case OTHERS:
            {
                if (mSensor.isSMBLSensor()) {
                    if(mSensor.CalibrationInfo.calFuncList.get(0).issetuser) {
                        mSdk.SMTSetCalibration(mTargetChannel, null, 0);
                    }
                }else{
                    mSdk.SMTSetCalibration(mTargetChannel, null, 0);
                }
            }
            break;
            case WIRELESS: {
                mSdk.SMTSetCalibration(mTargetChannel, new double[0][], 0);
            }
            break;
            case INTERNAL:
            {
                if (!update) {
                    return;
                }
                if (null == mSensor) {
                    Misc.showToastMsg(getContext(), R.string.snapshot_infinite_text);
                    return;
                }
                mSensor.resetInternalCalibration();
            }
            break;
        }

        if (update) {
            controlInit();
            updateUI();
        }
        // Skipped only by the INTERNAL early returns, which leave mModified as it was.
        mModified = false;
    }

    /**
     * numPoint is 0..2 and the SDK receives numPoint+1 as the point count, e.g. the second button
     * sends 2. Empty or non-numeric point text is refused with a message before anything is marked
     * or sent.
     */
    private void setCalibrationData(int numPoint) {
        // getPointValue is called here only to validate the text; the value is read again in the
        // branches below.
        try { mControls[numPoint].getPointValue(); } catch (NumberFormatException e) {
            Misc.showToastMsg(getActivity(), R.string.input_dialog_invalid_format_float);
            return;
        }
        // The row is marked checked and mModified is set before any SDK call, so onDestroy sees
        // the change even if the dialog closes without the exit button.
        mControls[numPoint].check();
        mModified = true;
        switch (mSensorType) {
            case OTHERS:
            {
                if (mSensor.isSMBLSensor()) {
                    // The full table is sent with numPoint+1 as the count. Pressing the second
                    // button sends count 2, so row 0 keeps its loaded or earlier captured values.
                    double sensorUser = mControls[numPoint].getPointValue();
                    mCalSetValues[numPoint][0] = sensorUser;
                    mCalSetValues[numPoint][1] =   mSensorCurValues[0];
                    mCalSetValues[numPoint][2] =  mSensorCurADCValue;
                    Log.d(TAG,"setCalibrationData adc= "+mSensorCurValues[0]+",float ="+ sensorUser+" ,adc="+ mSensorCurADCValue );
                    mSdk.SMTSetCalibration(mTargetChannel, mCalSetValues, numPoint+1);
                }else{
                    // Non-SMBL wired sensors receive only the point count, with no values.
                    mSdk.SMTSetCalibration(mTargetChannel, null, numPoint+1);
                }
            }
            break;
            case WIRELESS:
            {
                // The table rows are updated locally, but the SDK receives only a 1x1 array
                // holding the entered value, plus the count.
                double sensorUser = mControls[numPoint].getPointValue();
                mCalSetValues[numPoint][0] = sensorUser;
                mCalSetValues[numPoint][1] =   mSensorCurValues[0];
                mCalSetValues[numPoint][2] =  mSensorCurADCValue;
                double set_data [][] = new double[1][1];
                set_data[0][0] =sensorUser;
                mSdk.SMTSetCalibration(mTargetChannel, set_data, numPoint+1);
            }
            break;
            case INTERNAL:
            {
                // The index, the entered value and the latest live reading go straight to the
                // sensor object, with no SDK call.
                mSensor.setInternalCalibration(numPoint, mControls[numPoint].getPointValue(),   mSensorCurValues[0]);
            }
            break;
        }
    }
    /**
     * With false, the value is reset to the 1013.25 default. With true, the field is parsed and
     * clamped to 800..1200 with a range message; for example, 1250 becomes 1200. Unparsable text
     * shows the same message and keeps the 1013.25 default, which is still written.
     */
    private void setCalibrationData_Barometer(boolean useSeaLevelPressure) {
        double seaLevelPressure = 1013.25 ;

        if (useSeaLevelPressure) {
            try
            {
                seaLevelPressure = Double.parseDouble(mEditText_Barometer_Value.getText().toString());

                boolean isOutOfSeaLevelPressureRange = false;
                if(seaLevelPressure<800 )
                {
                    seaLevelPressure = 800;
                    isOutOfSeaLevelPressureRange = true;
                }else if(1200 < seaLevelPressure )
                {
                    seaLevelPressure = 1200;
                    isOutOfSeaLevelPressureRange = true;
                }

                if(isOutOfSeaLevelPressureRange)
                {
                    String msgTemplate = getString(R.string.input_dialog_invalid_format_number_range);
                    String message = String.format(msgTemplate,800,1200);

                    Misc.showToastMsg(getActivity(), message);
                }
            }
            catch(Exception e)
            {
                String msgTemplate = getString(R.string.input_dialog_invalid_format_number_range);
                String message = String.format(msgTemplate,800,1200);

                Misc.showToastMsg(getActivity(), message);
            }
        }

        // Every calibration function receives the value at index 15. The field is then redrawn, so
        // it shows the stored value, for example the clamped 1200.
        for(CalibrationFunction c : mSensor.CalibrationInfo.calFuncList) {
            c.FunctionParams[15] = seaLevelPressure;
      }

        updateUI_Barometer();
    }

    /**
     * Chooses the calibration point whose parameter is nearest the live reading, e.g. params {0,
     * 7, 14} and reading 6.2 give idx 1. On ties the lower index stays, because the test is
     * strict. sensorValues must have at least one element.
     */
    public void updateSnapshotValue(String value, double[] sensorValues, double adc_value) {
        if (null != mSensor && mSensor.isUserCalibrableMBLSensor()) {
            double params[] = mSensor.getUserCalibrableMBLSensorParams();
            int idx = 0;
            if (1 == params.length) {
                idx = 0;
            }
            else
            {
                double min = Double.MAX_VALUE;
                for (int i = 0; i < params.length; ++i) {
                    double diff = Math.abs(params[i] - sensorValues[0]);
                    if (diff < min) {
                        min = diff;
                        idx = i;
                    }
                }
            }

            // OTHERS enables only the nearest point's button, so idx 1 enables only the second
            // row. WIRELESS and INTERNAL enable all three buttons.
            switch (mSensorType) {
                case OTHERS: {
                    for (int i = 0; i < mControls.length; ++i) {
                        mControls[i].setBtnEnable(idx == i);
                    }
                }
                break;
                case WIRELESS:
                case INTERNAL: {
                    for (CalibPointCtrl ctrl : mControls) {
                        ctrl.setBtnEnable(true);
                    }
                }
                break;
            }
        }

        // Stored for every sensor, even when the button logic above is skipped, so
        // setCalibrationData always captures the latest reading and ADC value.
        mTextView_SensorValue.setText(value);
        mSensorCurValues = sensorValues;
        mSensorCurADCValue = adc_value;
    }
}

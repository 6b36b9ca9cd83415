/*
 * Shows a developer dialog for one sensor, opened through the four-argument constructor, that
 * writes a user calibration value to that sensor's channel or to all sensors, or resets that
 * channel's calibration, through the WELSANO object it was given. The input is checked against a
 * plain decimal pattern before use, and each action is confirmed with a toast.
 */
package com.ixvivik.kd.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.ScSensorInfo;

public class DeveloperModeDialog extends DialogFragment {
    private WELSANO mSdk;
    private EditText et_input_number;
    private CheckBox cb_apply_all_sensors;

    // Sensor Information.
    private ScSensorInfo mSensor;
    private String mSensorName = "";
    /**
     * Zero-based; the toast shows channel + 1 to the user.
     */
    private int mTargetChannel = 0;

    public DeveloperModeDialog() {
    }

    public DeveloperModeDialog(WELSANO sdk, ScSensorInfo selectedSensor, String sensorName, int targetChannel) {
        mSdk = sdk;
        mSensor = selectedSensor;
        mSensorName = sensorName;
        mTargetChannel = targetChannel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system (e.g. after a rotation): the sensor it was opened for is not
        // known, so the dialog closes.
        if (mSdk == null) dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("sjh", "InputDialog create");
        /* 레이아웃 inflate(일반 Activity의 setContentView와 유사함) */
        View v = inflater.inflate(R.layout.develop_dialog, container, false);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()){
                        // 개발자모드 Dialog를 나갈 때.
                    case R.id.bt_exit:
                        dismiss();
                        break;
                        // 개발자모드 Dialog에 reset Value버튼 클릭리스너.
                    case R.id.bt_value_reset:
                        resetCalibrationData();
                        break;
                    case R.id.bt_value_setting:
                        // 개발자모드 Dialog에 Value setting버튼 클릭리스너.
                        String inputValue = et_input_number.getText().toString();
                        // Accepts digits with at most one dot, such as "12", "3.5", ".5" or "5.";
                        // an empty field, a lone "." and signs are rejected, so Double.valueOf
                        // never sees them.
                        if(!inputValue.isEmpty() && inputValue.matches("[0-9]*\\.?[0-9]*") && !inputValue.equals(".")) {
                            setCalibrationData(mTargetChannel, Double.valueOf(inputValue));
                        }
                }
            }
        };

        // 리소스 아이디를 얻어옴
        TextView tv_sensorName = (TextView)v.findViewById(R.id.tv_sensorName);
        et_input_number = (EditText)v.findViewById(R.id.et_input_number);
        Button bt_value_setting = (Button)v.findViewById(R.id.bt_value_setting);
        Button bt_value_reset = (Button)v.findViewById(R.id.bt_value_reset);
        Button bt_exit = (Button)v.findViewById(R.id.bt_exit);

        tv_sensorName.setText(mSensorName);

        // 클릭 리스너 지정
        bt_value_setting.setOnClickListener(listener);
        bt_value_reset.setOnClickListener(listener);
        bt_exit.setOnClickListener(listener);

        cb_apply_all_sensors = (CheckBox)v.findViewById(R.id.cb_apply_all_sensors);

        return v;
    }

    // 보정 값 적용시.
    private void setCalibrationData(int channel, double dataValue){
        // The single value is wrapped in a 1x1 table; with the box checked -1 is passed instead of
        // the channel, the case the toast labels as all sensors.
        double[][] valueTable = new double[1][1];
        valueTable[0][0] = dataValue;
        if(cb_apply_all_sensors.isChecked()){
            mSdk.mInterface.InterfaceDevice.userCalibrationInfo(null, -1 , valueTable, true);
            Toast.makeText(getContext(), "모든 센서 " + et_input_number.getText().toString(), Toast.LENGTH_SHORT).show();
        }else{
            mSdk.mInterface.InterfaceDevice.userCalibrationInfo(null, channel , valueTable, true);
            Toast.makeText(getContext(), (channel+1) + " 번 센서 " + et_input_number.getText().toString(), Toast.LENGTH_SHORT).show();
        }
    }

    // 리셋 버튼
    private void resetCalibrationData(){
        // An empty table and 0 are passed for the target channel; the reset call and toast happen
        // whether or not sensor info exists, and only the text field update depends on it.
        mSdk.SMTSetCalibration(mTargetChannel,new double[0][],0);
        Toast.makeText(getContext(), 0 + "", Toast.LENGTH_SHORT).show();

        if(mSensor==null){
            Toast.makeText(getContext(), "센서정보가 없습니다", Toast.LENGTH_LONG).show();
        }else{
            et_input_number.setText(0+"");
        }
    }
}

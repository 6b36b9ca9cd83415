/*
 * Shows a dialog where the user picks a measurement range for each unit of one connected sensor.
 * For photogate sensors it also offers timing, drop-count and velocity settings. init must supply
 * the SDK object, sensor description and channel before the view is created. onCreateView then
 * builds one radio group per independent unit and, for photogates, fills the mode panel before
 * attaching its listeners. Every listener writes the user's choice straight into the ScSensorInfo
 * passed to init, so that object is the shared state; some sensors are reconfigured through
 * SMTSensorControl as soon as a range changes, photogates when the dialog is destroyed, which is
 * also when the host activity receives its result code.
 */
package com.ixvivik.kd.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.renritro.common.ArrayUtil;
import com.main.kdtesla.R;
import com.welsano.WELSANO;
import com.welsano.data.CalibrationFunction;
import com.welsano.data.ScSensorInfo;
import com.welsano.enums.SENSOR_ID_CODE;

/**
 * The host activity must implement SensorSetupDialogListener, because onDestroy casts
 * getActivity() to it without checking, and a host that does not implement it fails there with a
 * ClassCastException.
 */
public class SensorSetupDialog extends DialogFragment
{
    /**
     * Callback the host activity implements; it is called once from onDestroy with one of the
     * result codes below.
     */
    public interface SensorSetupDialogListener
    {
        void SensorSetupDialogResult(int option);		//option에 SENSORSETUP_OPTION_XX 상수정보가 전달됨.
    }

    /**
     * onDestroy sends NONE for every non-photogate sensor and for a photogate whose unit 0 range
     * index is anything other than 1, 2 or 3.
     */
    public static final int SENSORSETUP_OPTION_NONE = 0;
    /**
     * Sent when the photogate's unit 0 range index is 2 (drop-count panel) or 3 (velocity panel).
     */
    public static final int SENSORSETUP_OPTION_PHOTOGATE_TIME = 1;
    /**
     * Sent when the photogate's unit 0 range index is 1, whose panel holds the T1 to T3 and fence
     * options.
     */
    public static final int SENSORSETUP_OPTION_PHOTOGATE_NUMBER = 2;

    /**
     * SDK handle used only to push the edited sensor state to the device through SMTSensorControl.
     */
    private WELSANO mMainsdk;
    /**
     * Sensor description whose selected range indices, control options and calibration parameters
     * the listeners change in place; when null, the dialog fills in no unit or photogate content.
     */
    private ScSensorInfo mSensorinfo;
    /**
     * Channel number forwarded unchanged to every SMTSensorControl call.
     */
    private int mSelectChannel;
    /**
     * Root of the inflated layout; every helper looks its widgets up here, so none of them may run
     * before onCreateView assigns it.
     */
    private View myView;

    /**
     * Matches the four entries of each UI id array below, one per slot a to d.
     */
    public static final int MAX_MULTI_UNIT_COUNT = 4;			//한번에 연결된 센서는 최대 4unit 까지 가능하다.
    private static final int UNIT_DEPENDENCY_UNDEFINED = -1;		//Independant
    /**
     * Set from UnitList.size() in initForAllSensor and read again by the range listeners when they
     * copy a selection to dependent units.
     */
    private int multiUnitCount;												//한번에 연결된 센서의 Unit 개수
    /**
     * Filled by initForAllSensor: a base unit keeps -1 and each later unit with the same
     * rangeListIndex stores that base's index, e.g. rangeListIndex values 2,3,2,3 give -1,-1,0,1.
     */
    private int[] multiUnitDependancy = new int[MAX_MULTI_UNIT_COUNT]; 	//멀티 Unit센서의 경우 Range(Unit) 의존성 (다른Unit의 Range 가 같이 바뀜). MAX_MULTI_UNIT_COUNT 개수만큼 정의.
    //예를 들어. Force, Force, None, None (Force 센서이며, 2 unit 이 있으며, 각 unit의 range는 독립적)
    //           Tri x,  Tri y,  Tri z,  Non  : (삼축센서이며, 3 unit 이 있으며, 각 unit의 range 는 모두 연관되어 있다.)
    // SensorInfo.BasicInfo.UnitList.rangeListIndex 값이 같으면 의존적인 Range임을 알 수 있다.

    private static final int[] LAYOUT_ID_CHANNEL = { R.id.layout_sensorsetup_unit_a, R.id.layout_sensorsetup_unit_b, R.id.layout_sensorsetup_unit_c, R.id.layout_sensorsetup_unit_d } ;
    /**
     * Position k in these id arrays is UI slot k, which shows unit k; the range listener searches
     * RADIOGROUP_ID_CHANNEL to map a group back to its unit index.
     */
    private static final int[] TEXTVIEW_ID_CHANNEL = { R.id.text_sensorsetup_unitname_a, R.id.text_sensorsetup_unitname_b, R.id.text_sensorsetup_unitname_c, R.id.text_sensorsetup_unitname_d } ;
    private static final int[] RADIOGROUP_ID_CHANNEL = { R.id.radiobtngruop_sensorsetup_unit_a, R.id.radiobtngruop_sensorsetup_unit_b, R.id.radiobtngruop_sensorsetup_unit_c, R.id.radiobtngruop_sensorsetup_unit_d } ;

    //Range 가 바뀔때 크립토 데이터를 Slave 에 써줘야 하며, SensorControl() 을 호출 해 줘야 한다.
    private static final SENSOR_ID_CODE[] NEED_TO_WRITE_DATA_WHEN_RANGE_CHANGED = {
            SENSOR_ID_CODE.SMBL_TRIAXIALACCELERATION,
            SENSOR_ID_CODE.SMBL_LIGHT,
            SENSOR_ID_CODE.SMBL_LIGHT_EEPROM,
            SENSOR_ID_CODE.MBL_ILLUMINATION_033,
            SENSOR_ID_CODE.MBL_GALVANOMETER_035 } ;

    /**
     * Position in the fence slot spinner, whose entries run from "2" to "10", so position p means
     * p+2 slots; it also supplies the hundreds of the fence control option.
     */
    private int spinner_slot_selposition = 0;

    /**
     * Must be called before the dialog is shown. A dialog the system re-creates (e.g. after a
     * rotation) has no sensor: it shows no settings and reports SENSORSETUP_OPTION_NONE.
     */
    public void init(WELSANO mainsdk, ScSensorInfo sensorinfo, int channel)
    {
        // Only stores references; nothing is read until onCreateView runs.
        mMainsdk = mainsdk;
        mSensorinfo= sensorinfo;
        mSelectChannel = channel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * The photogate panels start hidden, and only the panel for the current photogate range is
     * shown again, so non-photogate sensors never show them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching to the container, since the dialog window hosts the returned
        // view.
        myView = inflater.inflate(R.layout.sensorsetupdialog, container, false);
        // Keeps the keyboard closed when the dialog opens, even though the photogate panels
        // contain EditText fields.
        getDialog().getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // OK only dismisses; settings are applied by the listeners as the user changes them, and
        // the result is reported from onDestroy.
        myView.findViewById(R.id.btn_sensorsetup_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });


        //	포토게이트가 안에 등장했을 시에만 보이게~~

        myView.findViewById(R.id.textview_sensor_control).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.GONE);


        // Without init, as after system re-creation, no unit slot or photogate panel is filled and
        // no listener is attached.
        if (mSensorinfo != null) {

            initForAllSensor() ;

            //포토게이트 세팅
            if(mSensorinfo.isPhotoGateSensor()) {
                // updateUI_forPhotogate runs before initForPhotogate attaches the time, velocity
                // and text listeners, so checking the stored options and filling the fields here
                // writes nothing back into mSensorinfo.
                updateUI_forPhotogate() ;
                initForPhotogate() ;
            }
        }
        return myView;
    }

    /**
     * Works out which units share a range list, then fills one UI slot per independent unit with
     * its name and range buttons; dependent units only add their name to their base unit's label.
     */
    private void initForAllSensor()
    {
        //멀티 Unit 의 unit 간의 Range 의존성을 저장.
        ArrayUtil.fill(multiUnitDependancy, 0, multiUnitDependancy.length, UNIT_DEPENDENCY_UNDEFINED);
        // Stored in the field so the range listener can later walk the same units.
        multiUnitCount = mSensorinfo.BasicInfo.UnitList.size();

        //멀티 센서의 경우 각각의 Unit 에 대해서 의존 여부를 판별해야 한다.
        if(multiUnitCount > 1)
        {
            int existed_unitBaseIndex;
            int compare_rangeListIndex;
            int compare_unitBaseIndex;
            // A unit acts as a base only while its entry is still -1; each later unit with the
            // same rangeListIndex is marked as depending on it, so a dependent always points to a
            // lower index that is itself a base, e.g. three units sharing one list give -1,0,0.
            for (existed_unitBaseIndex =0; existed_unitBaseIndex < multiUnitCount; existed_unitBaseIndex++)
            {
                if(UNIT_DEPENDENCY_UNDEFINED == multiUnitDependancy[existed_unitBaseIndex]) {
                    compare_rangeListIndex = mSensorinfo.BasicInfo.UnitList.get(existed_unitBaseIndex).rangeListIndex;
                    for (compare_unitBaseIndex = existed_unitBaseIndex + 1; compare_unitBaseIndex < multiUnitCount; compare_unitBaseIndex++)
                    {
                        if (compare_rangeListIndex == mSensorinfo.BasicInfo.UnitList.get(compare_unitBaseIndex).rangeListIndex) {
                            multiUnitDependancy[compare_unitBaseIndex] = existed_unitBaseIndex;
                        }
                    }
                }
            }
        }

        int ui_index;
        // Stops at four slots as well as at the unit count, because only four sets of slot ids
        // exist.
        for (ui_index =0; ui_index<multiUnitCount && ui_index < MAX_MULTI_UNIT_COUNT; ui_index++)
        {
            // A dependent's base has a lower index, so that slot's label was set in an earlier
            // pass and this unit's subname is appended, e.g. three units sharing one list leave
            // all three subnames joined by ", " on slot a.
            if(UNIT_DEPENDENCY_UNDEFINED != multiUnitDependancy[ui_index])
            {
                int dependance_baseIndex = multiUnitDependancy[ui_index];
                TextView textview = (TextView) myView.findViewById(TEXTVIEW_ID_CHANNEL[dependance_baseIndex]);
                textview.setText(textview.getText() + ", " + mSensorinfo.BasicInfo.UnitList.get(ui_index).unit_subname);
            }
            else
            {
                // Independent unit: its slot is made visible and its radio group rebuilt from the
                // unit's range list.
                LinearLayout layout = (LinearLayout) myView.findViewById(LAYOUT_ID_CHANNEL[ui_index]);
                layout.setVisibility(View.VISIBLE);

                // UI 에 단위 이름을 설정.
                TextView textview = (TextView) myView.findViewById(TEXTVIEW_ID_CHANNEL[ui_index]);
                textview.setText(mSensorinfo.BasicInfo.UnitList.get(ui_index).unit_subname);

                RadioGroup radio_group = (RadioGroup) myView.findViewById(RADIOGROUP_ID_CHANNEL[ui_index]);
                // Clears any earlier buttons so the group holds exactly this unit's ranges.
                radio_group.removeAllViews();
                int radio_button_count = mSensorinfo.BasicInfo.UnitList.get(ui_index).Ranges.size();
                for (int i=0; i<radio_button_count; i++) {
                    RadioButton button = new RadioButton(getActivity());
                    button.setText(mSensorinfo.BasicInfo.UnitList.get(ui_index).Ranges.get(i).description);
                    // The button id is the range index, so a checked id can be stored as
                    // uRangeSelectedIndex without any lookup.
                    button.setId(i);
                    radio_group.addView(button);
                }
                // The stored selection is checked before the listener is attached, so this does
                // not count as a range change and sends nothing to the device.
                radio_group.check(mSensorinfo.BasicInfo.UnitList.get(ui_index).uRangeSelectedIndex);

                radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The loop variable cannot be captured here, so the unit is recovered from
                        // the group's view id; that index is also the base that dependent units
                        // point to.
                        int ui_index = ArrayUtil.indexOf(RADIOGROUP_ID_CHANNEL, group.getId());
                        mSensorinfo.BasicInfo.UnitList.get(ui_index).uRangeSelectedIndex = checkedId;

                        // Copies the new range index to every unit depending on this one, e.g.
                        // dependencies -1,0,0 and checked id 2 set units 0, 1 and 2 to range 2.
                        if(multiUnitCount > 1)
                        {
                            int unit_index;
                            for(unit_index = 0; unit_index<multiUnitCount; unit_index++) {
                                if(ui_index == multiUnitDependancy[unit_index]) {
                                    mSensorinfo.BasicInfo.UnitList.get(unit_index).uRangeSelectedIndex = checkedId;
                                }
                            }
                        }

                        // Range 가 바뀔때 크립토 데이터를 Slave 에 써줘야 하는 센서가 있다.
                        if(ArrayUtil.contains(NEED_TO_WRITE_DATA_WHEN_RANGE_CHANGED, mSensorinfo.uid_code)) {
                            // Tries SMTSensorControl up to five times, sleeping 200 ms on the
                            // current thread after each failure, so five failures wait about one
                            // second and then give up silently; a success ends the loop at once.
                            for (int send_trying=0; send_trying<5; send_trying++) {
                                if(mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel) == true)
                                {
                                    break ;
                                }
                                else
                                {
                                    try {
                                        // An interrupted sleep is ignored and the next attempt
                                        // follows.
                                        Thread.sleep(200);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        else if(mSensorinfo.isPhotoGateSensor()) {
                            // Photogates only get their settings panel swapped here to match the
                            // new range; their device update is made in onDestroy.
                            updateUI_forPhotogate() ;
                            //	여기에 setVisibility 에 해당하는 코드 진입됨
                        }
                    }
                });
            }
        }

    }

    /**
     * Shows the photogate control heading and attaches the listeners that tie each panel's widgets
     * to unit 0's range cores 1, 2 and 3; it relies on updateUI_forPhotogate having already set
     * the starting widget state.
     */
    private void initForPhotogate()
    {
        myView.findViewById(R.id.textview_sensor_control).setVisibility(View.VISIBLE);

        //fence slot spinner
        Spinner spinner_slotSize = (Spinner) myView.findViewById(R.id.spinner_fence_slot);
        // The adapter is attached empty and filled afterwards; the items "2" to "10" give nine
        // positions.
        ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
        spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_slotSize.setAdapter(spinner_adapter);
        for(int i=2;i<=10;i++){
            spinner_adapter.add(Integer.toString(i));
        }
        // Restores the position decoded by updateUI_forPhotogate when the stored time option was a
        // fence option, otherwise the field's current value.
        spinner_slotSize.setSelection(spinner_slot_selposition);
        spinner_slotSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Acts only while the spinner is enabled, which updateUI_forPhotogate allows only
                // when the fence time option is checked, so selections in other modes never
                // overwrite range core 1's control option.
                if (spinner_slotSize.isEnabled()==false) return;//Edited not init called
                Log.e("routes", "route selected position=" + position);
                spinner_slot_selposition = position;
                int option = 0;
                // Fence options keep 3 in the units digit and the spinner position in the
                // hundreds, e.g. position 3 (5 slots) gives 303, which updateUI_forPhotogate
                // decodes with %10 and /100.
                option = spinner_slot_selposition * 100 + 3;
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption = option;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.e("routes","nothing selected");
            }
        });

        //포토게이트의 경우 시간 관련 Range core 를 그대로 수정 사용한다.
        //Range[1] 은 포토게이트용 시간 RangeCore 이다.
        RadioGroup radiogroup_photogate_time = (RadioGroup) myView.findViewById(R.id.radiobtngruop_photogate_time);
        radiogroup_photogate_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int option = 0;
                // T1 to T3 map to 0 to 2 and fence to position*100+3; any other id, such as -1
                // from a cleared group, leaves option 0.
                switch (checkedId)
                {
                    case R.id.radioButton_photogate_time_T1:
                        option = 0;
                        break;
                    case R.id.radioButton_photogate_time_T2:
                        option = 1;
                        break;
                    case R.id.radioButton_photogate_time_T3:
                        option = 2;
                        break;

                    case R.id.radioButton_photogate_time_fence:
                        option = spinner_slot_selposition * 100 + 3;
                        break;

                }
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption = option;
                // Refreshing disables the spinner again and re-enables it only when the new option
                // is a fence option.
                updateUI_forPhotogate() ;

                Log.e("kbm", "photogate time control =" + option);
            }
        });

        //포토게이트의 경우 속도관련 Range core 를 그대로 수정 사용한다.
        //Range[3] 은 포토게이트용 속도 RangeCore 이다.
        RadioGroup radiogroup_photogate_velocity = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_velocity);
        // The velocity panel layout is itself the radio group, and its mode decides which
        // EditText, if any, may be edited.
        radiogroup_photogate_velocity.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both fields are disabled first so that only the new mode's field ends up
                // enabled; pulley mode enables neither.
                myView.findViewById(R.id.editText_photogate_velocity).setEnabled(false);
                myView.findViewById(R.id.editText_photogate_velocity_length).setEnabled(false);

                int option = 0;
                switch (checkedId) {
                    case R.id.radioButton_photogate_velocity_user:
                    {
                        option = 0;
                        int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                        EditText editText = (EditText) myView.findViewById(R.id.editText_photogate_velocity);
                        editText.setEnabled(true);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        // The field shows the parameter times 100, so a parameter of 0.05 appears
                        // as "5.000000" and its watcher stores 5 times 0.01, that is 0.05, again.
                        editText.setText(String.format("%f", (float) func.FunctionParams[0] * 100));
                        break;
                    }
                    case R.id.radioButton_photogate_velocity_pulley:
                    {
                        option = 1;
                        int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                        // Pulley mode fixes the shared velocity parameter at 0.02, which is 2 on
                        // the times-100 scale the fields show.
                        func.FunctionParams[0] = 2 * 0.01;
                        break;
                    }
                    case R.id.radioButton_photogate_velocity_length:{
                        option = 2;
                        int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                        // Length mode edits the same calibration function as user mode, through
                        // its own field and on the same times-100 scale.
                        final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                        EditText editText = (EditText) myView.findViewById(R.id.editText_photogate_velocity_length);
                        editText.setEnabled(true);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                        editText.setText(String.format("%f", (float) func.FunctionParams[0] * 100));
                        break;
                    }
                }
                // Codes 0 to 2 are the ones updateUI_forPhotogate switches on to re-check this
                // group.
                mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption = option;
                Log.e("kbm", "photogate velocity control =" + option + ",checkedId="+checkedId);
            }
        });

        // setText calls in updateUI_forPhotogate also fire this watcher once it is attached, which
        // writes the displayed value back into FunctionParams[0].
        EditText edittext_velocity = (EditText) myView.findViewById(R.id.editText_photogate_velocity);
        edittext_velocity.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edittext_velocity.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                // Empty text resets the parameter to 1, unparsable text leaves it unchanged, and
                // results under 0.0001 are raised to it, e.g. an entry of 0.005 gives 0.00005 and
                // is stored as 0.0001; negative entries end the same way.
                if (s.length() > 0) {
                    try {
                        // The field shows the parameter ×100, so the entry is scaled by 0.01.
                        func.FunctionParams[0] = (Double.valueOf(s.toString())) * 0.01;
                    } catch (NumberFormatException e) {
                        return;	// 입력 중인 불완전한 숫자("-", "." 등)는 무시
                    }
                    if (func.FunctionParams[0] < 0.0001) func.FunctionParams[0] = 0.0001;
                } else {
                    func.FunctionParams[0] = 1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Same handling as the velocity field: it writes the same range core 3 parameter, with the
        // same 0.01 scale and the same bounds.
        EditText edittext_velocity_length = (EditText) myView.findViewById(R.id.editText_photogate_velocity_length);
        edittext_velocity_length.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edittext_velocity_length.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
                final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                if (s.length() > 0) {
                    try {
                        func.FunctionParams[0] = (Double.valueOf(s.toString())) * 0.01;
                    } catch (NumberFormatException e) {
                        return;	// 입력 중인 불완전한 숫자("-", "." 등)는 무시
                    }
                    if (func.FunctionParams[0] < 0.0001) func.FunctionParams[0] = 0.0001;
                } else {
                    func.FunctionParams[0] = 1;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        //포토게이트의 경우 탈락갯수 관련 Range core 를 그대로 수정 사용한다.
        EditText edittext_dropCount = (EditText) myView.findViewById(R.id.editText_photogate_dropcount);
        // The drop count is stored unscaled in the first calibration parameter of range core 2.
        edittext_dropCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        edittext_dropCount.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(2).cal_func_index;
                final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
                // Empty text sets 1, unparsable text is ignored, and values under 0.001 become
                // 0.001, which covers 0 and negative counts.
                if(s.length() > 0) {
                    try {
                        func.FunctionParams[0] = Double.valueOf(s.toString());
                    } catch (NumberFormatException e) {
                        return;	// 입력 중인 불완전한 숫자("-", "." 등)는 무시
                    }
                    if(func.FunctionParams[0] < 0.001) func.FunctionParams[0] = 0.001;
                }
                else {
                    func.FunctionParams[0] = 1;
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {	}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("kbm", "photogate onTextChanged =" + s);
            }
        });

    }

    /**
     * Hides all four photogate panels and shows the one for unit 0's selected range: 0 analog, 1
     * time, 2 drop count, 3 velocity, while any other index leaves all hidden. It also checks the
     * button and fills the field matching the stored options, and these writes reach any listener
     * already attached.
     */
    private void updateUI_forPhotogate()
    {
        myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.GONE);
        myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.GONE);
        int selected_index = mSensorinfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;

        if(selected_index == 0)	myView.findViewById(R.id.layout_sensorsetup_photogate_analog).setVisibility(View.VISIBLE);
        else if(selected_index == 1)
        {
            myView.findViewById(R.id.layout_sensorsetup_photogate_time).setVisibility(View.VISIBLE);
            Spinner spinner_slotSize = (Spinner) myView.findViewById(R.id.spinner_fence_slot);
            // Disabled by default in time mode so that onItemSelected ignores it; only the fence
            // case below enables it.
            spinner_slotSize.setEnabled(false);
            int option = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(1).controloption;
            RadioGroup radiogroup = (RadioGroup) myView.findViewById(R.id.radiobtngruop_photogate_time);
            // Only the units digit picks the button, e.g. 303 gives 3, so the fence case moves the
            // spinner to position 303/100 = 3.
            switch (option%10)
            {
                case 0:
                    radiogroup.check(R.id.radioButton_photogate_time_T1);
                    break;
                case 1:
                    radiogroup.check(R.id.radioButton_photogate_time_T2);
                    break;
                case 2:
                    radiogroup.check(R.id.radioButton_photogate_time_T3);
                    break;
                case 3:
                    // The assignment keeps spinner_slot_selposition in step with the stored
                    // option, so re-picking fence rebuilds the same code.
                    spinner_slotSize.setSelection(spinner_slot_selposition=option/100);
                    radiogroup.check(R.id.radioButton_photogate_time_fence);
                    spinner_slotSize.setEnabled(true);
                    break;
            }
        }
        else if(selected_index == 2) {
            myView.findViewById(R.id.layout_sensorsetup_photogate_dropcount).setVisibility(View.VISIBLE);
            // The count is shown with six decimals, e.g. 3 becomes "3.000000", which the
            // drop-count watcher parses back to 3 once attached.
            int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(2).cal_func_index;
            final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
            ((EditText) myView.findViewById(R.id.editText_photogate_dropcount)).setText(String.format("%f", (float) func.FunctionParams[0]));
        }
        else if(selected_index == 3)
        {
            myView.findViewById(R.id.layout_sensorsetup_photogate_velocity).setVisibility(View.VISIBLE);
            int option = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).controloption;
            RadioGroup radiogroup = (RadioGroup) myView.findViewById(R.id.layout_sensorsetup_photogate_velocity);
            // Codes outside 0 to 2 leave the group's checked button as it was.
            switch (option)
            {
                case 0:
                    radiogroup.check(R.id.radioButton_photogate_velocity_user);
                    break;
                case 1:
                    radiogroup.check(R.id.radioButton_photogate_velocity_pulley);
                    break;
                case 2:
                    radiogroup.check(R.id.radioButton_photogate_velocity_length);
                    break;
            }
            // Both velocity fields show the same shared parameter times 100, whichever mode is
            // active.
            int ranged_func_index = mSensorinfo.BasicInfo.UnitList.get(0).Ranges.get(3).cal_func_index;
            final CalibrationFunction func = mSensorinfo.CalibrationInfo.calFuncList.get(ranged_func_index);
            ((EditText) myView.findViewById(R.id.editText_photogate_velocity)).setText(String.format("%f", (float) func.FunctionParams[0] * 100));
            ((EditText) myView.findViewById(R.id.editText_photogate_velocity_length)).setText(String.format("%f", (float) func.FunctionParams[0] * 100));
        }
    }


    /**
     * The result is reported here rather than on OK, so the activity is notified however the
     * dialog closes, re-creation included.
     */
    @Override
    public void onDestroy()
    {
        SensorSetupDialogListener activity = (SensorSetupDialogListener) getActivity();
        if(mSensorinfo != null && mSensorinfo.isPhotoGateSensor())
        {
            mMainsdk.SMTSensorControl(mSensorinfo, mSelectChannel);	//주의. 포토게이트의 경우 SensorControl 을 직접 호출하여 센서 동작 상태를 맞춰야 한다.
            // Range 1 maps to PHOTOGATE_NUMBER and ranges 2 and 3 to PHOTOGATE_TIME; the device
            // call above is made once, with no retry, and its return value is not used.
            int selected_index = mSensorinfo.BasicInfo.UnitList.get(0).uRangeSelectedIndex;
            if(selected_index == 1) activity.SensorSetupDialogResult(SENSORSETUP_OPTION_PHOTOGATE_NUMBER);
            else if(selected_index == 2 || selected_index == 3) activity.SensorSetupDialogResult(SENSORSETUP_OPTION_PHOTOGATE_TIME);
            else activity.SensorSetupDialogResult(SENSORSETUP_OPTION_NONE);
        }
        else
        {
            activity.SensorSetupDialogResult(SENSORSETUP_OPTION_NONE);
        }
        Log.i("kbm", "onDestroy=");
        super.onDestroy();
    }

}

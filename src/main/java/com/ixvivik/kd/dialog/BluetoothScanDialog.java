/*
 * Shows a dialog that lists bonded Bluetooth devices whose names match known interface prefixes,
 * runs discovery for unbonded ones, and reports the device the user taps. onCreateView calls
 * BluetoothStart, which either asks the system to turn Bluetooth on, with the list then built in
 * onActivityResult, or fills the paired list at once through paireddevice. Discovery broadcasts
 * reach the dialog only through onBTReceive. A tap splits the item text into a serial part and a
 * trailing MAC, picks a BluetoothType and calls the listener; isconnectingflg then blocks scans
 * and taps until checkconnect resets it.
 */
package com.ixvivik.kd.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.kd.util.PermissionUtil;
import com.main.kdtesla.R;
import com.welsano.enums.BluetoothType;
import com.welsano.enums.InterfaceType;
import com.ixvivik.kd.AppGlobalVar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class BluetoothScanDialog extends DialogFragment {
    /**
     * Request code for the enable-Bluetooth intent; onActivityResult matches on it and rebuilds
     * the paired list whatever the result code is.
     */
    final static public int BLUETTOTH_REQUEST_ENABLE_BT = 0xBB01;
    /**
     * Length of a MAC written as six two-character groups joined by five colons (12 + 5 = 17); the
     * click listener cuts exactly this many characters off the end of an item's text.
     */
    final static public int MAC_ADDRESS_LENGTH = 17;

    /**
     * Filters both lists: FULL accepts every prefix checked in paireddevice and onBTReceive,
     * WIRELLESS_ONLY accepts only the WIRELESSSENSOR prefix.
     */
    public static enum ScanMode {
        FULL,
        WIRELLESS_ONLY
    }
    private LinearLayout ll_noti_gps_view;
    private Button btn_UseGps;

    /**
     * Set to true in onDestroy; public so the owner can tell whether the dialog is gone.
     */
    public boolean isDialogClosed = false;
    private ImageButton mBtnExit;
    private Button mBtnScan;
    /**
     * True from a successful device tap until checkconnect; while set, the scan button and item
     * taps do nothing and the end of discovery leaves the progress bar and connecting title in
     * place.
     */
    boolean isconnectingflg = false;

    private BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Discovered devices keyed by name, so two devices reporting the same name are listed once;
     * cleared at the start of every scan.
     */
    private Map<String,BluetoothDevice> mDistinct = new HashMap<>();

    private LinearLayout mPairedDeviceListLayout;
    private LinearLayout mNewDeviceListLayout;
    private ProgressBar mProgressBar;
    private TextView mTvTitle;
    private View mRootView;
    private ScanMode mScanMode = ScanMode.FULL;

    /**
     * Read when the paired list is built, so it must be called before the dialog's view is created
     * to affect the first list.
     */
    public void setScanMode(ScanMode scanMode){
        mScanMode = scanMode;
    }

    // The listener which handles clicks on the device list items
    private View.OnClickListener mDeviceClickListener = new BTDeviceClickListener();
    /**
     * Called on every accepted tap without a null check, so it must be set before the user can
     * pick a device.
     */
    private BluetoothScanDialogListener mBluetoothScanDialogListener = null;
    /**
     * Bonded devices whose address equals an entry here are hidden from the paired list.
     */
    private List<String> mConnectedSensorAddressList = new ArrayList<>();
    /**
     * Maps the HTML display name to its MAC. Cleared at each rebuild of the paired list. A
     * repeated display name overwrites the stored MAC.
     */
    private Map<String, String> mPairedMacByName = new HashMap<>();

    /**
     * Appends rather than replaces, so repeated calls accumulate addresses; nothing in this class
     * removes them.
     */
    public void setConnectedSensorAddressList(List<String> connectedSensorAddressList){
        mConnectedSensorAddressList.addAll(connectedSensorAddressList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on hardware without Bluetooth: the user is told and the
        // dialog closes.
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(), getText(R.string.bluetooth_not_valiable), Toast.LENGTH_LONG).show();
            dismiss();
            return;
        }
    }

    @Override
    public void onDestroy() {
        cancelDiscovery();
        isDialogClosed = true;
        super.onDestroy();
        Log.e("kbm", "MeasureRunSetupDialog onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreate has already asked to dismiss when there is no adapter, so no view is built;
        // everything below would dereference mBluetoothAdapter.
        if (mBluetoothAdapter == null) return null;
        mRootView = inflater.inflate(R.layout.bluetoothscandialog, container, false);
        // Outside taps must not close the dialog while a scan or connection may be running.
        getDialog().setCanceledOnTouchOutside(false);

        mPairedDeviceListLayout = (LinearLayout) mRootView.findViewById(R.id.paired_devices);
        mNewDeviceListLayout = (LinearLayout) mRootView.findViewById(R.id.new_devices);

        // Must come after the paired-list layout is looked up, since paireddevice fills it; it
        // touches none of the views looked up below.
        BluetoothStart();

        ll_noti_gps_view = (LinearLayout) mRootView.findViewById(R.id.ll_noti_gps_view);

        btn_UseGps = (Button) mRootView.findViewById(R.id.btn_UseGps);
        btn_UseGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                // The dialog closes after opening location settings, so the user reopens it once
                // GPS is on.
                dismiss();
            }
        });

        mBtnScan = (Button) mRootView.findViewById(R.id.btn_bluetooth_scan);
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android M and later a missing fine-location permission makes the dialog
                // request it and dismiss; on Q and later GPS must also be on.
                if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                    if(PermissionUtil.checkPermission(getActivity(),PermissionUtil.PERMISSION_TYPE.PERMISSION_REQUEST_ACCESS_FINE_LOCATION)==false){
                        PermissionUtil.RequestPermissionDialog(getActivity());
                        dismiss();
                    }
                    if (Build.VERSION_CODES.Q <= android.os.Build.VERSION.SDK_INT) {
                        //안드로이드 Q(10) 이상에서는 GPS가 켜져있는지 확인한다.
                        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                        // With GPS off the notice and its settings button replace the scan button,
                        // and no scan starts.
                        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            ll_noti_gps_view.setVisibility(View.VISIBLE);
                            mBtnScan.setVisibility(View.INVISIBLE);
                            return;
                        }
                    }
                }


                // Disabling the button stops repeated scans; ACTION_DISCOVERY_FINISHED in
                // onBTReceive or checkconnect enables it again.
                if (isconnectingflg == false) {
                    doDiscovery();
                    v.setEnabled(false);
                }
            }
        });


        mTvTitle = (TextView) mRootView.findViewById(R.id.text_title_bluetooth);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressBar_bluetooth);

        mBtnExit = (ImageButton) mRootView.findViewById(R.id.btn_bluetooth_exit);
        mBtnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the scan before closing; onDestroy cancels it too.
                BluetoothScanDialog.this.cancelDiscovery();
                BluetoothScanDialog.this.getDialog().dismiss();
            }
        });

        // In this case the device selection area is hidden and an explanatory text is shown
        // instead, though the paired list was already built above.
        if(true == AppGlobalVar.isChromium()){
            mRootView.findViewById(R.id.ll_bluetooth_select).setVisibility(View.GONE);
            mRootView.findViewById(R.id.tv_bluetooth_dialog_ischromium).setVisibility(View.VISIBLE);
        }

        return mRootView;
    }
    public interface BluetoothScanDialogListener {
        /**
         * SerialNumber is the tapped item's text minus its last 17 characters, so it keeps the
         * line break that separated name and MAC; ID is those last 17 characters.
         */
        public void bluetoothScanDialogResult(BluetoothScanDialog bluetoothScanDialog, BluetoothType type, String SerialNumber, String ID);
    }

    public void setBluetoothScanDialogListener(BluetoothScanDialogListener listener) {
        mBluetoothScanDialogListener = listener;
    }

    /**
     * When Bluetooth is off the list is left empty until the system's enable prompt returns to
     * onActivityResult.
     */
    public void BluetoothStart() {

        if (mBluetoothAdapter.isEnabled() == false) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, BLUETTOTH_REQUEST_ENABLE_BT);
        } else {
            paireddevice();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("kbm", "bluetooth onActivityResult requestCode=" + requestCode + "resultCode=" + resultCode);
        switch (requestCode) {

            case BLUETTOTH_REQUEST_ENABLE_BT:
                Log.e("kbm", "bluetooth onActivityResult =" + requestCode);
                // Rebuilt even if the user refused to enable Bluetooth.
                paireddevice();
                break;
        }
    }


    /**
     * Rebuilds the paired list from scratch: connected sensors and names matching no prefix for
     * the current ScanMode are skipped, the rest get an HTML label whose serial part is orange,
     * and the labels are shown sorted with the MAC on a second line.
     */
    public void paireddevice() {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        mPairedDeviceListLayout.removeAllViews();
        mPairedMacByName.clear();

        // If there are paired devices
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                boolean isconnectedSensor = false;
                String displayName = "";
                for (String sensorMac : mConnectedSensorAddressList) {
                    //센서가 붙어있을경우 리스트에 표시하지않고 다음리스트로 분기
                    if (device.getAddress().equals(sensorMac)){
                        isconnectedSensor = true;
                    }
                }
                if (isconnectedSensor) {
                    continue;
                }else {
                    String deviceName = device.getName();
                    String deviceMac = device.getAddress();
                    if (deviceName != null) {
                        // 접두사 뒤의 시리얼 부분은 주황색으로 표시
                        switch (mScanMode) {
                            case FULL:
                                // Checks run in this order and the first match wins; these two
                                // prefixes keep the raw name with no highlighting.
                                if (deviceName.contains(InterfaceType.FREELINKER.prifix[0])
                                        || deviceName.contains(InterfaceType.SMARTLINKER.prifix[1])) {
                                    displayName = device.getName();
                                } else if (deviceName.contains(InterfaceType.FREELINKER.prifix[1])) {
                                    // substring(prefix length + 1) drops the prefix and one
                                    // separator character, so a name "P-0042" with prefix "P"
                                    // yields the orange part "0042".
                                    displayName = InterfaceType.FREELINKER.prifix[1] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.FREELINKER.prifix[1].length() + 1) + "</font>";
                                } else if (deviceName.contains(InterfaceType.FREELINKER2.prifix[0])) {
                                    displayName = InterfaceType.FREELINKER2.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.FREELINKER2.prifix[0].length() + 1) + "</font>";
                                } else if (deviceName.contains(InterfaceType.SMARTLINKER.prifix[0])) {
                                    displayName = InterfaceType.SMARTLINKER.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.SMARTLINKER.prifix[0].length() + 1) + "</font>";
                                } else if (deviceName.contains(InterfaceType.SMARTSENSORBOX.prifix[0])) {
                                    displayName = InterfaceType.SMARTSENSORBOX.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.SMARTSENSORBOX.prifix[0].length() + 1) + "</font>";
                                } else if (deviceName.contains(InterfaceType.SMARTCART.prifix[0])) {
                                    displayName = InterfaceType.SMARTCART.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.SMARTCART.prifix[0].length() + 1) + "</font>";
                                } else if (deviceName.contains(InterfaceType.WIRELESSSENSOR.prifix[0])) {
                                    //무선센서는 접두사 뒤에 하이픈이 없으므로 접두사 길이만큼만 잘라냄
                                    displayName = InterfaceType.WIRELESSSENSOR.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.WIRELESSSENSOR.prifix[0].length()) + "</font>";
                                } else if (deviceName.contains(InterfaceType.KD_WEATHER.prifix[0])) {
                                    displayName = InterfaceType.KD_WEATHER.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.KD_WEATHER.prifix[0].length() + 1) + "</font>";
                                } else {
                                    // continue applies to the device loop, so the unrecognised
                                    // device is never stored in mPairedMacByName.
                                    Log.d("SK", "Unidentified device = " + device.getName());
                                    continue;
                                }
                                // break only leaves the switch; the continue statements above skip
                                // to the next device.
                                break;
                            case WIRELLESS_ONLY:
                                if (deviceName.contains(InterfaceType.WIRELESSSENSOR.prifix[0])) {
                                    //무선센서는 접두사 뒤에 하이픈이 없으므로 접두사 길이만큼만 잘라냄
                                    displayName = InterfaceType.WIRELESSSENSOR.prifix[0] + "-" +
                                            "<font color=\"#FF8030\">" + deviceName.substring(InterfaceType.WIRELESSSENSOR.prifix[0].length()) + "</font>";
                                } else {
                                    Log.d("SK", "Unidentified device = " + device.getName());
                                    continue;
                                }
                                break;
                            default:
                                throw new IllegalArgumentException("정의되지 않은 타입입니다.");
                        }

                        // 접두사와 장치의 시리얼번호로 MAC주소 분류 위해 해쉬맵에 저장
                        mPairedMacByName.put(displayName, deviceMac);
                    }
                }
            }
            // Copying into a TreeMap sorts the entries by display name, markup included, so the
            // list order is stable across rebuilds.
            Map<String,String> map = new TreeMap<String,String>(mPairedMacByName);

            Set<String> treeset = map.keySet();
            for (String key : treeset){
                String value = map.get(key);
                Log.d("sjh", "키값 = " + key + "," + map.get(key));
                TextView tv = createTextView();
                if ((value == null) || (key == null)) {
                    continue;
                } else {
                    //prifixVendor + value 를 Html.fromHtml() 적용하도록함.
                    tv.setText(Html.fromHtml(key + "<br/>" + value));
                }
                // Add the name and address to the list
                mPairedDeviceListLayout.addView(tv);
            }
        } else {
            // Shown only when nothing is bonded; if every bonded device is filtered out, the list
            // is left empty with no message.
            String noDevices = (String) getText(R.string.bluetooth_no_device_paired);
            TextView tv = createTextView();
            tv.setText(noDevices);
            mPairedDeviceListLayout.addView(tv);
        }
    }

    /**
     * Generates and returns a textview item.
     *
     * @return the text view
     */
    private TextView createTextView() {
        // Placeholder messages also get the device click listener, which has to filter them out by
        // their text.
        return createTextView(null);
    }

    /**
     * Generates and returns a textview item.
     *
     * @param text the text on the created text view.
     * @return the text view
     */
    private TextView createTextView(String text) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with no parent, so the caller adds the view to a list layout itself.
        TextView v = (TextView) inflater.inflate(R.layout.btdevice_name, null, false).findViewById(R.id.tv_bluetooth_name);
        v.setOnClickListener(mDeviceClickListener);
        if (text != null) {
            v.setText(text);
        }
        return v;
    }

    /**
     * Initiates the bluetooth scan.
     */
    private void doDiscovery() {
        Log.e("kbm", "doDiscovery()");
        // The paired list is refreshed as well, picking up devices bonded since the dialog opened.
        paireddevice();

        mProgressBar.setVisibility(View.VISIBLE);
        mNewDeviceListLayout.removeAllViews();   // clear list

        // Clearing here lets a device found in an earlier scan be listed again.
        mDistinct.clear();

        // Indicate scanning in the title
        cancelDiscovery();
        mTvTitle.setText(R.string.bluetooth_scanning);
        // The title is set after cancelDiscovery because that call writes the select message into
        // it.
        mBluetoothAdapter.startDiscovery();
    }

    /**
     * Cancels any and all discovery/scans.
     */
    private void cancelDiscovery() {
        // Both checks let this run from onDestroy even when onCreate found no adapter or the view
        // was never built.
        if (mBluetoothAdapter != null) mBluetoothAdapter.cancelDiscovery();
        if (mTvTitle != null)
            mTvTitle.setText(R.string.bluetooth_select_msg);
    }

    /**
     * Specifies what should happen when a bluetooth device is found in the scan
     * or when the scan is finished.
     */
    public void onBTReceive(Context context, Intent intent) {
        // Only ACTION_FOUND and ACTION_DISCOVERY_FINISHED are handled; any other action is
        // ignored.
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices are skipped because paireddevice already lists them.
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                String name = device.getName();
                if (name != null) {
                    boolean isDeviceName = false;
                    switch (mScanMode){
                        case FULL:
                            isDeviceName = name.contains(InterfaceType.FREELINKER.prifix[0]) //
                                    || name.contains(InterfaceType.FREELINKER.prifix[1]) //
                                    || name.contains(InterfaceType.FREELINKER2.prifix[0]) //
                                    || name.contains(InterfaceType.SMARTLINKER.prifix[0]) //
                                    || name.contains(InterfaceType.SMARTLINKER.prifix[1]) //
                                    || name.contains(InterfaceType.SMARTSENSORBOX.prifix[0]) //
                                    || name.contains(InterfaceType.SMARTCART.prifix[0]) //
                                    || name.contains(InterfaceType.WIRELESSSENSOR.prifix[0]) //
                                    || name.contains(InterfaceType.KD_WEATHER.prifix[0]);
                            break;
                        case WIRELLESS_ONLY:
                            isDeviceName = name.contains(InterfaceType.WIRELESSSENSOR.prifix[0]);
                            break;
                        default :
                            throw new IllegalArgumentException("정의되지 않은 타입입니다.");

                    }

                    // A device is added once per name for the current scan; each item's text is
                    // name, newline, address.
                    if (	 true == isDeviceName  &&
                            mDistinct.get(device.getName()) == null) {
                        mDistinct.put(device.getName(), device);
                        TextView tv = createTextView(device.getName() + "\n" + device.getAddress());
                        mNewDeviceListLayout.addView(tv);
                    }
                }
                Log.e("kbm", "new device =" + device.getName() + "\n" + device.getAddress());
            }

            // When scan is finished, change the activity title text accordingly.
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            // While a connection is pending the progress bar and connecting title are left as they
            // are, and the scan button stays disabled.
            if (isconnectingflg == false) {
                mProgressBar.setVisibility(View.GONE);
                mTvTitle.setText(R.string.bluetooth_select_msg);
                mBtnScan.setEnabled(true);
            }
            // The not-found placeholder is also added when only non-matching devices were found;
            // the click listener ignores it by its text.
            if (mNewDeviceListLayout.getChildCount() == 0) {
                String noneFound = (String) getText(R.string.bluetooth_not_found);
                TextView tv = createTextView(noneFound);
                mNewDeviceListLayout.addView(tv);
            }
        }
    }

    public void checkconnect(int check){
        // Does nothing when no connection is pending; otherwise it shows the failure, hides the
        // progress bar and re-enables scanning and taps.
        if(isconnectingflg == true){
            mTvTitle.setText(R.string.bluetooth_connect_fail);
            mProgressBar.setVisibility(View.GONE);
            isconnectingflg = false;
            mBtnScan.setEnabled(true);
        }
    }

    private class BTDeviceClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {
            if ( isconnectingflg == false) {
                Log.e("SK", "Cancel Discovery");
                // Discovery is stopped before a connection attempt, even for taps that are then
                // rejected below.
                cancelDiscovery();
                TextView tv = (TextView) v;
                String itemText = tv.getText().toString();
                if(itemText.length() < 2){
                    return;
                }

                // 탐색 실패시 Argument 관련 예외처리
                if(itemText.contains(getText(R.string.bluetooth_not_found))) {
                    return;
                }

                // For "NAME\n" plus a 17-character MAC (22 characters), id is the last 17 and
                // serialNumber is the first 5, newline included.
                if(MAC_ADDRESS_LENGTH <= itemText.length()) {
                    final String id = itemText.substring(itemText.length()-MAC_ADDRESS_LENGTH);
                    final String serialNumber = itemText.substring(0, itemText.length() - MAC_ADDRESS_LENGTH);
                    // Accepts five colon-separated word-character groups of at least two
                    // characters followed by a final group of exactly two; other endings show the
                    // unsupported toast.
                    boolean MacCheck = Pattern.matches("^\\w\\w+:\\w\\w+:\\w\\w+:\\w\\w+:\\w\\w+:\\w\\w$", id);
                    if (MacCheck) {
                        // FREELINKER is the fallback when no later prefix matches; SMARTLINKER is
                        // checked first, so a text holding both its prefix and another one becomes
                        // SMARTLINKER.
                        BluetoothType btType = BluetoothType.FREELINKER;
                        if (serialNumber.contains(InterfaceType.SMARTLINKER.prifix[0]) || serialNumber.contains(InterfaceType.SMARTLINKER.prifix[1])) {
                            btType = BluetoothType.SMARTLINKER;
                        } else if (serialNumber.contains(InterfaceType.SMARTSENSORBOX.prifix[0])) {
                            btType = BluetoothType.SENSORBOX;
                        } else if (serialNumber.contains(InterfaceType.SMARTCART.prifix[0])) {
                            btType = BluetoothType.SMARTCART;
                        } else if (serialNumber.contains(InterfaceType.WIRELESSSENSOR.prifix[0])) {
                            btType = BluetoothType.WIRELESS_SENSOR;
                        } else if(serialNumber.contains(InterfaceType.FREELINKER2.prifix[0])){
                            btType = BluetoothType.FREELINKER2;
                        } else if(serialNumber.contains(InterfaceType.KD_WEATHER.prifix[0])) {
                            btType = BluetoothType.KD_WEATHER;
                        }

                        Log.d("sjh", "블루투스 타입 = " + btType);
                        // Only a chosen device disables the scan button; checkconnect enables it
                        // again when the connection fails.
                        mBtnScan.setEnabled(false);
                        mBluetoothScanDialogListener.bluetoothScanDialogResult(BluetoothScanDialog.this, btType, serialNumber, id);
                        getDialog().setCanceledOnTouchOutside(false);
                        // The dialog stays open in a connecting state; the flag blocks further
                        // taps until checkconnect.
                        isconnectingflg = true;
                        mProgressBar.setVisibility(View.VISIBLE);
                        mTvTitle.setText(R.string.bluetooth_connect_device);
                    } else {
                        Toast.makeText(getActivity(), "unSupported device", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(), "unSupported device", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

}

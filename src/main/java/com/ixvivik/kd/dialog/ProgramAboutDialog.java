/*
 * Shows an about dialog with the version label, an update check, a content auto update toggle, the
 * license text and a close button. onCreateView wires these controls, and their handlers read or
 * write the process-wide AppGlobalVar and ProgramSetting rather than fragment state. The license
 * button also counts taps in a static AppGlobalVar field, so the count carries over between
 * openings of this dialog. Past the threshold it opens a number prompt, and a matching entry
 * toggles developer mode and saves it to shared preferences.
 */
package com.ixvivik.kd.dialog;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.kd.util.FileUtil;
import com.main.kdtesla.R;
import com.ixvivik.kd.AppGlobalVar;
import com.ixvivik.kd.ProgramSetting;

import java.io.IOException;

public class ProgramAboutDialog extends DialogFragment {

    /**
     * Root of the inflated layout. It is kept so the license handler and onViewCreated can reach
     * views after onCreateView returns.
     */
    private View myView = null;

    /**
     * Set once the license text has loaded. Later taps skip the asset read but still count toward
     * developer mode.
     */
    private boolean isLicenseVisible = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("ProgramAbout","onCreateView");

        myView = inflater.inflate(R.layout.programabout, container, false);

        TextView textView_VersionName = (TextView)myView.findViewById(R.id.textView_versionName);
        try {
            // getVersionName can throw NameNotFoundException; if it does, setText never runs and
            // the label keeps its layout text.
            String versionName = AppGlobalVar.getInstance().getVersionName();
            textView_VersionName.setText(getString(R.string.version)+" : "+versionName+" 2022.09.21");
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e("Critical","이런일은 절대 일어나서는 안된다!");
        }

        final Button btnCheckUpdate = (Button)myView.findViewById(R.id.programabout_update);
        final TextView textView_lastVersion = (TextView)myView.findViewById(R.id.programabout_confirm_lastVersion);
        btnCheckUpdate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the app is current, the button is swapped for the up-to-date label.
                // Otherwise the button is disabled, so a second tap cannot fire another view
                // intent, and the store page is opened.
                if(AppGlobalVar.getInstance().checkIsLastVersion()) {
                    btnCheckUpdate.setVisibility(View.GONE);
                    textView_lastVersion.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnCheckUpdate.setEnabled(false);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.main.kdtesla"));
                    startActivity(intent);
                }
            }
        });

        CheckBox checkBoxAllowContentUpdate = (CheckBox)myView.findViewById(R.id.programabout_allow_content_auto_update);
        // The checkbox writes straight into the shared ProgramSetting field. This dialog never
        // calls flushToFile for it: MainActivity does when it goes to the background.
        checkBoxAllowContentUpdate.setChecked(ProgramSetting.getInstance()._onStart_CheckContentUpdate);
        checkBoxAllowContentUpdate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                ProgramSetting.getInstance()._onStart_CheckContentUpdate = isChecked;
            }
        });

        View btn_openApache = myView.findViewById(R.id.button_openlicense);
        btn_openApache.setOnClickListener(new TextView.OnClickListener() {
                       public void onClick(View v) {

                           // Repeated taps on the license button open the developer mode prompt
                           AppGlobalVar.checkDeveloperCount++;
                           // The count goes up before the test, so the 16th tap is the first to
                           // pass 16 > 15. Every later tap also calls switch_developer_mode, which
                           // opens nothing while a prompt is pending.
                           if(AppGlobalVar.checkDeveloperCount > 15) {
                               Log.d("DevLog","개발자 모드 진입");

                               switch_developer_mode();
                           }

                           if(isLicenseVisible)
                               return;
                           try {
                               // Reads the whole asset into one string. On IOException the flag
                               // stays false, so the next tap tries again.
                               String apache_2_0 = FileUtil.readStreamAsString(getActivity().getAssets().open("apach_2_0.txt"));
                               TextView apache = (TextView) myView.findViewById(R.id.textView_apache);
                               apache.setText(apache_2_0);
                               isLicenseVisible = true;
                           }
                           catch (IOException ex)
                           {
                               Log.e("Critical",ex.toString());
                           }
                       }
        });

        View btn_Cancel = myView.findViewById(R.id.btn_about_cancel);
        btn_Cancel.setOnClickListener(new TextView.OnClickListener() {
            public void onClick(View v) {
                ProgramAboutDialog.this.dismiss();
            }
        });

        return myView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("ProgramAbout","onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // view is the same object onCreateView stored in myView; these calls request a redraw and
        // a drawable-state refresh of the whole dialog layout.
        myView.invalidate();
        myView.refreshDrawableState();
    }

    /**
     * Non-null while a password prompt is showing. switch_developer_mode tests it so that repeated
     * taps past the threshold do not stack prompts.
     */
    InputDialog  developerPasswdDialog = null;

    private void switch_developer_mode(){
        if(developerPasswdDialog == null) {
            developerPasswdDialog = new InputDialog("개발자 모드 번호입력", "0000", InputDialog.InputDialogType.NUMBER);
            developerPasswdDialog.setCancelable(false);
            developerPasswdDialog.setStyle(STYLE_NO_TITLE,0);
            developerPasswdDialog.show(getFragmentManager(),"input_dialog");

            // The callback clears the field first, so every result, including null, lets a later
            // tap open a fresh prompt.
            developerPasswdDialog.setInputDialogResult(new InputDialog.InputDialogResult() {

                public void dialogResult(String result) {
                    developerPasswdDialog = null;
                    if (result == null)
                        return;
                    // A match flips isCheckDeveloper, so the same password turns developer mode
                    // both on and off. The new value is saved under the "developer" key, so it
                    // survives the process.
                    if (result.equals(AppGlobalVar.DeveloperPassword) == true) {
                        AppGlobalVar.isCheckDeveloper = !AppGlobalVar.isCheckDeveloper;

                        AppGlobalVar.setSharedPreferencesBool(getActivity(), "developer", AppGlobalVar.isCheckDeveloper);

                        Toast.makeText(getContext(), "개발자 모드 : " + AppGlobalVar.isCheckDeveloper, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), "비밀번호 틀림", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }
}

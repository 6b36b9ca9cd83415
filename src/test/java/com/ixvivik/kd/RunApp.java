/*
 * Drives the whole app in one test. Each intro dialog is accepted until IntroActivity finishes,
 * and MainActivity is then built from the intent the intro started. A bonded Bluetooth device is
 * set up through Robolectric's adapter shadows and registered in the socket shadow's DEVICES map
 * under the same address, and the scan dialog is reached by real touch events. After each step the
 * main looper is idled and show saves a picture and the texts of the screen. A failure is raised
 * only when MainActivity is never started.
 */
package com.ixvivik.kd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.ixvivik.kd.dialog.BluetoothScanDialog;
import com.renritro.soundwave.ToneSource;
import com.welsano.StandInSocketShadow;
import com.welsano.standin.StandInLinker;
import com.welsano.standin.StandInSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/**
 * Starts the program as a user would: IntroActivity under Robolectric, on to MainActivity.
 * Each screen reached is saved as a PNG in target/screens and its visible texts are printed.
 * Then a paired interface (a stand-in SmartLinker with a light sensor on A and an oxygen
 * K-type module on C) is connected through the scan dialog and its live values are shown.
 * Run: mvn -q install -DskipTests && mvn -q -f app/pom.xml test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp", shadows = StandInSocketShadow.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // When the app.view property is set, the intro starts as an ACTION_VIEW of that file, as
        // if another app had opened it.
        String view = System.getProperty("app.view");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class);
        if (view != null)
            intent.setAction(Intent.ACTION_VIEW).setData(android.net.Uri.fromFile(new File(view)));
        // the host's sound devices: a 1 kHz tone at the microphone, any file plays
        ToneSource.install(1000, 0.5);
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class, intent).setup();
        // This is null when the intro asked for no permission, and the grant step is then skipped.
        ShadowActivity.PermissionsRequest asked = shadowOf(intro.get()).getLastRequestedPermission();
        if (asked != null) {
            // the user allows what the app asks for
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            // A new int array is all zeros, and PERMISSION_GRANTED is 0, so every permission is
            // reported as granted.
            int[] granted = new int[asked.requestedPermissions.length];
            // The callback is called by hand so the intro goes on as it would after the user
            // answers.
            intro.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        int dialogs = 0;
        // This makes at most 400 rounds with a 50 ms sleep each, about 20 s of waiting. The loop
        // stops as soon as the intro is finishing.
        for (int i = 0; i < 400 && !intro.get().isFinishing(); i++) {
            settle();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // getLatestDialog can return a dialog that was already dismissed, so the isShowing
            // check keeps one dialog from being clicked twice.
            if (dialog != null && dialog.isShowing()) {
                show("intro", intro.get().getWindow().getDecorView());
                show("intro-dialog-" + (++dialogs), dialog.getWindow().getDecorView());
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            // Real time passes so that work on background threads can move on between rounds.
            Thread.sleep(50);
        }
        // The intent the intro started is reused, so whatever it carries reaches MainActivity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null)
            throw new AssertionError("MainActivity was not started");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        show("main", main.get().getWindow().getDecorView());
        // connect the paired interface through the scan dialog
        StandInLinker linker = new StandInLinker();
        // Slots 0 and 2 are read back below as channels A and C.
        linker.plug(0, StandInSensor.mbl(33, 300, 50));
        linker.plug(2, StandInSensor.ktype(0x4B334241, 20.9, 6144 / 20.9, 20.9, 0.5));
        // The key must match the address passed to getRemoteDevice below.
        StandInSocketShadow.DEVICES.put("00:11:22:33:44:55", linker);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("SLK-0001");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // A bonded device is listed in the scan dialog's paired list without any discovery.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The runtime permissions are granted before the scan dialog opens, so it does not stop to
        // ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_FINE_LOCATION);
        // a finger's double tap on the small panel opens the large one, then it taps Connect there
        View window = main.get().getWindow().getDecorView();
        // The taps are timed from t. The two on the small panel are 100 ms apart, which falls
        // inside the platform's double-tap timeout, and the Connect tap at t + 1000 is too late to
        // count as a third tap.
        long t = android.os.SystemClock.uptimeMillis();
        tap(window, main.get().findViewById(com.main.kdtesla.R.id.expfrag_top_snapshot_small), t);
        tap(window, main.get().findViewById(com.main.kdtesla.R.id.expfrag_top_snapshot_small), t + 100);
        settle();
        show("main-large", window);
        tap(window, main.get().findViewById(com.main.kdtesla.R.id.button_connect_interface), t + 1000);
        settle();
        // The Connect button shows the scan dialog under this tag.
        BluetoothScanDialog scan = (BluetoothScanDialog) main.get().getSupportFragmentManager().findFragmentByTag("BluetoothScanDialog");
        show("scan", scan.getDialog().getWindow().getDecorView());
        ((ViewGroup) scan.getDialog().findViewById(com.main.kdtesla.R.id.paired_devices)).getChildAt(0).performClick();
        TextView valueA = main.get().findViewById(com.main.kdtesla.R.id.view_channel_A_unit1).findViewById(com.main.kdtesla.R.id.unit_text_view);
        TextView valueC = main.get().findViewById(com.main.kdtesla.R.id.view_channel_C_unit1).findViewById(com.main.kdtesla.R.id.unit_text_view);
        // This waits up to 300 rounds of 50 ms until both channel texts have a value. If the time
        // runs out, the screen is still saved, with no failure.
        for (int i = 0; i < 300 && (valueA.getText().length() == 0 || valueC.getText().length() == 0); i++) {
            settle();
            Thread.sleep(50);
        }
        show("main-connected", main.get().getWindow().getDecorView());
        // the menu: program settings, then about
        int[] items = {com.main.kdtesla.R.id.menu_program_setting, com.main.kdtesla.R.id.menu_program_about};
        String[] names = {"settings", "about"};
        for (int i = 0; i < items.length; i++) {
            // This goes through the activity's options-item handling, as a tap on the item would.
            shadowOf(main.get()).clickMenuItem(items[i]);
            settle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            show(names[i], dialog.getWindow().getDecorView());
            // The dialog is closed before the next item, so it does not cover the next screen.
            dialog.dismiss();
            settle();
        }
    }

    /** A finger's tap at the middle of v, sent through the window at time at. */
    private static void tap(View window, View v, long at) {
        int[] xy = new int[2];
        v.getLocationInWindow(xy);
        // The point is the centre of v in window coordinates, which is what the decor view expects
        // for its events.
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        window.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event shares the down time and comes 30 ms later, so it counts as a short tap and
        // not a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(at, at + 30, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void settle() {
        // Runs the tasks waiting on the main looper, so posted UI work has happened before the
        // next check or picture.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves the view as target/screens/NAME.png and prints its visible texts. */
    static void show(String name, View root) throws Exception {
        // A view that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height, so 480 by 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen " + name);
        printTexts(root);
    }

    private static void printTexts(View v) {
        // A hidden view cuts off its whole subtree. Texts are printed depth-first, in child order.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
    }
}

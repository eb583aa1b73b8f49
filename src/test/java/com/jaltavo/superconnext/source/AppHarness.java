package com.jaltavo.superconnext.source;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltavo.superconnext.source.stub.AppStart;
import com.jaltavo.superconnext.source.stub.BleBox;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Shared steps for the tests: a clean start (app statics persist between Robolectric tests), the
 * host's service binding, the looper, and the dashboard linked to the box stand-in.
 */
final class AppHarness {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clears the statics a previous test may have left, gives a fresh box and binds the BLE service. */
    static BleBox fresh() {
        BluetoothLeService.isconnectting = false;
        Adapter_Data.setmconnect(false);
        Adapter_Data.setspd(0);
        MainActivity.mainactivity = null;
        MainActivity.ckintent = false;
        MainActivity.locationstate = false;
        SecurityActivity.status_chk_rx = 0;
        // A static singleton: earlier tests' screens would still receive the link's broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // FileProvider keeps the first test's storage folders; each test has its own.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        AppStart.bindBleService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        return BleBox.reset();
    }

    /** Runs what is due on the main looper, with the looper clock moved on by ms. */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits (real time and looper time) for the screens' java.util.Timer polls, until cond holds. */
    static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return cond.getAsBoolean();
    }

    /** The box is stored as the current device, with a saved row; the EULA was accepted. */
    static void knownBox(BleBox box, String autoUnlock) {
        Adapter_Data.Save(context(), "status_iagress", "agress", "agress");
        Adapter_Data.Save(context(), "Device", "DeviceName", box.name);
        Adapter_Data.Save(context(), "Device", "DeviceAddress", box.address);
        Table_Main row = new Table_Main();
        row.setUUID(box.address);
        row.setName(box.name);
        row.setPASS(box.pin);
        row.setSTATUS(autoUnlock);
        new DBHelper(context()).update_State_Main(row);
        Adapter_Data.Save(context(), "setting_security", "password", box.pin);
    }

    /** Starts the dashboard and waits until it is linked to the box. */
    static ActivityController<MainActivity> dashboard() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> BluetoothLeService.isconnectting, 3000);
        idle(500);
        return controller;
    }

    /** The screens a test opened: their Timer polls outlive the test, so stopPolls ends them. */
    static final List<Activity> opened = new ArrayList<>();

    static void stopPolls() {
        for (Activity activity : opened) {
            if (activity instanceof AddDevice) {
                ((AddDevice) activity).setStopAsyncTask();
            } else if (activity instanceof SecurityActivity) {
                ((SecurityActivity) activity).setStopAsyncTask();
            } else if (activity instanceof SettingSecurity) {
                ((SettingSecurity) activity).setStopAsyncTask();
            }
        }
        opened.clear();
    }

    /** Enters a PIN on the pad's digit buttons. */
    static void type(Activity pad, String pin) {
        int[] keys = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
        for (char digit : pin.toCharArray()) {
            pad.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Waits for the app to start a screen of that type, then builds it and keeps it for stopPolls. */
    static <T extends Activity> T awaitStarted(Class<T> type) {
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            T activity = startedActivity(type);
            if (activity != null) {
                found.add(activity);
            }
            return !found.isEmpty();
        }, 3000);
        assertFalse(type.getSimpleName() + " not started", found.isEmpty());
        opened.add(found.get(0));
        return found.get(0);
    }

    /** The activity the app started last, built and resumed. */
    static <T extends Activity> T startedActivity(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && !intent.getComponent().getClassName().equals(type.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            return null;
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

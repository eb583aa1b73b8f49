/*
 * Drives the PIN entry page (SecurityActivity), the security settings screen and the antitheft-on
 * notice under Robolectric against a simulated box. Each test checks three things: what the
 * dialogs show, what the box ends up holding, and which rows the local tables keep. setUp gives
 * every test a new box and tearDown stops polling, so no test starts with another's state. The
 * helpers read the text of the topmost dialog, wait for a phrase to appear, and press dialog
 * buttons. settings() must run before any test that taps the settings screen, because it gives the
 * box its PIN and links the dashboard first. Tests type a PIN into the pad once per prompt, and
 * several check that a wrong PIN leaves both the box and the stored state unchanged.
 */
package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static com.jaltavo.superconnext.source.AppHarness.dashboard;
import static com.jaltavo.superconnext.source.AppHarness.awaitStarted;
import static com.jaltavo.superconnext.source.AppHarness.fresh;
import static com.jaltavo.superconnext.source.AppHarness.opened;
import static com.jaltavo.superconnext.source.AppHarness.stopPolls;
import static com.jaltavo.superconnext.source.AppHarness.type;
import static com.jaltavo.superconnext.source.AppHarness.idle;
import static com.jaltavo.superconnext.source.AppHarness.knownBox;
import static com.jaltavo.superconnext.source.AppHarness.startedActivity;
import static com.jaltavo.superconnext.source.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;


import com.jaltavo.superconnext.source.stub.BleBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The PIN pages (SecurityActivity), the security settings and the antitheft-on notice, against the box. */
@RunWith(RobolectricTestRunner.class)
public class PinPagesTest {
    /**
     * The PIN settings() gives the box; tests type it as the right PIN and compare box.pin and the
     * stored rows against it.
     */
    static final String PIN = "246810";
    /**
     * Replaced in setUp; tests stage cases by setting its pin, name, engineRunning, relay or
     * antitheft fields, then read the same fields back to see what the app sent.
     */
    BleBox box;

    @Before
    public void setUp() {
        box = fresh();
    }

    @After
    public void tearDown() {
        // Stopping polls after each test keeps a screen's repeated polling from acting on the next
        // test's box and tables.
        stopPolls();
    }

    /**
     * Collects text depth-first: a TextView gives its text plus a newline, and its children are
     * not visited; a ViewGroup joins its children's text in order; any other view gives "". A
     * layout holding a TextView "A" and a Button "OK" yields "A\nOK\n", because a Button is a
     * TextView.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** The text of the dialog on top, "" when none shows. */
    private static String shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may already be dismissed, so isShowing is checked to keep a closed
        // dialog's text from matching.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    private static boolean shows(String text) {
        // Polls shown() for up to 4000 ms, because the app answers the box asynchronously; a
        // timeout returns false, and the caller's assertTrue turns that into a failure.
        return waitFor(() -> shown().contains(text), 4000);
    }

    private static void press(int which) {
        // The dialog on top is expected to be the one holding the button to press.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The platform and appcompat AlertDialog classes are unrelated, so the cast is chosen by
        // type; any other Dialog type makes the second cast throw.
        Button button = dialog instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which) : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        // Lets the click's handlers run before the caller asserts on the result.
        idle(10);
    }

    /** A box known with PIN, the dashboard linked, and the security settings open. */
    private ActivityController<SettingSecurity> settings() {
        // The PIN is set before knownBox so that the stored box record and the box itself share
        // PIN.
        box.pin = PIN;
        knownBox(box, "OFF");
        dashboard();
        ActivityController<SettingSecurity> controller = Robolectric.buildActivity(SettingSecurity.class).setup();
        // The screen is added to the harness's opened list, as the pad in
        // pollsRunOnlyWhileTheirScreensDo is.
        opened.add(controller.get());
        return controller;
    }

    private static String security(String column) {
        // Reads one column of the setting_security table, which the security screens write to.
        return Adapter_Data.Read(context(), "setting_security", column);
    }

    @Test
    public void factoryPinLeadsToTheChangeDefaultPageWhichRefusesTheFactoryPin() {
        // Saves the agreement and device rows directly instead of using knownBox; the dashboard is
        // then expected to open the PIN page itself, and awaitStarted picks it up.
        Adapter_Data.Save(context(), "status_iagress", "agress", "agress");
        Adapter_Data.Save(context(), "Device", "DeviceName", box.name);
        Adapter_Data.Save(context(), "Device", "DeviceAddress", box.address);
        dashboard();
        type(awaitStarted(SecurityActivity.class), BleBox.FACTORY_PIN);
        SecurityActivity change = awaitStarted(SecurityActivity.class);
        assertEquals("ChangePWDefault", change.page);
        assertEquals("New password", ((TextView) change.findViewById(R.id.textshow_security)).getText().toString());

        // Typing the factory PIN as both the new PIN and its confirmation must be refused before
        // anything reaches the box, hence the check that no $EPWD was heard.
        type(change, BleBox.FACTORY_PIN);
        type(change, BleBox.FACTORY_PIN);
        assertTrue(shows("Restrictions password"));
        assertFalse(box.heard.toString().contains("$EPWD"));
        press(DialogInterface.BUTTON_POSITIVE);

        type(change, "135790");
        type(change, "135790");
        assertTrue(shows("Success Change Password"));
        assertEquals("135790", box.pin);
        // The first row of getStateMain must now hold the address followed by the new PIN, written
        // as "#address#135790#".
        assertTrue(new DBHelper(context()).getStateMain().get(0).contains("#" + box.address + "#135790#"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(change.isFinishing());
    }

    @Test
    public void changePasswordFromSecuritySettingsNeedsTheOldPin() {
        SettingSecurity setting = settings().get();
        setting.findViewById(R.id.btn_change_password).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        // The pad asks for the old PIN, the new PIN and the confirmation in that order; a wrong
        // old PIN is reported only after all three entries.
        type(pad, "111111");
        type(pad, "222333");
        type(pad, "222333");
        assertTrue(shows("wrong password"));
        assertEquals(PIN, box.pin);
        press(DialogInterface.BUTTON_POSITIVE);
        // After the error, OK returns the pad to its first prompt rather than closing it.
        assertEquals("Old password", ((TextView) pad.findViewById(R.id.textshow_security)).getText().toString());

        type(pad, PIN);
        type(pad, "222333");
        type(pad, "222333");
        assertTrue(shows("Success Change Password"));
        assertEquals("222333", box.pin);
        // The new PIN lands in three places: the box, setting_security.password and the
        // getStateMain row.
        assertEquals("222333", security("password"));
        assertTrue(new DBHelper(context()).getStateMain().get(0).contains("#222333#"));
        // a wrong PIN on another page leaves the antitheft state alone
        assertEquals("OFF", security("Activate"));
    }

    @Test
    public void factoryResetPutsTheBoxBackToItsFactoryState() {
        // A non-factory name makes the reset's effect on the name visible.
        box.name = "MYBIKE";
        SettingSecurity setting = settings().get();
        setting.findViewById(R.id.btn_factory_reset).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        type(pad, PIN);
        assertTrue(shows("Success"));
        assertEquals(BleBox.FACTORY_PIN, box.pin);
        assertEquals(BleBox.FACTORY_NAME, box.name);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pad.isFinishing());
    }

    @Test
    public void antitheftOnWithTheEngineRunningAsksToStopItAndTurnTheIgnitionOnThenOffersTheRelayDelay() {
        // With the engine running, the first correct PIN must be answered with the stop-engine
        // prompt, and antitheft must stay off.
        box.engineRunning = true;
        ActivityController<SettingSecurity> controller = settings();
        controller.get().findViewById(R.id.sw_activate).performClick();
        Alert_AntitheftON notice = awaitStarted(Alert_AntitheftON.class);
        notice.findViewById(R.id.btn_link).performClick();
        // The guide link is expected to start a VIEW intent with some data URI; the URI itself is
        // not checked.
        Intent guide = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, guide.getAction());
        assertNotNull(guide.getData());
        notice.findViewById(R.id.btn_next).performClick();
        assertTrue(notice.isFinishing());

        type(awaitStarted(SecurityActivity.class), PIN);
        assertTrue(shows("Please Stop Engine"));
        assertFalse(box.antitheft);
        // The prompts advance only as the box changes: engine stopped and power off bring the
        // ignition prompt, and power back on with 2500 ms of idling lets the app notice and ask
        // for the PIN again.
        box.engineRunning = false;
        box.powerOff();
        assertTrue(shows("Please Turn On IG"));
        box.powerOn();
        idle(2500);
        assertTrue(shows("Please Enter Password"));
        press(DialogInterface.BUTTON_POSITIVE);

        // OK on the password prompt opens a new PIN page, which arms the antitheft.
        SecurityActivity again = awaitStarted(SecurityActivity.class);
        type(again, PIN);
        assertTrue(shows("Turn ON Success"));
        assertTrue(box.antitheft);
        assertEquals("ON", security("Activate"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(again.isFinishing());

        // back on the security settings: the relay-delay popup
        controller.pause().resume();
        // The resume is expected to raise the relay-delay popup as the latest AlertDialog.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.toggleButton).performClick();
        assertTrue(shows("Success"));
        assertTrue(box.relay);
        press(DialogInterface.BUTTON_POSITIVE);
        // Ticking the checkbox before OK stores "popupoff", which is why the second pause and
        // resume at the end shows no popup.
        popup.findViewById(R.id.checkBox).performClick();
        popup.findViewById(R.id.btn_ok_antitheft).performClick();
        assertFalse(popup.isShowing());
        assertEquals("popupoff", security("status_popup_ontest"));
        controller.pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void antitheftOffNeedsTheRightPinAndAWrongOneLeavesItOn() {
        // The box and the stored Activate column both start at ON so that the switch is checked on
        // entry.
        box.antitheft = true;
        Adapter_Data.Save(context(), "setting_security", "Activate", "ON");
        SettingSecurity setting = settings().get();
        Switch activate = setting.findViewById(R.id.sw_activate);
        assertTrue(activate.isChecked());
        activate.performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        // A wrong PIN keeps antitheft on, both on the box and in the table, and leaves the pad
        // open for another try.
        type(pad, "000000");
        assertTrue(shows("wrong password"));
        assertTrue(box.antitheft);
        assertEquals("ON", security("Activate"));
        press(DialogInterface.BUTTON_POSITIVE);

        type(pad, PIN);
        assertTrue(shows("Turn OFF Success"));
        assertFalse(box.antitheft);
        assertEquals("OFF", security("Activate"));
    }

    @Test
    public void testAntitheftPageRunsTheRelayAndItsPopupSwitchesIt() {
        ActivityController<SettingSecurity> controller = settings();
        controller.get().findViewById(R.id.btn_test_antitheft).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        type(pad, PIN);
        // The test-relay page closes itself once the command succeeds; up to 3000 ms are allowed.
        assertTrue(waitFor(pad::isFinishing, 3000));
        assertTrue(box.heard.contains("$TESTRELAYON" + PIN));
        assertTrue(box.relay);

        controller.pause().resume();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        View toggle = popup.findViewById(R.id.toggleButton_test_antitheft);
        // The relay is cleared first so that the toggle's first click is shown to switch it on.
        box.relay = false;
        toggle.performClick();
        assertTrue(shows("Success"));
        assertTrue(box.relay);
        press(DialogInterface.BUTTON_POSITIVE);
        toggle.performClick();
        assertTrue(shows("Success"));
        assertFalse(box.relay);
        press(DialogInterface.BUTTON_POSITIVE);
        // The box's PIN is changed behind the app's back, so the next toggle sends a PIN the box
        // refuses.
        box.pin = "000000";
        toggle.performClick();
        assertTrue(shows("wrong password"));
        assertFalse(box.relay);
        press(DialogInterface.BUTTON_POSITIVE);
        // no answer: after the 10 s limit the next command waits again
        box.powerOff();
        toggle.performClick();
        // With the box off, the command waits; the 12000 ms wait covers the 10 s limit before the
        // check-connection dialog.
        assertTrue(shows("Please wait"));
        assertTrue(waitFor(() -> shown().contains("Check connect"), 12000));
        press(DialogInterface.BUTTON_POSITIVE);
        toggle.performClick();
        assertTrue(shows("Please wait"));
        box.powerOn();
        assertTrue(waitFor(box::isLinked, 5000));
        // The box's PIN is put back before OK so that the relay command sent from OK is accepted.
        box.pin = PIN;
        popup.findViewById(R.id.btn_ok_test_antitheft).performClick();
        idle(100);
        assertTrue(box.relay);
        assertFalse(popup.isShowing());
        // OK on this popup switches the relay on and stores "test_popupoff" in
        // setting_security.popup.
        assertEquals("test_popupoff", security("popup"));
    }

    /**
     * The security settings poll only while shown and start again on return; a PIN page closed
     * from its wait dialog polls no more once destroyed.
     */
    @Test
    public void pollsRunOnlyWhileTheirScreensDo() {
        ActivityController<SettingSecurity> controller = settings();
        // While paused, the settings screen must not poll: open_auto stays ON through a 1500 ms
        // wait.
        controller.pause();
        Adapter_Data.Save(context(), "Device_list", "open_auto", "ON");
        waitFor(() -> false, 1500);
        assertEquals("ON", Adapter_Data.Read(context(), "Device_list", "open_auto"));
        controller.resume();
        // On resume the poll sees open_auto ON, opens a PIN page on "swchangeauto" and resets
        // open_auto to OFF.
        assertEquals("swchangeauto", awaitStarted(SecurityActivity.class).page);
        assertEquals("OFF", Adapter_Data.Read(context(), "Device_list", "open_auto"));
        // Stopped here so that the settings screen's poll cannot touch the rows the second half
        // watches.
        stopPolls();

        // The pad reads its page from status.page, so that row is saved before the pad is built
        // directly.
        Adapter_Data.Save(context(), "status", "page", "factoryreset");
        ActivityController<SecurityActivity> pad = Robolectric.buildActivity(SecurityActivity.class).setup();
        opened.add(pad.get());
        // With the box off, the typed PIN leaves the pad waiting, so the wait dialog's negative
        // button can close it.
        box.powerOff();
        type(pad.get(), PIN);
        assertTrue(shows("Please wait"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(pad.get().isFinishing());
        pad.destroy();
        // After destroy, a DONE written to status_done must survive 1500 ms, showing that the
        // closed pad no longer polls.
        Adapter_Data.Save(context(), "status_done", "done_or_fail", "DONE");
        waitFor(() -> false, 1500);
        assertEquals("DONE", Adapter_Data.Read(context(), "status_done", "done_or_fail"));
    }

    @Test
    public void autoManualSwitchProvesThePinThenTurnsTheRelayOn() {
        SettingSecurity setting = settings().get();
        Switch auto = setting.findViewById(R.id.sw_AutoManual);
        assertFalse(auto.isChecked());
        auto.performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        assertEquals("swchangeauto", pad.page);
        type(pad, PIN);
        assertTrue(waitFor(() -> box.relay, 3000));
        // Turning auto on sends $UPWD with the typed PIN; the state row then ends with the PIN and
        // ON.
        assertTrue(box.heard.contains("$UPWD" + PIN));
        assertTrue(new DBHelper(context()).getStateMain().get(0).endsWith("#" + PIN + "#ON#"));

        // Switching auto off needs no PIN; the row's tail becomes "#OFF#".
        auto.performClick();
        assertTrue(new DBHelper(context()).getStateMain().get(0).endsWith("#OFF#"));
    }

    @Test
    public void aPasswordChangeKeepsAutoUnlockWhichSendsTheRowsOwnPin() {
        SettingSecurity setting = settings().get();
        setting.findViewById(R.id.sw_AutoManual).performClick();
        // Auto unlock is turned on first, so that the password change below has an ON row to keep.
        type(awaitStarted(SecurityActivity.class), PIN);
        assertTrue(waitFor(() -> box.relay, 3000));

        setting.findViewById(R.id.btn_change_password).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        type(pad, PIN);
        type(pad, "222333");
        type(pad, "222333");
        assertTrue(shows("Success Change Password"));
        // The change rewrites the PIN inside the state row but keeps the trailing ON.
        assertTrue(new DBHelper(context()).getStateMain().get(0).endsWith("#222333#ON#"));
        press(DialogInterface.BUTTON_POSITIVE);

        // the PIN last typed on a PIN page, here a wrong one, is not the box's
        Adapter_Data.Save(context(), "setting_security", "password", "999000");
        // The relay and the heard log are cleared so that only the reconnect's own command can set
        // them.
        box.relay = false;
        box.heard.clear();
        box.powerOff();
        // The box is powered back on only after the app reports the link lost, so that a real
        // reconnect happens.
        assertTrue(waitFor(() -> !BluetoothLeService.isconnectting, 3000));
        box.powerOn();
        assertTrue(waitFor(() -> box.relay, 5000));
        // The reconnect sends the row's PIN 222333, not the 999000 saved in
        // setting_security.password.
        assertTrue(box.heard.contains("$RELAYON222333"));
    }

    @Test
    public void soundAndVibrationSwitchesKeepTheirState() {
        // Built without settings(); the sound and vibration switches need no linked box. Each new
        // instance shows what the previous one stored.
        SettingSecurity setting = Robolectric.buildActivity(SettingSecurity.class).setup().get();
        setting.findViewById(R.id.sw_sound).performClick();
        setting.findViewById(R.id.sw_vibration).performClick();
        SettingSecurity again = Robolectric.buildActivity(SettingSecurity.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.sw_sound)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.sw_vibration)).isChecked());
        again.findViewById(R.id.sw_sound).performClick();
        SettingSecurity third = Robolectric.buildActivity(SettingSecurity.class).setup().get();
        assertFalse(((Switch) third.findViewById(R.id.sw_sound)).isChecked());
        assertTrue(((Switch) third.findViewById(R.id.sw_vibration)).isChecked());
    }

    @Test
    public void noAnswerFromTheBoxGivesTheCheckConnectionDialog() {
        SettingSecurity setting = settings().get();
        // With the box off shortly after the pad opens, the factory-reset PIN gets no answer.
        setting.findViewById(R.id.btn_factory_reset).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        box.powerOff();
        idle(100);
        type(pad, PIN);
        // Up to 6000 ms are allowed for the check-connection dialog; the box's PIN and the
        // Activate column stay as they were.
        assertTrue(waitFor(() -> shown().contains("pleace Check connect"), 6000));
        assertEquals(PIN, box.pin);
        assertEquals("OFF", security("Activate"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(pad.isFinishing());
    }
}

/*
 * Exercises the dashboard and the screens it opens, through Robolectric against the stub box: the
 * licence gate, the live gauges, the menus, the top-speed record, trouble-code reading, unlocking
 * and the about screen. Each test starts from the box that fresh() returns, and most store it with
 * knownBox before they open the dashboard. Values set on the box show up in the views only after
 * idle gives the app's polling time to run, so assertions follow idle or waitFor calls. Started
 * screens are checked through Robolectric's record of the next started activity, and fragments by
 * their tags.
 */
package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static com.jaltavo.superconnext.source.AppHarness.dashboard;
import static com.jaltavo.superconnext.source.AppHarness.fresh;
import static com.jaltavo.superconnext.source.AppHarness.idle;
import static com.jaltavo.superconnext.source.AppHarness.knownBox;
import static com.jaltavo.superconnext.source.AppHarness.startedActivity;
import static com.jaltavo.superconnext.source.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltavo.superconnext.source.stub.BleBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    BleBox box;

    @Before
    public void setUp() {
        box = fresh();
    }

    /**
     * Reads the text shown in one of the dashboard's TextViews.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void eulaThenDashboardShowsAndFollowsTheBoxValues() {
        knownBox(box, "OFF");
        Adapter_Data.Save(context(), "status_iagress", "agress", "notagress");
        box.setValue("RPM", 5000);
        box.setValue("SPD", 88);
        box.setValue("ECT_Celsius", 95);
        box.setValue("AFR", 13);
        License_Agreement eula = Robolectric.buildActivity(License_Agreement.class).setup().get();
        // With the agreement box unticked, next starts nothing; once it is ticked, next starts
        // MainActivity.
        eula.findViewById(R.id.next).performClick();
        assertNull(shadowOf(eula).getNextStartedActivity());
        ((CheckBox) eula.findViewById(R.id.checkBox_igress)).performClick();
        eula.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(eula).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = dashboard().get();
        assertTrue(BluetoothLeService.isconnectting);
        // 3000 ms of idle time is enough for the box's RPM, SPD, ECT_Celsius and AFR values to
        // reach the four gauges; the second wait shows the RPM gauge follows a later change.
        idle(3000);
        assertEquals("5000", text(main, R.id.tv_rpm));
        assertEquals("88", text(main, R.id.tv_speed));
        assertEquals("95", text(main, R.id.tv_temp));
        assertEquals("13", text(main, R.id.tv_afr));
        box.setValue("RPM", 7200);
        idle(3000);
        assertEquals("7200", text(main, R.id.tv_rpm));
        // a later launch goes straight on
        License_Agreement again = Robolectric.buildActivity(License_Agreement.class).setup().get();
        assertTrue(again.isFinishing());
    }

    @Test
    public void menuRowsOpenTheirScreensAndLinkedRowsWaitForTheLink() {
        knownBox(box, "OFF");
        // With the box off there is no link, so row 4 of the slide menu has to start nothing;
        // after powerOn the rows open their screens.
        box.powerOff();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView slide = main.findViewById(R.id.menu_slide);
        main.findViewById(R.id.btn_menu).performClick();
        shadowOf(slide).populateItems();
        slide.performItemClick(null, 4, 4);
        assertNull(shadowOf(main).getNextStartedActivity());

        box.powerOn();
        // The result is not asserted; the idle that follows gives the link time to settle before
        // rows are clicked.
        waitFor(() -> BluetoothLeService.isconnectting, 5000);
        idle(500);
        // Null places are rows that open fragments, or rows not checked here; row 2 adds both
        // SPEEDTEST fragments through the framework fragment manager.
        Class<?>[] slideScreens = {AddDevice.class, null, null, SettingSecurity.class, Setting.class, About_Us.class};
        for (int row = 0; row < slideScreens.length; row++) {
            if (slideScreens[row] != null) {
                slide.performItemClick(null, row, row);
                assertEquals(slideScreens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        slide.performItemClick(null, 2, 2);
        idle(100);
        assertNotNull(main.getFragmentManager().findFragmentByTag("SPEEDTEST"));
        assertNotNull(main.getFragmentManager().findFragmentByTag("SPEEDTEST1"));

        ListView setting = main.findViewById(R.id.menu_setting);
        // The setting menu matches the slide menu except that row 4 opens Setting_Yamaha, and row
        // 1 adds tag_setting_fragment through the support fragment manager.
        Class<?>[] settingScreens = {AddDevice.class, null, null, SettingSecurity.class, Setting_Yamaha.class, About_Us.class};
        for (int row = 0; row < settingScreens.length; row++) {
            if (settingScreens[row] != null) {
                setting.performItemClick(null, row, row);
                assertEquals(settingScreens[row].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
        }
        setting.performItemClick(null, 1, 1);
        idle(100);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment"));
    }

    @Test
    public void topSpeedKeepsTheBestRunWhichCapturesSharesAndClears() {
        knownBox(box, "OFF");
        Adapter_Data.Save(context(), "speed", "TOPSPEED", "0");
        box.setValue("RPM", 9000);
        box.setValue("AFR", 12);
        MainActivity main = dashboard().get();
        idle(3000);
        // Speed goes up to 120 and then down to 60; the record has to keep the peak of 120, with
        // the RPM of 9000 and AFR of 12 shown beside it.
        box.setValue("SPD", 120);
        idle(3000);
        box.setValue("SPD", 60);
        idle(3000);
        main.findViewById(R.id.btn_topspeed).performClick();
        idle(100);
        TopSpeed top = (TopSpeed) main.getSupportFragmentManager().findFragmentByTag("tag_topspeed");
        View view = top.getView();
        assertEquals("120", ((TextView) view.findViewById(R.id.tv_topspeed_resalt)).getText().toString());
        assertEquals("9000", ((TextView) view.findViewById(R.id.tv_topspeed_rpm)).getText().toString());
        assertEquals("12", ((TextView) view.findViewById(R.id.tv_topspeed_afr)).getText().toString());
        // no nickname entered yet
        assertEquals("", ((TextView) view.findViewById(R.id.topspd_name)).getText().toString());
        // The date is shown as three two-digit groups joined by hyphens, and the time as three
        // joined by colons.
        assertTrue(((TextView) view.findViewById(R.id.tv_topspeed_date)).getText().toString().matches("\\d\\d-\\d\\d-\\d\\d"));
        assertTrue(((TextView) view.findViewById(R.id.tv_topspeed_time)).getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        box.setValue("SPD", 0);
        idle(3000);

        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Capture is expected to write its image to the first entry under the MediaStore images
        // URI, so a stream is registered there to catch the bytes.
        shadowOf(main.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        view.findViewById(R.id.btn_capture).performClick();
        assertTrue(saved.size() > 0);
        view.findViewById(R.id.btn_share).performClick();
        // Share starts a wrapping intent whose EXTRA_INTENT holds the send intent; its stream URI
        // must come from the app's own provider authority.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.jaltavo.superconnext.source.provider", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        view.findViewById(R.id.btn_Clear_topspd).performClick();
        AlertDialog clear = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the clear shows "-" and stores TOPSPEED as "0".
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals("-", ((TextView) view.findViewById(R.id.tv_topspeed_resalt)).getText().toString());
        assertEquals("0", Adapter_Data.Read(context(), "speed", "TOPSPEED"));
    }

    @Test
    public void readDtcListsTheCodesWithDescriptionsInTheChosenLanguage() {
        knownBox(box, "OFF");
        // Codes in slots 0 and 2 of the box's DTC array; each non-zero code gets its own "code :
        // description" line in the dialog.
        box.dtc[0] = 12;
        box.dtc[2] = 42;
        MainActivity main = dashboard().get();
        main.readDTC();
        idle(1000);
        String english = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(english, english.startsWith("12 : ") && english.contains("\n42 : "));

        // After the language is set to thai under the stored column name "langauge", the
        // descriptions must change and contain characters from the Thai Unicode block, U+0E00 to
        // U+0E7F.
        Adapter_Data.Save(context(), "status", "langauge", "thai");
        main.readDTC();
        idle(1000);
        String thai = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(thai, thai.startsWith("12 : ") && !thai.equals(english) && thai.matches("(?s).*[\\u0E00-\\u0E7F].*"));

        // With no codes set, the message must hold no "code : description" line.
        box.dtc[0] = 0;
        box.dtc[2] = 0;
        main.readDTC();
        idle(1000);
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(" : "));
    }

    @Test
    public void unlockPageTurnsTheRelayOnAndAutoUnlockNeedsNoPin() {
        knownBox(box, "OFF");
        MainActivity main = dashboard().get();
        main.findViewById(R.id.btn_unlock).performClick();
        SecurityActivity pad = startedActivity(SecurityActivity.class);
        for (char digit : box.pin.toCharArray()) {
            // Feeds the box's PIN into the pad one digit at a time; the pad then turns the relay
            // on and closes.
            pad.setImageNumber(true, digit - '0');
        }
        assertTrue(waitFor(() -> box.relay, 3000));
        assertTrue(waitFor(pad::isFinishing, 3000));

        box.relay = false;
        fresh();
        // With status ON stored, opening the dashboard must turn the relay on without the pad, by
        // sending RELAYON followed by the PIN.
        knownBox(box = BleBox.get(), "ON");
        dashboard();
        assertTrue(waitFor(() -> box.relay, 3000));
        assertTrue(box.heard.contains("$RELAYON" + box.pin));
    }

    @Test
    public void aboutShowsTheFirmwareAndTheIdWhileLinked() {
        knownBox(box, "OFF");
        // The firmware value 123 is shown as "1.23", that is, divided by 100 to two decimals.
        box.setValue("FW", 123);
        MainActivity main = dashboard().get();
        main.findViewById(R.id.btn_menu).performClick();
        ((ListView) main.findViewById(R.id.menu_slide)).performItemClick(null, 5, 5);
        About_Us about = startedActivity(About_Us.class);
        assertEquals("1.23", ((TextView) about.findViewById(R.id.fw_version)).getText().toString());
        TextView id = about.findViewById(R.id.id_device);
        // While the box is linked, the device-id line is visible and shows the box's address.
        assertEquals(View.VISIBLE, id.getVisibility());
        assertEquals(box.address, id.getText().toString());
    }
}

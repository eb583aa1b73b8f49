/*
 * Exercises the Setting and Setting_Yamaha screens, the nickname page (LoginName) and the
 * device-settings fragment on the dashboard. Tests check both the labels these screens show and
 * the rows they write to the local tables. setUp resets both screens' static nickname flags to 0,
 * saves "Rider1" as the name and remembers the default Locale, which tearDown restores so that a
 * language switch cannot carry into the next test. main() must run first to store the box and
 * start the dashboard, linked or with the box powered off, so that the settings screens find their
 * defaults. fromMenu reaches the screens through the dashboard's menus, and the dialog helpers
 * click view ids in turn, idling after each click.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.stub.BleBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    BleBox box;
    /**
     * The default Locale as it stood before the test, restored in tearDown.
     */
    Locale before;

    @Before
    public void setUp() {
        box = fresh();
        before = Locale.getDefault();
        // These statics outlive a test in the same JVM, so they are reset here; the nickname tests
        // assert that the flags are back at 0 afterwards.
        Setting.status_nickname = 0;
        Setting_Yamaha.status_nickname_yamaha = 0;
        // The name that the name labels and LoginName's field are asserted against.
        Adapter_Data.Save(context(), "name", "name", "Rider1");
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String stored(String table, String column) {
        return Adapter_Data.Read(context(), table, column);
    }

    private static AlertDialog open(Activity screen, int row) {
        // Assumes that the click opens an AlertDialog; otherwise the returned dialog is an older
        // one or null.
        screen.findViewById(row).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int... ids) {
        // Clicks the ids in the order given, idling 10 ms after each so that every click's handler
        // runs before the next one.
        for (int id : ids) {
            dialog.findViewById(id).performClick();
            idle(10);
        }
    }

    /** The dashboard, linked or not; its first start stores the defaults the settings read. */
    private MainActivity main(boolean linked) {
        knownBox(box, "OFF");
        if (linked) {
            return dashboard().get();
        }
        // The box is powered off before the dashboard is built, so that it starts unlinked but
        // still with the box stored as known.
        box.powerOff();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Activity> T fromMenu(MainActivity main, int button, int menu, int row, Class<T> type) {
        // Opens the menu, then clicks the row with the row index as both position and id and no
        // view; after 100 ms of idling it returns the activity started, or null when type is null
        // because the row opens a fragment.
        main.findViewById(button).performClick();
        ((ListView) main.findViewById(menu)).performItemClick(null, row, row);
        idle(100);
        return type == null ? null : startedActivity(type);
    }

    private static Setting_Yamaha yamaha(MainActivity main) {
        // Row 4 of the settings menu opens Setting_Yamaha.
        return fromMenu(main, R.id.btn_menu_setting, R.id.menu_setting, 4, Setting_Yamaha.class);
    }

    private static String locale(Activity screen) {
        // The language of the first locale in the screen's configuration, e.g. "en" or "th".
        return screen.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static CheckBox multiplierRow(AlertDialog dialog, int row) {
        ListView list = dialog.findViewById(R.id.listviwe_multiplier);
        // populateItems makes the Robolectric ListView create its rows, so getChildAt returns a
        // view; row is a child index.
        shadowOf(list).populateItems();
        return list.getChildAt(row).findViewById(R.id.checkBoxmultiplier);
    }

    @Test
    public void settingStoresAndShowsGaugeTemperatureModeAndLanguage() {
        Setting setting = fromMenu(main(true), R.id.btn_menu, R.id.menu_slide, 4, Setting.class);
        // The first screen shows the defaults: the name saved in setUp, English, and a temperature
        // of 100.
        assertEquals("Rider1", text(setting, R.id.status_name));
        assertEquals("English", text(setting, R.id.status_language));
        assertEquals("100", text(setting, R.id.status_temp));

        click(open(setting, R.id.btn_select_gauge_rpm), R.id.select_rpm15, R.id.tv_save);
        assertEquals("gaugerpm15", stored("setting", "RPM"));
        assertEquals("15000", text(setting, R.id.status_rpm));
        // Starting from 100, two plus taps and one minus tap give 101.
        click(open(setting, R.id.btn_temperature), R.id.btn_plus, R.id.btn_plus, R.id.btn_minus, R.id.btn_ok_temperature);
        assertEquals("101", stored("setting", "temp"));
        assertEquals("101", text(setting, R.id.status_temp));
        click(open(setting, R.id.btn_tempmode), R.id.btn_mode2, R.id.tv_save_mode);
        assertEquals("MODE2", stored("status", "temperature_mode"));
        assertEquals("MODE 2", text(setting, R.id.status_tempmode));

        // Choosing Thai stores "thai" in status.langauge and "th" in LocalData, then finishes
        // Setting and starts it again with Thai labels, while the gauge and temperature values
        // carry over.
        click(open(setting, R.id.btn_select_language), R.id.btn_thai, R.id.tv_save_language);
        assertEquals("thai", stored("status", "langauge"));
        assertEquals("th", new LocalData(context()).read("language"));
        assertTrue(setting.isFinishing());
        Setting thai = startedActivity(Setting.class);
        assertEquals("ภาษาไทย", text(thai, R.id.status_language));
        assertEquals("โหมด 2", text(thai, R.id.status_tempmode));
        assertEquals("ตั้งค่า", thai.getSupportActionBar().getTitle().toString());
        assertEquals("15000", text(thai, R.id.status_rpm));
        assertEquals("101", text(thai, R.id.status_temp));
    }

    @Test
    public void yamahaSettingStoresGaugeAndRpmMultiplier() {
        // Saved first so that Setting_Yamaha shows 15000 without a linked box.
        Adapter_Data.Save(context(), "setting", "RPM", "gaugerpm15");
        Setting_Yamaha yamaha = yamaha(main(false));
        assertEquals("Rider1", text(yamaha, R.id.status_name));
        assertEquals("English", text(yamaha, R.id.status_language));
        assertEquals("15000", text(yamaha, R.id.status_rpm));

        click(open(yamaha, R.id.btn_select_gauge_rpm), R.id.select_rpm10, R.id.tv_save);
        assertEquals("gaugerpm10", stored("setting", "RPM"));
        assertEquals("10000", text(yamaha, R.id.status_rpm));

        AlertDialog multiplier = open(yamaha, R.id.btn_select_multiplier);
        // Row 3 of the multiplier list stores "80"; at the end of the test, row 5 shows "100".
        multiplierRow(multiplier, 3).performClick();
        click(multiplier, R.id.multiplier_ok);
        assertEquals("80", stored("status", "rpmx"));
        assertEquals("80", text(yamaha, R.id.status_rpmx));
        // reopened, the list shows the stored choice; another row moves it
        multiplier = open(yamaha, R.id.btn_select_multiplier);
        assertTrue(multiplierRow(multiplier, 3).isChecked());
        multiplierRow(multiplier, 5).performClick();
        assertFalse(multiplierRow(multiplier, 3).isChecked());
        assertTrue(multiplierRow(multiplier, 5).isChecked());
        click(multiplier, R.id.multiplier_ok);
        assertEquals("100", text(yamaha, R.id.status_rpmx));
    }

    @Test
    public void nicknameTakesLettersAndDigitsOnlyAndReturnsToSettings() {
        Setting setting = fromMenu(main(true), R.id.btn_menu, R.id.menu_slide, 4, Setting.class);
        // Editing the name finishes Setting and opens LoginName filled with the stored name.
        setting.findViewById(R.id.btn_editname).performClick();
        assertTrue(setting.isFinishing());
        LoginName login = startedActivity(LoginName.class);
        EditText name = login.findViewById(R.id.editTextName);
        assertEquals("Rider1", name.getText().toString());
        // Each bad name (a space, an underscore, Thai letters) keeps LoginName open and the stored
        // name at Rider1.
        for (String bad : new String[]{"Rider 2", "Rider_2", "กขค"}) {
            name.setText(bad);
            login.findViewById(R.id.login_ok).performClick();
            assertFalse(bad, login.isFinishing());
        }
        assertEquals("Rider1", stored("name", "name"));
        assertTrue(text(login, R.id.textshow_warning).contains("A-Z,a-z,0-9"));

        // A valid name is saved, LoginName closes, Setting is shown again with the new name, and
        // the flag stays 0.
        name.setText("Rider2");
        login.findViewById(R.id.login_ok).performClick();
        assertTrue(login.isFinishing());
        assertEquals("Rider2", stored("name", "name"));
        assertEquals("Rider2", text(startedActivity(Setting.class), R.id.status_name));
        assertEquals(0, Setting.status_nickname);
    }

    @Test
    public void nicknameFromYamahaSettingReturnsThereAndWarnsInThai() {
        // The language is stored as Thai before the screen opens, so the warning checked below is
        // the Thai one.
        Adapter_Data.Save(context(), "status", "langauge", "thai");
        Setting_Yamaha yamaha = yamaha(main(false));
        yamaha.findViewById(R.id.btn_editname).performClick();
        LoginName login = startedActivity(LoginName.class);
        EditText name = login.findViewById(R.id.editTextName);
        assertEquals("Rider1", name.getText().toString());
        name.setText("Rider-3");
        login.findViewById(R.id.login_ok).performClick();
        assertTrue(text(login, R.id.textshow_warning).contains("สูงสุด 20 ตัว"));
        name.setText("Rider3");
        login.findViewById(R.id.login_ok).performClick();
        // Coming from Setting_Yamaha, LoginName returns there rather than to Setting.
        assertEquals("Rider3", text(startedActivity(Setting_Yamaha.class), R.id.status_name));
        assertEquals(0, Setting_Yamaha.status_nickname_yamaha);
    }

    @Test
    public void deviceSettingsRenameTheLinkedBoxAndStoreTheGauge() {
        MainActivity main = main(true);
        // Row 1 of the settings menu opens a fragment instead of an activity, so no activity type
        // is passed; the fragment is then found by its tag.
        fromMenu(main, R.id.btn_menu_setting, R.id.menu_setting, 1, null);
        View view = main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment").getView();
        assertEquals(box.name, ((EditText) view.findViewById(R.id.editText)).getText().toString());
        // radio2 is the gauge that stores "gaugerpm15", as the assertion below shows.
        view.findViewById(R.id.radio2).performClick();
        ((EditText) view.findViewById(R.id.editText)).setText("NEWBOX");
        view.findViewById(R.id.btn_ok_setting).performClick();
        assertTrue(waitFor(() -> box.name.equals("NEWBOX"), 3000));
        // The rename reaches the box as $NAME followed by the new name, and the stored DeviceName
        // follows.
        assertTrue(box.heard.contains("$NAMENEWBOX"));
        assertEquals("NEWBOX", stored("Device", "DeviceName"));
        assertEquals("gaugerpm15", stored("setting", "RPM"));
        idle(100);
        // After 100 ms of idling, OK has removed the fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment"));
    }

    @Test
    public void deviceSettingsSendNothingForTheSameNameOrCancel() {
        MainActivity main = main(true);
        fromMenu(main, R.id.btn_menu_setting, R.id.menu_setting, 1, null);
        View view = main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment").getView();
        ((EditText) view.findViewById(R.id.editText)).setText("OTHER");
        // Cancel removes the fragment; the typed name "OTHER" is neither sent nor stored.
        view.findViewById(R.id.btn_cancel_setting).performClick();
        idle(100);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment"));

        Adapter_Data.Save(context(), "setting", "RPM", "gaugerpm15");
        main.findViewById(R.id.btn_menu_setting).performClick();
        ((ListView) main.findViewById(R.id.menu_setting)).performItemClick(null, 1, 1);
        idle(100);
        view = main.getSupportFragmentManager().findFragmentByTag("tag_setting_fragment").getView();
        // On reopening, the fragment preselects the radio that matches the stored gauge.
        assertTrue(((RadioButton) view.findViewById(R.id.radio2)).isChecked());
        view.findViewById(R.id.btn_ok_setting).performClick();
        // OK with the unchanged name sends no $NAME; 500 ms give any command time to show up
        // before the check.
        idle(500);
        assertEquals(BleBox.FACTORY_NAME, box.name);
        assertFalse(box.heard.toString().contains("$NAME"));
        assertEquals(BleBox.FACTORY_NAME, stored("Device", "DeviceName"));
        assertEquals("gaugerpm15", stored("setting", "RPM"));
    }

    @Test
    public void chosenLanguageIsTheScreensLocale() {
        MainActivity main = main(false);
        Setting_Yamaha yamaha = yamaha(main);
        assertEquals("en", locale(yamaha));
        click(open(yamaha, R.id.btn_select_language), R.id.btn_thai, R.id.tv_save_language);
        assertEquals("th", locale(startedActivity(Setting_Yamaha.class)));
        // A newly built Setting also takes the stored language, not only the restarted
        // Setting_Yamaha.
        assertEquals("th", locale(Robolectric.buildActivity(Setting.class).setup().get()));
    }

    @Test
    public void temperatureStaysWithin80To200ByTapAndByHold() {
        // Only the dashboard's first start is needed here, for the defaults; the returned screen
        // is not used.
        main(false);
        // Both settings screens share the temperature dialog ids and its limits of 80 and 200, so
        // the same steps run on each.
        for (Class<? extends AppCompatActivity> type : new Class[]{Setting.class, Setting_Yamaha.class}) {
            Adapter_Data.Save(context(), "setting", "temp", "200");
            AppCompatActivity screen = Robolectric.buildActivity(type).setup().get();
            AlertDialog dialog = open(screen, R.id.btn_temperature);
            // At 200 a plus tap leaves 200, and from a shown 80 a minus tap leaves 80, which OK
            // then stores.
            click(dialog, R.id.btn_plus);
            assertEquals(type.getName(), "200", text(dialog, R.id.tv_resalt_temp));
            ((TextView) dialog.findViewById(R.id.tv_resalt_temp)).setText("80");
            click(dialog, R.id.btn_minus, R.id.btn_ok_temperature);
            assertEquals(type.getName(), "80", stored("setting", "temp"));

            // held: the repeat counts on from the shown value and stops at the bound
            dialog = open(screen, R.id.btn_temperature);
            hold(dialog, R.id.btn_plus, "198", "200");
            hold(dialog, R.id.btn_minus, "82", "80");
            // released before the repeat's first step: the tap's one step stays
            TextView shown = dialog.findViewById(R.id.tv_resalt_temp);
            // A long click followed at once by a tap gives one step, 150 to 151, and the 1 s wait
            // shows that no repeat follows.
            shown.setText("150");
            dialog.findViewById(R.id.btn_plus).performLongClick();
            click(dialog, R.id.btn_plus);
            waitFor(() -> false, 1000);
            assertEquals(type.getName(), "151", shown.getText().toString());
        }
    }

    /**
     * Sets the shown value, long-clicks, and waits up to 3000 ms for the bound. It then waits 400
     * ms more to show the repeat does not pass the bound, and checks that a tap there also stays
     * put; for example, plus from 198 reaches 200 and stops.
     */
    private static void hold(AlertDialog dialog, int button, String start, String bound) {
        TextView shown = dialog.findViewById(R.id.tv_resalt_temp);
        shown.setText(start);
        dialog.findViewById(button).performLongClick();
        assertTrue(waitFor(() -> shown.getText().toString().equals(bound), 3000));
        waitFor(() -> false, 400);
        assertEquals(bound, shown.getText().toString());
        click(dialog, button);
        assertEquals(bound, shown.getText().toString());
    }

    private static String text(AlertDialog dialog, int id) {
        // The AlertDialog overload of text(Activity, int) above.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

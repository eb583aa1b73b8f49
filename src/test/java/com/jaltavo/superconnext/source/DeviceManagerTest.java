/*
 * Drives the device manager screens through Robolectric against the stub box, checking the
 * install-position hint, the list of stored devices, deleting and clearing rows, renaming,
 * changing the PIN, and how Adapter_Data.Delete shifts rows. Every test starts from the box that
 * fresh() returns, with PIN as its PIN, and tearDown calls stopPolls afterwards. saveOther writes
 * a second, unlinked device straight into the database, so the list holds a row that is not the
 * linked box. Rows come back through DBHelper.getStateMain in the order they were stored, and the
 * row indexes the tests click depend on that order.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.jaltavo.superconnext.source.stub.BleBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The device manager (AddDevice, DeviceList), its install-position hint, and stored rows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /**
     * The PIN the stub box accepts; setUp gives it to the box, and typing it on the security pad
     * proves the box.
     */
    static final String PIN = "246810";
    /**
     * Address of the unlinked device that saveOther stores; it must differ from the stub box's
     * address so the two rows stay apart.
     */
    static final String OTHER = "C8:FD:19:4A:2B:02";
    BleBox box;

    @Before
    public void setUp() {
        box = fresh();
        box.pin = PIN;
    }

    @After
    public void tearDown() {
        // Runs after every test, failed ones included.
        stopPolls();
    }

    private AddDevice manager() {
        // setup() takes the activity through create, start and resume, so its list adapter and its
        // position-hint check have already run when this returns.
        AddDevice add = Robolectric.buildActivity(AddDevice.class).setup().get();
        opened.add(add);
        return add;
    }

    /**
     * Robolectric lays out no list children by itself, so populateItems has to run first or
     * getChildAt returns null.
     */
    private static View row(AddDevice add, int position) {
        ListView list = add.findViewById(R.id.listview_add);
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /**
     * Each string is one stored device; the tests find a device by its address, or by its address
     * and PIN, set between # separators.
     */
    private static List<String> rows() {
        return new DBHelper(context()).getStateMain();
    }

    /** The androidx confirm dialog AddDevice's poll shows, once it shows. */
    private static androidx.appcompat.app.AlertDialog awaitConfirm(String title) {
        // Polls for up to 3000 ms until the newest dialog is an androidx AlertDialog that is
        // showing; the title check tells which confirm appeared, since the manager shows both "Do
        // you want delete?" and "Not match".
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static void saveOther() {
        // A device with the status OFF and its own PIN 111111, which the stub box does not accept.
        Table_Main other = new Table_Main();
        other.setUUID(OTHER);
        other.setName("OLDBOX");
        other.setPASS("111111");
        other.setSTATUS("OFF");
        new DBHelper(context()).update_State_Main(other);
    }

    @Test
    public void positionHintOnEveryOpenUntilDontShowAgain() {
        // The first open starts the hint, and so does the second, because no choice has been saved
        // yet.
        manager();
        assertNotNull(startedActivity(Alert_position.class));
        manager();
        Alert_position hint = startedActivity(Alert_position.class);
        // The checkbox has to be ticked before btn_next, which closes the hint; the third open
        // then starts no hint.
        hint.findViewById(R.id.checkBox_alert).performClick();
        hint.findViewById(R.id.btn_next).performClick();
        assertTrue(hint.isFinishing());
        manager();
        assertNull(startedActivity(Alert_position.class));
    }

    @Test
    public void aProvenBoxIsListedAndPickingARowMakesItCurrent() {
        saveOther();
        // Marks the licence as agreed and names the stub box as the current device, so the
        // dashboard goes straight to the PIN pad.
        Adapter_Data.Save(context(), "status_iagress", "agress", "agress");
        Adapter_Data.Save(context(), "Device", "DeviceName", box.name);
        Adapter_Data.Save(context(), "Device", "DeviceAddress", box.address);
        MainActivity main = dashboard().get();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        type(pad, PIN);
        assertTrue(waitFor(pad::isFinishing, 3000));

        AddDevice add = manager();
        ListView list = add.findViewById(R.id.listview_add);
        // Two rows: OTHER, stored first, at 0, and the box, added when its PIN was proven, at 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(box.name, ((TextView) row(add, 1).findViewById(R.id.device_name)).getText().toString());
        assertEquals(box.address, ((TextView) row(add, 1).findViewById(R.id.device_address)).getText().toString());

        // Picking a row copies its address and name into the Device entries, closes both the
        // dashboard and the manager, and starts a new MainActivity that uses the chosen device.
        list.performItemClick(row(add, 0), 0, 0);
        assertEquals(OTHER, Adapter_Data.Read(context(), "Device", "DeviceAddress"));
        assertEquals("OLDBOX", Adapter_Data.Read(context(), "Device", "DeviceName"));
        assertTrue(main.isFinishing());
        assertTrue(add.isFinishing());
        assertNotNull(startedActivity(MainActivity.class));
    }

    @Test
    public void deleteAfterItsConfirmAndClearAllOnlyWhileUnlinked() {
        knownBox(box, "OFF");
        saveOther();
        dashboard();
        AddDevice add = manager();
        row(add, 1).findViewById(R.id.delete_device).performClick();
        // The negative button has to leave both rows in place; idle lets the main thread handle
        // the click before the count is read.
        awaitConfirm("Do you want delete?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertEquals(2, rows().size());

        row(add, 1).findViewById(R.id.delete_device).performClick();
        // Deleting row 1, the unlinked OTHER, leaves the link to the box up and leaves one row,
        // both stored and in the list.
        awaitConfirm("Do you want delete?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(1, rows().size());
        assertTrue(BluetoothLeService.isconnectting);
        assertTrue(rows().get(0).contains("#" + box.address + "#"));
        assertEquals(1, ((ListView) add.findViewById(R.id.listview_add)).getAdapter().getCount());

        // While the box is linked, clear-all must remove nothing.
        shadowOf(add).clickMenuItem(R.id.clear_all_device);
        assertEquals(1, rows().size());
        box.powerOff();
        // Once the box is off and status_connect drops, clear-all empties both the database and
        // the list.
        assertTrue(waitFor(() -> !add.status_connect, 3000));
        shadowOf(add).clickMenuItem(R.id.clear_all_device);
        assertTrue(rows().isEmpty());
        assertEquals(0, ((ListView) add.findViewById(R.id.listview_add)).getAdapter().getCount());
    }

    @Test
    public void deletingTheLinkedBoxDropsItsLinkForGood() {
        knownBox(box, "OFF");
        dashboard();
        AddDevice add = manager();
        row(add, 0).findViewById(R.id.delete_device).performClick();
        awaitConfirm("Do you want delete?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the link drops within 3 s, the assertFalse waits 3 s more to check that it is not
        // made again.
        assertTrue(waitFor(() -> !BluetoothLeService.isconnectting, 3000));
        assertFalse(waitFor(() -> BluetoothLeService.isconnectting, 3000));
    }

    @Test
    public void renameFromTheLinkedRowRenamesTheBox() {
        knownBox(box, "OFF");
        saveOther();
        dashboard();
        AddDevice add = manager();
        // Only the linked row's rename button is enabled; row 1 here is OTHER.
        assertFalse(row(add, 1).findViewById(R.id.btn_change_nameble).isEnabled());
        View rename = row(add, 0).findViewById(R.id.btn_change_nameble);
        assertTrue(rename.isEnabled());
        rename.performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 3000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.editText);
        assertEquals(BleBox.FACTORY_NAME, name.getText().toString());

        // This name is refused: no $NAME command reaches the box, the dialog stays open, and the
        // stored name keeps the factory value.
        name.setText("R1 DER#");
        dialog.findViewById(R.id.btn_device_ok).performClick();
        idle(100);
        assertFalse(box.heard.toString().contains("$NAME"));
        assertTrue(dialog.isShowing());
        // a refused name is not stored
        assertEquals(BleBox.FACTORY_NAME, Adapter_Data.Read(context(), "Device", "DeviceName"));
        name.setText("MYBIKE");
        dialog.findViewById(R.id.btn_device_ok).performClick();
        assertTrue(waitFor(() -> box.name.equals("MYBIKE"), 3000));
    }

    @Test
    public void changePasswordFromTheLinkedRowStoresTheProvenPin() {
        knownBox(box, "OFF");
        saveOther();
        // The box now wants a PIN other than the stored one, so the pad must be given this value
        // for the change to go through.
        box.pin = "654321";
        dashboard();
        AddDevice add = manager();
        // Row 1 is the unlinked OTHER, so asking to change its password brings up the "Not match"
        // confirm and no pad.
        row(add, 1).findViewById(R.id.change_password_device).performClick();
        awaitConfirm("Not match").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);

        row(add, 0).findViewById(R.id.change_password_device).performClick();
        SecurityActivity pad = awaitStarted(SecurityActivity.class);
        // The linked row opens the pad on its autochangepass page; typing the box's PIN turns the
        // relay on and rewrites the stored row with that PIN.
        assertEquals("autochangepass", pad.page);
        type(pad, "654321");
        assertTrue(waitFor(() -> box.relay, 3000));
        assertTrue(rows().get(0).contains("#" + box.address + "#654321#"));
        assertTrue(pad.isFinishing());
    }

    @Test
    public void deletingARowMovesTheNextRowsDown() {
        String[] columns = {"name", "pin"};
        for (int i = 0; i < 3; i++) {
            Adapter_Data.Save(context(), "rows", "name", i, "n" + i);
            Adapter_Data.Save(context(), "rows", "pin", i, "p" + i);
        }
        // Deleting index 0 moves rows 1 and 2 down one place in every listed column, so the last
        // place reads as "fail".
        Adapter_Data.Delete(context(), "rows", columns, 0);
        assertEquals("n1", Adapter_Data.Read(context(), "rows", "name", 0));
        assertEquals("p1", Adapter_Data.Read(context(), "rows", "pin", 0));
        assertEquals("n2", Adapter_Data.Read(context(), "rows", "name", 1));
        assertEquals("p2", Adapter_Data.Read(context(), "rows", "pin", 1));
        assertEquals("fail", Adapter_Data.Read(context(), "rows", "name", 2));
        assertEquals(4, Adapter_Data.Lenght(context(), "rows"));
    }
}

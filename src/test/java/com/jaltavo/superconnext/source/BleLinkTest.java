/*
 * Robolectric tests of the Bluetooth link between the app and a BleBox. They cover scanning and
 * pairing with the box's PIN, losing and regaining the link on the dashboard, the framing of
 * SendService commands, joining received pieces into lines, choosing the link kind from the box's
 * GATT service, and the hex helpers. Before each test, fresh() resets the app's statics, binds the
 * BLE service and returns a new box. Helpers bind to the running service and collect its data
 * broadcasts, and idle advances looper time so queued callbacks and retries run.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltavo.superconnext.source.stub.BleBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleLinkTest {
    BleBox box;

    @Before
    public void setUp() {
        box = fresh();
    }

    /** The service instance the app is bound to, reached the way MainActivity binds it. */
    private static BluetoothLeService service() {
        // The one-element array lets the anonymous connection hand out the service. The idle
        // afterwards lets the binding callback run; without it, null would be returned.
        final BluetoothLeService[] bound = new BluetoothLeService[1];
        context().bindService(new Intent(context(), BluetoothLeService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = ((BluetoothLeService.LocalBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle(10);
        return bound[0];
    }

    /** The lines the service broadcasts from now on. */
    private static List<String> lines() {
        final List<String> lines = new ArrayList<>();
        // Each call registers another receiver that is never removed, so each list sees only the
        // lines broadcast after its own call. fresh() drops the broadcast manager between tests.
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                lines.add(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            }
        }, new IntentFilter(BluetoothLeService.ACTION_DATA_AVAILABLE));
        return lines;
    }

    /**
     * Returns the latest entry; an empty list throws, which fails the calling test.
     */
    private static String last(List<String> heard) {
        return heard.get(heard.size() - 1);
    }

    private static void enterPin(SecurityActivity pad, String pin) {
        for (char digit : pin.toCharArray()) {
            // digit - '0' turns the character into its number, 0 to 9, which is passed to the pad
            // directly instead of clicking its buttons.
            pad.setImageNumber(true, digit - '0');
        }
    }

    @Test
    public void scanListsTheBoxAndPickingItLinksItAndAsksItsPin() {
        Adapter_Data.Save(context(), "status_iagress", "agress", "agress");
        Adapter_Data.Save(context(), "status", "langauge", "english");
        AddDevice manager = Robolectric.buildActivity(AddDevice.class).setup().get();
        shadowOf(manager).clickMenuItem(R.id.menu_add_devices_scan);
        DeviceScanActivity scan = startedActivity(DeviceScanActivity.class);
        idle(100);
        ListView list = scan.findViewById(R.id.listview_scan);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(box.name + "\n" + box.address, list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        assertEquals(box.name, Adapter_Data.Read(context(), "Device", "DeviceName"));
        assertEquals(box.address, Adapter_Data.Read(context(), "Device", "DeviceAddress"));
        assertTrue(scan.isFinishing());
        assertTrue(manager.isFinishing());
        MainActivity main = startedActivity(MainActivity.class);
        assertTrue(waitFor(() -> BluetoothLeService.isconnectting, 3000));
        assertEquals(box.address, MainActivity.iddevice);
        assertEquals("Connected", ((TextView) main.findViewById(R.id.tv_link)).getText().toString());

        // a new box: the add-device PIN page
        assertEquals("adddevice", Adapter_Data.Read(context(), "status", "page"));
        SecurityActivity pad = startedActivity(SecurityActivity.class);
        // A PIN the box does not hold: the pad sends it as $UPWD plus the digits, and nothing may
        // reach the saved-device table.
        enterPin(pad, "000000");
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 3000));
        AlertDialog wrong = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("wrong password", ((TextView) wrong.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertTrue(box.heard.contains("$UPWD000000"));
        assertTrue(new DBHelper(context()).getStateMain().isEmpty());
        wrong.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal run before the second entry.
        idle(10);

        enterPin(pad, box.pin);
        assertTrue(waitFor(pad::isFinishing, 3000));
        assertEquals(box.pin, Adapter_Data.Read(context(), "setting_security", "password"));
        List<String> rows = new DBHelper(context()).getStateMain();
        assertEquals(1, rows.size());
        // The row's fields are joined by #, with the auto-unlock switch last, here OFF for a newly
        // added box.
        assertTrue(rows.get(0), rows.get(0).endsWith("#" + box.name + "#" + box.address + "#" + box.pin + "#OFF#"));
    }

    @Test
    public void poweringTheBoxOffAndOnDropsAndRestoresTheLinkOnTheDashboard() {
        knownBox(box, "OFF");
        MainActivity main = dashboard().get();
        TextView link = main.findViewById(R.id.tv_link);
        assertEquals("Connected", link.getText().toString());

        box.powerOff();
        // 200 ms is enough for the drop to reach both the service flag and the dashboard label.
        idle(200);
        assertFalse(BluetoothLeService.isconnectting);
        assertEquals("Disconnected", link.getText().toString());
        idle(4600);   // back on just after a retry, so a slower retry would show
        assertEquals("Disconnected", link.getText().toString());

        box.powerOn();
        box.setValue("RPM", 4321);
        idle(2500);   // MainActivity retries every 2 s
        assertTrue(BluetoothLeService.isconnectting);
        assertEquals("Connected", link.getText().toString());
        // Gives the dashboard time to ask for and show the RPM the box now holds.
        idle(3000);
        assertEquals("4321", ((TextView) main.findViewById(R.id.tv_rpm)).getText().toString());
    }

    @Test
    public void sendServiceCommandsReachTheBoxAsTheBoxReadsThem() {
        knownBox(box, "OFF");
        dashboard();
        SendService.sendData_relayON(context(), box.pin);
        // Plain commands are the $ keyword followed directly by the PIN, and the box's relay and
        // antitheft flags show it acted on them.
        assertEquals("$RELAYON" + box.pin, last(box.heard));
        assertTrue(box.relay);
        SendService.sendData_AntitheftON(box.pin);
        assertEquals("$ANTION" + box.pin, last(box.heard));
        assertTrue(box.antitheft);
        SendService.sendData_AntitheftOFF(box.pin);
        assertEquals("$ANTIOFF" + box.pin, last(box.heard));
        assertFalse(box.antitheft);

        SendService.sendData_readByte("dtc", 10);
        // Register frames are &RR or &WR, the upper-cased name, a two-digit hex index (10 gives
        // 0A) and, for writes, a four-digit hex value, closed by %.
        assertEquals("&RR#DTC#0A%", last(box.heard));
        SendService.sendData_writeByte("300", "Trim", 1);
        // 300 is 0x12C, padded to 012C, and the box decodes it back to 300.
        assertEquals("&WR#TRIM#01#012C%", last(box.heard));
        assertEquals(300, box.value("TRIM"));
        SendService.sendData_writeByte(-1, "isc", 2);
        // -1 keeps only its last four hex digits, FFFF.
        assertEquals("&WR#ISC#02#FFFF%", last(box.heard));

        // "&WR#NAME#03#" + 24 characters + "%" is 37 characters: pieces of 16, 16 and 5
        SendService.sendData_writeAllByte("abcdefghijklmnopqrstuvwx", "NAME", 3);
        assertEquals("&WR#NAME#03#ABCDEFGHIJKLMNOPQRSTUVWX%", last(box.heard));
        // The last GATT write holds only the 5-character tail, which shows the line went out in
        // pieces.
        BluetoothGatt gatt = ReflectionHelpers.getField(service(), "mBluetoothGatt");
        ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
        assertEquals("UVWX%", new String(shadowGatt.getLatestWrittenBytes(), StandardCharsets.UTF_8));
        SendService.sendData_writeAllByte("abcd", "NAME", 3);
        // A short text is sent as it is, with no padding to 24 characters.
        assertEquals("&WR#NAME#03#ABCD%", last(box.heard));
    }

    @Test
    public void piecesAreJoinedIntoLinesEndedByCrLfOrPercent() {
        BluetoothLeService service = service();
        service.initialize();
        service.connect(box.address);
        idle(100);
        List<String> lines = lines();
        // Pieces arrive split mid-word and mid-frame. A line ends at CR LF, or at %, which stays
        // in the line, and the CR LF after a % adds no empty line.
        service.received("DO".getBytes(StandardCharsets.UTF_8));
        service.received("NE\r\n&RR#RPM#00#".getBytes(StandardCharsets.UTF_8));
        service.received("1388%\r\nFAIL\r\nPASSWORD".getBytes(StandardCharsets.UTF_8));
        idle(10);
        // PASSWORD has no ending yet, so it is held back.
        assertEquals("[DONE, &RR#RPM#00#1388%, FAIL]", lines.toString());

        // a dropped link forgets an unfinished piece
        box.powerOff();
        idle(200);
        service.received("FAIL\r\n".getBytes(StandardCharsets.UTF_8));
        idle(10);
        // After the drop, the held PASSWORD is gone: the next line is FAIL, not PASSWORDFAIL.
        assertEquals("[DONE, &RR#RPM#00#1388%, FAIL, FAIL]", lines.toString());
    }

    @Test
    public void linkKindFollowsTheBoxServiceAndUnknownIsDropped() {
        BluetoothLeService service = service();
        assertTrue(service.initialize());
        // Service, notify and write characteristics for each kind; the FFE0 kind is given the same
        // characteristic for notifying and writing.
        String[][] kinds = {{"FFE0", "FFE1", "FFE1"}, {"FFF0", "FFF1", "FFF2"}, {"FF00", "FF01", "FF02"}};
        for (String[] kind : kinds) {
            box.service = kind[0];
            box.notifyChar = kind[1];
            box.writeChar = kind[2];
            List<String> lines = lines();
            service.connect(box.address);
            idle(100);
            assertTrue(kind[0], BluetoothLeService.isconnectting);
            // The kind is the BleLocalService constant named after the service id.
            assertEquals(BleLocalService.valueOf(kind[0]), BluetoothLeService.linkKind);
            assertTrue(service.write(("$RELAYON" + box.pin + "\r\n").getBytes(StandardCharsets.UTF_8)));
            idle(100);
            // The box answers a relay command with DONE over whichever characteristics the kind
            // uses.
            assertEquals(kind[0], "[DONE]", lines.toString());
        }

        // A service id with no matching kind leaves the link closed on both sides.
        box.service = "1234";
        service.connect(box.address);
        idle(100);
        assertEquals(BleLocalService.UNKNOWN, BluetoothLeService.linkKind);
        assertFalse(BluetoothLeService.isconnectting);
        assertFalse(box.isLinked());
    }

    @Test
    public void hexHelpersPadAndTruncateTheFrameFields() {
        // The string form reads decimal and returns lower-case hex, left-padded with zeros to the
        // width: 15 is f, giving 0f, 00f and 000f.
        assertEquals("0f", SendService.dataToHex("15", 2));
        assertEquals("00f", SendService.dataToHex("15", 3));
        assertEquals("000f", SendService.dataToHex("15", 4));
        // 70000 is 0x11170, and width 4 keeps the last four digits, 1170.
        assertEquals("1170", SendService.dataToHex("70000", 4));
        // The int form gives the same 1170 for 70000 and ffff for -1, yet pads 10 to 0a.
        assertEquals("1170", SendService.dataToHex(70000, 2));
        assertEquals("ffff", SendService.dataToHex(-1, 4));
        assertEquals("0a", SendService.dataToHex(10, 2));
        // Reads hex in upper case and returns decimal text: 0x1F is 31.
        assertEquals("31", SendService.HexToDec("1F"));
    }
}

package com.jaltavo.superconnext.source.stub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the motorcycle's Bluetooth LE box, for running the app under Robolectric. It is a
 * plain model of the device, not the device's firmware: it answers LE scans with its name and
 * address (BleBoxAdapterShadow), accepts a GATT link on its service (FFE0 with characteristic FFE1
 * for notify and write, by default; BleBoxDeviceShadow, BleBoxGattShadow), and answers the app's
 * commands from its own state below: the PIN ($UPWD, $CPWD, $EPWD, $FACR), antitheft ($ANTION,
 * $ANTIOFF; STOPENGINE while the engine runs), relay ($RELAYON, $RELAYOFF, $TESTRELAYON), its name
 * ($NAME), read frames "&RR#ITEM#tt%" from its values and write frames "&WR#ITEM#tt#vvvv%" into
 * them. Written pieces are joined until CR LF or a closing '%'; answers end with CR LF and go out
 * as 20-byte notifications. Callbacks are posted on the main looper.
 *
 * One box per test: get() makes a fresh one (factory state, powered on) for each Robolectric
 * application; tests set and read its public fields and call powerOff()/powerOn().
 */
public class BleBox {
    public static final String FACTORY_PIN = "123456";
    public static final String FACTORY_NAME = "BOX0001";
    static final int CONNECT_TIMEOUT_MS = 5000;
    static final int NOTIFY_SIZE = 20;

    private static BleBox box;
    private Application app;

    public String address = "C8:FD:19:4A:2B:01";
    public String name = FACTORY_NAME;
    public String pin = FACTORY_PIN;
    public boolean powered = true;
    public boolean engineRunning;
    public boolean antitheft;
    public boolean relay;
    /** Read values by item (upper case) as the hex text the box answers, e.g. "RPM" -> "1388". */
    public final Map<String, String> values = new HashMap<>();
    /** Fault codes answered to "&RR#DTC#01..03%", 0 when none. */
    public final int[] dtc = new int[3];
    /** The 16-bit ids of its GATT service and of its notify and write characteristics. */
    public String service = "FFE0", notifyChar = "FFE1", writeChar = "FFE1";
    /** Every complete command the box has read, without CR LF, in order. */
    public final List<String> heard = new ArrayList<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt link;
    private BluetoothGattCharacteristic notifier;
    private final StringBuilder pieces = new StringBuilder();

    BleBox() {
        for (String item : new String[]{"RPM", "SPD", "TPS_Degree", "TPS_volt", "ECT_Celsius", "ECT_Volt",
                "IAT_Celsius", "IAT_Volt", "MAP_kPa", "MAP_volt", "ISC", "Injector", "IG_Degree", "Baro", "AFR",
                "Trim", "Status", "CAR", "PLUG"}) {
            setValue(item, 0);
        }
        setValue("FW", 100);
    }

    /** The current box; a new test (a new Robolectric application) gets a fresh one. */
    public static synchronized BleBox get() {
        Application now = RuntimeEnvironment.getApplication();
        if (box == null || box.app != now) {
            box = new BleBox();
            box.app = now;
        }
        return box;
    }

    /** Puts a fresh box in place. */
    public static synchronized BleBox reset() {
        box = null;
        return get();
    }

    /** Sets a read value: FW in hundredths (123 = 1.23), the rest as the app shows them. */
    public synchronized void setValue(String item, long value) {
        values.put(item.toUpperCase(Locale.ROOT), String.format(Locale.ROOT, "%04X", value));
    }

    /** A value as a number (hex text parsed), or -1 when it is missing or not hex. */
    public synchronized long value(String item) {
        try {
            return Long.parseLong(values.get(item.toUpperCase(Locale.ROOT)), 16);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public synchronized boolean isLinked() {
        return link != null;
    }

    /** Switches the box off: it stops answering scans and its link drops. */
    public void powerOff() {
        final BluetoothGatt gatt;
        synchronized (this) {
            powered = false;
            gatt = link;
            link = null;
            pieces.setLength(0);
        }
        if (gatt != null) {
            main.post(() -> shadow(gatt).notifyDisconnection(address));
        }
    }

    /** Switches the box on: it answers scans and accepts a link again. */
    public synchronized void powerOn() {
        powered = true;
    }

    private static BleBoxGattShadow shadow(BluetoothGatt gatt) {
        return (BleBoxGattShadow) Shadow.extract(gatt);
    }

    private static UUID uuid(String id16) {
        return UUID.fromString("0000" + id16.toLowerCase(Locale.ROOT) + "-0000-1000-8000-00805f9b34fb");
    }

    /** A scan has started: while powered, the box is seen once. */
    void advertise(final BluetoothAdapter adapter, final BleBoxAdapterShadow scanner, final BluetoothAdapter.LeScanCallback callback) {
        main.post(() -> {
            if (powered && scanner.getLeScanCallbacks().contains(callback)) {
                byte[] n = name.getBytes(StandardCharsets.UTF_8);
                byte[] record = new byte[5 + n.length];
                record[0] = 2; record[1] = 0x01; record[2] = 0x06;   // flags
                record[3] = (byte) (n.length + 1); record[4] = 0x09; // complete local name
                System.arraycopy(n, 0, record, 5, n.length);
                callback.onLeScan(adapter.getRemoteDevice(address), -60, record);
            }
        });
    }

    /** The app called connectGatt: a powered box at that address links, else the attempt times out. */
    synchronized void connect(final BluetoothGatt gatt) {
        final BleBoxGattShadow shadow = shadow(gatt);
        if (!powered || !address.equals(gatt.getDevice().getAddress())) {
            main.postDelayed(() -> {
                if (!shadow.isClosed()) {
                    // 133: the status Android gives a connection attempt that nothing answered
                    shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                }
            }, CONNECT_TIMEOUT_MS);
            return;
        }
        BluetoothGattService gattService = new BluetoothGattService(uuid(service), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifier = new BluetoothGattCharacteristic(uuid(notifyChar),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ
                        | (notifyChar.equals(writeChar) ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifier.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(notifier);
        if (!notifyChar.equals(writeChar)) {
            gattService.addCharacteristic(new BluetoothGattCharacteristic(uuid(writeChar),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(notifier);
        if (link != null && link != gatt) {
            final BluetoothGatt old = link;
            main.post(() -> shadow(old).notifyDisconnection(address));
        }
        link = gatt;
        pieces.setLength(0);
        main.post(() -> {
            if (link == gatt) {
                shadow.notifyConnection(address);
            }
        });
    }

    /** The app dropped or closed this link. */
    synchronized void unlink(BluetoothGatt gatt) {
        if (link == gatt) {
            link = null;
            pieces.setLength(0);
        }
    }

    /** The app wrote to a characteristic: pieces are joined until CR LF or '%', each command answered. */
    synchronized void written(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (gatt != link || !characteristic.getUuid().equals(uuid(writeChar))) {
            return;
        }
        pieces.append(new String(characteristic.getValue(), StandardCharsets.UTF_8));
        while (true) {
            int crlf = pieces.indexOf("\r\n");
            int percent = pieces.indexOf("%");
            String line;
            if (percent >= 0 && (crlf < 0 || percent < crlf)) {
                line = pieces.substring(0, percent + 1);
                pieces.delete(0, percent + 1);
            } else if (crlf >= 0) {
                line = pieces.substring(0, crlf);
                pieces.delete(0, crlf + 2);
            } else {
                return;
            }
            if (line.length() > 0) {
                heard.add(line);
                send(gatt, answer(line) + "\r\n");
            }
        }
    }

    private void send(final BluetoothGatt gatt, String text) {
        final BluetoothGattCharacteristic characteristic = notifier;
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i += NOTIFY_SIZE) {
            final byte[] piece = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + NOTIFY_SIZE));
            main.post(() -> {
                if (link == gatt) {
                    characteristic.setValue(piece);
                    shadow(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
                }
            });
        }
    }

    /** The box's answer to one command. */
    String answer(String line) {
        String upper = line.toUpperCase(Locale.ROOT);
        if (upper.startsWith("&RR#")) {
            String[] part = line.replace("%", "").split("#");
            if (part.length < 3) {
                return "FAIL";
            }
            String hex;
            if (part[1].equalsIgnoreCase("DTC")) {
                int type = Integer.parseInt(part[2], 16);
                if (type < 1 || type > 3) {
                    return "FAIL";
                }
                hex = String.format(Locale.ROOT, "%04X", dtc[type - 1]);
            } else {
                hex = values.get(part[1].toUpperCase(Locale.ROOT));
                if (hex == null) {
                    return "FAIL";
                }
            }
            return "&RR#" + part[1] + "#" + part[2] + "#" + hex + "%";
        }
        if (upper.startsWith("&WR#")) {
            String[] part = line.replace("%", "").split("#");
            if (part.length < 4) {
                return "FAIL";
            }
            values.put(part[1].toUpperCase(Locale.ROOT), part[3]);
            return "DONE";
        }
        if (upper.startsWith("$NAME")) {
            name = line.substring(5);
            return "DONE";
        }
        // The PIN commands: the six-digit PIN follows the command word.
        String[] words = {"$UPWD", "$CPWD", "$EPWD", "$FACR", "$ANTION", "$ANTIOFF", "$RELAYON", "$RELAYOFF", "$TESTRELAYON"};
        for (String word : words) {
            if (!upper.startsWith(word)) {
                continue;
            }
            String arg = line.substring(word.length());
            boolean change = word.equals("$CPWD") || word.equals("$EPWD");
            // A change carries the old PIN then the new one.
            String given = change && arg.length() > 6 ? arg.substring(0, 6) : arg;
            if (!given.equals(pin)) {
                // The relay commands answer a wrong PIN with a plain FAIL.
                return word.contains("RELAY") ? "FAIL" : "PASSWORDFAIL";
            }
            if (change && arg.length() <= 6) {
                return "FAIL";
            }
            switch (word) {
                case "$CPWD":
                case "$EPWD":
                    pin = arg.substring(6);
                    break;
                case "$FACR":
                    pin = FACTORY_PIN;
                    name = FACTORY_NAME;
                    antitheft = false;
                    relay = false;
                    break;
                case "$ANTION":
                    if (engineRunning) {
                        return "STOPENGINE";
                    }
                    antitheft = true;
                    break;
                case "$ANTIOFF":
                    antitheft = false;
                    break;
                case "$RELAYON":
                case "$TESTRELAYON":
                    relay = true;
                    break;
                case "$RELAYOFF":
                    relay = false;
                    break;
            }
            return "DONE";
        }
        return "FAIL";
    }
}

/*
 * Keeps one GATT link to a box for its bound clients. connect() opens it, and mGattCallback then
 * moves through connection, service discovery and, where the chosen entry asks for it, enabling
 * notifications, before it broadcasts ACTION_GATT_CONNECTED. Discovery picks the first entry of
 * filters whose service the box offers. It keeps that entry's sender characteristic for write()
 * and turns on notifications on its receiver. Notification bytes pass through received(), which
 * collects them in pieces and broadcasts each complete line. The static isconnectting and linkKind
 * are shared with other screens; a disconnect callback or close() resets the link state.
 */
package com.jaltavo.superconnext.source;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Bound service over BluetoothGatt: links one box, broadcasts link changes and each received text
 * line, and writes commands to it.
 */
public class BluetoothLeService extends Service {

    static String TAG = "BluetoothLeService";

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process get them;
     * EXTRA_DATA carries the line text on ACTION_DATA_AVAILABLE.
     */
    public final static String ACTION_GATT_CONNECTED = "com.jaltavo.superconnext.source.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.jaltavo.superconnext.source.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_DATA_AVAILABLE = "com.jaltavo.superconnext.source.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.jaltavo.superconnext.source.EXTRA_DATA";

    /**
     * True from the moment notifications are on until the link drops.
     */
    public static boolean isconnectting;
    /**
     * The link kind picked after service discovery, UNKNOWN when no table entry matched.
     */
    static BleLocalService linkKind = BleLocalService.UNKNOWN;

    /**
     * Client Characteristic Configuration descriptor; writing ENABLE_NOTIFICATION_VALUE to it on
     * the receiver characteristic starts notifications from the box.
     */
    static String CCC = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Searched in array order during discovery, so a box offering more than one of these services
     * gets the earlier entry. Each id is a BleLocalService constant name, because valueOf turns it
     * back into the enum and would throw on any other text.
     */
    static FilterBluetooth[] filters = {
            new FilterBluetooth(BleLocalService.FFE0.name(), "0000ffe0-0000-1000-8000-00805f9b34fb",
                    "0000ffe1-0000-1000-8000-00805f9b34fb", CCC, "0000ffe1-0000-1000-8000-00805f9b34fb", true),
            new FilterBluetooth(BleLocalService.FFF0.name(), "0000fff0-0000-1000-8000-00805f9b34fb",
                    "0000fff1-0000-1000-8000-00805f9b34fb", CCC, "0000fff2-0000-1000-8000-00805f9b34fb", true),
            new FilterBluetooth(BleLocalService.FF00.name(), "0000ff00-0000-1000-8000-00805f9b34fb",
                    "0000ff01-0000-1000-8000-00805f9b34fb", CCC, "0000ff02-0000-1000-8000-00805f9b34fb", true)
    };

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null until connect() and again after close(); disconnect() keeps it so the drop can still
     * arrive through the callback.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set during discovery and cleared on disconnect or close; write() refuses while it is null.
     */
    private BluetoothGattCharacteristic sender;
    // Received text not yet ended by CR LF or a closing '%'.
    private final StringBuilder pieces = new StringBuilder();

    private final IBinder mBinder = new LocalBinder();

    /**
     * Handed to in-process clients so they can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Releases the GATT client when the clients unbind, so no link outlives the dashboard's
        // binding.
        close();
        return super.onUnbind(intent);
    }

    /**
     * GATT callbacks run on a binder thread; they only set fields and send local broadcasts, which
     * receivers get on the main thread.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the connected and disconnected states are acted on, and status is not looked
            // at.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected, discovering services");
                // Characteristics can only be looked up after discovery, whose result arrives in
                // onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected");
                isconnectting = false;
                // Clearing sender blocks write() until the next discovery; clearing pieces keeps a
                // half-received line from being joined to the next link's first data.
                sender = null;
                pieces.setLength(0);
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Reset first, so a box that matches no entry ends as UNKNOWN even after an earlier
            // link set another kind.
            linkKind = BleLocalService.UNKNOWN;
            for (FilterBluetooth filter : filters) {
                BluetoothGattService service = gatt.getService(UUID.fromString(filter.getService()));
                if (service != null) {
                    linkKind = BleLocalService.valueOf(filter.getId());
                    sender = service.getCharacteristic(UUID.fromString(filter.getSender()));
                    // With notifications on, ACTION_GATT_CONNECTED waits for onDescriptorWrite;
                    // without them the link counts as ready at once.
                    if (filter.getOn()) {
                        BluetoothGattCharacteristic receiver = service.getCharacteristic(UUID.fromString(filter.getReceiver()));
                        gatt.setCharacteristicNotification(receiver, true);
                        BluetoothGattDescriptor descriptor = receiver.getDescriptor(UUID.fromString(filter.getAdc()));
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // The link is announced only once this write completes, so clients that
                        // check isconnectting don't write while it is pending.
                        gatt.writeDescriptor(descriptor);
                    } else {
                        isconnectting = true;
                        broadcastUpdate(ACTION_GATT_CONNECTED);
                    }
                    // Stops at the first matching entry.
                    break;
                }
            }
            Log.i(TAG, "Link kind: " + linkKind);
            // A box without a known service can't be talked to: drop it.
            if (linkKind == BleLocalService.UNKNOWN) {
                // The resulting STATE_DISCONNECTED callback clears the state and broadcasts
                // ACTION_GATT_DISCONNECTED.
                gatt.disconnect();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            isconnectting = true;
            broadcastUpdate(ACTION_GATT_CONNECTED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Each notification holds a chunk that may be part of a line or several lines.
            received(characteristic.getValue());
        }
    };

    /**
     * Joins the pieces and broadcasts each complete line: up to CR LF (dropped) or up to and
     * including a closing '%'.
     */
    void received(byte[] data) {
        // The chunk is appended before searching, so a line spread over several notifications is
        // found once its end mark arrives.
        pieces.append(new String(data, StandardCharsets.UTF_8));
        while (true) {
            int crlf = pieces.indexOf("\r\n");
            int percent = pieces.indexOf("%");
            String line;
            // Whichever end mark comes first wins. For example, pieces "OK\r\n&RR#FW#00#64%" has
            // crlf 2 and percent 16, so "OK" is sent and 4 characters are removed. The next pass
            // finds '%' at 12 and sends "&RR#FW#00#64%" with its '%' kept.
            if (percent >= 0 && (crlf < 0 || percent < crlf)) {
                line = pieces.substring(0, percent + 1);
                pieces.delete(0, percent + 1);
            } else if (crlf >= 0) {
                line = pieces.substring(0, crlf);
                // The +2 also removes the CR LF, which the line itself leaves out.
                pieces.delete(0, crlf + 2);
            } else {
                // Text without an end mark stays in pieces until a later chunk completes it.
                return;
            }
            // Empty lines, such as two CR LF pairs in a row, are not broadcast.
            if (line.length() > 0) {
                Log.i(TAG, "line: " + line);
                final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
                intent.putExtra(EXTRA_DATA, line);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }
        }
    }

    private void broadcastUpdate(final String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }

    /**
     * Must return true before connect() can work, since connect() refuses while mBluetoothAdapter
     * is null; an existing manager is reused but the adapter is fetched again each call.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Links the box at address; the result comes as ACTION_GATT_CONNECTED or
     * ACTION_GATT_DISCONNECTED.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Drops any earlier client first, so the service holds one link; close() clears
        // isconnectting and sender directly, without broadcasting ACTION_GATT_DISCONNECTED.
        close();
        // autoConnect false asks for a direct attempt; the outcome comes only through
        // mGattCallback, so true here means only that the attempt started.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
        Log.i(TAG, "Trying to create a new connection to " + address);
        return true;
    }

    /**
     * Keeps the GATT object, so the drop arrives through onConnectionStateChange and is broadcast;
     * close() is what releases it.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        sender = null;
        isconnectting = false;
    }

    /**
     * Returns false before discovery has set sender; true only means the stack accepted the write,
     * not that the box received it.
     */
    public boolean write(byte[] data) {
        if (mBluetoothGatt == null || sender == null) {
            Log.w(TAG, "write: not linked");
            return false;
        }
        sender.setValue(data);
        return mBluetoothGatt.writeCharacteristic(sender);
    }
}

package com.jaltavo.superconnext.source.stub;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.UUID;

/**
 * Stand-in part of the BLE box (see BleBox): Robolectric's BluetoothAdapter shadow, where an LE
 * scan is seen by the box, which answers it while powered (and while the phone's Bluetooth is on,
 * as it is by default under Robolectric).
 */
@Implements(BluetoothAdapter.class)
public class BleBoxAdapterShadow extends ShadowBluetoothAdapter {
    @RealObject
    BluetoothAdapter adapter;

    @Implementation
    @Override
    protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
        boolean started = super.startLeScan(serviceUuids, callback);
        if (started) {
            BleBox.get().advertise(adapter, this, callback);
        }
        return started;
    }
}

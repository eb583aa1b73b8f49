package com.jaltavo.superconnext.source.stub;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * Stand-in part of the BLE box (see BleBox): Robolectric's BluetoothGatt shadow, with what the app
 * writes handed to the box and the box told when the app drops or closes the link.
 */
@Implements(BluetoothGatt.class)
public class BleBoxGattShadow extends ShadowBluetoothGatt {
    @RealObject
    BluetoothGatt gatt;

    @Implementation
    @Override
    protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean written = super.writeCharacteristic(characteristic);
        if (written) {
            BleBox.get().written(gatt, characteristic);
        }
        return written;
    }

    @Implementation
    @Override
    protected void disconnect() {
        BleBox.get().unlink(gatt);
        super.disconnect();
    }

    @Implementation
    @Override
    protected void close() {
        BleBox.get().unlink(gatt);
        super.close();
    }
}

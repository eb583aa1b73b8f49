package com.jaltavo.superconnext.source.stub;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Stand-in part of the BLE box (see BleBox): Robolectric's BluetoothDevice shadow, where the device
 * at the box's address carries the box's name and connectGatt reaches the box.
 */
@Implements(BluetoothDevice.class)
public class BleBoxDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothGatt connectGatt(Context context, boolean autoConnect, BluetoothGattCallback callback) {
        BluetoothGatt gatt = super.connectGatt(context, autoConnect, callback);
        BleBox.get().connect(gatt);
        return gatt;
    }

    @Implementation
    @Override
    protected String getName() {
        BleBox box = BleBox.get();
        return box.address.equals(device.getAddress()) ? box.name : super.getName();
    }
}

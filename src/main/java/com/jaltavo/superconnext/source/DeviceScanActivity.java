/*
 * Runs a Bluetooth LE scan while this screen is in front and lists each named device once. Names
 * and addresses are kept in two lists whose positions match the list rows. A tap saves the chosen
 * name and address in the Device table through Adapter_Data and stops the scan. It then closes any
 * open MainActivity and AddDevice and starts a new MainActivity, which links the saved address.
 */
package com.jaltavo.superconnext.source;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the boxes an LE scan finds, one row each (name and address); a tap stores the box as the
 * Device to link and reopens MainActivity, which connects it.
 */
public class DeviceScanActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The same table and column names MainActivity reads the address to link from.
     */
    String table_Device = "Device";
    String[] column_Device = {"DeviceName", "DeviceAddress"};

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Kept in step with the adapter rows, so onItemClick can use the row position as the index
     * into both lists.
     */
    ArrayList<String> names = new ArrayList<>();
    ArrayList<String> addresses = new ArrayList<>();
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);
        ListView listView = findViewById(R.id.listview_scan);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scan runs only between onResume and onPause, so it stops whenever the screen is
        // hidden.
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
    }

    /**
     * Each named device is listed once; devices that report no name are ignored, as in AddDevice.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // The lists and adapter are changed only on the UI thread, so a result
                    // arriving on another thread can't put them out of step.
                    runOnUiThread(() -> {
                        // The address is the duplicate key, so a device seen again in later scan
                        // results is not added twice.
                        if (device.getName() != null && !addresses.contains(device.getAddress())) {
                            Log.i("DeviceScanActivity", "found : " + device.getName() + " " + device.getAddress());
                            names.add(device.getName());
                            addresses.add(device.getAddress());
                            adapter.add(device.getName() + "\n" + device.getAddress());
                        }
                    });
                }
            };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both values are saved before MainActivity starts, because its service connection reads
        // the address straight away.
        Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[0], names.get(position));
        Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[1], addresses.get(position));
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        // Only the new MainActivity, started after the Device table is updated, remains.
        if (MainActivity.mainactivity != null) {
            MainActivity.mainactivity.finish();
        }
        if (AddDevice.addDevice != null) {
            AddDevice.addDevice.finish();
        }
        startActivity(new Intent(DeviceScanActivity.this, MainActivity.class));
        // Finishing here removes the scan screen from the back stack, so Back from the new
        // dashboard does not return to it.
        finish();
    }
}

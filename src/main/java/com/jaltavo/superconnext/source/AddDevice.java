/*
 * Lists the saved Bluetooth devices from the DBHelper table and lets the user pick, delete or
 * clear them, while reacting to flags that other screens write through Adapter_Data. onResume
 * reads every row, splits it with ByPart_SQL into the parallel name, uuid, pass and status_sw
 * arrays, and hands them to DeviceList. onItemClick stores the chosen name and address in the
 * Device table and restarts MainActivity. A Timer started in onResume posts a BackgroundTask to
 * the main thread every 100 ms, and its onPreExecute polls stored flags to show a delete
 * confirmation or open SecurityActivity. Before each dialog is built, ck_status_language reads the
 * stored language.
 */
package com.jaltavo.superconnext.source;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;
import com.jaltavo.superconnext.source.adapter.DeviceList;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AddDevice extends AppCompatActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    /**
     * Parallel arrays rebuilt in onResume: index i in each refers to the same row and to list
     * position i shown by DeviceList, and uuid holds field 2 of the row, the device address.
     */
    String[] name;
    String[] uuid;
    String[] pass;
    String[] status_sw;
    /**
     * True while the polling Timer from setRepeatingAsyncTask is live; setStopAsyncTask clears it
     * so a later onResume can start a new Timer.
     */
    boolean isTimerRunning;
    /**
     * Static reference set in onCreate to the most recently created instance.
     */
    static AddDevice addDevice;

    String DeviceMacaddress;
    String DeviceName;


    /**
     * Each table name is paired with a column array, and callers pass the table plus one column to
     * Adapter_Data.Read or Save, so the array index chosen selects which stored key is used.
     */
    String table_alert_position = "alert_position";
    String[] column_alert_position = {"status_alert_position"};

    String table_status_language = "status";
    String[] column_status_language = {"langauge"};

    LocalData localData;
    String table_device_list = "Device_list";
    /**
     * Indices used below: 0 status_sw, 1 st_onresume (holds "delete" to request a confirmation), 2
     * position_delete (a row index stored as text), 3 ChangePassAuto, 4 open_auto, 7
     * change_nameble.
     */
    String[] column_device_list = {"status_sw", "st_onresume", "position_delete", "ChangePassAuto", "open_auto", "macadddress", "name", "change_nameble"};

    String table_Device = "Device";
    String[] column_Device = {"DeviceName", "DeviceAddress"};

    String table_status_page = "status";
    String[] column_status_page = {"page"};

    String table_device_remove = "current_device";
    String[] column_current_device = {"device_name"};

    int ck_uuid_connect;
    DeviceList adapter;
    Timer timer;
    private Runnable myRunnable;

    int positionmacaddress;
    /**
     * Copied from BluetoothLeService.isconnectting on every BackgroundTask tick, so it can lag the
     * service by up to one 100 ms period; clearAllDevice deletes nothing while it is true.
     */
    boolean status_connect;
    /**
     * Guards waitprocessDialog so only one progress dialog exists at a time; cancelwaitprocess
     * resets it.
     */
    boolean waitprocess;
    /**
     * 1 for "thai" and 2 for "english", set by ck_status_language; 0 until the first matching
     * read.
     */
    int status_language;
    ProgressDialog chang_name_ble;
    private int lastOrientation;
    View decorView;
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;
    private Handler mHandler;
    private String DeviceConnect;
    /**
     * Length of one scan in milliseconds before the not-found dialog appears, 5000 ms = 5 s.
     */
    private static final long SCAN_PERIOD = 5000;
    private DBHelper mHelper;
    /**
     * Timeout Timer for the wait dialog; timeoutwait replaces it on each call and
     * cancelwaitprocess cancels it.
     */
    private Timer t;
    ImageView img_change_name;
    ProgressDialog wait;

    boolean isforcedisconnecing = false;

    /**
     * All real work runs in onPreExecute, which AsyncTask calls on the thread that invokes
     * execute; because setRepeatingAsyncTask calls execute from a main-thread Handler, every
     * dialog and activity start here happens on the UI thread, and doInBackground does nothing.
     */
    public class BackgroundTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Refreshes the connection flag on every tick.
            status_connect = BluetoothLeService.isconnectting;
            if (status_connect) {
                isforcedisconnecing = false;
            }

            // Every flag is re-read on every tick, so another screen can request an action by
            // saving a value, and this activity reacts within about 100 ms.
            String cksw_on_resume = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[1]);
            String cksw_position_del = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[2]);
            String cksw_change_pass_auto = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[3]);
            // position_delete must hold a decimal integer; a parse failure throws out of execute
            // and is swallowed by the catch in setRepeatingAsyncTask, so that tick does nothing.
            int pos_del = Integer.parseInt(cksw_position_del);
            String cksw_auto = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[0]);
            String cksw_open_auto = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[4]);
            String cksw_macadddress = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);
            String cksw_name = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[7]);



            Log.i("onclick back icon : ", "cksw_auto.equals(off)");
            // A "delete" request is answered with a single confirmation dialog; the flag is
            // overwritten with "nonrefresh" right after show, so the next tick 100 ms later does
            // not stack a second dialog.
            if (cksw_on_resume.equals("delete")) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AddDevice.this);
                ck_status_language();
                if (status_language == 1) {


                    String name = "คุณต้องการลบใช่ไหม?";
                    String name2 = "ตกลง";
                    String name3 = "ยกเลิก";

                    builder.setTitle(name);
                    builder.setCancelable(false)
                            .setPositiveButton(name2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    isforcedisconnecing = true;
                                    Log.i("onclick clear all : ", " onclick " + id);
                                    DBHelper mHelper = new DBHelper(getApplicationContext());
                                    Table_Main deviceRow = new Table_Main();
                                    // Rows are matched by address: uuid[pos_del] is field 2 of the
                                    // row at position_delete, so position_delete "1" removes the
                                    // second listed device.
                                    deviceRow.setUUID(uuid[pos_del]);
                                    Log.d("log delete", "uuid : " + uuid[pos_del]);
                                    mHelper.delete_State_Main(deviceRow);

                                    // บันทึกชื่ออุปกรณ์ที่ถูกลบ
                                    Adapter_Data.Save(getApplicationContext(), table_device_remove, column_current_device[0], uuid[pos_del]);

                                    // The removed address is saved to current_device before this
                                    // local broadcast is sent, so it is already stored when the
                                    // broadcast goes out.
                                    Intent intent = new Intent("com.yourapp.ACTION_DEVICE_REMOVED");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);


                                    // Calling onResume directly rereads the table and replaces
                                    // adapter, so notifyDataSetChanged acts on the rebuilt list
                                    // without the deleted row; the isTimerRunning guard keeps this
                                    // call from starting a second Timer.
                                    onResume();

                                    adapter.notifyDataSetChanged();
                                    dialog.cancel();

                                }
                            })
                            .setNegativeButton(name3, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                } else if (status_language == 2) {
                    String name = "Do you want delete?";
                    String name2 = "OK";
                    String name3 = "Cancel";

                    builder.setTitle(name);
                    builder.setCancelable(false)
                            .setPositiveButton(name2, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    // Performs the same delete, record and broadcast steps as the
                                    // Thai branch.
                                    DBHelper mHelper = new DBHelper(getApplicationContext());
                                    Table_Main deviceRow = new Table_Main();
                                    deviceRow.setUUID(uuid[pos_del]);
                                    Log.d("log delete", "uuid : " + uuid[pos_del]);
                                    mHelper.delete_State_Main(deviceRow);

                                    // บันทึกชื่ออุปกรณ์ที่ถูกลบ
                                    Adapter_Data.Save(getApplicationContext(), table_device_remove, column_current_device[0], uuid[pos_del]);
                                    Intent intent = new Intent("com.yourapp.ACTION_DEVICE_REMOVED");
                                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                                    onResume();

                                    adapter.notifyDataSetChanged();
                                    dialog.cancel();
                                }
                            })
                            .setNegativeButton(name3, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                }
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();

                // The flag is cleared right after show rather than in the button handlers, so only
                // the dialog itself remains pending.
                Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[1], "nonrefresh");
            } else if (cksw_change_pass_auto.equals("change")) {


                // A ChangePassAuto "change" request is acted on only when the row at
                // position_delete is the device currently stored in the Device table.
                String str_mac = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);

                if (uuid[pos_del].equals(str_mac)) {
                    // The flag is reset before SecurityActivity starts so later ticks do not
                    // launch it again; page "autochangepass" is stored in the status table just
                    // before the start.
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[3], "nonchange");

                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "autochangepass");
                    Intent intent = new Intent(getApplicationContext(), SecurityActivity.class);
                    startActivity(intent);

                } else {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(AddDevice.this);
                    ck_status_language();
                    if (status_language == 1) {
                        String name = "เชื่อมต่อไม่ตรง";
                        String name2 = "ตกลง";

                        builder.setTitle(name);
                        builder.setCancelable(false)
                                .setPositiveButton(name2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                    } else if (status_language == 2) {
                        String name = "Not match";
                        String name2 = "OK";

                        builder.setTitle(name);
                        builder.setCancelable(false)
                                .setPositiveButton(name2, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                    }
                    androidx.appcompat.app.AlertDialog alert = builder.create();
                    alert.show();

                    // Reset after the mismatch dialog is shown, so that dialog appears only once
                    // per request.
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[3], "nonchange");

                }
            }
            // A rename request from DeviceList opens the rename dialog, which clears the request.
            if (cksw_name.equals("changnameble")) {
                Log.i("changename", "In Name :");
                changeName();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // No background work is done, so onPostExecute always receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Called for each advertisement during a scan started by scanLeDevice(true); devices that
     * report no name are ignored.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Handled on the UI thread because a match leads to scanLeDevice(false), which
                    // finishes and starts activities.
                    runOnUiThread(() -> {
                        if (device.getName() != null) {

                            DeviceConnect = device.getAddress();
                            DeviceName = device.getName();
                            Log.i("deviceuuu", "getuuid : " + DeviceConnect);
                            Log.i("deviceuuu", "Devicedtatbass : " + DeviceMacaddress);
                            // On a match the name and address are written to the Device table, and
                            // scanning stops, which also ends this screen and restarts
                            // MainActivity.
                            if (DeviceMacaddress.equals(DeviceConnect)) {
                                Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[0], DeviceName);
                                Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[1], DeviceMacaddress);
                                scanLeDevice(false);
                            }
                        }
                    });
                }
            };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is always wrapped with "en"; dialog text on this screen is chosen at
        // runtime from the stored "thai" or "english" value instead.
        String lang = "en";
        super.attachBaseContext(LocaleHelper.onAttach(newBase, lang));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags are reapplied each time the window regains focus, so the bars stay
        // hidden when focus returns.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_add_device);

        decorView = getWindow().getDecorView();
        // decorView must be assigned before the first onWindowFocusChanged, which uses it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localData = new LocalData(AddDevice.this);
        addDevice = AddDevice.this;
        // Static flag shared with MainActivity; onDestroy sets it back to false.
        MainActivity.pageAddDevice = true;
        String languageGet = localData.read("language");
        // Writes "en" when no language key exists, so updateView always receives a value.
        if (languageGet == null) {
            localData.write("language", "en");
        }
        updateView(localData.read("language"));

        // On first run (nothing stored or "fail") the flag is saved as "alertpositionON", and the
        // check below then opens Alert_position; once another value is stored, that screen is
        // skipped.
        String str_position = Adapter_Data.Read(AddDevice.this, table_alert_position, column_alert_position[0]);
        if (str_position == null || str_position.equals("fail")) {
            Adapter_Data.Save(getApplicationContext(), table_alert_position, column_alert_position[0], "alertpositionON");
        }

        if (str_position == null || str_position.equals("alertpositionON") || str_position.equals("fail")) {
            Intent intent = new Intent(AddDevice.this, Alert_position.class);
            startActivity(intent);
        }

        // The list must be found before onResume runs so the adapter can be attached there.
        listView = (ListView) findViewById(R.id.listview_add);

        // Sets the action bar title from the stored language; requireNonNull inside throws if the
        // activity has no action bar.
        Update_status();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts polling at most once per cycle; the isTimerRunning guard stops the repeated
        // onResume calls from delete and clearAllDevice from creating extra Timers.
        setRepeatingAsyncTask();

        Log.i("onclick back icon : ", "onresume");
        mHelper = new DBHelper(AddDevice.this);
        // Each row is a single '#'-terminated string; an empty table produces zero-length arrays
        // and an empty list.
        List<String> keep = mHelper.getStateMain();
        if (keep != null && !keep.isEmpty()) {
            Log.i("AddDevice_Success", "Step 1: ดึงข้อมูลจาก DB ได้: " + keep.size() + " รายการ");
        } else {
            Log.e("AddDevice_Error", "Step 1: ฐานข้อมูลว่างเปล่า (keep.isEmpty())");
        }
        Log.i("onclick back icon : ", "status_connect : " + status_connect);

        // With 5 fields, a row "1#Car#addr#pw#on#" becomes rows[i] = {"1", "Car", "addr", "pw",
        // "on"}.
        String[][] rows = ByPart_SQL(keep, 5);
        /*
         พารามิเตอร์ของ ByPart_SQL เรียงตามนี้ 0-4
        0 uuid
        1 name
        2 uuidDevice
        3 password
        4 sw
        * */


        name = new String[keep.size()];
        uuid = new String[keep.size()];
        pass = new String[keep.size()];
        status_sw = new String[keep.size()];

        for (int i = 0; i < keep.size(); i++) {
            name[i] = rows[i][1];
            uuid[i] = rows[i][2];
            pass[i] = rows[i][3];
            status_sw[i] = rows[i][4];
        }

        // A new DeviceList is built on every call, so any reference to the previous adapter no
        // longer matches the list.
        adapter = new DeviceList(this, name, uuid, pass, status_sw);

        // The listener is registered again each time because the adapter is replaced.
        if (listView != null) {
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener(this);
        }

    }


    /**
     * Starts a scan from a Timer thread after 500 ms; any exception from scanLeDevice is dropped.
     */
    void rescan() {

        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    scanLeDevice(true); // Scan after 0.5s
                } catch (Exception e) {

                }
            }
        };
        timer.schedule(task, 500);

    }

    /**
     * With enable true, starts the LE scan and schedules a stop after SCAN_PERIOD; with enable
     * false, stops everything and leaves this screen.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {


            // Timeout path: if nothing matches within 5 s, the scan stops, any wait dialog closes
            // and the not-found dialog is shown.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    cancelwaitprocess();
                    alertdialog();
                    AddDevice.this.invalidateOptionsMenu();
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // Removes every pending message on mHandler, including the 5 s timeout, so the
            // not-found dialog does not follow a successful match.
            mHandler.removeCallbacksAndMessages(null);
            mBluetoothAdapter.cancelDiscovery();
            cancelwaitprocess();
            // A match ends this screen and the current MainActivity, then opens a fresh
            // MainActivity after the Device table has been updated.
            finish();
            MainActivity.mainactivity.finish();
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
        }
        invalidateOptionsMenu();
    }


    /**
     * Shows a one-button not-found dialog in the stored language.
     */
    public void alertdialog() {
        String name = null;
        String name2 = null;
        androidx.appcompat.app.AlertDialog.Builder builder1 = new androidx.appcompat.app.AlertDialog.Builder(AddDevice.this);
        ck_status_language();
        if (status_language == 1) {


            name = "ไม่พบอุปกรณ์";
            name2 = "ตกลง";

            builder1.setTitle(name);

            builder1.setCancelable(false);
            builder1.setPositiveButton(name2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else if (status_language == 2) {
            name = "Not found device";
            name2 = "OK";

            builder1.setTitle(name);

            builder1.setCancelable(false);
            builder1.setPositiveButton(name2, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        androidx.appcompat.app.AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    /**
     * message is the Thai text and messageEnglish the English one; time is the auto-close delay in
     * milliseconds passed to timeoutwait.
     */
    public void waitprocessDialog(String message, String messageEnglish, int time) {
        if (!waitprocess) {
            waitprocess = true;
            Log.i("wait", "processDialogLoop");

            wait = new ProgressDialog(this);

            ck_status_language();
            if (status_language == 1) {

                wait.setMessage(message);

                wait.setButton(Dialog.BUTTON_NEGATIVE, "ยกเลิก", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancelling the wait closes this whole screen, not only the dialog.
                        AddDevice.this.finish();
                    }
                });
            } else if (status_language == 2) {
                wait.setMessage(messageEnglish);

                wait.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AddDevice.this.finish();
                    }
                });
            }

            wait.setCancelable(false);
            wait.show();

            timeoutwait(time);
        }
    }


    /**
     * Dismisses the dialog and cancels its timeout Timer only when a dialog is showing, so a
     * second call does nothing.
     */
    public void cancelwaitprocess() {

        if (waitprocess) {
            waitprocess = false;
            wait.dismiss();
            t.cancel();
        }


    }

    /**
     * Each call replaces t; after time ms the task calls cancelwaitprocess on the Timer thread and
     * drops any exception it throws.
     */
    void timeoutwait(int time) {

        t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    cancelwaitprocess();


                } catch (Exception e) {

                }
            }
        }, time); // หน่วง


    }

    /**
     * Expects "thai" or "english" in the status table; any other value leaves the title unchanged.
     */
    public void Update_status() {

        String ck_status_language = Adapter_Data.Read(AddDevice.this, table_status_language, column_status_language[0]);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        if (ck_status_language.equals("thai")) {
            getSupportActionBar().setTitle("จัดการอุปกรณ์ ");
        } else if (ck_status_language.equals("english")) {
            getSupportActionBar().setTitle("Device Manager");
        }
        getSupportActionBar().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("onclick back icon : ", "onstart");
    }


    /**
     * lastOrientation starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first call
     * always reports a change.
     */
    private void checkOrientationChanged() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != lastOrientation) {
            onScreenOrientationChange(currentOrientation);
            lastOrientation = currentOrientation;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("onclick back icon : ", "onDestroy");
        super.onDestroy();
        // Cancels the polling Timer so no further BackgroundTask ticks run after destruction.
        setStopAsyncTask();
        MainActivity.pageAddDevice = false;
    }


    /**
     * Method to detect screen rotation
     *
     * @param currentOrientation current screen orientation
     */
    private void onScreenOrientationChange(int currentOrientation) {
        Log.i("onclick back icon : ", "onclick");
        Log.i("Ooo", "current " + currentOrientation);
        // Either orientation finishes this instance and starts a new one, which rebuilds the list
        // and title; other values do nothing.
        switch (currentOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                finish();
                Intent intent = new Intent(AddDevice.this, AddDevice.class);
                startActivity(intent);
                Update_status();
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                finish();
                Intent intent2 = new Intent(AddDevice.this, AddDevice.class);
                startActivity(intent2);
                Update_status();
                break;
        }
    }

    /**
     * Applies the stored language code through LocaleHelper.setLocale.
     */
    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        Resources resources = context.getResources();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_device, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Log.i("onclick back icon : ", "onclick back ");
                // The Timer is stopped before finish so no tick runs after the user leaves.
                setStopAsyncTask();
                finish();
                return true;

            case R.id.clear_all_device:
                clearAllDevice();
                Log.i("onclick clear all : ", " onclick ");
                return true;

            case R.id.menu_add_devices_scan:
                // Polling stops while the scan screen is open; isTimerRunning is reset, so
                // onResume restarts polling on return.
                startActivity(new Intent(getApplicationContext(), DeviceScanActivity.class));
                setStopAsyncTask();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("onclick back icon : ", "onclick");
        setStopAsyncTask();
        finish();

    }

    /**
     * Deletes every row only while status_connect is false; when connected it only logs.
     */
    public void clearAllDevice() {

        if (status_connect) {
            Log.i("onclick clear all :", "connected");
        } else {
            DBHelper mHelper = new DBHelper(getApplicationContext());
            mHelper.deleteAllStateMain();
            onResume();
            Log.i("onclick clear all :", "disconnected");
        }

        // Logs field 1 of each remaining row; a row with no '#' would make result[1] throw.
        List<String> keep = new DBHelper(getApplicationContext()).getStateMain();
        for (String data : keep) {
            String[] result = data.split("#");
            Log.i("onclick clear all : ", "name : " + result[1]);
        }
    }

    /*
    * แยกข้อมูลแต่ละแถวตามเครื่องหมาย #
    * paraLength = จำนวนช่องข้อมูลของแต่ละแถว
    * datalist = List<String> : รับค่า List ที่ต้องการตัด
    * */


    public String[][] ByPart_SQL(List<String> datalist, int paraLength) {
        // Splits each row at every '#': the text before each '#' becomes the next field, and any
        // text after the last '#' is dropped. With paraLength 5, a row with only three '#' leaves
        // fields 3 and 4 null, and a row with more than five throws
        // ArrayIndexOutOfBoundsException; From and fieldIndex are reset for each row.
        int From = 0;
        int fieldIndex = 0;
        String[][] dataResult = new String[datalist.size()][paraLength];
        for (int i = 0; i < datalist.size(); i++) {
            for (int charIndex = 0; charIndex < datalist.get(i).length(); charIndex++) {
                if (datalist.get(i).substring(charIndex, charIndex + 1).equals("#")) {
                    dataResult[i][fieldIndex] = datalist.get(i).substring(From, charIndex);
                    Log.i("data", dataResult[i][fieldIndex]);
                    fieldIndex++;
                    From = charIndex + 1;
                }
            }
            fieldIndex = 0;
            From = 0;
        }


        return dataResult;
    }


    /**
     * The Timer thread fires after 1000 ms and then every 100 ms, about ten ticks a second; each
     * tick posts to a Handler bound to the calling thread, which is the main thread when called
     * from onResume.
     */
    public void setRepeatingAsyncTask() {

        if (isTimerRunning) {
            return;
        }

        isTimerRunning = true;
        final Handler handler = new Handler();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            // An AsyncTask instance can run only once, so a new one is made per
                            // tick; exceptions, including those thrown from onPreExecute, are
                            // swallowed.
                            new BackgroundTask().execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(task, 1000, 100); // delay 1 sec, repeat 0.1 sec


    }

    public void setStopAsyncTask() {
        if (timer != null) {
            Log.i("onclick back icon : ", "timer clear");
            // A cancelled Timer cannot be rescheduled, which is why setRepeatingAsyncTask always
            // creates a new one.
            timer.cancel();
        }
        isTimerRunning = false;
    }

//    This is onclick listview//
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i("onclick back icon : ", "onclick");

        List<String> datalist;

        // Reads the table again instead of using the arrays, so position is matched against the
        // current database order; field 1 is the name and field 2 the address.
        datalist = mHelper.getStateMain();

        String[][] device = ByPart_SQL(datalist,5);
        if (position >= 0 && position < device.length) {
            String DeviceName = device[position][1];
            String DeviceAddress = device[position][2];
            Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[1], DeviceAddress);
            Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[0], DeviceName);
            // Any open MainActivity is finished first, so only the new one, started after the
            // Device table is updated, remains.
            if(MainActivity.mainactivity != null){
                MainActivity.mainactivity.finish();
            }

            Intent  intent = new Intent(AddDevice.this, MainActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        Log.e("AddDevice", "onItemClick: Invalid position " + position);
}

    /**
     * Shows a custom rename dialog prefilled with the stored device name; OK sends the name to the
     * device and waits, Cancel just closes the dialog.
     */
    public void changeName() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AddDevice.this);

        final LayoutInflater inflater = getLayoutInflater();
        View _view = inflater.inflate(R.layout.fragment_device, null);
        builder.setView(_view);
       final AlertDialog dialog = builder.create();
        final TextView setting_status = (TextView) _view.findViewById(R.id.setdevicename);
        final TextView setting_status2 = (TextView) _view.findViewById(R.id.textmaxcharactor);
        final Button ok = (Button) _view.findViewById(R.id.btn_device_ok);
        final Button cancel = (Button) _view.findViewById(R.id.btn_device_cancel);

        ck_status_language();

        if (status_language == 1) {
            setting_status.setText("ตั้งชื่ออุปกรณ์");
            setting_status2.setText("สูงสุด 10 ตัว A-Z,a-z,0-9 เท่านั้น");
            ok.setText("ตกลง");
            cancel.setText("ยกเลิก");
        } else if (status_language == 2) {
            setting_status.setText("Set Device Name");
            setting_status2.setText("Maximum 10 Charactors A-Z,a-z,0-9 only");
            ok.setText("OK");
            cancel.setText("CANCEL");
        }

        String currentName = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[0]);
        EditText edt_input = (EditText) _view.findViewById(R.id.editText);
        edt_input.setText(currentName);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                EditText edt_input = (EditText) dialog.findViewById(R.id.editText);
                final String inputName = edt_input.getText().toString();
                onlyLetters(inputName);
                boolean ck_name = onlyLetters(inputName);
                if (inputName == null || !ck_name) {
                    ck_status_language();
                    if (status_language == 1) {
                        setting_status2.setText("**สูงสุด 10 ตัว A-Z,a-z,0-9 เท่านั้น**");
                        setting_status2.setTextColor(Color.RED);
                    } else if (status_language == 2) {
                        setting_status2.setText("**Maximum 10 Charaetors A-Z,a-z,0-9 only**");
                        setting_status2.setTextColor(Color.RED);
                    }
                } else {
                    Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[0], inputName);

                    // Command sent to the device: "$NAME" + name + CR LF, so "abc" becomes
                    // "$NAMEabc\r\n".
                    String name = "$NAME" + inputName + "\r\n";
                    SendService.sendData(name);

                    dialog.dismiss();
                    chang_name_ble = new ProgressDialog(AddDevice.this);
                    ck_status_language();
                    if (status_language == 1) {

                        chang_name_ble.setMessage("กรุณารอสักครู่....");
                    } else if (status_language == 2) {
                        chang_name_ble.setMessage("Please wait....");
                    }


                    chang_name_ble.setCancelable(false);
                    chang_name_ble.show();
                    // After 13 s, timeoutDeviceName restarts this activity and closes the progress
                    // dialog.
                    timeoutDeviceName();
                    dialog.dismiss();
                }
                dialog.setCanceledOnTouchOutside(false);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();

        // Runs right after the dialog is shown, not when OK is pressed, and clears the
        // change_nameble request.
        Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[7], "nonchangenameble");

    }

    /**
     * Returns true only when every char is ASCII A-Z, a-z or 0-9; an empty string returns true,
     * and length is not checked here.
     */
    public boolean onlyLetters(String input) {
        char charArray[] = input.toCharArray();
        boolean ck_string = true;
        for (int i = 0; i < charArray.length; i++) {
            //ถ้าไม่ใช่ตัวเล็ก ตัวใหญ่ หรือตัวเลข
            if ((charArray[i] < 'a' || charArray[i] > 'z') && (charArray[i] < 'A' || charArray[i] > 'Z') && (charArray[i] < '0' || charArray[i] > '9')) {
                ck_string = false;
            }
        }
        return ck_string;

    }

    /**
     * Runs on a Timer thread after 13000 ms: it finishes and restarts the activity, dismisses
     * chang_name_ble and drops any exception.
     */
    void timeoutDeviceName() {

        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    finish();
                    Intent intent = new Intent(AddDevice.this, AddDevice.class);
                    startActivity(intent);
                    chang_name_ble.dismiss();
                    t.cancel();
                } catch (Exception e) {

                }
            }
        }, 13000); // หน่วง


    }

    /**
     * Maps the stored language to status_language, "thai" to 1 and "english" to 2; any other value
     * keeps the previous number, so callers that branch only on 1 and 2 build their dialog with no
     * title or buttons until a matching value is stored.
     */
    public void ck_status_language() {

        String langcash = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        if (langcash.equals("thai")) {
            status_language = 1;
        } else if (langcash.equals("english")) {
            status_language = 2;
        }

    }

}

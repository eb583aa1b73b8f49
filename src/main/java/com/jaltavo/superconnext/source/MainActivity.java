/*
 * The dashboard behind the EULA. It binds BluetoothLeService and links the box stored in the
 * Device table, turns each line the box sends into the stored values the other screens read
 * (status_done, income, timeslip, speed, version), polls the box every 100 ms for the next live
 * value, and opens every other screen from its two menus, the Top speed button and the Unlock
 * button. GPS fixes go to SpeedTest while a speed test is open.
 */
package com.jaltavo.superconnext.source;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaltavo.superconnext.source.adapter.MenuSetting;
import com.jaltavo.superconnext.source.adapter.MenuSlide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The four listener interfaces are all served by the empty onFragmentInteraction at the end.
 */
public class MainActivity extends AppCompatActivity implements TopSpeed.OnFragmentInteractionListener,
        SpeedTest.OnFragmentInteractionListener, ReadySpeedTest.OnFragmentInteractionListener,
        Fragment_setting.OnFragmentInteractionListener {

    /**
     * The live dashboard, set in onCreate; screens that make their own MainActivity reach the
     * link through the static service below instead.
     */
    public static MainActivity mainactivity;
    /**
     * True while SpeedTest is open: GPS fixes are then handed to SpeedTest.location.
     */
    public static boolean locationstate;
    /**
     * Time and accuracy of the latest GPS fix, updated whether or not a speed test is open.
     */
    public static long timegps;
    public static double accuracy1;
    /**
     * iddevice is the linked address, car, car_plug and versionFW come from reads of the box, and
     * sUniqueID is a random id kept in the version table across starts.
     */
    public static String phone, iddevice, car, car_plug, nickname, sUniqueID, versionFW, versionSW;
    /**
     * Set once the add-device page has been opened for an unknown box, so later links in the same
     * process don't open it again.
     */
    public static boolean ckintent;
    public static boolean pageAddDevice;
    /**
     * 1 when the linked box's saved row has auto unlock ON; SendRelayON sends only then.
     */
    public int status_auto_unlock;

    /**
     * Static, so every MainActivity object shares the one set by the service connection; it is
     * cleared when the service connection is lost.
     */
    private static BluetoothLeService mBluetoothLeService;

    /**
     * DeviceScanActivity writes the Device table under these same names.
     */
    String table_Device = "Device";
    String[] column_Device = {"DeviceName", "DeviceAddress"};
    String table_status = "status";
    /**
     * column_status[1] holds "1" while linked and "0" otherwise, and the slide menu checks it; [2]
     * is saved just before SecurityActivity starts.
     */
    String[] column_status = {"langauge", "menu_disable", "page"};
    String table_status_done = "status_done";
    String[] column_status_done = {"done_or_fail"};
    String table_disconnect = "connect";
    String[] column_disconnect = {"status_disconnect"};
    String table_setting = "setting";
    String[] column_setting = {"RPM", "BLT", "temp"};
    String table_setting_security = "setting_security";
    String[] column_setting_security = {"Activate", "password"};
    String table_version = "version";
    String[] column_version = {"versionFW", "iddevice", "uniqueid"};
    String table_name = "name";
    String[] column_name = {"name"};
    String table_income_timeslip = "timeslip";
    String[] column_income_timeslip = {"rpm", "afr", "temp"};
    String table_income_speed = "speed";
    /**
     * Top speed record: 0 is the speed, 1 and 2 its date and time, and 3 to 17 the 15 values named
     * in income_for_speed at that moment.
     */
    String[] column_income_speed = {"TOPSPEED", "Date", "Time", "RPM", "AFR", "TPS", "TPS_VOLT", "TEMP", "ECT_VOLT", "IAT", "IAT_VOLT", "MAP", "MAP_VOLT", "ISC", "INJ", "IGN", "BARO", "TRIM"};
    /**
     * The income item stored in each speed column from index 3 on.
     */
    String[] income_for_speed = {"RPM", "AFR", "TPS_Degree", "TPS_volt", "ECT_Celsius", "ECT_Volt", "IAT_Celsius", "IAT_Volt", "MAP_kPa", "MAP_volt", "ISC", "Injector", "IG_Degree", "Baro", "Trim"};

    /**
     * Created in onCreate without a looper, so repeatingTask runs on the main thread.
     */
    Handler handler;
    /**
     * Stops setRepeatingAsyncTask from posting a second copy of the loop.
     */
    boolean isTimerRunning;
    /**
     * Set when another screen asks for the link to be dropped; this dashboard then stops linking.
     */
    boolean userDisconnected;
    /**
     * Index in TimeSlip.column_income of the next value to ask for; it wraps to 0.
     */
    int readIndex;
    /**
     * Counts ticks only while unlinked; every 20th tick (2 s) tries to link again.
     */
    int tick;
    /**
     * Static, so a loaded DTC list is reused by later dashboards until the language changes.
     */
    static String dtcLanguage;
    /**
     * Codes for DTC types 1 to 3 at indexes 0 to 2, null until answered.
     */
    String[] dtcCode = new String[3];
    AlertDialog dtcDialog;

    TextView tv_rpm, tv_speed, tv_temp, tv_afr, tv_link;
    ProgressBar rpm_bar;
    ListView menu_slide, menu_setting;
    MenuSlide menuSlide;
    MenuSetting menuSetting;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            mBluetoothLeService.initialize();
            String address = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);
            // A service already linked to the same box is reused, because connect() would close
            // that working link before opening a new one.
            if (BluetoothLeService.isconnectting && address.equals(iddevice)) {
                onConnected();
            } else {
                connectDevice();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared so that send() and connectDevice() skip while the service is gone.
            mBluetoothLeService = null;
        }
    };

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothLeService.ACTION_GATT_CONNECTED.equals(action)) {
                onConnected();
            } else if (BluetoothLeService.ACTION_GATT_DISCONNECTED.equals(action)) {
                // The menu flag goes back to "0" so rows 1 to 4 are blocked; the poll's 2 s retry
                // takes care of relinking.
                Adapter_Data.setmconnect(false);
                Adapter_Data.Save(getApplicationContext(), table_status, column_status[1], "0");
                updateDashboard();
            } else if (BluetoothLeService.ACTION_DATA_AVAILABLE.equals(action)) {
                onLine(intent.getStringExtra(BluetoothLeService.EXTRA_DATA));
            } else if ("com.yourapp.ACTION_DEVICE_REMOVED".equals(action)
                    && Adapter_Data.Read(context, "current_device", "device_name").equals(Adapter_Data.Read(context, table_Device, column_Device[1]))) {
                // The device manager deleted the linked box.
                dropLink();
            }
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Recorded on every fix, even when no speed test is open.
            timegps = location.getTime();
            accuracy1 = location.getAccuracy();
            if (locationstate) {
                // getSpeed gives metres per second; the link flag goes along with each fix.
                SpeedTest.location((double) location.getSpeed(), location.getLatitude(), location.getLongitude(),
                        (double) location.getAccuracy(), location.getTime(), BluetoothLeService.isconnectting);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainactivity = this;
        handler = new Handler();

        // First start: the values that other screens read as keys or numbers.
        if (Adapter_Data.Read(this, table_status, column_status[0]).equals("fail")) {
            // "english" is the default; updateDashboard and readDTC treat every value other than
            // "thai" as English.
            Adapter_Data.Save(this, table_status, column_status[0], "english");
        }
        if (Adapter_Data.Read(this, table_setting, column_setting[2]).equals("fail")) {
            Adapter_Data.Save(this, table_setting, column_setting[2], "100");
        }
        if (Adapter_Data.Read(this, table_setting_security, column_setting_security[0]).equals("fail")) {
            Adapter_Data.Save(this, table_setting_security, column_setting_security[0], "OFF");
        }
        if (Adapter_Data.Read(this, table_name, column_name[0]).equals("fail")) {
            Adapter_Data.Save(this, table_name, column_name[0], "");
        }
        sUniqueID = Adapter_Data.Read(this, table_version, column_version[2]);
        // Read gives "fail" when nothing is stored, so a random id is made once and then kept for
        // later starts.
        if (sUniqueID.equals("fail")) {
            sUniqueID = UUID.randomUUID().toString();
            Adapter_Data.Save(this, table_version, column_version[2], sUniqueID);
        }
        nickname = Adapter_Data.Read(this, table_name, column_name[0]);
        phone = Build.MODEL;
        try {
            // versionSW falls back to empty text if the package can't be found.
            versionSW = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionSW = "";
        }
        // Taken from the service's static flag, so a dashboard recreated while linked starts in
        // the linked state with its menu rows enabled.
        Adapter_Data.setmconnect(BluetoothLeService.isconnectting);
        Adapter_Data.Save(this, table_status, column_status[1], BluetoothLeService.isconnectting ? "1" : "0");

        tv_rpm = findViewById(R.id.tv_rpm);
        tv_speed = findViewById(R.id.tv_speed);
        tv_temp = findViewById(R.id.tv_temp);
        tv_afr = findViewById(R.id.tv_afr);
        tv_link = findViewById(R.id.tv_link);
        rpm_bar = findViewById(R.id.rpm_bar);
        menu_slide = findViewById(R.id.menu_slide);
        menu_setting = findViewById(R.id.menu_setting);

        // Row order matches the positions tested in the click listener below.
        menuSlide = new MenuSlide(this, new String[]{"Select Device", "Read DTC", "Speed Test", "Antitheft", "Setting", "About us"},
                new int[]{R.drawable.devicemanager, R.drawable.menu_img_readdtc, R.drawable.clock, R.drawable.menu_img_security, R.drawable.menu_img_setting, R.drawable.menu_img_about});
        menu_slide.setAdapter(menuSlide);
        menu_slide.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows 1-4 need the link; MenuSlide greys them out meanwhile.
                if (position >= 1 && position <= 4 && !Adapter_Data.Read(getApplicationContext(), table_status, column_status[1]).equals("1")) {
                    return;
                }
                // The menu closes before the action, for every allowed row.
                menu_slide.setVisibility(View.GONE);
                if (position == 0) {
                    startActivity(new Intent(MainActivity.this, AddDevice.class));
                } else if (position == 1) {
                    readDTC();
                } else if (position == 2) {
                    // The poll stops while the speed test fragments are added;
                    // setRepeatingAsyncTask has to be called to resume it.
                    setStopAsyncTask();
                    // Both fragments go in the same container under the tags SPEEDTEST and
                    // SPEEDTEST1, which removeFragment can find.
                    getFragmentManager().beginTransaction().add(R.id.fragment_container, new SpeedTest(), "SPEEDTEST").commit();
                    getFragmentManager().beginTransaction().add(R.id.fragment_container, new ReadySpeedTest(), "SPEEDTEST1").commit();
                } else if (position == 3) {
                    startActivity(new Intent(MainActivity.this, SettingSecurity.class));
                } else if (position == 4) {
                    startActivity(new Intent(MainActivity.this, Setting.class));
                } else if (position == 5) {
                    startActivity(new Intent(MainActivity.this, About_Us.class));
                }
            }
        });

        menuSetting = new MenuSetting(this, new String[]{"Select Device", "Set Device Name", "Read DTC", "Auto-Manually", "Setting", "About us"},
                new int[]{R.drawable.menu_img_gauge, R.drawable.menu_img_language, R.drawable.menu_img_readdtc, R.drawable.menu_img_security, R.drawable.menu_img_setting, R.drawable.menu_img_about});
        menu_setting.setAdapter(menuSetting);
        menu_setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                menu_setting.setVisibility(View.GONE);
                if (position == 0) {
                    startActivity(new Intent(MainActivity.this, AddDevice.class));
                } else if (position == 1) {
                    // Added through the support fragment manager, so removeFragment, which
                    // searches the framework manager, won't find it.
                    getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new Fragment_setting(), "tag_setting_fragment").commit();
                } else if (position == 2) {
                    readDTC();
                } else if (position == 3) {
                    startActivity(new Intent(MainActivity.this, SettingSecurity.class));
                } else if (position == 4) {
                    // This menu opens Setting_Yamaha, while the slide menu opens Setting.
                    startActivity(new Intent(MainActivity.this, Setting_Yamaha.class));
                } else if (position == 5) {
                    startActivity(new Intent(MainActivity.this, About_Us.class));
                }
            }
        });

        Button btn_menu = findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_setting.setVisibility(View.GONE);
                // Each menu button closes the other menu and then toggles its own, so at most one
                // menu shows.
                menu_slide.setVisibility(menu_slide.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        Button btn_menu_setting = findViewById(R.id.btn_menu_setting);
        btn_menu_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu_slide.setVisibility(View.GONE);
                menu_setting.setVisibility(menu_setting.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        Button btn_topspeed = findViewById(R.id.btn_topspeed);
        btn_topspeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the support fragment manager under tag tag_topspeed, and each tap adds
                // another TopSpeed.
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new TopSpeed(), "tag_topspeed").commit();
            }
        });
        Button btn_unlock = findViewById(R.id.btn_unlock);
        btn_unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is saved before SecurityActivity starts; onConnected saves "adddevice"
                // the same way for an unknown box.
                Adapter_Data.Save(getApplicationContext(), table_status, column_status[2], "unlock");
                startActivity(new Intent(MainActivity.this, SecurityActivity.class));
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothLeService.ACTION_GATT_CONNECTED);
        filter.addAction(BluetoothLeService.ACTION_GATT_DISCONNECTED);
        filter.addAction(BluetoothLeService.ACTION_DATA_AVAILABLE);
        // Sent when a box is deleted from the device list; the receiver drops the link only if it
        // was the linked box.
        filter.addAction("com.yourapp.ACTION_DEVICE_REMOVED");
        // The receiver is registered before binding, so a connect broadcast that follows the
        // binding is caught.
        LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, filter);
        // BIND_AUTO_CREATE starts the service if needed; onDestroy unbinds it.
        bindService(new Intent(this, BluetoothLeService.class), mServiceConnection, BIND_AUTO_CREATE);

        // Only fine location decides whether GPS starts; the Bluetooth scan and connect
        // permissions are asked for in the same request.
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            startGps();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
        updateDashboard();
        setRepeatingAsyncTask();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission itself instead of reading grantResults, so the result order does
        // not matter.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startGps();
        }
    }

    @SuppressWarnings("MissingPermission")
    void startGps() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Minimum time and distance of 0 ask for every GPS fix.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each return, so a name saved while another screen was open shows in the
        // menus.
        nickname = Adapter_Data.Read(this, table_name, column_name[0]);
        menuSlide.notifyDataSetChanged();
        menuSetting.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Polling, GPS updates, the receiver and the binding are all released. Unbinding lets the
        // service close its link in onUnbind.
        setStopAsyncTask();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
        unbindService(mServiceConnection);
    }

    /**
     * Links the stored box unless another screen asked to drop the link.
     */
    void connectDevice() {
        // "fail" means no box has been chosen yet, so nothing is linked.
        String address = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);
        if (mBluetoothLeService != null && !userDisconnected && !address.equals("fail")) {
            mBluetoothLeService.connect(address);
        }
    }

    /**
     * Drops the link and stops relinking until the dashboard starts again.
     */
    void dropLink() {
        // Per instance, so a new MainActivity links again.
        userDisconnected = true;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
        }
    }

    void onConnected() {
        // The linked address becomes iddevice and is also stored in the version table.
        String address = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);
        Adapter_Data.setmconnect(true);
        Adapter_Data.Save(getApplicationContext(), table_status, column_status[1], "1");
        iddevice = address;
        Adapter_Data.Save(getApplicationContext(), table_version, column_version[1], address);
        // Firmware, car and plug are asked for once per link; the answers come back as &RR lines
        // handled in onRead.
        SendService.sendData_readByte("FW", 0);
        SendService.sendData_readByte("CAR", 0);
        SendService.sendData_readByte("PLUG", 0);

        // Row fields: 0 id, 1 name, 2 device address, 3 password, 4 auto-unlock switch.
        String[] saved = new DBHelper(this).getRow(address);
        // An unknown box opens the add-device page once per process.
        if (saved == null) {
            if (!ckintent) {
                ckintent = true;
                Adapter_Data.Save(getApplicationContext(), table_status, column_status[2], "adddevice");
                startActivity(new Intent(this, SecurityActivity.class));
            }
        } else if (saved[4].equals("ON")) {
            status_auto_unlock = 1;
            SendRelayON();
        }
        updateDashboard();
    }

    /**
     * One line from the box: a read answer "&RR#ITEM#tt#hex%", or a result word for the PIN pages.
     */
    void onLine(String line) {
        if (line.startsWith("&RR#")) {
            // Example: "&RR#FW#00#0064%" loses its '%' and splits into &RR, FW, 00 and 0064; fewer
            // than 4 parts is ignored.
            String[] part = line.replace("%", "").split("#");
            if (part.length < 4) {
                return;
            }
            // part[2] is read as hex, so "0A" gives type 10, and text that isn't hex throws
            // NumberFormatException; the value goes through SendService.HexToDec.
            onRead(part[1], Integer.parseInt(part[2], 16), SendService.HexToDec(part[3]));
        } else {
            // Any other line is stored, trimmed, as status_done for the pages that wait on a
            // result word.
            Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], line.trim());
        }
    }

    void onRead(String item, int type, String value) {
        if (item.equalsIgnoreCase("FW")) {
            // The firmware value counts hundredths: 105 gives "1.05" and 1230 gives "12.30".
            int hundredths = Integer.parseInt(value);
            versionFW = String.format(Locale.US, "%d.%02d", hundredths / 100, hundredths % 100);
            Adapter_Data.Save(getApplicationContext(), table_version, column_version[0], versionFW);
        } else if (item.equalsIgnoreCase("CAR")) {
            car = value;
        } else if (item.equalsIgnoreCase("PLUG")) {
            car_plug = value;
        } else if (item.equalsIgnoreCase("DTC")) {
            // Only types 1 to 3 count. ArraySearch looks up that slot's description, and the
            // dialog is then rebuilt with every code answered so far.
            if (type >= 1 && type <= 3) {
                dtcCode[type - 1] = value;
                ReadFile.ArraySearch(type, value);
                showDTC();
            }
        } else {
            // Stored under the name spelled as in column_income whatever case the box sent; an
            // item not in that list is dropped without afterData.
            for (String name : TimeSlip.column_income) {
                if (name.equalsIgnoreCase(item)) {
                    Adapter_Data.Save(getApplicationContext(), TimeSlip.table_income, name, value);
                    afterData();
                }
            }
        }
    }

    /**
     * After each live value: the speed for the antitheft check, the time-slip values, and the top
     * speed record when the speed beats it.
     */
    void afterData() {
        Context context = getApplicationContext();
        String spd = Adapter_Data.Read(context, TimeSlip.table_income, "SPD");
        // The current speed, as a number, goes to Adapter_Data for the antitheft check.
        Adapter_Data.setspd(number(spd));
        Adapter_Data.Save(context, table_income_timeslip, column_income_timeslip[0], Adapter_Data.Read(context, TimeSlip.table_income, "RPM"));
        Adapter_Data.Save(context, table_income_timeslip, column_income_timeslip[1], Adapter_Data.Read(context, TimeSlip.table_income, "AFR"));
        Adapter_Data.Save(context, table_income_timeslip, column_income_timeslip[2], Adapter_Data.Read(context, TimeSlip.table_income, "ECT_Celsius"));
        // number() turns a missing or non-numeric record into 0, so the first speed above 0 sets
        // the record.
        if (number(spd) > number(Adapter_Data.Read(context, table_income_speed, column_income_speed[0]))) {
            Date now = new Date();
            Adapter_Data.Save(context, table_income_speed, column_income_speed[0], spd);
            // The date and time are taken once from the same Date, so both show the same moment.
            Adapter_Data.Save(context, table_income_speed, column_income_speed[1], new SimpleDateFormat("dd-MM-yy", Locale.US).format(now));
            Adapter_Data.Save(context, table_income_speed, column_income_speed[2], new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
            // Column i + 3 takes income_for_speed[i]: column 3 RPM takes RPM and column 17 TRIM
            // takes Trim.
            for (int i = 0; i < income_for_speed.length; i++) {
                Adapter_Data.Save(context, table_income_speed, column_income_speed[i + 3], Adapter_Data.Read(context, TimeSlip.table_income, income_for_speed[i]));
            }
        }
    }

    /**
     * Text that isn't a number, such as "fail", becomes 0.
     */
    static float number(String value) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Starts the 100 ms poll: while linked it asks the box for the next live value in turn;
     * while not, it tries to link again every 2 s.
     */
    public void setRepeatingAsyncTask() {
        // Without the flag a second call would start a second loop, and the two would poll twice
        // as often.
        if (!isTimerRunning) {
            isTimerRunning = true;
            handler.postDelayed(repeatingTask, 100);
        }
    }

    public void setStopAsyncTask() {
        isTimerRunning = false;
        handler.removeCallbacks(repeatingTask);
    }

    private final Runnable repeatingTask = new Runnable() {
        @Override
        public void run() {
            // Another screen asks for a drop by saving "disconnect". It is cleared first, so each
            // request is acted on only once.
            if (Adapter_Data.Read(getApplicationContext(), table_disconnect, column_disconnect[0]).equals("disconnect")) {
                Adapter_Data.Save(getApplicationContext(), table_disconnect, column_disconnect[0], "");
                dropLink();
            }
            if (BluetoothLeService.isconnectting) {
                // Asks for one value per tick in turn: with N names in column_income, each value
                // is refreshed every N × 100 ms.
                SendService.sendData_readByte(TimeSlip.column_income[readIndex], 0);
                readIndex = (readIndex + 1) % TimeSlip.column_income.length;
            } else if (++tick % 20 == 0) {
                connectDevice();
            }
            updateDashboard();
            // The task posts itself again each time; setStopAsyncTask ends the loop by removing
            // the pending post.
            handler.postDelayed(this, 100);
        }
    };

    void updateDashboard() {
        Context context = getApplicationContext();
        String rpm = Adapter_Data.Read(context, TimeSlip.table_income, "RPM");
        // "gaugerpm15" sets a 15000 RPM gauge, and any other setting gives 10000.
        rpm_bar.setMax(Adapter_Data.Read(context, table_setting, column_setting[0]).equals("gaugerpm15") ? 15000 : 10000);
        rpm_bar.setProgress((int) number(rpm));
        tv_rpm.setText(String.valueOf((int) number(rpm)));
        tv_speed.setText(String.valueOf((int) number(Adapter_Data.Read(context, TimeSlip.table_income, "SPD"))));
        tv_temp.setText(String.valueOf((int) number(Adapter_Data.Read(context, TimeSlip.table_income, "ECT_Celsius"))));
        tv_afr.setText(String.valueOf((int) number(Adapter_Data.Read(context, TimeSlip.table_income, "AFR"))));
        // Only "thai" switches the link text; any other language shows English.
        boolean thai = Adapter_Data.Read(context, table_status, column_status[0]).equals("thai");
        if (BluetoothLeService.isconnectting) {
            tv_link.setText(thai ? "เชื่อมต่อแล้ว" : "Connected");
        } else {
            tv_link.setText(thai ? "ไม่ได้เชื่อมต่อ" : "Disconnected");
        }
    }

    /**
     * Asks the box for its three fault codes; each answer fills the dialog with the code and its
     * description from the DTC list of the stored language.
     */
    void readDTC() {
        boolean thai = Adapter_Data.Read(getApplicationContext(), table_status, column_status[0]).equals("thai");
        String language = thai ? "thai" : "english";
        // The list loads only on first use or after a language change.
        if (!language.equals(dtcLanguage)) {
            // ArraySearch keeps the last match, so the list loaded last gives the descriptions.
            if (thai) {
                ReadFile.ReadFileth(this);
            } else {
                ReadFile.ReadFile(this);
            }
            dtcLanguage = language;
        }
        // Old codes and descriptions are cleared first, so the dialog shows only this round's
        // answers.
        dtcCode = new String[3];
        ReadFile.desciption1 = "";
        ReadFile.desciption2 = "";
        ReadFile.desciption3 = "";
        // The wait text stays until the first answer arrives and showDTC replaces it.
        dtcDialog = new AlertDialog.Builder(this)
                .setTitle(thai ? "รหัสความผิดพลาด" : "DTC")
                .setMessage(thai ? "กรุณารอสักครู่...." : "Please wait....")
                .setPositiveButton(thai ? "ตกลง" : "OK", null)
                .show();
        // Sends three reads back to back for types 1, 2 and 3; each answer arrives through onRead.
        for (int type = 1; type <= 3; type++) {
            SendService.sendData_readByte("DTC", type);
        }
    }

    void showDTC() {
        if (dtcDialog == null) {
            return;
        }
        boolean thai = Adapter_Data.Read(getApplicationContext(), table_status, column_status[0]).equals("thai");
        String[] description = {ReadFile.desciption1, ReadFile.desciption2, ReadFile.desciption3};
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            // A slot still null or holding "0" has no code and is left out.
            if (dtcCode[i] != null && !dtcCode[i].equals("0")) {
                sb.append(dtcCode[i]).append(" : ").append(description[i]).append("\n");
            }
        }
        if (sb.length() == 0) {
            sb.append(thai ? "ไม่พบรหัสความผิดพลาด" : "No fault code");
        }
        dtcDialog.setMessage(sb.toString().trim());
    }

    /**
     * Writes to the link from any instance, since SendService, SpeedTest and SecurityActivity
     * each make their own MainActivity.
     */
    public void send(byte[] data) {
        // Data is dropped without notice when no service is bound or the link is not up.
        if (mBluetoothLeService != null && BluetoothLeService.isconnectting) {
            mBluetoothLeService.write(data);
        }
    }

    /**
     * Sends the relay on with the saved PIN while auto unlock is set and the link is up.
     */
    public void SendRelayON() {
        // The linked box's own PIN, from its saved row.
        String[] saved = new DBHelper(this).getRow(Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]));
        // All three must hold: auto unlock set, link up, and a saved row for the box.
        if (status_auto_unlock == 1 && BluetoothLeService.isconnectting && saved != null) {
            // saved[3] is the PIN stored in the row.
            SendService.sendData_relayON(this, saved[3]);
        }
    }

    /**
     * The dialog title follows the saved language, Thai or English.
     */
    public void Alartconnectfail() {
        boolean thai = Adapter_Data.Read(getApplicationContext(), table_status, column_status[0]).equals("thai");
        new AlertDialog.Builder(this)
                .setTitle(thai ? "การเชื่อมต่อล้มเหลว" : "Connection failed")
                .setPositiveButton(thai ? "ตกลง" : "OK", null)
                .show();
    }

    public void removeFragment(String tag) {
        // Searches only the framework fragment manager, which holds SpeedTest and ReadySpeedTest.
        Fragment fragment = getFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    /**
     * Shared by all four listener interfaces; messages from those fragments are ignored.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
    }
}

/*
 * Runs the anti-theft security settings screen for the connected device, keeping its switches in
 * step with values stored through Adapter_Data tables and LocalData. Switch clicks write values
 * back, and several actions store a page key in the status table before starting SecurityActivity
 * or Alert_AntitheftON. A Timer started in onCreate and onResume posts a BackgroundTask every 100
 * ms on the main thread; each tick re-reads the done_or_fail value and, while status_chk_rx is 1,
 * checkWaitCallBackChangePw settles a relay command sent through SendService as DONE, FAIL or a 10
 * s timeout. onResume can open a relay or test popup, chosen by stored state. A change of
 * orientation finishes this instance and starts a fresh one.
 */
package com.jaltavo.superconnext.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;

import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class SettingSecurity extends AppCompatActivity {
    Button btnChange_password, btnfactory_reset, btn_test_antitheft;
    TextView nameble, uuidble;
    Switch swActivate, swSound, swVibration, sw_AutoManual;
    /**
     * Last done_or_fail value read by BackgroundTask.onPreExecute; checkWaitCallBackChangePw
     * switches on it, so it must not be null there.
     */
    String doneorfail;
    /**
     * status_language is 1 for "thai" and 2 for "english" and keeps its old value otherwise.
     * status_chk_rx is 1 while a relay reply is pending. timeout is set to 1 by the timer thread.
     * delay is 1 after an ON command and 2 after an OFF command. position is the index of the
     * current device in the state list.
     */
    int status_language, status_chk_rx, timeout, delay, position;
    ProgressDialog wait;
    /**
     * Set while the wait dialog is showing, so waitprocessDialog cannot stack a second dialog and
     * timer.
     */
    boolean waitprocess;
    /**
     * One-shot 10 s timeout timer; it is separate from the polling timer below.
     */
    Timer t;
    View decorView;
    LocalData localData;
    DBHelper mHelper;
    /**
     * Polling timer; it is replaced on each setRepeatingAsyncTask call and cancelled by
     * setStopAsyncTask.
     */
    Timer timer;
    String table_Device = "Device", table_tabLayout = "tabLayout", table_Address = "Device_Address_boxValues", table_State = "State";
    String[] column_Device = {"DeviceName", "DeviceAddress"};
    String[] column_tabLayout = {"Page", "Monitor"};
    String table_status_language = "status", column_status_language[] = {"langauge"};
    String table_status_done = "status_done", column_status_done[] = {"done_or_fail"};
    String table_status_page = "status", column_status_page[] = {"page"};
    /**
     * Code indexes these arrays by position, so the order matters: for example,
     * column_setting_security[6] is the password column and [7] is the popup column.
     */
    String table_setting_security = "setting_security", column_setting_security[] = {"Activate", "Sound", "Vibration", "status_delay_on_off", "status_popup_ontest", "ck_state_activate", "password", "popup"};
    String table_device_list = "Device_list", column_device_list[] = {"status_sw", "st_onresume", "position_delete", "ChangePassAuto", "open_auto", "macadddress", "name", "change_nameble"};
    /**
     * Fifth field of the matching state record; it stays empty when no record matches.
     */
    String swautomanual = "";

    @Override
    protected void attachBaseContext(Context base) {
        // Every resource lookup in this activity goes through the context LocaleHelper.onAttach
        // returns for "en".
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hidden bars can reappear, for example while a dialog holds focus, so the immersive flags
        // are set again each time the window regains focus.
        if (hasFocus)
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_security);
        decorView = getWindow().getDecorView();
        // Fullscreen and keep-screen-on are window flags, so they are set before any dialog or
        // popup is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        localData = new LocalData(this);

        String language = localData.read("language");
        // Seeds a default in LocalData only. Titelbar and ck_status_language read the status table
        // instead, so this value does not affect them.
        if (language == null) {
            localData.write("language", "en");
        }

        // A fresh launch stores the current orientation. After a restore the field stays 0, so
        // onStart sees a mismatch and restarts the activity; for example, 0 differs from
        // ORIENTATION_PORTRAIT (1).
        if (savedInstanceState == null)
            lastOrientation = getResources().getConfiguration().orientation;

        // Bound here, not in InitId_btn, although InitId_btn still attaches its click listener; it
        // must be assigned before that call.
        sw_AutoManual = findViewById(R.id.sw_AutoManual);
        Titelbar();
        // Must run before the switch setChecked calls below, since it assigns swSound, swVibration
        // and swActivate.
        InitId_btn();
        mHelper = new DBHelper(this);
        // Address of the current device; when it is null, the state lookup is skipped and
        // swautomanual stays empty.
        String uuid = Adapter_Data.Read(this, table_Device, column_Device[1]);

        if (uuid != null) {
            List<String> uuidlist = mHelper.getStateMain();

            // Each record needs at least three '#'-terminated fields, or mArray[i][2] is null and
            // equals throws.
            String mArray[][] = ByPart_SQL(uuidlist, 5);
            for (int i = 0; i < uuidlist.size(); i++) {
                // Field 2 holds the address and field 4 the auto or manual state. When several
                // records match, the last one wins; for example, "x#y#AA#z#ON#" at index 3 gives
                // swautomanual "ON" and position 3.
                if (mArray[i][2].equals(uuid)) {
                    swautomanual = mArray[i][4];
                    position = i;
                }
            }
        }

        // Skips the empty default; "ON" and "OFF" are both at least two characters long.
        if (swautomanual.length() >= 2) {
            if (swautomanual.equals("ON")) {
                sw_AutoManual.setChecked(true);
            } else if (swautomanual.equals("OFF")) {
                sw_AutoManual.setChecked(false);
            }
        }

        String activate = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);
        String sound = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[1]);
        String vibration = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[2]);

        // equals is called directly on these reads, so they must be non-null. Any value other than
        // ON or OFF leaves the switch as the layout set it.
        if (sound.equals("ON")) {
            swSound.setChecked(true);
        } else if (sound.equals("OFF")) {
            swSound.setChecked(false);
        }
        if (vibration.equals("ON")) {
            swVibration.setChecked(true);
        } else if (vibration.equals("OFF")) {
            swVibration.setChecked(false);
        }
        if (activate.equals("ON")) {
            swActivate.setChecked(true);
        } else if (activate.equals("OFF")) {
            swActivate.setChecked(false);
        }
        setRepeatingAsyncTask();
    }

    /**
     * Binds the buttons and switches and attaches their listeners. BackgroundTask.onPostExecute
     * calls this again on every tick, so views are re-found and listeners replaced about every 100
     * ms.
     */
    public void InitId_btn() {
        btnChange_password = findViewById(R.id.btn_change_password);
        btnfactory_reset = findViewById(R.id.btn_factory_reset);
        btn_test_antitheft = findViewById(R.id.btn_test_antitheft);
        swActivate = findViewById(R.id.sw_activate);
        swSound = findViewById(R.id.sw_sound);
        swVibration = findViewById(R.id.sw_vibration);
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        btnChange_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each button stores its own page key ("changepassword", "factoryreset",
                // "testantitheft") in the status table before SecurityActivity starts.
                Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "changepassword");
                Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                startActivity(backWin);
            }
        });
        btnfactory_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "factoryreset");
                Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                startActivity(backWin);
            }
        });
        btn_test_antitheft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "testantitheft");
                Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                startActivity(backWin);
            }
        });
        swActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click fires after the switch toggles, so isChecked is already the new state.
                String check_activate = String.valueOf(swActivate.isChecked());
                Log.i("swcheck", "check_activate " + check_activate);
                if (swActivate.isChecked()) {
                    // Both branches clear the stored done value and store the same page key; only
                    // the activity started differs. Polling stops because the screen is being
                    // left, and onResume starts it again.
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");

                    Intent backWin = new Intent(SettingSecurity.this, Alert_AntitheftON.class);
                    startActivity(backWin);

                    setStopAsyncTask();

                } else {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");

                    Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                    startActivity(backWin);

                    setStopAsyncTask();
                }
            }
        });

        swSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check_sound = String.valueOf(swSound.isChecked());
                Log.i("swcheck", "check_sound " + check_sound);
                if (swSound.isChecked()) {
                    // A new generator at volume 100 on the notification stream. The delayed
                    // release after 1000 ms lets the beep play before the generator is freed.
                    ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
                            toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
                    new Handler().postDelayed(toneG::release, 1000);
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[1], "ON");
                } else {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[1], "OFF");
                }
            }
        });

        swVibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String check_vibration = String.valueOf(swVibration.isChecked());
                Log.i("swcheck", "check_vibration " + check_vibration);
                if (swVibration.isChecked()) {
                    // A 500 ms vibration confirms the switch as it turns on.
                    vibrator.vibrate(500);
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[2], "ON");
                    Log.i("swcheck", "vibration ON");
                } else {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[2], "OFF");
                    Log.i("swcheck", "vibration OFF");
                }
            }
        });
        sw_AutoManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a state row from the stored device address, name and password.
                // update_State_Main runs once now, without a status, and again below after STATUS
                // is set.
                String UUID = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]);
                String Name = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[0]);
                String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                String ck_sw = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[0]);
                DBHelper mHelper = new DBHelper(getApplicationContext());
                Table_Main mTable = new Table_Main();
                mTable.setUUID(UUID);
                mTable.setName(Name);
                mTable.setPASS(password);
                mHelper.update_State_Main(mTable);
                Log.i("check pass", " password 4 updated");
                // Both branches set STATUS to "OFF". Checked stores open_auto "ON" with the
                // address and name; the next BackgroundTask tick resets open_auto to "OFF" and
                // opens SecurityActivity with "swchangeauto". Unchecked stores status_sw "OFF".
                if (sw_AutoManual.isChecked()) {
                    mTable.setSTATUS("OFF");
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[4], "ON");
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[5], UUID);
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[6], Name);
                } else {
                    mTable.setSTATUS("OFF");
                    Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[0], "OFF");
                }
                // Stores the index found by the lookup in onCreate or onResume.
                Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[2], String.valueOf(position));
                mHelper.update_State_Main(mTable);
                List<String> state = mHelper.getStateMain();
                Log.i("wwww", "UUID " + state);
                Log.i("wwww", "position = " + position);
            }
        });
    }

    /**
     * Confirmation dialog for turning anti-theft on. If the language is neither thai nor english,
     * the dialog shows with no title or buttons. OK stores the page key, opens SecurityActivity
     * and stops polling; Cancel turns the switch back off.
     */
    public void AlertDialog_Turn_ON() {
        Log.i("AlerDialog", "incomeDone");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ck_status_language();
        if (status_language == 1) {
            builder.setTitle("เปิดระบบป้องกันการโจรกรรม?");
            builder.setCancelable(false);
            builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                    startActivity(backWin);
                    setStopAsyncTask();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    swActivate.setChecked(false);
                    dialog.cancel();
                }
            });
        } else if (status_language == 2) {
            builder.setTitle("Tun on Activate Antitheft?");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                    startActivity(backWin);
                    setStopAsyncTask();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    swActivate.setChecked(false);
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Mirror of AlertDialog_Turn_ON for turning off; Cancel sets the switch back to on.
     */
    public void AlertDialog_Turn_OFF() {
        Log.i("AlerDialog", "incomeDone");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ck_status_language();
        if (status_language == 1) {
            builder.setTitle("ปิดระบบป้องกันการโจรกรรม?");
            builder.setCancelable(false);
            builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                    startActivity(backWin);
                    setStopAsyncTask();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    swActivate.setChecked(true);
                    dialog.cancel();
                }
            });
        } else if (status_language == 2) {
            builder.setTitle("Tun off Activate Antitheft?");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    Intent backWin = new Intent(SettingSecurity.this, SecurityActivity.class);
                    startActivity(backWin);
                    setStopAsyncTask();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    swActivate.setChecked(true);
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Sets the back arrow and a language-specific title; other language values leave the title
     * unchanged. requireNonNull throws if the activity has no action bar. This also runs on every
     * polling tick.
     */
    public void Titelbar() {
        String language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (language.equals("thai")) {
            getSupportActionBar().setTitle("ตั้งค่าความปลอดภัย");
        } else if (language.equals("english")) {
            getSupportActionBar().setTitle("Secuity Setting");
        }
        getSupportActionBar().show();
    }

    private int lastOrientation;

    @Override
    protected void onStart() {
        super.onStart();
        checkOrientationChanged();
    }

    /**
     * Called from onStart and onRestart. onStart follows onRestart, so the second check finds the
     * stored value already updated and does nothing.
     */
    private void checkOrientationChanged() {
        final int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation != lastOrientation) {
            onScreenOrientationChange(currentOrientation);
            lastOrientation = currentOrientation;
        }
    }

    /**
     * Portrait and landscape both finish this instance and start a fresh one. Other orientation
     * values do nothing here, though lastOrientation is still updated by the caller.
     */
    private void onScreenOrientationChange(int currentOrientation) {
        Log.i("Ooo", "current " + currentOrientation);
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
            startActivity(new Intent(this, SettingSecurity.class));
            Titelbar();
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            startActivity(new Intent(this, SettingSecurity.class));
            Titelbar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkOrientationChanged();
    }

    /**
     * Polling restarts on every resume; onPause stops it.
     */
    @Override
    protected void onResume() {
        // onPause stops polling and this call starts it again.
        super.onResume();
        setRepeatingAsyncTask();
        String activate = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);
        String popupdelay = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[4]);
        String ck_address_state = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[5]);
        String address_ables = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[5]);
        String popup_state = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[7]);

        // Reflects a stored ON or OFF value the same way onCreate does.
        if (activate.equals("ON")) {
            swActivate.setChecked(true);
        } else if (activate.equals("OFF")) {
            swActivate.setChecked(false);
        }
        Log.i("ck_address_state", activate);

        // Repeats the onCreate lookup so position and the auto switch follow changes made while
        // the screen was away.
        String uuid = Adapter_Data.Read(this, table_Device, column_Device[1]);
        if (uuid != null) {
            List<String> uuidlist = mHelper.getStateMain();

            String mArray[][] = ByPart_SQL(uuidlist, 5);
            for (int i = 0; i < uuidlist.size(); i++) {
                if (mArray[i][2].equals(uuid)) {
                    swautomanual = mArray[i][4];
                    position = i;
                }
            }
        }
        // There is no length check here; an empty value matches neither branch and leaves the
        // switch as it is.
        if ((swautomanual.equals("ON"))) {
            sw_AutoManual.setChecked(true);
        } else if ((swautomanual.equals("OFF"))) {
            sw_AutoManual.setChecked(false);
        }

        Log.i("popup", "popupdelay " + popupdelay);
        // A popup appears only while ck_state_activate is "stateON". The popup column chooses
        // which popup opens, and only the activate popup is further gated by popup_ontest being
        // "popupon".
        if (ck_address_state.equals("stateON")) {
            if (popup_state.equals("test_activate_popupon")) {
                if (popupdelay.equals("popupon")) {

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingSecurity.this);
                    View view = getLayoutInflater().inflate(R.layout.fragment_activate_antitheft, null);
                    builder.setView(view);
                    android.app.AlertDialog popup = builder.create();
                    ToggleButton btn_delay = view.findViewById(R.id.toggleButton);
                    TextView ok_btn = view.findViewById(R.id.btn_ok_antitheft);
                    CheckBox ckbox = view.findViewById(R.id.checkBox);
                    String ck = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[3]);

                    // The toggle starts from the stored delay state; any value other than ON or
                    // OFF leaves it as the layout set it.
                    if (ck.equals("ON")) {
                        btn_delay.setChecked(true);

                    } else if (ck.equals("OFF")) {
                        btn_delay.setChecked(false);
                    }

                    btn_delay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // status_chk_rx is set before sending, so the next tick checks for the
                            // reply. delay 1 makes a DONE reply show AlertDialog_testdelayON. The
                            // command is the fixed prefix, the stored password and CRLF.
                            if (btn_delay.isChecked()) {
                                String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                                status_chk_rx = 1;
                                SendService.sendData("$RELAYON" + password + "\r\n");
                                // Starts the spinner and the 10 s timeout. Further taps while it
                                // shows resend the command but do not add a dialog.
                                waitprocessDialog();
                                delay = 1;

                            } else {
                                String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                                status_chk_rx = 1;
                                SendService.sendData("$RELAYOFF" + password + "\r\n");
                                waitprocessDialog();
                                delay = 2;
                            }
                        }
                    });
                    ckbox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Checked stores "popupoff", so the popup_ontest check fails on later
                            // resumes and this popup stays hidden.
                            if (ckbox.isChecked()) {
                                Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[4], "popupoff");
                            } else { // unChecked
                                Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[4], "popupon");
                            }
                        }
                    });

                    ok_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing "stateOFF" makes the ck_state_activate check fail on the
                            // next resume, so the popup is not shown again.
                            Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[5], "stateOFF");
                            popup.cancel();
                        }
                    });
                    popup.setCanceledOnTouchOutside(false);
                    popup.show();
                }
            } else if (popup_state.equals("test_popupon")) {

                // Test popup; it opens whatever popup_ontest holds.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(SettingSecurity.this);
                View view = getLayoutInflater().inflate(R.layout.fragment_test_antitheft, null);
                builder.setView(view);
                android.app.AlertDialog popup = builder.create();
                ToggleButton btn_test = view.findViewById(R.id.toggleButton_test_antitheft);
                TextView ok_btn = view.findViewById(R.id.btn_ok_test_antitheft);
                String ck = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[3]);

                if (ck.equals("ON")) {
                    btn_test.setChecked(true);
                } else if (ck.equals("OFF")) {
                    btn_test.setChecked(false);
                }

                btn_test.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (btn_test.isChecked()) {
                            String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                            status_chk_rx = 1;
                            // Turning the test toggle on sends the test command. Turning it off
                            // sends the same OFF command as the activate popup, and delay 2
                            // selects the OFF success dialog.
                            SendService.sendData("$TESTRELAYON" + password + "\r\n");
                            waitprocessDialog();
                            delay = 1;
                        } else {
                            String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                            status_chk_rx = 1;
                            SendService.sendData("$RELAYOFF" + password + "\r\n");
                            waitprocessDialog();
                            delay = 2;
                        }
                    }
                });

                ok_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK sends the relay-on command through SendService and marks a reply as
                        // pending. It then stores "stateOFF" and "test_popupoff", so neither popup
                        // branch matches on the next resume.
                        String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                        status_chk_rx = 1;
                        SendService.sendData_relayON(SettingSecurity.this, password);
                        Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[5], "stateOFF");
                        Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[7], "test_popupoff");
                        popup.cancel();
                    }
                });
                popup.setCanceledOnTouchOutside(false);
                popup.show();
            }
        }
    }

    /**
     * Shows a non-cancelable wait dialog and starts the 10 s timeout, only when none is already
     * showing.
     */
    public void waitprocessDialog() {
        if (!waitprocess) {
            wait = new ProgressDialog(this);
            waitprocess = true;
            Log.i("wait", "processDialogLoop");
            ck_status_language();
            if (status_language == 1) {
                wait.setMessage("กรุณารอสักครู่....");
            } else if (status_language == 2) {
                wait.setMessage("Please wait....");
            }
            wait.setCancelable(false);
            wait.show();
            timeoutwait();
        }
    }

    /**
     * Guarded by waitprocess, so it closes the dialog and cancels the timeout only when
     * waitprocessDialog opened them.
     */
    public void cancelwaitprocess() {
        if (waitprocess) {
            waitprocess = false;
            wait.dismiss();
            t.cancel();
        }
    }

    /**
     * Runs on each polling tick while status_chk_rx is 1. DONE and FAIL reset status_chk_rx and
     * clear the stored value, so later ticks do not handle the same reply twice.
     */
    public void checkWaitCallBackChangePw() {
        switch (doneorfail) {
            case "DONE":
                status_chk_rx = 0;
                Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                cancelwaitprocess();

                // delay picks the success dialog and is then reset to 0; with delay 0, as after
                // the test popup OK, no dialog is shown.
                if (delay == 1) {
                    AlertDialog_testdelayON();
                    delay = 0;
                } else if (delay == 2) {
                    AlertDialog_testdelayOFF();
                    delay = 0;
                }

                break;
            case "FAIL":
                status_chk_rx = 0;
                Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                cancelwaitprocess();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                ck_status_language();
                if (status_language == 1) {
                    builder.setTitle("รหัสผ่านไม่ถูกต้อง");
                    builder.setCancelable(false);
                    // The retry button only closes the dialog. status_chk_rx is already 0, so
                    // nothing is pending until another command is sent.
                    builder.setPositiveButton("ลองอีกครั้ง", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            setStopAsyncTask();
                        }
                    });
                } else if (status_language == 2) {
                    builder.setTitle("wrong password");
                    builder.setCancelable(false);
                    builder.setPositiveButton("Again", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            setStopAsyncTask();
                        }
                    });
                }
                AlertDialog alert11 = builder.create();
                alert11.show();
                break;
            // Any other value, such as "clear", means no reply yet. Nothing happens until the
            // timer sets timeout to 1; then the wait ends and a connection dialog is shown.
            // status_chk_rx stays 1 here, so a later DONE or FAIL is still handled.
            default:
                if (timeout == 1) {
                    timeout = 0;
                    cancelwaitprocess();
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    ck_status_language();
                    if (status_language == 1) {
                        builder1.setTitle("ไม่สามารถติดต่อได้ กรุณาเช็คการเชื่อมต่อ");
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // OK on the connection dialog also stops polling, so no further
                                // replies are checked until onResume restarts it.
                                setStopAsyncTask();
                            }
                        });
                    } else if (status_language == 2) {
                        builder1.setTitle("pleace Check connect");
                        builder1.setCancelable(false);
                        builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                setStopAsyncTask();
                            }
                        });
                    }
                    AlertDialog alert12 = builder1.create();
                    alert12.show();
                }
                break;
        }
    }

    /**
     * Success dialog shown after an ON command reports DONE.
     */
    public void AlertDialog_testdelayON() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ck_status_language();
        if (status_language == 1) {
            builder.setTitle("สำเร็จ");
            builder.setCancelable(false);
            builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else if (status_language == 2) {
            builder.setTitle("Success");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Success dialog shown after an OFF command reports DONE; it is the same as the ON dialog.
     */
    public void AlertDialog_testdelayOFF() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ck_status_language();
        if (status_language == 1) {
            builder.setTitle("สำเร็จ");
            builder.setCancelable(false);
            builder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else if (status_language == 2) {
            builder.setTitle("Success");
            builder.setCancelable(false);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Runs once on the Timer's own thread after 10000 ms. It only sets timeout, which the next
     * main-thread tick reads; any exception in it is swallowed. If cancelwaitprocess cancels t
     * first, this never runs.
     */
    void timeoutwait() {
        t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.i("timer", "income");
                    wait.cancel();
                    timeout = 1;
                    t.cancel();
                } catch (Exception e) {
                }
            }
        }, 10000);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is hidden; onResume restarts it.
        setStopAsyncTask();
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back stores "popupoff" and "stateOFF", so no popup opens on the next visit.
        Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[4], "popupoff");
        Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[5], "stateOFF");
        setStopAsyncTask();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar up arrow enabled in Titelbar leaves like Back but does not store the
            // popup values.
            case android.R.id.home:
                setStopAsyncTask();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void setRepeatingAsyncTask() {

        // Created on the calling main thread, so posted work runs there. AsyncTask.execute must be
        // called on that thread.
        final Handler handler = new Handler();
        // onCreate and onResume both call this method; the Timer it replaces is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();

        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            BackgroundTask performBackgroundTask = new BackgroundTask();
                            performBackgroundTask.execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer.schedule(doAsyncTask, 1000, 100); // first run after 1 s, then every 100 ms
    }

    /**
     * Requires timer to be non-null; onCreate sets it before any caller can run. A cancelled Timer
     * cannot be rescheduled, which is why setRepeatingAsyncTask makes a new one.
     */
    public void setStopAsyncTask() {
        timer.cancel();
    }

    /**
     * All real work runs in onPreExecute and onPostExecute on the main thread; doInBackground does
     * nothing and returns null.
     */
    public class BackgroundTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Re-read on every tick, so a reply stored elsewhere is seen within about 100 ms.
            doneorfail = Adapter_Data.Read(getApplicationContext(), table_status_done, column_status_done[0]);
            Log.i("done", "doneorfail " + doneorfail);
            // status_chk_rx is set to 1 only when a relay command is sent from a popup. This keeps
            // the reply check from running while nothing is pending.
            if (status_chk_rx == 1) {
                checkWaitCallBackChangePw();
            }
            // Keeps the activate switch in step with the stored value each tick.
            String activate = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);

            if (activate.equals("ON")) {
                swActivate.setChecked(true);
            } else if (activate.equals("OFF")) {
                swActivate.setChecked(false);
            }

            // open_auto is reset to "OFF" before SecurityActivity starts, so the next tick does
            // not start it again.
            String status_list = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[4]);
            if (status_list.equals("ON")) {
                Adapter_Data.Save(getApplicationContext(), table_device_list, column_device_list[4], "OFF");
                Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "swchangeauto");
                Intent intent = new Intent(getApplicationContext(), SecurityActivity.class);
                startActivity(intent);
            }


        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-sets the title and rebinds every view and listener after each tick.
            Titelbar();
            InitId_btn();
        }

        @Override
        protected String doInBackground(String... params) {
            return null;
        }

    }

    /**
     * Maps the stored language to status_language; other values leave the previous number in
     * place.
     */
    public void ck_status_language() {
        String language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        if (language.equals("thai")) {
            status_language = 1;
        } else if (language.equals("english")) {
            status_language = 2;
        }
    }

    // Splits each record into its '#'-terminated fields.
    public String[][] ByPart_SQL(List<String> list, int columns) {
        // Splits each record at every '#'. For example, "A#B#C#" with columns 5 gives [A, B, C,
        // null, null]. Text after the last '#' is not stored, and more '#' than columns throws
        // ArrayIndexOutOfBoundsException.
        String[][] parts = new String[list.size()][columns];
        int column, start;
        for (int j = 0; j < list.size(); j++) {
            column = 0;
            start = 0;
            for (int i = 0; i < list.get(j).length(); i++) {
                // Compares one character at a time; start moves past each '#' so the next field
                // begins after it.
                if (list.get(j).substring(i, i + 1).equals("#")) {
                    parts[j][column] = list.get(j).substring(start, i);
                    Log.i("data", parts[j][column]);
                    column = column + 1;
                    start = i + 1;
                }
            }
        }
        return parts;
    }

}

/*
 * Settings screen that shows the stored language, RPM gauge range, temperature value, name and
 * temperature mode, and lets the user change each one through a small dialog. onCreate turns on
 * full-screen mode and applies a locale. Update_status then fills the status labels from
 * Adapter_Data, and Initid_button wires a click listener on each setting row. Each dialog reads
 * the current stored value, keeps the user's pick in a one-element array, and writes it back with
 * Adapter_Data.Save only when its save control is tapped. The temperature dialog steps a value
 * from 80 to 200; long presses drive a repeating Timer through the shared timer_plus and check
 * fields. Language changes and orientation changes finish this activity and start a fresh one.
 */
package com.jaltavo.superconnext.source;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class Setting extends AppCompatActivity {

    /**
     * Table and column names passed to Adapter_Data.Read and Save; each setting is addressed by
     * one table name plus one column name.
     */
    String table_Device = "Device";
    String table_tabLayout = "tabLayout";
    String table_Address = "Device_Address_boxValues";
    String table_State = "State";
    String[] column_Device = {"DeviceName", "DeviceAddress"};
    String[] column_tabLayout = {"Page", "Monitor"};
    /**
     * Language and temperature mode share the "status" table. The column is spelled "langauge" in
     * every read and save here, so a change to that spelling would read a different column than
     * earlier saves wrote.
     */
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};

    String table_status_temperature_mode = "status";
    String[] column_status_temperature_mode = {"temperature_mode"};

    String table_setting = "setting";
    /**
     * Index 0 holds "gaugerpm10" or "gaugerpm15" and index 2 holds the temperature as a decimal
     * string; index 1 is never read in this class.
     */
    String[] column_setting = {"RPM", "BLT", "temp"};

    String table_name = "name";
    String[] column_name = {"name"};

    /**
     * Static, so the value set just before LoginName is started outlives this activity instance.
     */
    static int status_nickname = 0;

    /**
     * Set by ck_status_language: 1 for a stored "thai" and 2 for "english". Any other stored value
     * leaves it at 0 or at its previous value.
     */
    int status_language;

    /**
     * Progress dialog that timeoutDeviceName dismisses when its delay ends.
     */
    ProgressDialog chang_name_ble;

    String[] list;

    EditText editTextblt;

    /**
     * Holds the "language" key as a short locale code ("en" or "th"), kept apart from the
     * "thai"/"english" word stored through Adapter_Data.
     */
    LocalData localData;

    /**
     * check is true only while timer_plus has a repeating task scheduled; setStopAsyncTask_plus
     * relies on it to decide whether to cancel.
     */
    Timer timer_plus;
    Boolean check = false;

    /**
     * Captured in onCreate, so onWindowFocusChanged can assume it is set when it runs.
     */
    View decorView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with "en" as the fallback before any
        // resources of this activity are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus, so full-screen mode
        // comes back after a dialog or the system bars have taken focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Orientation recorded on a fresh create; onStart compares it with the current orientation to
     * detect a rotation.
     */
    private int lastOrientation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting);

        decorView = getWindow().getDecorView();

        // Hides the status bar at the window level, in addition to the system UI flags set on
        // focus.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localData = new LocalData(this);

        //initial
        if (localData.read("language") == null) {
            localData.write("language","en");
        }

        updateView(localData.read("language"));

        Update_status();
        Initid_button();

        // Only a fresh start records the orientation; a recreation from saved state does not set
        // it here.
        if (savedInstanceState == null) {
            lastOrientation = getResources().getConfiguration().orientation;
        }
    }

    /**
     * Reads each stored setting and writes display text into the action bar and the status labels.
     * Example: a stored RPM value of "gaugerpm15" shows "15000". A stored value matching none of
     * the branches leaves that label with its layout text.
     */
    public void Update_status() {
        String language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        String setting_rpmgauge = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[0]);

        // requireNonNull throws at once if the activity has no action bar, before any title is
        // set.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Thai selects a Thai title and English selects "Setting"; the bar is shown in either
        // case.
        if (language.equals("thai")) {

            getSupportActionBar().setTitle("ตั้งค่า");

        } else if (language.equals("english")) {

            getSupportActionBar().setTitle("Setting");

        }
        getSupportActionBar().show();

        Adapter_Data.Read(getApplicationContext(), this.table_Device, column_Device[0]);

        String status_language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);

        String status_temp = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[2]);

        String status_name = Adapter_Data.Read(getApplicationContext(), table_name, column_name[0]);

        String status_temperature_mode = Adapter_Data.Read(getApplicationContext(), table_status_temperature_mode, column_status_temperature_mode[0]);

        TextView tv_status_language = findViewById(R.id.status_language);
        TextView tv_status_gaugerpm = findViewById(R.id.status_rpm);
        TextView tv_status_temp = findViewById(R.id.status_temp);
        TextView tv_status_name = findViewById(R.id.status_name);
        TextView tv_status_tempmode = findViewById(R.id.status_tempmode);

        //language
        if (status_language.equals("thai")) {
            tv_status_language.setText("ภาษาไทย");
        } else if (status_language.equals("english")) {
            tv_status_language.setText("English");
        }

        //rpm
        if (setting_rpmgauge.equals("gaugerpm10")) {
            tv_status_gaugerpm.setText("10000");
        } else if (setting_rpmgauge.equals("gaugerpm15")) {
            tv_status_gaugerpm.setText("15000");
        }

        tv_status_temp.setText(status_temp);
        tv_status_name.setText(status_name);

        // The mode label follows the language: Thai text for a Thai setting, and for English the
        // stored value as is, e.g. "MODE1".
        if (status_language.equals("thai")) {
            if (status_temperature_mode.equals("MODE1")) {
                tv_status_tempmode.setText("โหมด 1");
            } else if (status_temperature_mode.equals("MODE2")) {
                tv_status_tempmode.setText("โหมด 2");
            }
        } else if (status_language.equals("english")) {
            tv_status_tempmode.setText(status_temperature_mode);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        checkOrientationChanged();
    }

    /**
     * Example: last recorded portrait, now landscape; the values differ, so the handler runs and
     * lastOrientation becomes landscape.
     */
    private void checkOrientationChanged() {

        int currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation != lastOrientation) {

            onScreenOrientationChange(currentOrientation);
            lastOrientation = currentOrientation;
        }
    }

    /**
     * Both orientations take the same path: finish this instance and start a new Setting so the
     * layout is inflated for the new orientation. The label and listener refresh then runs on the
     * finishing instance. Orientations other than portrait or landscape do nothing.
     */
    private void onScreenOrientationChange(int currentOrientation) {

        Log.i("Ooo", "current " + currentOrientation);

        if(currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);

            Update_status();
            Initid_button();

        }else if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            finish();
            Intent intent = new Intent(this, Setting.class);
            startActivity(intent);

            Update_status();
            Initid_button();
        }

    }

    /**
     * Wires the five setting rows. Four open a dialog and one opens LoginName. Each dialog is
     * built afresh on every tap, so its listeners close over new local state each time.
     */
    public void Initid_button() {

        LinearLayout btn_setting_gaugerpm = findViewById(R.id.btn_select_gauge_rpm);
        LinearLayout btn_setting_language = findViewById(R.id.btn_select_language);
        LinearLayout btn_setting_temperature = findViewById(R.id.btn_temperature);
        LinearLayout btn_setting_editname = findViewById(R.id.btn_editname);
        LinearLayout btn_temperature_mode = findViewById(R.id.btn_tempmode);

        // Final so the gauge dialog's save listener can update the main screen label directly,
        // without calling Update_status again.
        final TextView tv_status_gaugerpm = findViewById(R.id.status_rpm);

        btn_setting_gaugerpm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Setting.this);
                final View mView = getLayoutInflater().inflate(R.layout.fragment_gauge, null);
                mBuilder.setView(mView);
                final AlertDialog dialog_gauge = mBuilder.create();

                final ImageButton image_select_rpm10 = mView.findViewById(R.id.select_rpm10);
                final ImageButton image_select_rpm15 = mView.findViewById(R.id.select_rpm15);
                TextView tv_save = mView.findViewById(R.id.tv_save);

                String gaugerpm = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[0]);

                // One-element array so the anonymous listeners can change the pick. 10 or 15 is
                // the chosen gauge, and 0 means the stored value matched neither; save then writes
                // nothing but still closes the dialog.
                final int[] sgauge = {0};

                Log.i("Checkrpm", "status : " + gaugerpm);

                // Preselects the stored gauge by giving the chosen image its normal drawable and
                // the other its "_non" drawable.
                if (gaugerpm.equals("gaugerpm10")) {
                    sgauge[0] = 10;
                    image_select_rpm10.setImageResource(R.drawable.gauge10rpm);
                    image_select_rpm15.setImageResource(R.drawable.gauge15rpm_non);
                } else if (gaugerpm.equals("gaugerpm15")) {
                    sgauge[0] = 15;
                    image_select_rpm10.setImageResource(R.drawable.gauge10rpm_non);
                    image_select_rpm15.setImageResource(R.drawable.gauge15rpm);
                }

                image_select_rpm10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sgauge[0] = 10;
                        image_select_rpm10.setImageResource(R.drawable.gauge10rpm);
                        image_select_rpm15.setImageResource(R.drawable.gauge15rpm_non);
                    }
                });
                image_select_rpm15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sgauge[0] = 15;
                        image_select_rpm10.setImageResource(R.drawable.gauge10rpm_non);
                        image_select_rpm15.setImageResource(R.drawable.gauge15rpm);
                    }
                });

                // Saves the picked gauge code and sets the label to the matching range (10 gives
                // "10000", 15 gives "15000").
                tv_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (sgauge[0] == 10) {
                            Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[0], "gaugerpm10");
                            tv_status_gaugerpm.setText("10000");
                        } else if (sgauge[0] == 15) {
                            Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[0], "gaugerpm15");
                            tv_status_gaugerpm.setText("15000");
                        }

                        dialog_gauge.dismiss();

                    }
                });

                // Tapping outside does not close the dialog.
                dialog_gauge.setCanceledOnTouchOutside(false);
                dialog_gauge.show();

            }
        });

        btn_setting_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Setting.this);
                final View mView = getLayoutInflater().inflate(R.layout.fragment_language, null);
                mBuilder.setView(mView);
                final AlertDialog dialog_language = mBuilder.create();

                final Button language_thai = mView.findViewById(R.id.btn_thai);
                final Button language_eng = mView.findViewById(R.id.btn_eng);
                TextView language_save = mView.findViewById(R.id.tv_save_language);

                String language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);

                // 1 means Thai, 2 means English, and 0 means the stored word matched neither; in
                // that case save changes nothing.
                final int[] s_language = {0};

                Log.i("Checkrpm", "status : " + language);

                if (language.equals("thai")) {
                    s_language[0] = 1;
                    language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                    language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                } else if (language.equals("english")) {
                    s_language[0] = 2;
                    language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                    language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                }

                language_thai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        s_language[0] = 1;
                        language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                        language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                    }
                });

                language_eng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        s_language[0] = 2;
                        language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                        language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                    }
                });

                language_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Writes the language in both stores: the "thai"/"english" word through
                        // Adapter_Data for the labels, and the "th"/"en" code through LocalData
                        // for LocaleHelper. It then applies the code with updateView.
                        if (s_language[0] == 1) {
                            Adapter_Data.Save(getApplicationContext(), table_status_language, column_status_language[0], "thai");
                            localData.write("language","th");
                            updateView(localData.read("language"));

                            Configuration config = new Configuration();
                            config.locale = new Locale("th");

                        } else if (s_language[0] == 2) {
                            Adapter_Data.Save(getApplicationContext(), table_status_language, column_status_language[0], "english");
                            localData.write("language","en");
                            updateView(localData.read("language"));

                            Configuration config = new Configuration();
                            config.locale = new Locale("en");

                        }

                        dialog_language.dismiss();

                        // Restarts the activity so the new screen is built from scratch under the
                        // chosen language, including its title and labels.
                        finish();
                        Intent intent = new Intent(Setting.this, Setting.class);
                        startActivity(intent);

                    }
                });

                dialog_language.setCanceledOnTouchOutside(false);
                dialog_language.show();

            }
        });

        btn_setting_temperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Setting.this);
                final View mView = getLayoutInflater().inflate(R.layout.fragment_temperature, null);
                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();

                final Button button_minus = mView.findViewById(R.id.btn_minus);
                final Button button_plus = mView.findViewById(R.id.btn_plus);
                final TextView tv_resalt = mView.findViewById(R.id.tv_resalt_temp);
                final TextView ok = mView.findViewById(R.id.btn_ok_temperature);

                // Starts from the stored temperature string; plus and minus parse whatever this
                // label currently shows as an int.
                tv_resalt.setText(Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[2]));

                button_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops any running repeat first, so a tap and the timer never change the
                        // value together.
                        setStopAsyncTask_plus();
                        // Steps by one and clamps to 200, e.g. 200 becomes 201 and is pulled back
                        // to 200.
                        int plus = Integer.valueOf(tv_resalt.getText().toString());
                        plus++;
                        if (plus > 200) {
                            plus = 200;
                        }
                        tv_resalt.setText(String.valueOf(plus));
                    }
                });

                button_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setStopAsyncTask_plus();
                        // Steps down by one and clamps to 80, e.g. 80 becomes 79 and is pulled
                        // back to 80.
                        int minus = Integer.valueOf(tv_resalt.getText().toString());
                        minus--;
                        if (minus < 80) {
                            minus = 80;
                        }
                        tv_resalt.setText(String.valueOf(minus));
                    }
                });

                // Starts a repeating decrease (mode 2). Returning false leaves the press
                // unconsumed, so on release the click listener still runs; it stops the repeat and
                // steps one more time.
                button_minus.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        int temp = Integer.valueOf(tv_resalt.getText().toString());
                        setRepeatingAsyncTask_plus(temp, tv_resalt, 2);
                        return false;
                    }
                });

                // Same as the minus long press but in mode 1, so the value rises toward 200 until
                // release fires the click listener.
                button_plus.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        int temp = Integer.valueOf(tv_resalt.getText().toString());
                        setRepeatingAsyncTask_plus(temp, tv_resalt, 1);
                        return false;
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves exactly the text shown in the dialog and copies it to the main
                        // screen's temperature label.
                        Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[2], tv_resalt.getText().toString());

                        TextView textView = findViewById(R.id.status_temp);
                        textView.setText(tv_resalt.getText().toString());

                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });

        btn_temperature_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final AlertDialog.Builder mBuilder = new AlertDialog.Builder(Setting.this);
                final View mView = getLayoutInflater().inflate(R.layout.fragment_temperature_mode, null);
                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();

                final Button button_mode1 = mView.findViewById(R.id.btn_mode1);
                final Button button_mode2 = mView.findViewById(R.id.btn_mode2);
                TextView ok = mView.findViewById(R.id.tv_save_mode);

                // 1 or 2 is the chosen mode, and 0 means the stored mode matched neither; in that
                // case save writes nothing.
                final int[] s_mode = {0};

                String temperature_mode = Adapter_Data.Read(getApplicationContext(), table_status_temperature_mode, column_status_temperature_mode[0]);

                if (temperature_mode.equals("MODE1")) {
                    s_mode[0] = 1;
                    button_mode1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                    button_mode2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                } else if (temperature_mode.equals("MODE2")) {
                    s_mode[0] = 2;
                    button_mode1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                    button_mode2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                }

                button_mode1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        s_mode[0] = 1;
                        button_mode1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                        button_mode2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                    }
                });

                button_mode2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        s_mode[0] = 2;
                        button_mode1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                        button_mode2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                    }
                });

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Saves the mode code, then calls ck_status_language to refresh
                        // status_language from storage before choosing label text. English shows
                        // "MODE 1" with a space here.
                        if (s_mode[0] == 1) {
                            Adapter_Data.Save(getApplicationContext(), table_status_temperature_mode, column_status_temperature_mode[0], "MODE1");

                            TextView textView = findViewById(R.id.status_tempmode);
                            ck_status_language();
                            if (status_language == 1) {
                                textView.setText("โหมด 1");
                            } else if (status_language == 2) {
                                textView.setText("MODE 1");
                            }
                        } else if (s_mode[0] == 2) {
                            Adapter_Data.Save(getApplicationContext(), table_status_temperature_mode, column_status_temperature_mode[0], "MODE2");

                            TextView textView = findViewById(R.id.status_tempmode);
                            ck_status_language();
                            if (status_language == 1) {
                                textView.setText("โหมด 2");
                            } else if (status_language == 2) {
                                textView.setText("MODE 2");
                            }
                        }

                        dialog.dismiss();
                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });

        btn_setting_editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before this activity finishes and LoginName replaces it.
                status_nickname = 1;
                finish();
                Intent intent = new Intent(Setting.this, LoginName.class);
                startActivity(intent);
            }
        });

    }

    /**
     * Passes the short locale code ("en" or "th") to LocaleHelper.setLocale.
     */
    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        context.getResources();
    }

    /**
     * Maps the stored language word to status_language; only "thai" and "english" change it.
     */
    public void ck_status_language() {

        String language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);

        if (language.equals("thai")) {
            status_language = 1;
        } else if (language.equals("english")) {
            status_language = 2;
        }

    }

    /**
     * Returns true only if every character is an ASCII letter or digit, so an empty string returns
     * true. Example: "Car01" gives true, and "my car" gives false because of the space.
     */
    public boolean onlyLetters(String str) {
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * After 10 seconds, on the Timer's background thread, restarts the activity, refreshes this
     * instance, dismisses chang_name_ble and cancels the timer. Any exception inside is caught and
     * ignored.
     */
    void timeoutDeviceName() {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {

                    finish();
                    Intent intent = new Intent(Setting.this, Setting.class);
                    startActivity(intent);

                    Update_status();
                    Initid_button();

                    chang_name_ble.dismiss();
                    t.cancel();

                } catch (Exception e) {

                }
            }
        }, 10 * 1000);
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    /**
     * Creates the Handler on the calling thread, so each tick's update is posted to that thread's
     * looper. Num holds the running value across ticks. The first tick comes after 500 ms, then
     * one every 100 ms. Example in mode 1 from 198: the value goes to 199, then 200; the next tick
     * reaches 201, is clamped to 200 and stops the timer. Any other mode counts down to 80.
     */
    public void setRepeatingAsyncTask_plus(int StartValue, final TextView Text, final int mode) {
        final int Num[] = {StartValue};
        final Handler handler = new Handler();
        // Cancels any earlier repeat before timer_plus is replaced, so two timers never run at
        // once.
        setStopAsyncTask_plus();
        timer_plus = new Timer();
        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (mode == 1) {
                                Num[0]++;
                                if (Num[0] > 200) {
                                    Num[0] = 200;
                                    setStopAsyncTask_plus();
                                }
                            } else {
                                Num[0]--;
                                if (Num[0] < 80) {
                                    Num[0] = 80;
                                    setStopAsyncTask_plus();
                                }
                            }
                            Text.setText(String.valueOf(Num[0]));
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };
        timer_plus.schedule(task, 500, 100);
        // Set when the timer is scheduled, so a release before the first tick still stops it.
        check = true;
    }

    /**
     * This only cancels while a repeating task is scheduled. A Timer cannot be rescheduled
     * after cancel(), so each long press builds a new one in setRepeatingAsyncTask_plus.
     */
    public void setStopAsyncTask_plus() {
        if (check) {
            timer_plus.cancel();
            check = false;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

}// class

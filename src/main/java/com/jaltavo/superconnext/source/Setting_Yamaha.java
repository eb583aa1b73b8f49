/*
 * Shows and edits a settings screen. On creation it applies the saved locale, fills the status
 * labels from the Adapter_Data tables and attaches a dialog or action to the settings rows. Each
 * dialog reads the stored value to mark the current choice, keeps the pending choice where its
 * listeners can all reach it, and on save writes it back and updates the matching label. Saving a
 * language also writes a locale code to LocalData and restarts the activity so onCreate applies
 * it; an orientation change restarts it as well. Temperature steps between 80 and 200, by taps or
 * by a Timer that repeats while a button is held.
 */
package com.jaltavo.superconnext.source;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;
import com.jaltavo.superconnext.source.adapter.MultiplierList;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class Setting_Yamaha extends AppCompatActivity {
    /**
     * Set by ck_status_language: 1 for stored "thai", 2 for "english"; any other stored value
     * leaves it as it was.
     */
    int status_language;
    static int status_nickname_yamaha;
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    ListView listView;
    String[] list;
    int preSelectedIndex;
    MultiplierList adapter;
    /**
     * Timer of the hold-to-repeat in the temperature dialog; a new one is made per long press and
     * cancelled through setStopAsyncTask_plus.
     */
    Timer timer_plus;
    /**
     * Table and column names used by the dialog listeners: in column_setting, index 0 holds the
     * gauge choice and index 2 the temperature, and column_multiplier[0] holds the rpmx value
     * shown in status_rpmx.
     */
    String table_setting = "setting";
    String[] column_setting = {"RPM", "BLT", "temp"};
    String table_status_temperature_mode = "status";
    String[] column_status_temperature_mode = {"temperature_mode"};
    String table_multiplier = "status";
    String[] column_multiplier = {"rpmx"};
    String[] rpmx;
    String table_name = "name";
    String[] column_name = {"name"};
    /**
     * True from scheduling a repeat until setStopAsyncTask_plus cancels it, so timer_plus is only
     * touched while a repeat exists.
     */
    Boolean check=false;
    LocalData localData;
    /**
     * Kept from onCreate so the focus handler can set the system UI flags again.
     */
    View  decorView;

    @Override
    protected void attachBaseContext(Context base) {
        // The base context passes through LocaleHelper.onAttach with "en" before super stores it,
        // so every resource lookup of this activity goes through the returned context.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs each time the window regains focus, such as after one of the settings dialogs
        // closes, so the immersive full-screen flags are set again.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_yamaha);
        // Must be stored before any focus change arrives, since onWindowFocusChanged dereferences
        // decorView.
        decorView = getWindow().getDecorView();


        // Hides the status bar at window level from the start, before the first focus event
        // applies the immersive flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        localData = new LocalData(this);

        // On first run the locale code "en" is seeded, so updateView gets a stored code.
        if (localData.read("language") == null) {
            localData.write("language", "en");
        }
        // LocalData holds the locale code ("en" or "th"), while Adapter_Data holds the language
        // word ("english" or "thai") that Update_status reads; the language dialog writes both.
        updateView(localData.read("language"));

        // Labels are filled before the listeners are attached; several listeners capture the same
        // status views and update them after a save.
        Update_status();
        Initid_button();



        // Only a fresh start records the orientation. After a system recreate savedInstanceState
        // is non-null and lastOrientation stays 0, so onStart sees a change and restarts: rotating
        // to landscape gives current 2 against last 0.
        if (savedInstanceState == null) {
            lastOrientation = getResources().getConfiguration().orientation;
        }

    }



    /**
     * Reads language, gauge, rpmx, name, temperature mode and temperature from Adapter_Data and
     * fills the labels and the action bar title. Title and labels are set only for known values:
     * language "thai" or "english", gauge "gaugerpm10" or "gaugerpm15"; any other value leaves the
     * text already there.
     */
    @SuppressLint("SetTextI18n")
    public void Update_status(){

        String table_status_language = "status";
        String[] column_status_language = {"langauge"};
        String language = "";
        language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);

        String table_setting = "setting";
        String[] column_setting = {"RPM", "BLT", "temp"};
        String gaugerpm = "";
        gaugerpm = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[0]);

        String table_multiplier = "status";
        String[] column_multiplier = {"rpmx"};
        String rpmx = "";
        rpmx = Adapter_Data.Read(getApplicationContext(), table_multiplier, column_multiplier[0]);
        TextView status_rpmx = (TextView) findViewById(R.id.status_rpmx);


        String table_name = "name";
        String[] column_name = {"name"};
        String name = "";
        name = Adapter_Data.Read(getApplicationContext(), table_name, column_name[0]);


        String table_status_temperature_mode = "status";
        String[] column_status_temperature_mode = {"temperature_mode"};
        String temperature_mode = "";
        temperature_mode = Adapter_Data.Read(getApplicationContext(), table_status_temperature_mode, column_status_temperature_mode[0]);

        status_rpmx.setText(rpmx);

        // Needs an action bar from the theme, since requireNonNull throws when there is none. The
        // up arrow enabled here is handled in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        if (language.equals("thai")) {
            getSupportActionBar().setTitle("ตั้งค่า");

        } else if (language.equals("english")) {
            getSupportActionBar().setTitle("Setting");

        }
        getSupportActionBar().show();

        String temp = "";
        temp = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[2]);


        Log .i("language", "language " + language);
        TextView status_language = (TextView) findViewById(R.id.status_language);
        TextView status_rpm = (TextView) findViewById(R.id.status_rpm);
        TextView status_temp = (TextView) findViewById(R.id.status_temp);
        TextView status_name = (TextView) findViewById(R.id.status_name);
        TextView status_tempmode = (TextView) findViewById(R.id.status_tempmode);

        if (language.equals("thai")) {
            status_language.setText("ภาษาไทย");
        } else if (language.equals("english")) {
            status_language.setText("English");

        }
        // Stored codes map to the gauge full scale shown: "gaugerpm10" shows 10000 and
        // "gaugerpm15" shows 15000.
        if (gaugerpm.equals("gaugerpm10")) {
            status_rpm.setText("10000");
        } else if (gaugerpm.equals("gaugerpm15")) {
            status_rpm.setText("15000");
        }


        // Temperature and name are shown as stored, with no mapping.
        status_temp.setText(temp);
        status_name.setText(name);
    }


    //***********ตรวจสอบการหมุนจอ
    private int lastOrientation;

    @Override
    protected void onStart() {
        super.onStart();

        checkOrientationChanged();
    }

    /**
     * Compares with the orientation recorded in onCreate and restarts only on a difference, so a
     * plain stop and start in the same orientation keeps this instance.
     */
    private void checkOrientationChanged() {

        int currentOrientation = getResources().getConfiguration().orientation;

        if (currentOrientation != lastOrientation) {
            lastOrientation = currentOrientation;
            onScreenOrientationChange(currentOrientation);
        }
    }

    // Restarts the activity so the layout matches the new orientation
    private void onScreenOrientationChange(int aCurrentOrientation) {
         Log.i ( "Ooo", "current " + aCurrentOrientation );
         // Only portrait and landscape trigger a restart; any other orientation value leaves the
         // activity as it is. Both branches finish, start a fresh instance that records the new
         // orientation in onCreate, then refresh this instance's views.
         if (aCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
             finish ();
                Intent intent = new Intent ( Setting_Yamaha.this, Setting_Yamaha.class );
                startActivity ( intent );
                Update_status ();
                Initid_button ();
            }
            else if (aCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
             finish ();
                Intent intent = new Intent ( Setting_Yamaha.this, Setting_Yamaha.class );
                startActivity ( intent );
                Update_status ();
                Initid_button ();

            }

    }









    /**
     * Attaches listeners to the gauge, multiplier, language, temperature and name rows. Each tap
     * builds a new dialog from its layout and preselects the stored value. Touches outside the
     * dialog don't close it, so it closes through its own save or OK button.
     */
    @SuppressLint({"ResourceAsColor", "WrongConstant", "CheckResult"})
    public void Initid_button() {

        LinearLayout setting_select_gauge_rpm_layout = (LinearLayout) findViewById(R.id.btn_select_gauge_rpm);
        LinearLayout setting_select_language = (LinearLayout) findViewById(R.id.btn_select_language);
        LinearLayout setting_select_multiplier = (LinearLayout) findViewById(R.id.btn_select_multiplier);
        LinearLayout setting_temperature = (LinearLayout) findViewById(R.id.btn_temperature);
        LinearLayout setting_editname = (LinearLayout) findViewById(R.id.btn_editname);
        LinearLayout btn_tempmode = (LinearLayout) findViewById(R.id.btn_tempmode);
        // Captured by the gauge and multiplier dialogs, so a save updates the screen without
        // another read.
        TextView status_rpm = (TextView) findViewById(R.id.status_rpm);
        TextView status_rpmx = (TextView) findViewById(R.id.status_rpmx);


        //****************************************************//

        setting_select_gauge_rpm_layout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "WrongConstant"})
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Yamaha.this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.fragment_gauge, null);
                builder.setView(convertView);
                final AlertDialog dialog_gauge = builder.create();


                ImageButton image_select_rpm10 = (ImageButton) convertView.findViewById(R.id.select_rpm10);
                ImageButton image_select_rpm15 = (ImageButton) convertView.findViewById(R.id.select_rpm15);

                final String table_setting = "setting";
                final String[] column_setting = {"RPM", "BLT", "temp"};
                String status = "";
                status = Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[0]);
                // A one-element array lets the anonymous listeners below change the pending
                // choice: 10, 15, or 0 when the stored value is neither code.
                final int[] sgauge = {0};

                Log.i("Checkrpm", "status" + " : " + status);

                if (status.equals("gaugerpm10")) {// ดูดค่ามาเริ่มใหม่ว่าเป็น gaugerpm10 รือป่าว
                    sgauge[0] = 10;
                    image_select_rpm10.setImageResource(R.drawable.gauge10rpm);
                    image_select_rpm15.setImageResource(R.drawable.gauge15rpm_non);


                } else if (status.equals("gaugerpm15")) {
                    sgauge[0] = 15;
                    image_select_rpm10.setImageResource(R.drawable.gauge10rpm_non);
                    image_select_rpm15.setImageResource(R.drawable.gauge15rpm);


                }


                // Tapping an image only changes the pending choice and swaps the highlighted and
                // dimmed drawables; nothing is stored until save.
                image_select_rpm10.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        sgauge[0] = 10;
                        image_select_rpm10.setImageResource(R.drawable.gauge10rpm);
                        image_select_rpm15.setImageResource(R.drawable.gauge15rpm_non);
                    }
                });

                image_select_rpm15.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        sgauge[0] = 15;
                        image_select_rpm10.setImageResource(R.drawable.gauge10rpm_non);
                        image_select_rpm15.setImageResource(R.drawable.gauge15rpm);
                    }
                });




                TextView tv_gauge_save = (TextView) convertView.findViewById(R.id.tv_save);

                tv_gauge_save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {

                        // 10 saves "gaugerpm10" and shows 10000, and 15 saves "gaugerpm15" and
                        // shows 15000. With 0 (no known stored value and no tap) nothing is
                        // written and the dialog just closes.
                        if (sgauge[0] == 10) {
                            Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[0], "gaugerpm10"); // save
                            status_rpm.setText("10000");

                        } else if (sgauge[0] == 15) {

                            Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[0], "gaugerpm15"); // save
                            status_rpm.setText("15000");

                        }
                        dialog_gauge.dismiss();

                    }
                });

                dialog_gauge.setCanceledOnTouchOutside(false);
                dialog_gauge.show();


            }
        });



        //*********** เปลี่ยนค่า multiplier **********************************//

        setting_select_multiplier.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "WrongConstant"})
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Yamaha.this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.fragment_ckbox_multiplier, null);


                builder.setView(convertView);
                final AlertDialog dialog_multiplier = builder.create();

                // Multiplier choices handed to the adapter; the list allows a single checked row.
                final String[] values = new String[]{"50", "60", "70", "80", "90", "100"};


                adapter = new MultiplierList(getApplicationContext(),values);
                listView = (ListView) convertView.findViewById(R.id.listviwe_multiplier);
                listView.setAdapter(adapter);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);


                TextView multiplier_ok = (TextView) convertView.findViewById(R.id.multiplier_ok);
                // OK writes nothing itself: it reads rpmx back from the status table and shows it,
                // so the label shows whatever is stored when OK is pressed.
                multiplier_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        String rpmx = "";
                        rpmx = Adapter_Data.Read(getApplicationContext(), table_multiplier, column_multiplier[0]);
                        status_rpmx.setText(rpmx);

                        dialog_multiplier.dismiss();
                    }
                });

                dialog_multiplier.setCanceledOnTouchOutside(false);
                dialog_multiplier.show();
            }
        });


        //***********เปลี่ยนภาษา ******************************//

        setting_select_language.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "WrongConstant"})
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Yamaha.this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.fragment_language, null);
                builder.setView(convertView);

                final AlertDialog dialog_language = builder.create();

                Button language_thai = (Button) convertView.findViewById(R.id.btn_thai);
                Button language_eng = (Button) convertView.findViewById(R.id.btn_eng);
                String language = "";

                language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);// ดูดค่ามาเริ่มใหม่ว่าเป็นไรป่าว


                Log.i("language", "language" + " " + language);
                // Pending choice shared with the listeners: 1 for Thai, 2 for English, 0 if the
                // stored word is neither, in which case save writes nothing but still restarts.
                final int[] check_select_language = {0};
                if (language.equals("thai")) {
                    check_select_language[0] = 1;
                    language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                    language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                } else if (language.equals("english")) {
                    check_select_language[0] = 2;
                    language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                    language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                }


                // Selecting only recolours the two buttons and sets the pending choice; storage is
                // written on save.
                language_thai.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        check_select_language[0] = 1;
                        language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));
                        language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));


                    }
                });

                language_eng.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        check_select_language[0] = 2;
                        language_thai.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), android.R.color.darker_gray));
                        language_eng.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorselectlanguage));


                    }
                });


                TextView tv_save_language = (TextView) convertView.findViewById(R.id.tv_save_language);

                tv_save_language.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {


                        // Thai stores "thai" for Update_status and "th" for LocalData; English
                        // stores "english" and "en".
                        if (check_select_language[0] == 1) {
                            Adapter_Data.Save(getApplicationContext(), table_status_language, column_status_language[0], "thai"); // save
                            localData.write("language", "th");
                            updateView(localData.read("language"));
                            Configuration config = new Configuration();

                            config.locale = new Locale("th");
                        } else if (check_select_language[0] == 2) {
                            Adapter_Data.Save(getApplicationContext(), table_status_language, column_status_language[0], "english"); // save

                            localData.write("language", "en");
                            updateView(localData.read("language"));
                            Configuration config = new Configuration();

                            config.locale = new Locale("en");
                        }

                        dialog_language.dismiss();

                        // Finishing and starting a new instance makes onCreate run again, so
                        // updateView and Update_status pick up the new values and the title and
                        // labels switch language.
                        finish();
                        Intent intent = new Intent(Setting_Yamaha.this, Setting_Yamaha.class);
                        startActivity(intent);
                    }
                });

                dialog_language.setCanceledOnTouchOutside(false);
                dialog_language.show();

            }
        });



        //************เปลี่ยนค่าอุณหภูมิ ************************//

        setting_temperature.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"ResourceType", "WrongConstant"})
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_Yamaha.this);
                LayoutInflater inflater = getLayoutInflater();
                View convertView = inflater.inflate(R.layout.fragment_temperature, null);
                builder.setView(convertView);
                final AlertDialog dialog = builder.create();

                Button btn_minus = (Button) convertView.findViewById(R.id.btn_minus);
                Button btn_plus = (Button) convertView.findViewById(R.id.btn_plus);
                final TextView tv_resalt = (TextView) convertView.findViewById(R.id.tv_resalt_temp);

                TextView btn_ok_temp = (TextView) convertView.findViewById(R.id.btn_ok_temperature);

                // Starts from the stored temperature. The buttons parse this text on each step, so
                // the text view alone holds the pending value.
                tv_resalt.setText(Adapter_Data.Read(getApplicationContext(), table_setting, column_setting[2]));


                btn_plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        // Any hold-repeat is stopped first. The long-click listeners return false,
                        // so releasing a held button also delivers this click: the repeat stops
                        // and one more step is taken, e.g. held from 100 up to 105, the release
                        // gives 106.
                        setStopAsyncTask_plus(); // ยกเลืกกาารกด
                        int tempreturn = Integer.valueOf(tv_resalt.getText().toString());
                        // Upper bound 200: 199 becomes 200, and 200 stays 200.
                        int max = 200;
                        if( tempreturn+1 > max){
                            tempreturn=200;
                        }
                        else {
                            tempreturn = tempreturn + 1;
                        }
                        tv_resalt.setText(String.valueOf(tempreturn));
                    }
                });


                btn_minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {

                        setStopAsyncTask_plus(); //ยกเลืกกาารกด
                        int tempreturn = Integer.valueOf(tv_resalt.getText().toString());
                        // Lower bound 80: 81 becomes 80, and 80 stays 80.
                        int min = 80;
                        if( tempreturn-1 < min){
                            tempreturn=80;
                        }
                        else {
                            tempreturn = tempreturn - 1;
                        }

                        tv_resalt.setText(String.valueOf(tempreturn));
                    }
                });


                // Starts a repeat from the current text in direction 2, counting down. Returning
                // false leaves the press unconsumed, which is how the release later reaches
                // onClick and stops the repeat.
                btn_minus.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int tem = Integer.valueOf(tv_resalt.getText().toString());
                        setRepeatingAsyncTask_plus(tem, tv_resalt, 2); // ลบ ถ้าลบ ให้เป็น 2 ,กด ค้าง

                        return false;
                    }
                });

                btn_plus.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int tem = Integer.valueOf(tv_resalt.getText().toString());
                        setRepeatingAsyncTask_plus(tem, tv_resalt, 1);//ถ้าบราวกด ให้เป็น 1, กด ค้าง
                        return false;
                    }
                });



                btn_ok_temp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View View) {
                        // The text is saved as shown. Steps keep it within 80 to 200, but a start
                        // value that was never stepped is saved unchanged.
                        Adapter_Data.Save(getApplicationContext(), table_setting, column_setting[2], tv_resalt.getText().toString()); // save
                        // เซ็ท ค่า
                        TextView setTemperature = (TextView) findViewById(R.id.status_temp);
                        setTemperature.setText(tv_resalt.getText().toString());
                        dialog.dismiss();

                    }
                });

                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

            }
        });



        //****************************************************//
        setting_editname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Static, set to 1 just before this activity finishes and LoginName starts; being
                // static, it stays set after this instance is gone.
                status_nickname_yamaha = 1;
                finish();
                Intent intent = new Intent(Setting_Yamaha.this, LoginName.class);
                startActivity(intent);
            }
        });



    }

    /**
     * lang is a locale code such as "en" or "th" read from LocalData; it goes to
     * LocaleHelper.setLocale together with this activity.
     */
    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        context.getResources();



    }

    /**
     * Maps the stored language word to status_language with the same codes as the language dialog:
     * "thai" gives 1, "english" gives 2.
     */
    public void ck_status_language(){
        String language = "";
        language = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        if (language.equals("thai")) {
            status_language = 1;
        } else if (language.equals("english")) {
            status_language = 2;
        }

    }
    @Override
    public void onBackPressed() {

        // Back only finishes this activity, without the default handling.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the up arrow enabled in Update_status is handled here, and it closes the activity;
        // other items go to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);

    }




    /**
     * While a button is held, steps the number in tv_resalt every 100 ms after a 500 ms delay;
     * down_plus 1 counts up and any other value counts down. The count lives in Num, seeded from
     * temp, and each tick writes it to the view. Held plus from 195: 196 at 0.5 s, 200 at 0.9 s,
     * then the tick at 1.0 s gives 201, which is clamped to 200 and cancels the timer.
     */
    @SuppressLint("LongLogTag")
    public void setRepeatingAsyncTask_plus(int temp, TextView tv_resalt, int down_plus) {

        final int[] Num = {temp};
        //down_plus = down  หรือ upper


        final Handler handler = new Handler();
        // Each call stops the repeat still running and replaces timer_plus.
        setStopAsyncTask_plus();
        timer_plus = new Timer();

        final TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the Timer's own thread, and views may only change on the UI
                // thread, so each tick is posted to the Handler made on the calling UI thread.
                handler.post(new Runnable() {
                    public void run() {
                        try {

                            //******************************//
                            if (down_plus == 1) { // ขนบวก
                                Num[0] = Num[0] + 1;
                                int max = 200;

                                // Past the bound the value is clamped and the timer cancelled, so
                                // the last tick writes the bound itself.
                                if (Num[0] > max) {
                                    Num[0] = 200;
                                    setStopAsyncTask_plus();
                                }

                                tv_resalt.setText(String.valueOf(Num[0]));
                            } else {// ขนลบ
                                Num[0] = Num[0] - 1;
                                int min = 80;
                                if (Num[0] < min) {
                                    Num[0] = 80;
                                    setStopAsyncTask_plus();
                                }

                                tv_resalt.setText(String.valueOf(Num[0]));
                            }
                            //******************************//
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        timer_plus.schedule(task, 500, 100); // Initial delay 500 ms
        // Set when the timer is scheduled, so a release before the first tick still stops it.
        check = true;
    }


    /**
     * This cancels the repeating timer only while one is scheduled (check is true), and then
     * clears the flag. A Timer cannot be restarted after cancel, so a new long press always builds
     * a new one.
     */
    public void setStopAsyncTask_plus() {

        if ( check == true ) {
            timer_plus.cancel();
            check=false;
        }
    }



}

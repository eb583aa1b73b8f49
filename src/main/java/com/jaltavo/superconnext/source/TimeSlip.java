/*
 * Shows the result of a timed run as a slip. On creation it reads the stored split times and
 * speeds from the local database, fills the labels and stamps the current date and time, then
 * sends every stored split with device, car and location details to a server as one JSON object.
 * The accuracy value kept by SpeedTest picks the satellite icon and hides the 60 ft and 100 m
 * times when it is 1 or more. An edit dialog and a color picker change three free-text lines whose
 * text, size and color live in static fields. The capture and share buttons render the slip layout
 * to a bitmap, then save it or pass it to a share chooser.
 */
package com.jaltavo.superconnext.source;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;
import com.jaltavo.superconnext.source.adapterColor.ColorAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All run data on screen is read from the database in onCreate, and nothing updates it while the
 * activity stays open, so a newer run appears only when the activity is created again.
 */
public  class TimeSlip extends AppCompatActivity  implements TimeSlipDetail.OnFragmentInteractionListener{
    //show time
    TextView time60ft,time100,time201,time402,time1000,time2000,runfinish,time,edit,detail;
    /**
     * These views and strings are static, so the edited lines, font sizes and colors outlive this
     * activity instance and reappear when the slip is reopened in the same process; line one
     * starts from the nickname each time.
     */
    static EditText edittext1,edittext2,edittext3,fontsize1,fontsize2,fontsize3;
    static TextView topspd_line1,topspd_line2,topspd_line3;
    static Button btn_color1,btn_color2,btn_color3;
    /**
     * Hold the text from the last OK in the edit dialog; edtext1 to edtext3 receive the same
     * values, and those are what onCreate and the dialog read back.
     */
    static String line1,line2,line3;
    static String edtext1,edtext2,edtext3,font_line1,font_line2,font_line3;
    /**
     * Indexes into colorArray for the three lines; 11 is its last entry, R.color.Black, so the
     * lines start black until a color is picked. Choosecolor writes these as soon as a swatch is
     * tapped, not when the edit dialog is confirmed.
     */
    static  int color1 = 11;
    static  int color2 = 11;
    static  int color3 = 11;
    String nickname,speedtoptest;
    /**
     * Output of ReadTable; each call replaces all three, so onCreate reads them back immediately
     * after every call.
     */
    static String distance_data , timerun_data,speed_data;
    /**
     * The 17 table names, in an order the callers rely on. Indexes 0 to 5 are the 100 m to 2000 m
     * splits, 6 to 14 the 40 to 200 km/h marks, 15 is 50 m and 16 is 60 ft. ReadTable and LoadData
     * take an index into this array, so reordering it changes which split each label and JSON key
     * receives.
     */
    static String[] table_time_slip = {"d_100","d_201","d_402","d_1000","d_1500","d_2000","g_40","g_60",
            "g_80","g_100","g_120","g_140","g_160","g_180","g_200","d_50","d_60ft"};
    /**
     * Column order matters: index 0 is distance, 1 run time, 2 speed, and 3 to 5 are RPM, AFR and
     * temperature, which only LoadData reads.
     */
    static String[] column_time_slip = {"distane","TimeRun","speed","RPM","AFR","Temp"};
    static String table_income = "income";
    static String[] column_income = {"RPM","SPD","TPS_Degree","TPS_volt","ECT_Celsius","ECT_Volt","IAT_Celsius","IAT_Volt","MAP_kPa","MAP_volt","ISC","Injector","IG_Degree","Baro","AFR","Trim","Status"};
    static String table_timeslip_speedtop = "speedtop";
    static  String[] column_timeslip_speedtop = {"speedtop"};
    /**
     * Set to 1 or 2 by ck_status_language from the stored language word; the labels themselves are
     * finally decided by SpeedTest.status_language.
     */
    static int status_language;
    //change language
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    //change language
    LocalData localData;
    String table_name = "name";
    String[] column_name = {"name"};
    ConstraintLayout layoutContent;
    View decorView;
    Spinner spinner;
    /**
     * Twelve color resources, indexes 0 to 11. Positions picked in the color grid are used
     * directly as indexes, so the grid may offer no more than these twelve.
     */
    int[] colorArray = { R.color.Red,R.color.Orange,R.color.Yellow,R.color.Pink,R.color.Green,R.color.LightBlue,R.color.Blue,
            R.color.Purple,R.color.Brown,R.color.DarkGreyLight,R.color.Grey,R.color.Black };
    int color_position;
    ArrayAdapter<CharSequence> adaptercolor;
    // store data to web
    private SendDataHttp sendDataHttp = new SendDataHttp();
    //    data table
    private String distance_json,speed_json,timerun_json,rpm_json,afr_json,temp_json;
    //    data table

    //    Accurecy satellite
    ImageView image_accurecy;
    //    Accurecy satellite
    Button btn_back;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is always wrapped with English here, whatever LocalData stores under
        // "language".
        String language = "en";
        super.attachBaseContext(LocaleHelper.onAttach(newBase, language));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied each time focus returns, for example after a dialog or the share chooser
        // closes, because the hidden bars can come back while another window has focus. decorView
        // is set in onCreate before the window can gain focus.
        if (hasFocus) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_timeslip);

        decorView = getWindow().getDecorView();
        // Fullscreen plus keep-screen-on while this window is visible, so the slip stays lit while
        // it is read or captured.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        //		language selected
        localData = new LocalData(this);

        // First-run default: with no stored value, English is written, so the read on the next
        // line gets a value.
        if (localData.read("language") == null) {
            localData.write("language", "en");
        }
        updateView(localData.read("language"));

//        Read database
        nickname = Adapter_Data.Read(getApplicationContext(),table_name,column_name[0]);
        // Read once here and sent unchanged as top_speed; the slip itself does not display it.
        speedtoptest = Adapter_Data.Read(getApplicationContext(), table_timeslip_speedtop, column_timeslip_speedtop[0]);

        //View Data
        layoutContent = (ConstraintLayout) findViewById(R.id.layoutview);
        //Button
        final ImageButton capture_bt = (ImageButton)findViewById(R.id.btn_capture);
        final ImageButton btn_share = (ImageButton) findViewById(R.id.btn_share);
        edit = (TextView) findViewById(R.id.btn_edit);
        detail = (TextView) findViewById(R.id.btn_detail);

        //Button back
        btn_back = (Button) findViewById(R.id.btn_back_timeslip);

        //    Accurecy satellite
        image_accurecy = (ImageView) findViewById(R.id.image_accurecy_timeslip);
        // Must run after image_accurecy is bound, because it sets that view's icon.
        ckaccurecy();
        //    Accurecy satellite

        //        Check Status Language
        ck_status_language();

        // Button back
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeSlip.this.finish();
            }
        });

        time60ft = (TextView) findViewById(R.id.time60ft);
        time100 = (TextView) findViewById(R.id.time100m);
        time201 = (TextView) findViewById(R.id.time201m);
        time402 = (TextView) findViewById(R.id.time402m);
        time1000 = (TextView) findViewById(R.id.time1000m);
        time2000 = (TextView) findViewById(R.id.time2000m);
        runfinish = (TextView) findViewById(R.id.runfinish);

        //TopSpeed
        topspd_line1 = (TextView) findViewById(R.id.topspd_line1);
        topspd_line2 = (TextView) findViewById(R.id.topspd_line2);
        topspd_line3 = (TextView) findViewById(R.id.topspd_line3);
        // Because these fields are static, the 14 sp default applies only the first time in the
        // process; later openings keep the sizes last confirmed in the edit dialog.
        if (font_line1 == null) {
            this.font_line1 = String.valueOf(14);
        }
        if (font_line2 == null) {
            this.font_line2 = String.valueOf(14);
        }
        if (font_line3 == null) {
            this.font_line3 = String.valueOf(14);
        }

        //        60 ft timerun_data
        ReadTable(16);
        // An accuracy value of 1 or more, the same range that turns the icon yellow or red,
        // replaces the 60 ft and 100 m times with a warning; only a value below 1 shows them.
        if (SpeedTest.ckaccurecy >= 1){
            time60ft.setText("poor gps signal");
        }else {
            time60ft.setText(timerun_data + "         ");
        }

        //        100 m timerun_data
        ReadTable(0);
        if (SpeedTest.ckaccurecy >= 1){
            time100.setText("poor gps signal");
        }else {
            time100.setText(timerun_data + "         ");
        }

        //        201 m timerun_data
        ReadTable(1);
        // Longer splits are shown with their speed and are not hidden on poor accuracy. For
        // example, a stored time 9.8 and speed 120 read as "9.8 @120 km/h".
        time201.setText(timerun_data + " @"+ speed_data+ " km/h");

        //        402 m timerun_data
        ReadTable(2);
        time402.setText(timerun_data + " @"+ speed_data+ " km/h");

        //        1000 m timerun_data
        ReadTable(3);
        time1000.setText(timerun_data + " @"+ speed_data+ " km/h");

        //        2000 m timerun_data
        ReadTable(5);
        time2000.setText(timerun_data + " @"+ speed_data+ " km/h");

        //        run finish
        runfinish.setText((int)SpeedTest.runtimefinish+" m");

        //        TOP name
        this.edtext1 = this.nickname;
        topspd_line1.setText(this.edtext1);
        topspd_line2.setText(this.edtext2);
        topspd_line3.setText(this.edtext3);
        // setTextSize(float) takes scaled pixels, so the stored string "14" gives 14 sp text. The
        // string must parse as a number.
        topspd_line1.setTextSize(Float.parseFloat(this.font_line1));
        topspd_line2.setTextSize(Float.parseFloat(this.font_line2));
        topspd_line3.setTextSize(Float.parseFloat(this.font_line3));
        // The stored index picks a resource from colorArray, which ContextCompat resolves to the
        // actual color value.
        topspd_line1.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[this.color1]));
        topspd_line2.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[this.color2]));
        topspd_line3.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[this.color3]));

        //        date and time
        DateandTime();

        // capture
        capture_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capture();
            }
        });

        //======================================== Share ========================================//
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share();
            }
        });

        //======================================== Click Detail ========================================//
        detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap adds a new TimeSlipDetail to the fragment_detail_timeslip container.
                // addToBackStack makes the back key remove that fragment before it finishes the
                // activity.
                getFragmentManager().beginTransaction().add(R.id.fragment_detail_timeslip, new TimeSlipDetail()).addToBackStack(null).commit();
            }
        });

        //======================================== Click Edit popup ========================================//
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog view is inflated on every tap, so the static edit fields and
                // color buttons are rebound to the views of the dialog now open.
                AlertDialog.Builder alert = new AlertDialog.Builder(TimeSlip.this);
                final View editview = getLayoutInflater().inflate(R.layout.fragment_edittimeslip, null);
                alert.setView(editview);
                final AlertDialog alertDialog = alert.create();

//      Button edit  ok
                final TextView edit_btn = (TextView) editview.findViewById(R.id.btn_edit_ok);

//      Button
                btn_color1 = (Button) editview.findViewById(R.id.btn_color1);
                btn_color2 = (Button) editview.findViewById(R.id.btn_color2);
                btn_color3 = (Button) editview.findViewById(R.id.btn_color3);
                btn_color1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Choosecolor(btn_color1);
                    }
                });
                btn_color2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Choosecolor(btn_color2);
                    }
                });
                btn_color3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Choosecolor(btn_color3);
                    }
                });

//      EditText and Fontsize
                edittext1 = (EditText) editview.findViewById(R.id.edittext1);
                edittext2 = (EditText) editview.findViewById(R.id.edittext2);
                edittext3 = (EditText) editview.findViewById(R.id.edittext3);
                fontsize1 = (EditText) editview.findViewById(R.id.fontsize1);
                fontsize2 = (EditText) editview.findViewById(R.id.fontsize2);
                fontsize3 = (EditText) editview.findViewById(R.id.fontsize3);

                // The dialog opens with each line's current text and size, including sizes that
                // defaulted to 14.
                edittext1.setText(TimeSlip.this.edtext1);
                edittext2.setText(TimeSlip.this.edtext2);
                edittext3.setText(TimeSlip.this.edtext3);

                fontsize1.setText(TimeSlip.this.font_line1);
                fontsize2.setText(TimeSlip.this.font_line2);
                fontsize3.setText(TimeSlip.this.font_line3);

//      BUTTON Color
                btn_color1.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorArray[color1]));
                btn_color2.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorArray[color2]));
                btn_color3.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorArray[color3]));
//      Button Submit Text

                edit_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Text is applied exactly as typed; an empty field clears that line of the
                        // slip.
                        line1 = edittext1.getText().toString();
                        line2 = edittext2.getText().toString();
                        line3 = edittext3.getText().toString();

                        font_line1 = fontsize1.getText().toString();
                        font_line2 = fontsize2.getText().toString();
                        font_line3 = fontsize3.getText().toString();

                        topspd_line1.setText(line1);
                        topspd_line2.setText(line2);
                        topspd_line3.setText(line3);

//          Edit font  EDIT
                        if (!font_line1.equals("")){

                        }else {
                            font_line1 = String.valueOf(14) ;
                        }
                        topspd_line1.setTextSize(Float.parseFloat(font_line1));
                        edtext1 = line1;
                        // Colors reach the lines only here and in onCreate. A color picked before
                        // the dialog is dismissed by an outside touch stays in color1 but shows on
                        // the slip only after the next OK or the next time the slip opens.
                        topspd_line1.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[color1]));

                        if (!font_line2.equals("")){

                        }else {
                            font_line2 = String.valueOf(14) ;
                        }
                        topspd_line2.setTextSize(Float.parseFloat(font_line2));
                        edtext2 = line2;
                        topspd_line2.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[color2]));

                        if (!font_line3.equals("")){

                        }else {
                            font_line3 = String.valueOf(14) ;
                        }
                        topspd_line3.setTextSize(Float.parseFloat(font_line3));
                        edtext3 = line3;
                        topspd_line3.setTextColor(ContextCompat.getColor(getApplicationContext(), colorArray[color3]));
//          Edit font  EDIT

                        alertDialog.cancel();
                    }
                });
                // A touch outside dismisses the dialog without applying any text or size.
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });
        // Called on every creation of the activity, so each opening or recreation of the slip
        // sends the data again.
        sendjsonTimeSlip();
    }

    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(getApplicationContext(), lang);
        Resources resources = context.getResources();
    }

    /**
     * Stamps the slip with the moment it is built, as "[day/month/year hour:minute:second]" on a
     * 24-hour clock in the device's default time zone. It is called once from onCreate, so the
     * stamp does not change while the slip stays open.
     */
    public void DateandTime (){
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm:ss");
        String date = sdf1.format(cal.getTime());
        String time1 = sdf2.format(cal.getTime());

        this.time = (TextView) findViewById(R.id.datetime);
        time.setText("["+date+" " +time1 +"]");
    }

    /**
     * tableIndex must be a valid table_time_slip index, from 0 to 16. The results are left in the
     * static distance_data, timerun_data and speed_data fields.
     */
    private void ReadTable(int tableIndex){
        distance_data = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[0]);
        timerun_data = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[1]);
        speed_data = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[2]);
    }

    /**
     * Same reads as ReadTable plus the RPM, AFR and temperature columns: six reads per call, one
     * per column_time_slip entry. Results go to instance fields used only for the upload, so the
     * static values used for the labels are left untouched.
     */
    private void LoadData(int tableIndex){
        distance_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[0]);
        timerun_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[1]);
        speed_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[2]);
        rpm_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[3]);
        afr_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[4]);
        temp_json = Adapter_Data.Read(getApplicationContext(), table_time_slip[tableIndex], column_time_slip[5]);
    }

    //    Accuracy signal
    public void ckaccurecy(){
        // Thresholds: above 30 is red, 1 to 30 is yellow, below 1 is green; for example, 12 gives
        // yellow and 45 gives red. The checks run from the highest range down, so a value above 30
        // never reaches the yellow branch.
        if (SpeedTest.ckaccurecy >30) {
            image_accurecy.setImageResource(R.drawable.sat_red);
        }
        else if (SpeedTest.ckaccurecy >= 1) {
            image_accurecy.setImageResource(R.drawable.sat_yellow);
        }
        else {
            image_accurecy.setImageResource(R.drawable.sat_green);
        }
    }
    //    Accuracy signal

    //======================================== Capture & Share Screeshot ========================================//
    private void capture (){
        // Renders layoutContent into an ARGB_8888 bitmap of its measured size; layout is called
        // with that size so the view's bounds match the bitmap before draw paints into it. This
        // needs the view to be measured, as it is once the slip is on screen, since createBitmap
        // rejects a width or height of zero.
        Bitmap screenShot = Bitmap.createBitmap(layoutContent.getMeasuredWidth(), layoutContent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        layoutContent.layout(0, 0, layoutContent.getMeasuredWidth(), layoutContent.getMeasuredHeight());
        layoutContent.draw(canvas);
        // The name carries the capture time to the second, in year-month-day_hour-minute-second
        // order, so saved files sort by time.
        String filename = "screenshot"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        try {
            // saveImages can throw IOException. The catch only logs the stack trace and skips the
            // flash, so a failed save gives no on-screen feedback.
            ScreenShot.saveImages(this, screenShot, filename);
            // The flash plays only once the image is saved.
            EffectCapture2();
        }catch (IOException e){
            e.printStackTrace();
        }

    }

    //    capture normal
    public void EffectCapture (){
        // Shows the flash overlay and hides it after 150 ms through a Handler on the calling
        // thread's looper, normally the main thread.
        final ImageView flash = (ImageView) findViewById(R.id.flash);
        flash.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        Runnable hideflash = new Runnable() {
            @Override
            public void run() {
                flash.setVisibility(View.GONE);
                overridePendingTransition(R.transition.flash_in, R.transition.flash_out);
            }
        };
        handler.postDelayed(hideflash,150);
    }

    //    capture fading
    public void EffectCapture2(){

        final ImageView flash = (ImageView) findViewById(R.id.flash);
        flash.setVisibility(View.VISIBLE);
        // Fades the flash from opaque to transparent over 50 ms. The end callback sets it GONE
        // because the animation alone does not change visibility, and the view would be drawn
        // again at full alpha once the fade ends.
        Animation animation = new AlphaAnimation(1.0f,0.0f);
        animation.setDuration(50);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                flash.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        flash.startAnimation(animation);
    }

    //======================================== Share Screenshot ========================================//
    private void share (){
        // Same rendering and naming as capture, but ScreenShot.store writes the bitmap into the
        // directory from getMainDirectoryName, and the resulting File is shared with no flash.
        Bitmap screenShot = Bitmap.createBitmap(layoutContent.getMeasuredWidth(), layoutContent.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenShot);
        layoutContent.layout(0, 0, layoutContent.getMeasuredWidth(), layoutContent.getMeasuredHeight());
        layoutContent.draw(canvas);
        String filename = "screenshot"+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        // Store the bitmap under the given name, then share the stored file
        shareScreenshot(ScreenShot.store(screenShot,filename,ScreenShot.getMainDirectoryName(this)));

    }

    private void shareScreenshot(File screenshot) {
        // The authority string must match a FileProvider declared for this app, and the file must
        // lie in one of that provider's configured paths; otherwise getUriForFile throws
        // IllegalArgumentException. The content URI lets the receiving app open the image without
        // a raw file path.
        Uri screenshotUri = FileProvider.getUriForFile(this,"com.jaltavo.superconnext.source.provider", screenshot);
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("image/*");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.sharing_text));
        sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        // createChooser lets the user pick the receiving app every time. The subject is empty and
        // the body text comes from the sharing_text string.
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
    }

    //======================================== Check digits only ========================================//
    public  boolean onlyDigits(String str) {
        // Returns true only if every character is an ASCII digit: "123" gives true, "12.5" and
        // "-3" give false, and an empty string gives true because the loop never runs. A null
        // argument throws from toCharArray.
        char[] chars = str.toCharArray();

        char c;
        for (int x = 0; x < chars.length; x++) {
            c = chars[x];

            if ((c < '0' || c > '9')) {
                return false;
            }
        }
        return true;
    }

//        Check Status Language
    private void ck_status_language() {
//        Read database
        String language = Adapter_Data.Read(getApplicationContext(),table_status_language,column_status_language[0]);
        if (language.equals("thai")){
            this.status_language = 1;
            this.detail.setText("รายละเอียด");
            this.edit.setText("เพิ่มข้อมูล");
        }
        else if (language.equals("english")){
            this.status_language = 2;
            this.detail.setText("Detail");
            this.edit.setText("Edit");
        }
        //check status
        if (SpeedTest.status_language == 1){
            this.detail.setText("<< รายละเอียด >>");
            this.edit.setText("<< เพิ่มข้อมูล >>");
            this.btn_back.setText("กลับ");
        }  else if (SpeedTest.status_language == 2){
            this.detail.setText("<< Detail >>");
            this.edit.setText("<< Edit >>");
            this.btn_back.setText("BACK");
        }
    }
//        Check Status Language

    @Override
    public void onFragmentInteractiondetail(Uri uri) {

    }

    //======================================== send jason to web ========================================//
    public void sendjsonTimeSlip() {
        // create object json
        JSONObject jsonObjectDistancerunFinish = new JSONObject();
        try {
            jsonObjectDistancerunFinish.put("product","SuperConnext");
            jsonObjectDistancerunFinish.put("phone",MainActivity.phone);
            jsonObjectDistancerunFinish.put("id",MainActivity.iddevice);
            jsonObjectDistancerunFinish.put("car_brand",MainActivity.car);
            jsonObjectDistancerunFinish.put("car_plug",MainActivity.car_plug);
            jsonObjectDistancerunFinish.put("nickname",nickname);

            //Top speed
            jsonObjectDistancerunFinish.put("top_speed",speedtoptest);

            jsonObjectDistancerunFinish.put("unique_id",MainActivity.sUniqueID);
            // Location
            jsonObjectDistancerunFinish.put("latitude",SpeedTest.speedtestLocation_latitude);
            jsonObjectDistancerunFinish.put("longitude",SpeedTest.speedtestLocation_longitude);
            jsonObjectDistancerunFinish.put("satellite",MainActivity.accuracy1);
            jsonObjectDistancerunFinish.put("firmware",MainActivity.versionFW);
            jsonObjectDistancerunFinish.put("version",MainActivity.versionSW);


            //Type
            jsonObjectDistancerunFinish.put("type","TimeSlip");


            //Time run and speed data
            // 60 ft time
            LoadData(16);
            jsonObjectDistancerunFinish.put("60ft_time",timerun_json);
            jsonObjectDistancerunFinish.put("60ft_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("60ft_afr",afr_json);
            jsonObjectDistancerunFinish.put("60ft_temp",temp_json);
            jsonObjectDistancerunFinish.put("60ft_gps",speed_json);
            jsonObjectDistancerunFinish.put("60ft_distance",distance_json);

            //50m time
            LoadData(15);
            jsonObjectDistancerunFinish.put("50m_time",timerun_json);
            jsonObjectDistancerunFinish.put("50m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("50m_afr",afr_json);
            jsonObjectDistancerunFinish.put("50m_temp",temp_json);
            jsonObjectDistancerunFinish.put("50m_gps",speed_json);
            jsonObjectDistancerunFinish.put("50m_distance",distance_json);

            //100m time
            LoadData(0);
            jsonObjectDistancerunFinish.put("100m_time",timerun_json);
            jsonObjectDistancerunFinish.put("100m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("100m_afr",afr_json);
            jsonObjectDistancerunFinish.put("100m_temp",temp_json);
            jsonObjectDistancerunFinish.put("100m_gps",speed_json);
            jsonObjectDistancerunFinish.put("100m_distance",distance_json);

            //201m time
            LoadData(1);
            jsonObjectDistancerunFinish.put("201m_time",timerun_json);
            jsonObjectDistancerunFinish.put("201m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("201m_afr",afr_json);
            jsonObjectDistancerunFinish.put("201m_temp",temp_json);
            jsonObjectDistancerunFinish.put("201m_gps",speed_json);
            jsonObjectDistancerunFinish.put("201m_distance",distance_json);

            //402m time
            LoadData(2);
            jsonObjectDistancerunFinish.put("402m_time",timerun_json);
            jsonObjectDistancerunFinish.put("402m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("402m_afr",afr_json);
            jsonObjectDistancerunFinish.put("402m_temp",temp_json);
            jsonObjectDistancerunFinish.put("402m_gps",speed_json);
            jsonObjectDistancerunFinish.put("402m_distance",distance_json);

            //1000m time
            LoadData(3);
            jsonObjectDistancerunFinish.put("1000m_time",timerun_json);
            jsonObjectDistancerunFinish.put("1000m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("1000m_afr",afr_json);
            jsonObjectDistancerunFinish.put("1000m_temp",temp_json);
            jsonObjectDistancerunFinish.put("1000m_gps",speed_json);
            jsonObjectDistancerunFinish.put("1000m_distance",distance_json);

            //1500m time
            LoadData(4);
            jsonObjectDistancerunFinish.put("1500m_time",timerun_json);
            jsonObjectDistancerunFinish.put("1500m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("1500m_afr",afr_json);
            jsonObjectDistancerunFinish.put("1500m_temp",temp_json);
            jsonObjectDistancerunFinish.put("1500m_gps",speed_json);
            jsonObjectDistancerunFinish.put("1500m_distance",distance_json);

            //2000m time
            LoadData(5);
            jsonObjectDistancerunFinish.put("2000m_time",timerun_json);
            jsonObjectDistancerunFinish.put("2000m_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("2000m_afr",afr_json);
            jsonObjectDistancerunFinish.put("2000m_temp",temp_json);
            jsonObjectDistancerunFinish.put("2000m_gps",speed_json);
            jsonObjectDistancerunFinish.put("2000m_distance",distance_json);

            //40 km time
            LoadData(6);
            jsonObjectDistancerunFinish.put("40kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("40kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("40kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("40kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("40kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("40kmh_distance",distance_json);

            //60 km time
            LoadData(7);
            jsonObjectDistancerunFinish.put("60kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("60kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("60kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("60kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("60kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("60kmh_distance",distance_json);

            //80 km time
            LoadData(8);
            jsonObjectDistancerunFinish.put("80kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("80kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("80kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("80kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("80kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("80kmh_distance",distance_json);

            //100 km time
            LoadData(9);
            jsonObjectDistancerunFinish.put("100kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("100kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("100kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("100kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("100kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("100kmh_distance",distance_json);

            //120 km time
            LoadData(10);
            jsonObjectDistancerunFinish.put("120kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("120kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("120kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("120kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("120kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("120kmh_distance",distance_json);

            //140 km time
            LoadData(11);
            jsonObjectDistancerunFinish.put("140kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("140kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("140kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("140kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("140kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("140kmh_distance",distance_json);

            //160 km time
            LoadData(12);
            jsonObjectDistancerunFinish.put("160kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("160kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("160kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("160kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("160kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("160kmh_distance",distance_json);

            //180 km time
            LoadData(13);
            jsonObjectDistancerunFinish.put("180kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("180kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("180kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("180kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("180kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("180kmh_distance",distance_json);

            //200 km time
            LoadData(14);
            jsonObjectDistancerunFinish.put("200kmh_time",timerun_json);
            jsonObjectDistancerunFinish.put("200kmh_rpm",rpm_json);
            jsonObjectDistancerunFinish.put("200kmh_afr",afr_json);
            jsonObjectDistancerunFinish.put("200kmh_temp",temp_json);
            jsonObjectDistancerunFinish.put("200kmh_gps",speed_json);
            jsonObjectDistancerunFinish.put("200kmh_distance",distance_json);


            // Reached only if every put succeeded; a JSONException jumps to the catch, which logs
            // it and sends nothing.
            sendDataHttp.sendData(jsonObjectDistancerunFinish);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //======================================== send jason to web ========================================//

    //======================================== Choose Color ========================================//
    public void Choosecolor(final Button colorButton) {
        // Opens a grid of swatches for one line's color button; the tapped position both repaints
        // the button and becomes that line's colorArray index.
        AlertDialog.Builder alert = new AlertDialog.Builder(TimeSlip.this);
        final View colorView = getLayoutInflater().inflate(R.layout.fragment_timeslip_color, null);
        alert.setView(colorView);
        final AlertDialog alertcolor = alert.create();

        //Colum grid
        final GridView grid = (GridView) colorView.findViewById(R.id.listGridView);
        grid.setAdapter(new ColorAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Log.i("color","color = "+position);

                colorButton.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), colorArray[position]));
                // The button reference says which line the pick belongs to: btn_color1 sets
                // color1, and so on. A button matching none of the three changes only its own
                // background and no stored index.
                if (colorButton == btn_color1){
                    color1 = position ;
                }else if (colorButton == btn_color2){
                    color2 = position ;
                }else if (colorButton == btn_color3){
                    color3 = position ;
                }

                alertcolor.cancel();
            }
        });

        // Outside touches do not close the picker, so it ends on a swatch tap or the back key.
        alertcolor.setCanceledOnTouchOutside(false);
        alertcolor.show();
    }
    //======================================== Choose Color ========================================//
}

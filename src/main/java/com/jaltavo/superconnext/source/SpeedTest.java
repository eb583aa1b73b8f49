/*
 * Runs a GPS-timed acceleration test inside a fragment. The static location() method receives each
 * fix and moves a state machine held in `state` through four stages: waiting for a steady start
 * fix, an accelerometer stability check, waiting for the car to move, and timing the run. While
 * timing, it interpolates when each distance target (18.288 m to 2000 m) and each speed target (40
 * to 200 km/h) was crossed, and saves each crossing with Adapter_Data into its own table_time_slip
 * row. A run ends past 2050 m, when speed falls more than 5 km/h below the top speed, or after
 * STOP is held for a second; it then passes the sensor and GPS logs to CalG and opens the TimeSlip
 * activity. Nearly all state, views included, lives in static fields shared by the UI code, timer
 * callbacks and location(). So onCreateView must assign the views, and startTime must run
 * setDefault, Newarray_Sensor and progressCreate, before any fix is processed.
 */
package com.jaltavo.superconnext.source;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Geocoder;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.jaltavo.superconnext.source.Helper.LocaleHelper;
import com.jaltavo.superconnext.source.datalogger.DataLoggerManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTest extends Fragment {
    private static final String TAG_HOME_FRAGMENT = "tag_home_fragment";
    public static final long MILLIS_TO_HOURS = 3600000;
    public static final long MILLIS_TO_MINUTES = 60000;
    private static DataLoggerManager dataLogger;
    public static MainActivity main = new MainActivity();
    ProgressBar progressBar;
    Geocoder geocoder;

    static double timeNowLoop = 0;
    /**
     * Time base of the run, in the units of MainActivity.timegps. It is -1 until the first fix in
     * state 3 that is at least 5 m from the start, which sets it; TimeRun is measured from it.
     * TimeLoop overwrites it with wall-clock milliseconds.
     */
    static double oldMilli = -1;
    /**
     * Stays -1 until checkDistance sees the fix that first passes 402 m and sets it to that fix's
     * timegps. TimeRunGPS is measured from it.
     */
    static double oldMilliGPS = -1;
    static boolean statusLocation0 = false;
    static double distance = 0;
    static boolean statusStart = false;
    static boolean statusRunLocation = false;
    /**
     * Crossing time for each distance target. A value of 0 means the target is not yet reached, so
     * checkDistance records each target at most once per run; setDefault zeroes them all.
     */
    static double timeNow_60ft = 0;
    static double timeNow_50 = 0;
    static double timeNow_100 = 0;
    static double timeNow_201 = 0;
    static double timeNow_402 = 0;
    static double timeNow_1000 = 0;
    static double timeNow_1500 = 0;
    static double timeNow_2000 = 0;
    /**
     * These three hold values from the previous fix in state 3 or 4: straight-line distance in m,
     * GPS speed in m/s, and TimeRun. The interpolators treat them as the start of the interval
     * that the current fix ends.
     */
    static double distanceInMetersOld = 0;
    static double oldGPS = 0;
    static double oldTime = 0;

    /**
     * Crossing time for each speed target, with the same 0-means-pending rule as the timeNow_
     * fields.
     */
    static double timeGPS_200 = 0;
    static double timeGPS_180 = 0;
    static double timeGPS_160 = 0;
    static double timeGPS_140 = 0;
    static double timeGPS_120 = 0;
    static double timeGPS_100 = 0;
    static double timeGPS_80 = 0;
    static double timeGPS_60 = 0;
    static double timeGPS_40 = 0;
    /**
     * Estimated seconds spent covering the ground before timing began. CalStart sets it on the
     * first fix of state 4, and every interpolated crossing time adds it.
     */
    static double Tstart = 0;
    static double S1start = 0;
    static double V1start = 0;
    static double V2start = 0;
    /**
     * Rows for saveall, by index: 0 to 5 are the distance targets 100, 201, 402, 1000, 1500 and
     * 2000 m; 6 to 14 are the speed targets 40 to 200 km/h; 15 is 50 m and 16 is 18.288 m.
     * startTime fills all 17 rows with "-" before a run.
     */
    static String[] table_time_slip = {"d_100", "d_201", "d_402", "d_1000", "d_1500", "d_2000",
            "g_40", "g_60", "g_80", "g_100", "g_120", "g_140", "g_160", "g_180", "g_200", "d_50", "d_60ft"};
    /**
     * saveall writes these columns in this order: distance, time, speed, then rpm, afr and temp
     * copied from the timeslip table.
     */
    static String[] column_time_slip = {"distane", "TimeRun", "speed", "RPM", "AFR", "Temp"};
    static String table_income_timeslip = "timeslip";
    static String[] column_income_timeslip = {"rpm", "afr", "temp"};
    static String table_timeslip_speedtop = "speedtop";
    static String[] column_timeslip_speedtop = {"speedtop"};
    static String table_timerun = "timerun";
    /**
     * checkDistance stores the raw TimeRun here when it reaches 1000, 1500 and 2000 m, in that
     * column order.
     */
    static String[] column_timerun = {"timerun", "timerun1500", "timerun2000"};
    /**
     * Highest km/h seen in state 4. setDefault sets it to 0.0, which has to happen before state 4
     * compares against it, because unboxing a null Double throws.
     */
    static Double speedtop;
    static double spd;
    static Sensor sensorG;
    private static Context mcontext;
    static Timer timer_btnstop;
    /**
     * coordinate0 is the start point, set on every matching fix of the steady-start check in state
     * 2, and straight-line distance is measured from it. coordinatesum is the previous fix, used
     * to add up the path length.
     */
    static Location coordinate0;
    static Location coordinate00;
    static Location coordinatesum;
    static long timelocation;
    static double runtimefinish = 0;
    static String speedtestLocation;
    static String speedtestLocation_latitude;
    static String speedtestLocation_longitude;
    static double TimeRun = 0;
    static double TimeRunGPS = 0;
    static long lastDown = 0;
    static long lastDurtion = 0;
    static TextView tv_time;
    static TextView tv_speed;
    static TextView tv_distance;
    static int state_stopDatalog = 0;
    /**
     * Receives the accelerometer lists and GPS lists when a run ends, through dataGsensor and
     * calFinalCrossGGPS.
     */
    static CalGSensor2 CalG = new CalGSensor2();
    static ImageView bg_spdtest;
    /**
     * A separately built instance, used here only so that static location() can call the instance
     * method CkAccurecy.
     */
    static SpeedTest accuracyCheck = new SpeedTest();
    /**
     * Countdown number shown while STOP is held. It starts at 1, and setStop_timer_btnstop puts it
     * back to 1.
     */
    static int num = 1;
    static int state_Timer = 0;
    /**
     * Length of the latest fix-to-fix step. distanceSum adds these steps into a path length, which
     * is used past 410 m.
     */
    static double distanceInMetersSum = 0;
    static double distanceInMeters1 = 0;
    static double distance1 = 0;
    static double distance2 = 0;
    static double distance3 = 0;
    static double distanceSum = 0;
    static Button btn_closfragment;
    static Button btn_close_dialog;
    /**
     * Run stage driven by location(): 0 idle, 1 first fix, 2 waiting for a steady position, 33
     * waiting for the accelerometer check, 3 waiting to move 5 m, 4 timing.
     */
    static int state;
    /**
     * startTime sets this to 1 together with state, and clearstate clears it. A lost connection
     * ends the run only while both are nonzero.
     */
    static int swready;
    static int lati0;
    static int lati1;
    static int longi0;
    static int longi1;
    static int status_language;
    /**
     * Penalty total built up by CkAccurecy, reset to 0 when state 1 is left.
     */
    static int ckaccurecy;
    /**
     * Consecutive fixes in state 2 whose rounded position matched the previous one.
     */
    static int startcounter;
    static int state_gravity;
    static TextView startBT;
    static ImageView btn_info;
    static TextView text_time;
    static TextView text_speed;
    static TextView text_distance;
    static SensorManager sensorManager;
    static Sensor sensorA;
    /**
     * Latest fix's speed, accuracy, distance and time for the sensor log. The value -1.1 marks
     * that no new fix arrived since the last sampling tick; TimeLoopsensor records the values and
     * then puts the marker back.
     */
    static double demospeed = -1.1;
    static double demoAccurecy = -1.1;
    static double demoDistane = -1.1;
    static double demoTimegps = -1.1;
    static double demoEy;
    static boolean flagcalstart = false;
    static boolean statusTimeLoop = false;
    static TextView textView_2k;
    static TextView timeLB;
    static TextView distanceLB;
    static AlertDialog.Builder dialogBuilder;
    static Timer timer;
    static AlertDialog progressDialog;
    static Boolean dialogclose;
    static TextView title_text_dialog;
    static SensorEvent motionA;
    static SensorEvent motionG;
    /**
     * Accelerometer x, y, z and tilt angle, one entry per sampling tick. The ary_ lists also get
     * one entry per tick, so one index links a sensor sample to the GPS values of that tick.
     */
    static ArrayList<Double> ex;
    static ArrayList<Double> ey;
    static ArrayList<Double> ez;
    static ArrayList<Double> exz;
    static ArrayList<Double> ary_spd;
    static ArrayList<Double> ary_accurecy;
    static ArrayList<Double> ary_distane;
    static ArrayList<Double> ary_timegps;
    static ArrayList<SensorEvent> ary_sensor;
    static ArrayList<String> ary_string;
    static String log;
    static AlertDialog dialog;
    static ProgressDialog nDialog;
    static Intent time_slip;
    static SendDataHttp sendDataHttp = new SendDataHttp();
    /**
     * Latest accelerometer reading, written by accelListenerG and read by the sampling timer.
     */
    static double Gx;
    static double Gy;
    static double Gz;
    static ImageView gpsImage;
    static TextView tv_lat;
    static TextView tv_longi;
    static TextView Speed;
    static TextView acc;
    static TextView ck;
    static TextView finalTV;
    static TextView tv_x;
    static TextView tv_y;
    static TextView tv_z;
    static Timer timeui;
    static AlertDialog.Builder dialogBuilder_Info;
    static AlertDialog dialog_Info;
    static ImageView gsensorImage;
    static TextView gpstext;
    static TextView gsensortext;
    static LinearLayout linearLayout;
    /**
     * Stability-check phase in TimeLoopsensor: 0 needs a base angle, 1 samples while within 2
     * degrees of it, 2 means the check passed.
     */
    static int statecheck = 0;
    static ImageView Imageaccurecy;
    static Timer timesensor;
    /**
     * Set to 1 once the stability check passes; location() waits for it in state 33.
     */
    static int stateGsensor = 0;
    /**
     * Count of in-range samples in the stability check; 300 counts as 100 percent.
     */
    static int item = 0;
    static double angle;
    static int i = 0;
    /**
     * Reference tilt for the stability check. A value of 0 means it has not been taken yet, so the
     * next tick copies the current angle into it.
     */
    static double baseangle = 0;
    /**
     * True during the 1.5 s pause after movement is detected; sampling is skipped until the
     * delayed reset clears it.
     */
    static boolean isResetting = false;

    RelativeLayout bg_sw;
    TextView sw_auto;
    TextView sw_gear;
    ImageView sw_select;
    Boolean st_btn;
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    private OnFragmentInteractionListener mListener;
    /**
     * Back button handler. It cancels any hold-to-stop countdown, stops and resets the run,
     * restarts MainActivity's repeating task and clears its locationstate flag, then removes this
     * fragment.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lastDown = System.currentTimeMillis();
            if (state_Timer == 1) {
                setStop_timer_btnstop();
            }

            statusRunLocation = false;
            setDefault();
            clearstate();
            MainActivity.mainactivity.setRepeatingAsyncTask();
            MainActivity.locationstate = false;
            getFragmentManager().beginTransaction().remove(SpeedTest.this).commit();
        }
    };

    // Low-pass filter state used by addSamples
    private float timeConstant = 0.18f;
    /**
     * addSamples recomputes this from timeConstant and dt on every call before reading it.
     */
    private float alpha = 0.9f;
    private float dt = 0;
    private float timestamp = System.nanoTime();
    /**
     * timestampOld is set only here, when the object is built, so the dt in addSamples is an
     * average over the object's whole life.
     */
    private float timestampOld = System.nanoTime();
    private float[] gravity = new float[]{0, 0, 0};
    private float[] linearAcceleration = new float[]{0, 0, 0};
    private float[] input = new float[]{0, 0, 0};
    /**
     * Samples seen so far. While it is 0 on the first call, dt becomes infinite and alpha becomes
     * 0.
     */
    private int count = 0;

    public SpeedTest() {

    }

    public static SpeedTest newInstance() {
        SpeedTest fragment = new SpeedTest();
        return fragment;
    }

    /**
     * Linear interpolation through the points (x1, y1) and (x2, y2), giving the y value at x = y;
     * calSpeedGPS and calGPSTime use the same formula. Example: (10, 2) and (20, 4) at 15 give b =
     * (-5)(-2)/(-10) = -1, so the result is 3.
     */
    private static double calDistanceTime(Double x1, Double y1, Double x2, Double y2, int y) {
        double b = (x1 - y) * (y1 - y2) / (x1 - x2);
        return y1 - b;
    }

    private static double calSpeedGPS(Double x1, Double y1, Double x2, Double y2, int y) {

        double b = (x1 - y) * (y1 - y2) / (x1 - x2);
        return y1 - b;
    }

    private static double calGPSTime(Double x1, Double y1, Double x2, Double y2, int y) {

        double b = (x1 - y) * (y1 - y2) / (x1 - x2);
        return y1 - b;
    }

    /**
     * Inverse interpolation: gives the x at which the line through the two points reaches the y
     * value y. With (10, 2), (20, 4) and y = 3, b = (-10)(-1)/(-2) = -5, so the result is 15.
     */
    private static double calDistanceGPS(Double x1, Double y1, Double x2, Double y2, int y) {

        double b = (x1 - x2) * (y1 - y) / (y1 - y2);
        return x1 - b;
    }

    /**
     * Entry point for each GPS fix, with speed in m/s. It updates the live speed and the accuracy
     * icon, ends the run if the connection is lost, then advances the state machine one step.
     * Every stage reads and writes the shared static fields, so fixes must be delivered one at a
     * time, in order.
     */
    public static void location(Double speed, Double latitude, Double longitude, Double accuracy, Long timegps, Boolean isConnected) {
        Log.i("check speed test :", " Locations");
        // Converts m/s to km/h for display and for the speed targets; 25 m/s shows as 90.
        spd = speed * 3.6;
        tv_speed.setText(String.format("%.0f", spd));
        setImageaccurecy();
        // Truncating to five decimal places lets state 2 treat tiny coordinate jitter as the same
        // position; for example 13.756331 becomes 1375633.
        lati1 = (int) (latitude * 100000);
        longi1 = (int) (longitude * 100000);

        // On a lost connection, this branch tears down the run and leaves state at 0, so the state
        // switch below does nothing for this fix.
        if (state != 0 && swready != 0) {

            if (!isConnected) {
                progressDialog.dismiss();
                lastDown = System.currentTimeMillis();
                if (state_Timer == 1) {
                    setStop_timer_btnstop();
                }

                statusRunLocation = false;
                setStoptimerSensor();
                setDefault();
                clearstate();

                MainActivity.mainactivity.setRepeatingAsyncTask();
                MainActivity.locationstate = false;

                MainActivity.mainactivity.removeFragment("SPEEDTEST");
                MainActivity.mainactivity.Alartconnectfail();
            }
        }

        if (state == 0) {

        } else if (state == 1) {
            // The first fix after startTime only records the rounded position that state 2
            // compares against.
            state = 2;
            startcounter = 0;
            ckaccurecy = 0;
            lati0 = lati1;
            longi0 = longi1;
        } else if (state == 2) {

            // While the rounded position stays the same, the start point is moved to the newest
            // fix; any change resets the count and takes the new position as the reference.
            if (lati0 == lati1 && longi0 == longi1) {
                coordinate0 = new Location("point A");
                coordinate0.setLatitude(latitude);
                coordinate0.setLongitude(longitude);
                coordinatesum = new Location("point A");
                coordinatesum.setLatitude(latitude);
                coordinatesum.setLongitude(longitude);
                startcounter++;
            } else {
                startcounter = 0;
                lati0 = lati1;
                longi0 = longi1;
            }

            // A count above 3 needs four consecutive matching fixes. The GPS line is then marked
            // done and accelerometer sampling starts.
            if (startcounter > 3) {
                progressShow2(true, false);
                startDeviceMotion();
                state = 33;
            }

        } else if (state == 33) {

            // Waits for TimeLoopsensor to finish the stability check. It then marks both checks
            // done, closes the dialog and plays a sound after 1 s, and shows a GO label, which is
            // removed once the car has moved 5 m.
            if (stateGsensor == 1) {
                progressShow2(true, true);
                timedelayprogress(1000);

                TextView goText = new TextView(mcontext);
                LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(250, 250);
                goText.setLayoutParams(parms);
                goText.setGravity(Gravity.CENTER);
                if (status_language == 1) {
                    goText.setText("ไป");
                } else if (status_language == 2) {
                    goText.setText("GO");
                }
                goText.setTextSize(40);
                goText.setPadding(10, 10, 10, 10);
                Drawable draw = mcontext.getResources().getDrawable(R.drawable.radius);
                goText.setBackground(draw);
                goText.setTextColor(Color.WHITE);
                if (linearLayout != null) {
                    linearLayout.addView(goText);
                }

                state = 3;
            }

        } else if (state == 3) {
            // Each fix in states 3 and 4 adds to the accuracy penalty.
            accuracyCheck.CkAccurecy();

            Location coordinate1 = new Location("point C");
            coordinate1.setLatitude(latitude);
            coordinate1.setLongitude(longitude);
            // Distance from the start point, used only to decide when the car has left it.
            double startDistance = coordinate0.distanceTo(coordinate1);

            demospeed = speed;
            demoAccurecy = accuracy;
            demoDistane = startDistance;
            demoTimegps = timegps;

            // Start timing only once the car has moved at least 5 m from the start point
            if (!(startDistance < 5)) {
                if (linearLayout != null) {
                    linearLayout.removeAllViews();
                }

                // The time base is set only when it is still -1, so on the first moving fix
                // TimeRun is 0.
                if (oldMilli == -1) {
                    oldMilli = MainActivity.timegps;
                }

                Location coordinate2 = new Location("point B");
                coordinate2.setLatitude(latitude);
                coordinate2.setLongitude(longitude);
                // distanceInMeters1 is the straight-line distance from the start, while
                // distanceInMetersSum is the step from the previous fix; distanceSum adds up these
                // steps.
                distance1 = distanceInMeters1 = coordinate0.distanceTo(coordinate2);

                // calculate the distance between point 1 and 2 in meters
                Location coordinateSum1 = new Location("point B");
                coordinateSum1.setLatitude(latitude);
                coordinateSum1.setLongitude(longitude);
                distanceInMetersSum = coordinatesum.distanceTo(coordinateSum1);

                // Tells state 4 to estimate Tstart from this fix's distance and speed.
                flagcalstart = true;
                TimeRun = MainActivity.timegps - oldMilli;
                distance = distanceInMeters1;
                distanceSum += distanceInMetersSum;
                coordinatesum = coordinateSum1;

                tv_distance.setText(String.format("%.2f", distance));

                // These become the "previous fix" values that state 4 interpolates from.
                distanceInMetersOld = distance;
                oldGPS = speed;
                oldTime = TimeRun;
                tv_time.setText(timeshow(oldTime));
                state = 4;

            }

        } else if (state == 4) {
            Location coordinate2 = new Location("point B");
            coordinate2.setLatitude(latitude);
            coordinate2.setLongitude(longitude);
            distanceInMeters1 = coordinate0.distanceTo(coordinate2);

            // calculate the distance between point 1 and 2 in meters
            Location coordinateSum1 = new Location("point B");
            coordinateSum1.setLatitude(latitude);
            coordinateSum1.setLongitude(longitude);
            distanceInMetersSum = coordinatesum.distanceTo(coordinateSum1);

            accuracyCheck.CkAccurecy();
            demospeed = speed;
            demoAccurecy = accuracy;
            demoDistane = distanceInMeters1;
            demoTimegps = timegps;

            // Runs once, on the first fix of state 4. distanceInMetersOld and oldGPS still hold
            // the state 3 fix, so Tstart estimates how long that first stretch took.
            if (flagcalstart == true) {
                flagcalstart = false;
                Tstart = CalStart(distanceInMetersOld, speed, oldGPS);
            }


            // Elapsed time is the difference between this fix's GPS time and the time base.
            TimeRun = MainActivity.timegps - oldMilli;
            distanceSum += distanceInMetersSum;
            coordinatesum = coordinateSum1;
            distance = distanceInMeters1;

            // Below 410 m, both speed and distance targets use the straight-line distance. At 410
            // m and beyond, only distance targets are checked, and they use the summed path
            // distance and TimeRunGPS, the time since the fix that passed 402 m.
            if (distanceInMeters1 < 410) {

                // checkGPS is given km/h (spd), while checkDistance is given the raw m/s speed;
                // the interpolators depend on these units.
                checkGPS(TimeRun, distance, spd);
                checkDistance(TimeRun, distance, speed);
                distanceInMetersOld = distance;
            } else {
                if (distanceInMeters1 > 402) {
                    TimeRunGPS = MainActivity.timegps - oldMilliGPS;
                    checkDistance(TimeRunGPS, distanceSum, speed);
                    distanceInMetersOld = distance;
                }
            }

            // Above 2050 m the run ends, and return skips the display and top-speed updates for
            // this fix.
            if (distance > 2050) {
                stopProcessIntent();
                return;
            }

            oldGPS = speed;
            oldTime = TimeRun;
            tv_time.setText(timeshow(oldTime));
            tv_distance.setText(String.format("%.2f", distance));

            // A new top speed is saved right away, together with where it happened, for the JSON
            // upload.
            if (spd > speedtop) {
                speedtop = spd;
                Adapter_Data.Save(mcontext, table_timeslip_speedtop, column_timeslip_speedtop[0], String.valueOf(speedtop));
                speedtestLocation = latitude + "," + longitude;
                speedtestLocation_latitude = String.valueOf(latitude);
                speedtestLocation_longitude = String.valueOf(longitude);

            } else if (spd < speedtop - 5) {
                stopProcessIntent();
            }

        } else {
            // Any other state value drops back to idle.
            clearstate();
        }
    }

    /**
     * Returns the state machine to idle; location() then ignores fixes until startTime sets state
     * 1 again.
     */
    public static void clearstate() {
        state = 0;
        swready = 0;
    }

    /**
     * Records at most one distance target per fix: the largest pending target the distance has
     * reached. If a fix jumps from 95 m to 205 m, 201 m is recorded now and 100 m on the next fix,
     * interpolated from that fix's pair.
     */
    private static void checkDistance(Double TimeRunT, Double distanceN, Double speed) {
        if (distanceN >= 2000 && timeNow_2000 == 0) {
            // The two calls share the same inputs: with true the result is the crossing time in
            // seconds, with false the speed in km/h.
            timeNow_2000 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 2000.0, true);
            Double spd2k = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 2000.0, false);
            double time2000gsensor = spd2k;
            saveall(5, 2000.0, timeNow_2000, spd2k);
            textView_2k.setVisibility(View.VISIBLE);

            Adapter_Data.Save(mcontext, table_timerun, column_timerun[2], String.valueOf(TimeRunT));

        } else if (distanceN >= 1500 && timeNow_1500 == 0) {
            timeNow_1500 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 1500.0, true);
            Double spd1500 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 1500.0, false);

            double time1500gsensor = spd1500;

            saveall(4, 1500.0, timeNow_1500, spd1500);

            Adapter_Data.Save(mcontext, table_timerun, column_timerun[1], String.valueOf(TimeRunT));

        } else if (distanceN >= 1000 && timeNow_1000 == 0) {
            timeNow_1000 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 1000.0, true);
            Double spd1000 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 1000.0, false);

            double time1000gsensor = spd1000;

            saveall(3, 1000.0, timeNow_1000, spd1000);

            Adapter_Data.Save(mcontext, table_timerun, column_timerun[0], String.valueOf(TimeRunT));

        } else if (distanceN >= 402 && timeNow_402 == 0) {
            // Starts the TimeRunGPS clock that location() uses for distance targets past 410 m.
            oldMilliGPS = MainActivity.timegps;
            timeNow_402 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 402.0, true);
            Double spd402 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 402.0, false);

            double time402gsensor = spd402;

            saveall(2, 402.0, timeNow_402, spd402);

        } else if (distanceN >= 201 && timeNow_201 == 0) {

            timeNow_201 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 201.0, true);
            Double spd201 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 201.0, false);

            double time201gsensor = spd201;

            saveall(1, 201.0, timeNow_201, spd201);

        } else if (distanceN >= 100 && timeNow_100 == 0) {

            timeNow_100 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 100.0, true);
            Double spd100 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 100.0, false);

            double time100gsensor = spd100;

            saveall(0, 100.0, timeNow_100, spd100);

        } else if (distanceN >= 50 && timeNow_50 == 0) {
            timeNow_50 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 50.0, true);
            Double spd50 = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 50.0, false);

            double time50gsensor = spd50;

            saveall(15, 50.0, timeNow_50, spd50);

        } else if (distanceN >= 18.288 && timeNow_60ft == 0) {
            timeNow_60ft = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 18.288, true);

            Double spd60ft = calFollowDistance(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 18.288, false);

            double time60ftgsensor = spd60ft;

            saveall(16, 18.288, timeNow_60ft, spd60ft);

        }
    }

    /**
     * Records at most one speed target per fix, the highest pending one reached, with speed in
     * km/h. The time and the distance at the crossing come from calFollowSpeed.
     */
    private static void checkGPS(Double TimeRunT, Double distanceN, Double speed) {
        if (speed >= 200 && timeGPS_200 == 0) {
            timeGPS_200 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 200.0, true);

            Double dis200 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 200.0, false);

            // For speed targets the interpolated distance goes in the distance column, and the
            // target speed in the speed column.
            saveall(14, dis200, timeGPS_200, 200.0);
        } else if (speed >= 180 && timeGPS_180 == 0) {

            timeGPS_180 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 180.0, true);
            Double dis180 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 180.0, false);

            saveall(13, dis180, timeGPS_180, 180.0);
        } else if (speed >= 160 && timeGPS_160 == 0) {

            timeGPS_160 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 160.0, true);
            Double dis160 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 160.0, false);

            saveall(12, dis160, timeGPS_160, 160.0);
        } else if (speed >= 140 && timeGPS_140 == 0) {
            timeGPS_140 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 140.0, true);
            Double dis140 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 140.0, false);

            saveall(11, dis140, timeGPS_140, 140.0);
        } else if (speed >= 120 && timeGPS_120 == 0) {

            timeGPS_120 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 120.0, true);
            Double dis120 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 120.0, false);

            saveall(10, dis120, timeGPS_120, 120.0);
        } else if (speed >= 100 && timeGPS_100 == 0) {

            timeGPS_100 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 100.0, true);
            Double dis100 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 100.0, false);

            saveall(9, dis100, timeGPS_100, 100.0);
        } else if (speed >= 80 && timeGPS_80 == 0) {

            timeGPS_80 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 80.0, true);

            Double dis80 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 80.0, false);

            saveall(8, dis80, timeGPS_80, 80.0);
        } else if (speed >= 60 && timeGPS_60 == 0) {
            timeGPS_60 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 60.0, true);
            Double dis60 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 60.0, false);

            saveall(7, dis60, timeGPS_60, 60.0);
        } else if (speed >= 40 && timeGPS_40 == 0) {
            timeGPS_40 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 40.0, true);
            Double dis40 = calFollowSpeed(distanceN, distanceInMetersOld, TimeRunT, oldTime, speed, oldGPS, 40.0, false);

            saveall(6, dis40, timeGPS_40, 40.0);
        }
    }

    /**
     * Converts km/h to m/s; for example, 90 becomes 25.
     */
    private static double kmTOm(Double speed) {
        return (speed * 1000) / 3600;
    }

    /**
     * Time to cover distanceN: at constant speed when both speeds are equal, otherwise sqrt(2d/a),
     * with a taken as the speed difference. For example, d = 8 and speeds 6 and 2 give a = 4 and t
     * = sqrt(16/4) = 2.
     */
    private static Double calFollowStart(Double distanceN, Double speed, Double NewSpeed) {

        kmTOm(speed);
        kmTOm(NewSpeed);
        double an = speed - NewSpeed;
        double t;

        if (NewSpeed.equals(speed)) {
            t = distanceN / NewSpeed;
        } else {
            t = Math.sqrt(((distanceN * 2) / (an)));
        }


        return t;
    }

    /**
     * Estimates the time spent covering dis when the speed at its end is V1. It averages the
     * constant-speed time dis/V1 with the constant-acceleration time. The second one simplifies to
     * 2·dis/V1, so the result is 1.5·dis/V1. Example: dis = 6, V1 = 4 gives 1.5 and 3, so 2.25 s.
     * A V1 of 0 gives an infinite result; S1 is not read.
     */
    private static Double CalStart(Double dis, Double S1, Double V1) {
        double CalT = dis / V1;
        double a1 = Math.pow(V1, 2) / (2 * dis);
        double tnow = Math.sqrt((2 * dis) / a1);
        return (CalT + tnow) / 2;
    }

    /**
     * Estimates when distance NewDis was crossed between the previous fix and this one. An exact
     * hit returns the current time or speed directly. Otherwise the time is the previous TimeRun
     * in seconds, plus endt, plus Tstart. With Timeset false it returns the current fix speed in
     * km/h, not an interpolated value.
     */
    private static Double calFollowDistance(Double distanceN, Double distanceOld, Double TIme, Double oldTime, Double speed, Double oldspeed, Double NewDis, boolean Timeset) {
        if (NewDis.equals(distanceN) && Timeset == true) {
            return TIme + Tstart;
        } else if (NewDis.equals(distanceN) && Timeset == false) {
            return speed;
        }

        kmTOm(speed);
        kmTOm(oldspeed);
        double an = (speed - oldspeed);
        double sn = (NewDis - distanceOld);
        double t = 0;

        // Solves s = v0·t + a·t²/2 for t, treating the speed change between fixes as a. Example:
        // distanceOld 95, target 100, speeds 10 then 12: a = 2, s = 5, checkn = 120, t2 = 10.954,
        // t = 0.477. The constant-speed estimate is 5/11 = 0.455, so endt = 0.466 s.
        double checkn = oldspeed * oldspeed + 2 * (an) * sn;
        double t2 = Math.sqrt(Math.abs(checkn));
        // With equal speeds, t is 0, so endt is half of sn divided by that speed.
        if (oldspeed.equals(speed)) {
            t = 0;
        } else {
            t = (t2 - oldspeed) / (an);
        }

        // average of the constant-speed estimate and the constant-acceleration estimate
        double endt = (sn / ((oldspeed + speed) / 2) + t) / 2;
        if (Timeset == true) {
            return oldTime / 1000 + endt + Tstart;
        } else {
            return speed * 3.6;
        }

    }

    /**
     * This estimates when a speed target was crossed, and the distance at that point. speed and
     * NewSpd are converted from km/h to m/s first, for example 90 km/h becomes 25 m/s; oldspeed is
     * oldGPS, already in m/s.
     */
    private static Double calFollowSpeed(Double distanceN, Double distanceOld, Double TIme, Double oldTime, Double speed, Double oldspeed, Double NewSpd, boolean Timeset) {
        // The exact-hit test uses Double.equals, so only a speed exactly equal to the target takes
        // these returns.
        if (NewSpd.equals(speed) && Timeset == true) {
            return TIme + Tstart;
        } else if (NewSpd.equals(speed) && Timeset == false) {
            return distanceN;
        }

        double speedMs = kmTOm(speed);
        double oldspeedMs = oldspeed;
        double newSpdMs = kmTOm(NewSpd);
        double S0 = speedMs - oldspeedMs;
        double TS0S1 = (((newSpdMs * newSpdMs) - (oldspeedMs * oldspeedMs)) / (2 * (S0))) * ((TIme - oldTime) / 1000);
        // tt is the share of the speed gap between the fixes that lies below the target, capped at
        // 1, and it is added as seconds. Example: oldGPS 15 m/s and spd 72 km/h (20 m/s), target
        // 60 km/h (16.67 m/s): S0 = 5, tt = 0.333. Over a 1 s interval, TS0S1 = (277.8 - 225)/10 =
        // 5.28 m.
        double tt = ((newSpdMs - oldspeedMs) / (S0));
        if (tt > 1) {
            tt = 1;
        }

        if (Timeset == true) {
            return (oldTime / 1000 + tt) + Tstart;
        } else {
            // With Timeset false the result is the distance at the crossing. It is the previous
            // distance plus (vt² − v0²)·Δt / (2·Δv), in m/s and s.
            return distanceOld + TS0S1;
        }
    }

    /**
     * Writes one target row: distance with no decimals, time with three (2.3456 becomes "2.346"),
     * speed with no decimals. The rpm, afr and temp strings are copied exactly as read from the
     * timeslip table.
     */
    private static void saveall(int job_time_slip, Double distanceN, Double TimeRunT, Double spn) {
        String getrpm = Adapter_Data.Read(mcontext, table_income_timeslip, column_income_timeslip[0]);
        String getafr = Adapter_Data.Read(mcontext, table_income_timeslip, column_income_timeslip[1]);
        String gettemp = Adapter_Data.Read(mcontext, table_income_timeslip, column_income_timeslip[2]);
        String dis = String.format("%.0f", distanceN);
        String time = String.format("%.3f", TimeRunT);
        String spn_log = String.format("%.0f", spn);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[0], dis);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[1], time);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[2], spn_log);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[3], getrpm);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[4], getafr);
        Adapter_Data.Save(mcontext, table_time_slip[job_time_slip], column_time_slip[5], gettemp);
    }

    /**
     * Shows wall-clock time since the call on tv_time. The timer thread posts each update to the
     * Handler of the calling thread, and any exception in an update is swallowed.
     */
    public static void TimeLoop() {
        statusTimeLoop = true;
        final Handler handler = new Handler();
        timer = new Timer();
        oldMilli = System.currentTimeMillis();

        TimerTask doAsynchronousTask;
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            timeNowLoop = System.currentTimeMillis() - oldMilli;
                            tv_time.setText(timeshow(timeNowLoop));
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // Runs first after 10 ms and then every 1 ms; each tick posts one display update.
        timer.schedule(doAsynchronousTask, 10, 1);
    }

    /**
     * Cancels only a loop that TimeLoop started, so calling it twice, or before TimeLoop, does
     * nothing.
     */
    public static void stopTimeLoop() {

        if (statusTimeLoop) {
            timer.cancel();
            statusTimeLoop = false;
        }
    }

    /**
     * Formats milliseconds as minutes:seconds, without wrapping the minutes. For example, 125400
     * gives "02:05", and 3725000 gives "62:05".
     */
    public static String timeshow(double time) {
        long newTime = (long) time;
        int seconds = (int) ((newTime / 1000) % 60);
        int minutes = (int) (newTime / MILLIS_TO_MINUTES);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Ends a run that finished on its own. It builds the log text and sends it before the sensor
     * timer stops. Then it hands the lists to CalG, cancels the hold timer, opens TimeSlip, and
     * resets the state and the screen.
     */
    public static void stopProcessIntent() {
        runtimefinish = distance;
        // Flattens every sensor and GPS list into one string with ArrayList.toString, for the
        // upload.
        log = "x" + ex + "y" + ey + "z" + ez + "angle" + exz + "spd" + ary_spd + "distane" + ary_distane + "timegps" + ary_timegps + "accurecy" + ary_accurecy;
        sendjsonDataTimeSlip();
        setStoptimerSensor();
        CalG.dataGsensor(mcontext, ex, ez, exz, new Function1<ArrayList<Double>, Unit>() {
            @Override
            public Unit invoke(ArrayList<Double> forwardG) {
                CalG.calFinalCrossGGPS(forwardG, ary_spd, ary_distane);
                return null;
            }
        });
        setStop_timer_btnstop();
        statusRunLocation = false;
        intentClassTimeSlip(mcontext);
        setDefault();
        clearstate();

        btn_closfragment.setEnabled(true);
        btn_info.setEnabled(true);
        bg_spdtest.setImageResource(R.drawable.start_spdtest);
        if (status_language == 1) {
            startBT.setText("เริ่ม");
        } else if (status_language == 2) {
            startBT.setText("START");
        }

        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        cleartv();
    }

    /**
     * Sends the run summary and the log as a single JSON object through sendDataHttp. A
     * JSONException is only printed, so nothing is sent in that case.
     */
    public static void sendjsonDataTimeSlip() {

        JSONObject data = new JSONObject();

        try {

            data.put("product", "SuperConnext");
            data.put("phone", MainActivity.phone);
            data.put("id", MainActivity.iddevice);
            data.put("car", MainActivity.car);
            data.put("nickname", MainActivity.nickname);
            // The location strings change only when a new top speed is seen in state 4. A null
            // value given to JSONObject.put leaves that key out.
            data.put("top_speed", speedtop);
            data.put("unique_id", MainActivity.sUniqueID);
            data.put("latitude", speedtestLocation_latitude);
            data.put("longitude", speedtestLocation_longitude);
            data.put("firmware", MainActivity.versionFW);
            data.put("version", MainActivity.versionSW);
            data.put("type", "DataTimeSlip");
            data.put("log", log);
            sendDataHttp.sendData(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the TimeSlip screen with the given context.
     */
    public static void intentClassTimeSlip(Context mcontext) {
        Intent time_slip = new Intent(mcontext, TimeSlip.class);
        mcontext.startActivity(time_slip);
    }

    /**
     * Resetting num and state_Timer happens only if a hold timer was ever created.
     */
    public static void setStop_timer_btnstop() {

        if (timer_btnstop != null) {
            timer_btnstop.cancel();
            num = 1;
            state_Timer = 0;
        }

    }

    private void removeFrafment(String nameFrafment) {
        Fragment frag = getActivity().getFragmentManager().findFragmentByTag(nameFrafment);
        getActivity().getFragmentManager().beginTransaction().remove(frag).commit();
    }

    /**
     * Inflates the screen and stores its views in static fields, which the static methods use
     * later. It also gets the accelerometer and tells MainActivity that location is in use.
     * Finally it applies the stored language and shows the usage warning.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i("check speed test :", "onCreateView");
        View view = inflater.inflate(R.layout.fragment_speedtest, container, false);


        // TYPE_ACCELEROMETER readings include gravity, which the tilt angle in accelListenerG
        // depends on.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorG = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        dataLogger = new DataLoggerManager(getContext());

        btn_closfragment = (Button) view.findViewById(R.id.btn_back_speedtest_main);
        startBT = (TextView) view.findViewById(R.id.btn_start);
        bg_spdtest = (ImageView) view.findViewById(R.id.bg_spdtest);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_speed = (TextView) view.findViewById(R.id.tv_speedtest);
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        btn_info = (ImageView) view.findViewById(R.id.btn_info);
        Imageaccurecy = (ImageView) view.findViewById(R.id.image_accurecy);
        btn_closfragment.setOnClickListener(onCloseClickListener);
        text_time = (TextView) view.findViewById(R.id.text_time);
        text_speed = (TextView) view.findViewById(R.id.text_speed);
        text_distance = (TextView) view.findViewById(R.id.text_distance);

        textView_2k = (TextView) view.findViewById(R.id.tv_finish2k);
        linearLayout = (LinearLayout) view.findViewById(R.id.tv_show);
        Log.i("check speed test :", " locationstate Before :" + MainActivity.locationstate);
        MainActivity.locationstate = true;
        Log.i("check speed test :", " locationstate After :" + MainActivity.locationstate);
        // ck_status_language reads through mcontext, so it has to come after this assignment.
        mcontext = this.getContext();
        textView_2k.setVisibility(View.INVISIBLE);

        ck_status_language();

        startBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTime(getContext());
            }
        });


        // The touch listener returns false, so the click listener also gets the tap, and startTime
        // can run more than once per tap. Once a run is active, later calls take the else branch,
        // which installs the hold-to-stop listener in place of this one.
        startBT.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startTime(getContext());
                return false;
            }
        });

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupshowinfo();
            }
        });

        text_speed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // Dumps the current sensor and GPS lists to a text file and offers it through a share
        // chooser.
        text_distance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text1 = ("\nx\n" + ex + "\ny\n" + ey + "\nz\n" + ez + "\nangle\n" + exz + "\nspd\n" + ary_spd + "\ndistane\n" + ary_distane + "\ntimegps\n" + ary_timegps + "\naccurecy\n" + ary_accurecy);
                File in = saveTextAsFile(text1);
                // FileProvider resolves this authority only if the app declares a provider with
                // exactly this name.
                Uri imageUri = FileProvider.getUriForFile(mcontext, "com.jaltavo.superconnext.source.provider", in);
                Intent intentShare = new Intent(Intent.ACTION_SEND);
                intentShare.setType("text/*");
                intentShare.putExtra(Intent.EXTRA_SUBJECT, "");
                intentShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_text));
                intentShare.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(intentShare, getString(R.string.share_title)));
            }
        });

        Imageaccurecy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // The warning dialog appears every time the view is created.
        AlertDialogBeforUse();

        return view;
    }

    /**
     * Writes body, in the platform default charset, to data.txt at the root of external storage,
     * replacing any earlier file. On an error it shows a toast and still returns the File, which
     * may then be missing or incomplete.
     */
    public File saveTextAsFile(String body){
        String fileName = "data.txt";
        File root = Environment.getExternalStorageDirectory();
        File file = new File(root.getAbsolutePath(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(body.getBytes());
            out.close();
            Toast.makeText(mcontext, "Saved", Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(mcontext, "File not found", Toast.LENGTH_SHORT).show();
        }
        catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(mcontext, "error save", Toast.LENGTH_SHORT).show();
        }
        return file;
    }

    /**
     * When idle, it prepares and arms a new run: location() starts on the next fix, because state
     * becomes 1. When a run is already active, it only installs the hold-to-stop touch handling.
     */
    public void startTime(Context context) {

        if (statusRunLocation == false) {
            setDefault();
            Newarray_Sensor();
            cleartv();

            statusRunLocation = true;
            textView_2k.setVisibility(View.INVISIBLE);
            mcontext = context;
            // Creates the dialog together with gpstext and gsensortext, which are written just
            // below and by later stages.
            progressCreate();
            btn_closfragment.setEnabled(false);

            // Clears all 17 target rows to "-", so targets not reached in this run show as "-"
            // instead of old values.
            for (int i = 0; i < 17; i++) {
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[0], "-");
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[1], "-");
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[2], "-");
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[3], "-");
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[4], "-");
                Adapter_Data.Save(mcontext, table_time_slip[i], column_time_slip[5], "-");
            }

            bg_spdtest.setImageResource(R.drawable.stop_spdtest);
            ck_status_language();
            if (status_language == 1) {
                startBT.setText("หยุด");
                gpstext.setText("กำลังตรวจสอบ..");
                gsensortext.setText("รอ");
            } else if (status_language == 2) {
                startBT.setText("STOP");
                gpstext.setText("Checking...");
                gsensortext.setText("Wait");
            }
            state = 1;
            swready = 1;

        } else {
            // While running, holding the STOP button starts a countdown that stops the test
            startBT.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Releasing the button cancels the countdown and removes its number bubble, so
                    // the run stops only if the button is held for the full second.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        num = 1;
                        setStop_timer_btnstop();
                        if (linearLayout != null) {
                            linearLayout.removeAllViews();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The countdown starts only while the button shows a stop label, which
                        // startTime sets.
                        if (startBT.getText().equals("STOP") || startBT.getText().equals("หยุด")) {
                            setTimer_btnstop();
                        }
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows a countdown bubble and, after one second, stops the run. With num at 1, the first tick
     * lowers it to 0, so the stop branch runs. Unlike stopProcessIntent, this path sends no JSON
     * log.
     */
    public void setTimer_btnstop() {
        final Handler handler = new Handler();
        final TextView view = new TextView(mcontext);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(180, 180);
        view.setLayoutParams(parms);
        view.setGravity(Gravity.CENTER);
        view.setText(String.valueOf(num));
        view.setTextSize(40);
        view.setPadding(20, 20, 20, 20);
        Drawable draw = getResources().getDrawable(R.drawable.radius);
        view.setBackground(draw);
        view.setTextColor(Color.WHITE);
        if (linearLayout != null) {
            linearLayout.addView(view);
        }
        timer_btnstop = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            num--;
                            view.setText(String.valueOf(num));

                            // Stopping by hold runs the CalG processing and opens TimeSlip through
                            // CalDataGforSpeedTest, then resets the run and the screen the same
                            // way an automatic finish does.
                            if (num < 1) {
                                runtimefinish = distance;
                                setStop_timer_btnstop();
                                setStoptimerSensor();
                                statusRunLocation = false;
                                CalDataGforSpeedTest();
                                setDefault();
                                clearstate();
                                btn_closfragment.setEnabled(true);
                                btn_info.setEnabled(true);
                                bg_spdtest.setImageResource(R.drawable.start_spdtest);
                                if (status_language == 1) {
                                    startBT.setText("เริ่ม");
                                } else if (status_language == 2) {
                                    startBT.setText("START");
                                }

                                if (linearLayout != null) {
                                    linearLayout.removeAllViews();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first tick comes 1 s after the press, then once every second until cancelled.
        timer_btnstop.schedule(doAsynchronousTask, 1000, 1000);
    }


    /**
     * Passes the accelerometer lists to CalG. The callback then combines the forward G values with
     * the speed and distance lists, and TimeSlip opens. An exception is shown in an error dialog
     * instead of being thrown.
     */
    private void CalDataGforSpeedTest() {
        try {
            CalG.dataGsensor(mcontext, ex, ez, exz, new Function1<ArrayList<Double>, Unit>() {
                @Override
                public Unit invoke(ArrayList<Double> forwardG) {
                    CalG.calFinalCrossGGPS(forwardG, ary_spd, ary_distane);
                    return null;
                }
            });
            Intent intent = new Intent(mcontext, TimeSlip.class);
            startActivity(intent);
        } catch (Exception e) {
            AlertDialogShow_Error(e.toString());
        }
    }

    public void AlertDialogShow() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setCancelable(true);
        builder.setTitle("Title");
        builder.setMessage("Message");
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * A simple OK dialog with the given text; tapping outside does not close it.
     */
    public void AlertDialogShow_Error(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mcontext);
        builder.setCancelable(true);
        builder.setTitle("Error");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Puts the three live readouts back to zero.
     */
    public static void cleartv() {
        tv_time.setText("00:00");
        tv_speed.setText("0");
        tv_distance.setText("0");
    }

    /**
     * Maps the stored language to status_language (1 for the first language, 2 for English) and
     * relabels the screen. Any other stored value leaves both unchanged.
     */
    public void ck_status_language() {
        String storedLanguage = Adapter_Data.Read(mcontext, table_status_language, column_status_language[0]);
        if (storedLanguage.equals("thai")) {
            status_language = 1;

            btn_closfragment.setText("กลับ");
            startBT.setText("เริ่ม");
            text_time.setText("เวลา");
            text_speed.setText("ความเร็ว");
            text_distance.setText("ระยะทาง");

            btn_info.setImageResource(R.drawable.info_whiteth);
        } else if (storedLanguage.equals("english")) {
            status_language = 2;
            btn_closfragment.setText("BACK");
            startBT.setText("START");
            text_time.setText("TIME");
            text_speed.setText("SPEED");
            text_distance.setText("DISTANCE");
            btn_info.setImageResource(R.drawable.info_whiteen);
        }
    }

    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(getActivity(), lang);
        Resources resources = context.getResources();
    }

    /**
     * Forwards uri to the host activity, if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * The host activity has to implement OnFragmentInteractionListener; any other host makes
     * attaching throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;

    }

    /**
     * Low-pass filters the sample into a running gravity estimate and returns the sample minus
     * that estimate. The same array is returned every call, so the next call overwrites it. An
     * event with more than three values makes arraycopy throw.
     */
    public float[] addSamples(float[] event) {

        System.arraycopy(event, 0, input, 0, event.length);

        timestamp = System.nanoTime();
        // elapsed/count, the average time between samples since construction. On the first call
        // count is 0, so dt is infinite.
        dt = 1 / (count / ((timestamp - timestampOld) / 1000000000.0f));
        count++;
        // A longer dt means more weight on the new sample; for example, dt = 0.02 gives alpha =
        // 0.18/0.2 = 0.9. With alpha at 0, gravity becomes the raw input, so the first result is
        // all zeros.
        alpha = timeConstant / (timeConstant + dt);
        gravity[0] = alpha * gravity[0] + (1 - alpha) * input[0];
        gravity[1] = alpha * gravity[1] + (1 - alpha) * input[1];
        gravity[2] = alpha * gravity[2] + (1 - alpha) * input[2];

        linearAcceleration[0] = input[0] - gravity[0];
        linearAcceleration[1] = input[1] - gravity[1];
        linearAcceleration[2] = input[2] - gravity[2];

        return linearAcceleration;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts accelerometer updates at the fastest rate and sets the GPS values to "no new fix". It
     * then starts the 10 ms stability check that state 33 waits on.
     */
    static void startDeviceMotion() {
        Log.i("Gsensor : ", " startDeviecMotion");

        sensorManager.registerListener(accelListenerG, sensorG, SensorManager.SENSOR_DELAY_FASTEST);

        demospeed = -1.1;
        demoAccurecy = -1.1;
        demoDistane = -1.1;
        demoTimegps = -1.1;
        demoEy = -1.1;

        if (status_language == 1) {
            gsensortext.setText("กำลังตรวจสอบ...");
        } else if (status_language == 2) {
            gsensortext.setText("Checking...");
        }
        TimeLoopsensor();
    }

    /**
     * Counts to 300 in 10 ms steps, showing i/3 out of 100 (i = 150 shows 50). At 300 it cancels
     * itself and posts a final message after 500 ms.
     */
    public static void timercheckui() {

        final Handler handler = new Handler();
        timeui = new Timer();
        i = 0;

        TimerTask doAsynchronousTask;
        doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Log.i("Gsensor : ", " TimeLoopsensor");
                        if (i < 300) {
                            i++;
                            Log.i("hello timeui :", "i :" + i / 3);
                            gpstext.setText("กำลังโหลด..." + i / 3 + " /100");
                        } else if (i == 300) {
                            new Handler().postDelayed(() -> {
                                gpstext.setText("โหลดเสร็จแล้วววว");

                            }, 500);
                            timeui.cancel();
                        }

                    }
                });
            }
        };

        timeui.schedule(doAsynchronousTask, 1000, 10);
    }

    /**
     * Resets the stability check so that the next tick takes a fresh base angle.
     */
    static void clearstateGsensor() {
        item = 0;
        baseangle = 0;
        stateGsensor = 0;
        isResetting = false;
    }

    /**
     * Every 10 ms on the calling thread, it checks that the tilt stays within 2 degrees of a base
     * angle. It logs 300 samples, resets on movement, and then sets stateGsensor to 1. After that
     * it keeps logging every tick until setStoptimerSensor cancels it. Exceptions in a tick are
     * swallowed.
     */
    public static void TimeLoopsensor() {
        clearstateGsensor();

        final Handler handler = new Handler();
        timesensor = new Timer();

        TimerTask doAsynchronousTask;
        doAsynchronousTask = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        Log.i("Gsensor : ", " TimeLoopsensor");

                        try {
                            // An angle of exactly 0 cannot serve as a base, because a base of 0
                            // means "not set", so the next tick takes the angle again.
                            if (baseangle == 0) {
                                baseangle = angle;
                                statecheck = 1;
                            }

                            if (statecheck == 1 && !isResetting) {
                                // Check angle
                                if (angle <= baseangle + 2 && angle >= baseangle - 2) {
                                    // Record Gsensor
                                    ex.add(Gx);
                                    ey.add(Gy);
                                    ez.add(Gz);
                                    exz.add(angle);

                                    // Record spd, acc, distane, timegps alongside the sample
                                    if (demospeed == -1.1) {
                                        ary_spd.add(demospeed);
                                        ary_accurecy.add(demoAccurecy);
                                        ary_distane.add(demoDistane);
                                        ary_timegps.add(demoTimegps);
                                    } else {
                                        ary_spd.add(demospeed);
                                        ary_accurecy.add(demoAccurecy);
                                        ary_distane.add(demoDistane);
                                        ary_timegps.add(demoTimegps);

                                        // Putting the marker back after recording means a fix is
                                        // logged in one tick only. Ticks with no new fix log -1.1
                                        // in all four GPS lists.
                                        demospeed = -1.1;
                                        demoAccurecy = -1.1;
                                        demoDistane = -1.1;
                                        demoTimegps = -1.1;
                                    }

                                    // Show progress
                                    item++;
                                    // item/3 uses integer division, so 300 samples show 100
                                    // percent; 150 samples show 50.
                                    if (status_language == 1) {
                                        gsensortext.setText("โปรดวางมือถือให้นิ่ง (" + (item / 3) + "%)");
                                    } else {
                                        gsensortext.setText("Checking stability... " + (item / 3) + "%");
                                    }
                                    gsensortext.setTextColor(Color.BLACK);

                                    // Completed
                                    if (item >= 300) {
                                        // Once phase 2 is set, the angle check no longer applies;
                                        // every later tick is logged.
                                        statecheck = 2;
                                    }

                                } else {
                                    // Moved: show warning and restart after delay
                                    isResetting = true;
                                    if (status_language == 1) {
                                        gsensortext.setText("ตรวจพบการเคลื่อนไหว กำลังเริ่มใหม่...");
                                    } else {
                                        gsensortext.setText("Movement detected. Restarting...");
                                    }
                                    gsensortext.setTextColor(Color.RED);

                                    // After 1.5 s, the lists are replaced and the check restarts
                                    // from a new base angle. isResetting blocks sampling until
                                    // then.
                                    new Handler().postDelayed(() -> {
                                        Newarray_Sensor();
                                        baseangle = 0;
                                        item = 0;
                                        statecheck = 0;
                                        isResetting = false;
                                    }, 1500);
                                }
                            }

                            // Completed stable reading
                            if (statecheck == 2) {
                                stateGsensor = 1;
                                ex.add(Gx);
                                ey.add(Gy);
                                ez.add(Gz);
                                exz.add(angle);

                                if (demospeed == -1.1) {
                                    ary_spd.add(demospeed);
                                    ary_accurecy.add(demoAccurecy);
                                    ary_distane.add(demoDistane);
                                    ary_timegps.add(demoTimegps);
                                } else {
                                    ary_spd.add(demospeed);
                                    ary_accurecy.add(demoAccurecy);
                                    ary_distane.add(demoDistane);
                                    ary_timegps.add(demoTimegps);

                                    demospeed = -1.1;
                                    demoAccurecy = -1.1;
                                    demoDistane = -1.1;
                                    demoTimegps = -1.1;
                                }

                            }


                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        // First tick after 1 s; one Timer thread per call posts the work through the Handler.
        timesensor.schedule(doAsynchronousTask, 1000, 10); // execute every 10ms
    }

    /**
     * Stops accelerometer updates and the sampling timer. A cancelled Timer cannot run again, so
     * TimeLoopsensor creates a new one each time.
     */
    public static void setStoptimerSensor() {
        sensorManager.unregisterListener(accelListenerG);
        if (timesensor != null) {
            timesensor.cancel();
        }
    }

    /**
     * Assigns new lists instead of clearing the old ones, so any list already handed to CalG keeps
     * its contents.
     */
    public static void Newarray_Sensor() {
        ex = new ArrayList<>();
        ey = new ArrayList<>();
        ez = new ArrayList<>();
        exz = new ArrayList<>();

        ary_accurecy = new ArrayList<>();
        ary_distane = new ArrayList<>();
        ary_spd = new ArrayList<>();
        ary_timegps = new ArrayList<>();

        ary_sensor = new ArrayList<>();
        ary_string = new ArrayList<>();
    }

    /**
     * Marks the GPS step, the sensor step, or both as done in green.
     */
    public static void progressShow2(Boolean status_gps, Boolean status_gsensor) {
        if (status_gps) {
            if (status_language == 1) {
                gpstext.setText("สำเร็จ");
            } else if (status_language == 2) {
                gpstext.setText("DONE");
            }
            gpstext.setTextColor(Color.GREEN);
        }

        if (status_gsensor) {
            if (status_language == 1) {
                gsensortext.setText("สำเร็จ");
            } else if (status_language == 2) {
                gsensortext.setText("DONE");
            }
            gsensortext.setTextColor(Color.GREEN);
        }
    }

    /**
     * Builds and shows a loading dialog from the alert_dialog layout. Tapping its title only
     * closes it, while its close button also cancels the run and resets it.
     */
    public static void progressShow(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.alert_dialog, null);
        dialogBuilder.setView(dialogView);
        progressDialog = dialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);

        TextView title_text = (TextView) dialogView.findViewById(R.id.title_text);
        btn_close_dialog = (Button) dialogView.findViewById(R.id.confirm_button);

        title_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.dismiss();
            }
        });

        if (status_language == 1) {
            btn_close_dialog.setText("ปิด");
            title_text.setText("กำลังโหลด.....");
        } else if (status_language == 2) {
            btn_close_dialog.setText("close");
            title_text.setText("Loading.....");
        }

        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("check speed test :", " onclick close dialog");
                lastDown = System.currentTimeMillis();
                if (state_Timer == 1) {
                    setStop_timer_btnstop();
                }
                clearstate();
                btn_closfragment.setEnabled(true);
                btn_info.setEnabled(true);
                statusRunLocation = false;
                setDefault();
                MainActivity.locationstate = true;
                progressDialog.dismiss();
            }
        });

        progressDialog.show();
    }

    /**
     * This creates the shared progressDialog and the gpstext and gsensortext views. Code that runs
     * later in the run writes to them, so this must run before state 1 starts.
     */
    public static void progressCreate() {
        dialogBuilder = new AlertDialog.Builder(mcontext);
        LayoutInflater layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.alert_angle, null);
        dialogBuilder.setView(dialogView);
        progressDialog = dialogBuilder.create();
        progressDialog.setCanceledOnTouchOutside(false);
        dialogclose = false;


        title_text_dialog = (TextView) dialogView.findViewById(R.id.text_wait);
        btn_close_dialog = (Button) dialogView.findViewById(R.id.confirm_button);
        gpstext = (TextView) dialogView.findViewById(R.id.checkGPS);
        gsensortext = (TextView) dialogView.findViewById(R.id.checkGSensor);

        if (status_language == 1) {
            btn_close_dialog.setText("ปิด");
            title_text_dialog.setText("กรุณารอสักครู่");
        } else if (status_language == 2) {
            btn_close_dialog.setText("Close");
            title_text_dialog.setText("Please wait");
        }

        // Cancelling from the dialog stops the hold timer and the sensor sampling and returns to
        // idle, so location() ignores further fixes. It also re-enables the back and info buttons.
        btn_close_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("check speed test :", " onclick close dialog");
                lastDown = System.currentTimeMillis();
                if (state_Timer == 1) {
                    setStop_timer_btnstop();
                }
                setStoptimerSensor();
                clearstate();
                btn_closfragment.setEnabled(true);
                btn_info.setEnabled(true);
                statusRunLocation = false;
                setDefault();
                MainActivity.locationstate = true;
                progressDialog.dismiss();
            }
        });

        progressDialog.show();
    }

    /**
     * Shows a non-cancellable warning. OK only closes it, while CANCEL removes this screen by its
     * fragment tags and restarts MainActivity's repeating task.
     */
    public void AlertDialogBeforUse() {

        AlertDialog.Builder builderConfirm = new AlertDialog.Builder(mcontext);
        builderConfirm.setTitle("Waring This feature is for race track use only any other use violates the law");
        builderConfirm.setCancelable(false);
        builderConfirm.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.mainactivity.removeFragment("SPEEDTEST");
                MainActivity.mainactivity.removeFragment("SPEEDTEST1");
                MainActivity.mainactivity.setRepeatingAsyncTask();
            }
        });
        builderConfirm.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialogInner = builderConfirm.create();
        dialogInner.show();

    }

    /**
     * Shows the satellite info dialog with images for the current language. Tapping the detail
     * image swaps it for a second image, and OK closes it.
     */
    public static void popupshowinfo() {
        dialogBuilder_Info = new AlertDialog.Builder(mcontext);
        LayoutInflater layoutInflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.fragment_info_satellite, null);
        dialogBuilder_Info.setView(dialogView);
        dialog_Info = dialogBuilder_Info.create();
        dialog_Info.setCanceledOnTouchOutside(false);

        ImageView btn_ok = (ImageView) dialogView.findViewById(R.id.btn_infook);
        ImageView detail_info = (ImageView) dialogView.findViewById(R.id.detail_info);


        detail_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (status_language == 1) {
                    btn_ok.setImageResource(R.drawable.btn_infosat_th);
                    detail_info.setImageResource(R.drawable.info_satthwhite);
                } else if (status_language == 2) {
                    btn_ok.setImageResource(R.drawable.btn_infosat_en);
                    detail_info.setImageResource(R.drawable.info_satenwhite);
                }
            }
        });

        if (status_language == 1) {
            btn_ok.setImageResource(R.drawable.btn_infosat_th);
            detail_info.setImageResource(R.drawable.detailsat);
        } else if (status_language == 2) {
            btn_ok.setImageResource(R.drawable.btn_infosat_en);
            detail_info.setImageResource(R.drawable.detailsat);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_Info.dismiss();
            }
        });

        dialog_Info.show();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void Logi(String tag, String msg) {
        Log.i(tag, msg);
    }

    /**
     * Adds a penalty for poor GPS accuracy: nothing at 10 or less, 10 above 10, 20 above 20, 30
     * above 30. For example, an accuracy of 25 adds 20.
     */
    public void CkAccurecy() {
        if (MainActivity.accuracy1 <= 10) {

        } else {

            if (MainActivity.accuracy1 > 30) {
                ckaccurecy += 30;
            } else if (MainActivity.accuracy1 > 20) {
                ckaccurecy += 20;
            } else if (MainActivity.accuracy1 > 10) {
                ckaccurecy += 10;
            } else if (MainActivity.accuracy1 > 5) {
                ckaccurecy += 1;
            } else {
                ckaccurecy = 100;
            }
        }

    }

    /**
     * Chooses the accuracy icon: green at 5 or less, red above 20, yellow from above 5 up to 20.
     * For example, 12 shows yellow.
     */
    public static void setImageaccurecy() {
        if (MainActivity.accuracy1 <= 5) {

            Imageaccurecy.setImageResource(R.drawable.sat_green);
        } else {

            if (MainActivity.accuracy1 > 20) {
                Imageaccurecy.setImageResource(R.drawable.sat_red);
            } else if (MainActivity.accuracy1 > 5) {
                Imageaccurecy.setImageResource(R.drawable.sat_yellow);
            } else {
                Imageaccurecy.setImageResource(R.drawable.sat_no_signal);
            }
        }

    }

    /**
     * Clears every per-run value: time bases, target sentinels, distances, previous-fix values,
     * Tstart and top speed. It also restores the START button look, so each run begins with every
     * target pending.
     */
    private static void setDefault() {
        oldMilli = -1;
        oldMilliGPS = -1;
        statusLocation0 = false;
        distance = 0;
        statusStart = false;
        stateGsensor = 0;
        item = 0;
        timeNow_60ft = 0;
        timeNow_50 = 0;
        timeNow_100 = 0;
        timeNow_201 = 0;
        timeNow_402 = 0;
        timeNow_1000 = 0;
        timeNow_1500 = 0;
        timeNow_2000 = 0;

        distance1 = 0;
        distance2 = 0;
        distance3 = 0;
        distanceSum = 0;
        distanceInMetersOld = 0;
        oldGPS = 0;
        oldTime = 0;
        bg_spdtest.setImageResource(R.drawable.start_spdtest);
        if (status_language == 1) {
            startBT.setText("เริ่ม");
        } else if (status_language == 2) {
            startBT.setText("START");
        }

        timeGPS_200 = 0;
        timeGPS_180 = 0;
        timeGPS_160 = 0;
        timeGPS_140 = 0;
        timeGPS_120 = 0;
        timeGPS_80 = 0;
        timeGPS_100 = 0;
        timeGPS_60 = 0;
        timeGPS_40 = 0;

        Tstart = 0;
        S1start = 0;
        V1start = 0;
        V2start = 0;

        // Must be non-null before state 4 compares spd with it.
        speedtop = 0.0;
        textView_2k.setVisibility(View.INVISIBLE);
        tv_time.setText("00:00");

    }

    /**
     * After ms, on the Timer's own thread, it closes the progress dialog, plays the start sound
     * and then cancels the timer. Any exception is swallowed.
     */
    static void timedelayprogress(int ms) {
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                try {
                    progressDialog.dismiss();

                    MediaPlayer start_sound = MediaPlayer.create(mcontext, R.raw.car_lock);
                    // The player frees itself when the sound ends.
                    start_sound.setOnCompletionListener(MediaPlayer::release);
                    start_sound.start();


                    t.cancel();
                } catch (Exception e) {
                }
            }
        }, ms);
    }

    /**
     * Keeps only the newest accelerometer reading and its tilt; the sampling timer reads them
     * every 10 ms.
     */
    static SensorEventListener accelListenerG = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            motionG = event;

            Gx = motionG.values[0];
            Gy = motionG.values[1];
            Gz = motionG.values[2];

            // Tilt about the y axis in degrees; x = 0 with z = 9.81 gives 0, and x equal to z
            // gives 45.
            angle = Math.atan2(motionG.values[0], motionG.values[2]) / (Math.PI / 180f);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * onAttach requires the host activity to implement this, and onButtonPressed uses it to send a
     * Uri to the host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

/*
 * Drives the speed test on a linked dashboard: the ready screen's tilt check, arming by still GPS
 * fixes and the accelerometer, a simulated launch, and the time slip and uploads at the end. setUp
 * links the dashboard and adds an accelerometer to the shadow SensorManager. tilt sends
 * accelerometer readings to the listeners, and fix feeds MainActivity's location listener a fix
 * placed a given number of metres north of a fixed start. Tests read SpeedTest's static state and
 * the slip tables to check results. standStill() and armed() only make sense once the speed test
 * is open and Ready has been pressed.
 */
package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static com.jaltavo.superconnext.source.AppHarness.dashboard;
import static com.jaltavo.superconnext.source.AppHarness.fresh;
import static com.jaltavo.superconnext.source.AppHarness.idle;
import static com.jaltavo.superconnext.source.AppHarness.knownBox;
import static com.jaltavo.superconnext.source.AppHarness.startedActivity;
import static com.jaltavo.superconnext.source.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltavo.superconnext.source.stub.BleBox;
import com.jaltavo.superconnext.source.stub.RunDataServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    /**
     * The start point; fixes differ from it only in latitude, so "metres north" is the distance
     * run.
     */
    static final double LAT = 13.7, LON = 100.5;
    BleBox box;
    MainActivity main;
    SensorManager sensors;
    Sensor accel;

    @Before
    public void setUp() {
        box = fresh();
        knownBox(box, "OFF");
        main = dashboard().get();
        // The shadow SensorManager only hands out sensors added to it, so the app's accelerometer
        // listener needs this one.
        accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accel);
    }

    /** Opens Speed Test from the slide menu and accepts the track-use warning. */
    private ReadySpeedTest openSpeedTest() {
        main.findViewById(R.id.btn_menu).performClick();
        ((ListView) main.findViewById(R.id.menu_slide)).performItemClick(null, 2, 2);
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        return (ReadySpeedTest) main.getFragmentManager().findFragmentByTag("SPEEDTEST1");
    }

    private void tilt(double x, double y, double z) {
        // Sends one reading, in m/s^2 on x, y and z, stamped with the current nano time.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
                .setValues(new float[]{(float) x, (float) y, (float) z}).setTimestamp(System.nanoTime()).build());
    }

    private int shownImage(ImageView view) {
        // The drawable resource the image was created from, so tests can compare it with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tiltCheckShowsReadyOnlyWhenLevelAndBackReturnsToTheDashboard() {
        ReadySpeedTest ready = openSpeedTest();
        ImageView readyImage = ready.getView().findViewById(R.id.btn_ready);
        for (int i = 0; i < 5; i++) {
            // y = z = 6.94 is a 45-degree tilt with a magnitude of about 9.81, so the ready image
            // stays on the non-ready drawable and a tap does not leave SPEEDTEST1.
            tilt(0, 6.94, 6.94);
        }
        assertEquals(R.drawable.btn_ready_non_en, shownImage(readyImage));
        readyImage.performClick();
        idle(10);
        assertNotNull(main.getFragmentManager().findFragmentByTag("SPEEDTEST1"));
        for (int i = 0; i < 5; i++) {
            tilt(0, 0.1, 9.8);
            assertEquals(R.drawable.btn_ready_en, shownImage(readyImage));
        }

        // While the speed test is open, the dashboard's RPM label stays at 0 even though the box
        // reports 4321.
        box.setValue("RPM", 4321);
        idle(1000);
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_rpm)).getText().toString());
        ready.getView().findViewById(R.id.btn_exit_readyspeedtest).performClick();
        // After the exit tap and 3000 ms, the accelerometer listener is unregistered, both
        // speed-test fragments are gone, and the RPM label shows 4321.
        idle(3000);
        assertFalse(shadowOf(sensors).hasListener(ready.accelListenerG));
        assertNull(main.getFragmentManager().findFragmentByTag("SPEEDTEST"));
        assertNull(main.getFragmentManager().findFragmentByTag("SPEEDTEST1"));
        assertEquals("4321", ((TextView) main.findViewById(R.id.tv_rpm)).getText().toString());
    }

    /** A GPS fix s metres north of the start, at v m/s, through MainActivity's location listener. */
    private void fix(double s, double v, long time) {
        // Metres per degree of latitude, measured near LAT; for example, s = 16.2 m moves the fix
        // 16.2 / metresPerDegree degrees north.
        double metresPerDegree = at(LAT).distanceTo(at(LAT + 0.01)) / 0.01;
        Location fix = at(LAT + s / metresPerDegree);
        fix.setSpeed((float) v);
        fix.setAccuracy(3f);
        // time is the GPS clock the caller passes in, while the elapsed realtime comes from the
        // real nano clock.
        fix.setTime(time);
        fix.setElapsedRealtimeNanos(System.nanoTime());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Lets the location listener run before the next fix arrives.
        idle(1);
    }

    private static Location at(double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(LON);
        return l;
    }

    private static String slip(String table, String column) {
        return Adapter_Data.Read(context(), table, column);
    }

    private static double number(String text) {
        return Double.parseDouble(text.trim());
    }

    /** Five still fixes: the start point is fixed and the accelerometer's stability check runs. */
    private long standStill(long gps) {
        for (int i = 0; i < 5; i++) {
            fix(0, 0, gps += 1000);
        }
        assertTrue(shadowOf(sensors).hasListener(SpeedTest.accelListenerG));
        return gps;
    }

    /** No accelerometer listener and no sampling: the stored samples stay as they are. */
    private void notSampling() {
        assertFalse(shadowOf(sensors).hasListener(SpeedTest.accelListenerG));
        // The sample count must stay the same over 1.5 s, showing that nothing is still being
        // added.
        int samples = SpeedTest.ex.size();
        waitFor(() -> false, 1500);
        assertEquals(samples, SpeedTest.ex.size());
    }

    @Test
    public void closingThePleaseWaitDialogOrLosingTheLinkStopsTheAccelerometer() {
        ReadySpeedTest ready = openSpeedTest();
        tilt(0, 0.1, 9.8);
        ready.getView().findViewById(R.id.btn_ready).performClick();
        idle(10);
        long gps = standStill(1_700_000_000_000L);
        // The confirm button on the please-wait dialog ends the wait and must stop sampling.
        SpeedTest.progressDialog.findViewById(R.id.confirm_button).performClick();
        notSampling();

        // Start in the SPEEDTEST fragment arms again, and a lost link followed by one more fix
        // must stop sampling as well.
        main.getFragmentManager().findFragmentByTag("SPEEDTEST").getView().findViewById(R.id.btn_start).performClick();
        gps = standStill(gps);
        box.powerOff();
        assertTrue(waitFor(() -> !BluetoothLeService.isconnectting, 3000));
        fix(0, 0, gps + 1000);
        notSampling();
    }

    /** Ready pressed, six still fixes, and the accelerometer's stability check passed: the next fix is GO. */
    private long armed() {
        ReadySpeedTest ready = openSpeedTest();
        tilt(0, 0.1, 9.8);
        ready.getView().findViewById(R.id.btn_ready).performClick();
        idle(10);
        long gps = 1_700_000_000_000L;
        // Six still fixes, one more than standStill; the level tilt that follows feeds the
        // stability check, which gets up to 10 s to set stateGsensor to 1.
        for (int i = 0; i < 6; i++) {
            fix(0, 0, gps += 1000);
        }
        tilt(0, 0.1, 9.8);
        assertTrue(waitFor(() -> SpeedTest.stateGsensor == 1, 10000));
        return gps;
    }

    @Test
    public void runFromStandstillPast402mFillsTheSlipFromGpsThenAccelerometerAndUploadsIt() throws Exception {
        RunDataServer server = new RunDataServer();
        server.start();
        try {
            // The RPM is set and 3000 ms allowed before arming, so that every mark records 9000.
            box.setValue("RPM", 9000);
            idle(3000);
            long gps = armed();
            // GO; fixes every real second (the accelerometer is sampled every 10 ms); launch at
            // 0.2 s with a = 10 m/s^2, the phone flat with x forward
            long start = System.currentTimeMillis();
            fix(0, 0, gps += 1000);
            waitFor(() -> false, 200);
            tilt(10, 0.1, 9.8);
            // Each fix is sent at its real second, start plus 1000 k ms, with t = k - 0.2, s =
            // 5t^2 and v = 10t; for example, k = 2 gives 16.2 m at 18 m/s.
            for (int k = 1; k <= 10; k++) {
                final long due = start + 1000L * k;
                waitFor(() -> false, due - System.currentTimeMillis());
                double t = k - 0.2;
                fix(5 * t * t, 10 * t, gps + 1000L * k);
            }
            // GPS path: each mark lies between the fixes around it, e.g. 60 ft between 16.2 m @ 18 m/s
            // and 39.2 m @ 28 m/s: (2.088 / 23 + (sqrt(18^2 + 2 * 10 * 2.088) - 18) / 10) / 2, plus
            // the lead-in 1.5 * 16.2 / 18 = 1.452 s, at the later fix's 101 km/h
            String[][] gpsPath = {{"d_60ft", "1.452", "101"}, {"d_100", "4.009", "173"}, {"d_201", "5.880", "245"}, {"d_402", "8.513", "353"}};
            for (String[] mark : gpsPath) {
                // Compares time and speed joined as "time@speed", so that a failure shows both
                // values.
                assertEquals(mark[0], mark[1] + "@" + mark[2], slip(mark[0], "TimeRun") + "@" + slip(mark[0], "speed"));
                assertEquals("9000", slip(mark[0], "RPM"));
            }
            // 100 km/h between 16.2 m @ 18 m/s and 39.2 m @ 28 m/s: 9.78 / 10 of the second after
            // the lead-in, at 16.2 + (27.78^2 - 18^2) / (2 * 10 / 1 s) m
            assertEquals("2.328@39", slip("g_100", "TimeRun") + "@" + slip("g_100", "distane"));
            // braking more than 5 km/h ends the run; the accelerometer path then refines the marks
            final long due = start + 11000;
            // The fix at 11 s puts the bike at 5 * 9.8^2 + 90 = 570.2 m but drops the speed from
            // 98 to 90 m/s, 28.8 km/h of braking, which is why the slip shows "570 m".
            waitFor(() -> false, due - System.currentTimeMillis());
            fix(5 * 9.8 * 9.8 + 90, 90, gps + 11000);
            TimeSlip timeSlip = startedActivity(TimeSlip.class);
            double[] marks = {18.288, 100, 201, 402};
            for (int i = 0; i < marks.length; i++) {
                // At a = 10 m/s^2, each mark d has a speed of sqrt(20d) * 3.6 and a time of sqrt(d
                // / 5); for 402 m that is about 322.8 km/h and 8.97 s. The time measured from the
                // 60 ft mark is held to a tighter 0.05 s.
                double speed = Math.sqrt(2 * marks[i] * 10) * 3.6;
                assertEquals(gpsPath[i][0], speed, number(slip(gpsPath[i][0], "speed")), 2);
                double time = Math.sqrt(marks[i] / 5);
                assertEquals(gpsPath[i][0], time, number(slip(gpsPath[i][0], "TimeRun")), 0.5);
                assertEquals(gpsPath[i][0], time - Math.sqrt(18.288 / 5),
                        number(slip(gpsPath[i][0], "TimeRun")) - number(slip("d_60ft", "TimeRun")), 0.05);
            }
            String time402 = slip("d_402", "TimeRun");
            assertEquals(time402 + " @" + slip("d_402", "speed") + " km/h", ((TextView) timeSlip.findViewById(R.id.time402m)).getText().toString());
            assertEquals(slip("d_60ft", "TimeRun"), ((TextView) timeSlip.findViewById(R.id.time60ft)).getText().toString().trim());
            assertEquals("570 m", ((TextView) timeSlip.findViewById(R.id.runfinish)).getText().toString());

            // Two request bodies are awaited within 5 s: a DataTimeSlip and a TimeSlip.
            assertTrue(server.awaitBodies(2, 5000));
            JSONObject run = server.lastOfType("DataTimeSlip");
            // The top speed is the fastest fix, 98 m/s * 3.6 = 352.8 km/h, which also appears in
            // the log.
            assertEquals(352.8, run.getDouble("top_speed"), 0.01);
            assertEquals(box.address, run.getString("id"));
            assertTrue(run.getString("log").contains("98.0"));
            JSONObject upload = server.lastOfType("TimeSlip");
            assertEquals(time402, upload.getString("402m_time"));
            assertEquals(slip("d_402", "speed"), upload.getString("402m_gps"));
            assertEquals("9000", upload.getString("402m_rpm"));
            assertEquals(slip("d_60ft", "TimeRun"), upload.getString("60ft_time"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /**
     * A run past 2050 m (fixes each second: 5 m/s^2 to 51.7 m/s, then 50.5 m/s from 1900 m) ends by
     * itself; the top speed stays the highest, and the 1000 m run time kept for the accelerometer
     * path counts from the fix that passed 402 m.
     */
    @Test
    public void runPast2050mEndsKeepingTopSpeedAndTimesTheLongMarksFrom402m() {
        long gps = armed();
        fix(0, 0, gps += 1000);
        for (int t = 1; ; t++) {
            // For the first 10 s, s = 2.5t^2 and v = 5t, reaching 250 m at 50 m/s; after that the
            // bike moves 51.7 m each second. From t = 42 (1904.4 m) the reported speed is 50.5
            // m/s, a drop of only 4.32 km/h, so the run goes on. It ends at t = 45, at 2059.5 m.
            double s = t <= 10 ? 2.5 * t * t : 250 + 51.7 * (t - 10);
            fix(s, t <= 10 ? 5 * t : s < 1900 ? 51.7 : 50.5, gps + 1000L * t);
            if (s > 2050) {
                break;
            }
        }
        // The top speed stays at 51.7 m/s (186.12 km/h) despite the later 50.5.
        assertEquals(51.7 * 3.6, number(slip("speedtop", "speedtop")), 0.01);
        // 402 m is first passed at t = 13 (405.1 m) and 1000 m at t = 25 (1025.5 m), so 12 s
        // apart, giving 12000.
        assertEquals(12000, number(slip("timerun", "timerun")), 0.1);
        assertNotNull(startedActivity(TimeSlip.class));
    }
}

package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The accelerometer run calculations, fed with a synthetic 100 Hz run: standing, then a = 4 m/s^2. */
@RunWith(RobolectricTestRunner.class)
public class CalGSensorTest {
    static final double A = 4;
    static final String[] MARKS = {"d_60ft", "d_100", "d_201", "d_402"};
    static final double[] METRES = {18.288, 100, 201, 402};

    @Before
    public void setUp() {
        for (String table : TimeSlip.table_time_slip) {
            Adapter_Data.Save(context(), table, "RPM", "9000");
        }
    }

    /** n samples; the run starts at sample launch; the phone's forward axis reads the acceleration. */
    private static List<ArrayList<Double>> run(int n, int launch, long seed) {
        Random noise = new Random(seed);
        ArrayList<Double> forward = new ArrayList<>(), side = new ArrayList<>(), up = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            forward.add((i < launch ? 0 : A) + noise.nextGaussian() * 0.03);
            side.add(noise.nextGaussian() * 0.03);
            up.add(9.81 + noise.nextGaussian() * 0.03);
        }
        List<ArrayList<Double>> axes = new ArrayList<>();
        axes.add(forward);
        axes.add(side);
        axes.add(up);
        return axes;
    }

    private static double time(double metres) {
        return Math.sqrt(2 * metres / A);
    }

    /** The tilt angle of each sample, as SpeedTest records it beside the x and z readings. */
    private static ArrayList<Double> angles(ArrayList<Double> gx, ArrayList<Double> gz) {
        ArrayList<Double> angle = new ArrayList<>();
        for (int i = 0; i < gx.size(); i++) {
            angle.add(Math.toDegrees(Math.atan2(gx.get(i), gz.get(i))));
        }
        return angle;
    }

    private static double number(String table, String column) {
        return Double.parseDouble(Adapter_Data.Read(context(), table, column));
    }

    @Test
    public void calGSensorFindsThe60ftTo402mMarksOfARun() {
        List<ArrayList<Double>> xyz = run(2500, 500, 2);
        CalGSensor cal = new CalGSensor();
        assertTrue(cal.CalDataGforStart(xyz.get(0), xyz.get(1), xyz.get(2), context()));
        assertTrue(cal.CalDataGforSpeedTest(xyz.get(0), xyz.get(1), xyz.get(2), 0.0));
        double t60ft = number("d_60ft", "TimeRun");
        assertEquals(time(18.288), t60ft, 0.4);
        for (int i = 1; i < MARKS.length; i++) {
            assertEquals(MARKS[i], String.format("%.0f", METRES[i]), Adapter_Data.Read(context(), MARKS[i], "distane"));
            assertEquals(MARKS[i], time(METRES[i]) - time(18.288), number(MARKS[i], "TimeRun") - t60ft, 0.03);
        }
    }

    @Test
    public void calGSensorRejectsTooShortDataAndARunWithoutItsStandingStart() {
        List<ArrayList<Double>> shortRun = run(299, 100, 3);
        List<ArrayList<Double>> earlyStart = run(2500, 150, 4);
        CalGSensor cal = new CalGSensor();
        try {
            cal.CalDataGforStart(shortRun.get(0), shortRun.get(1), shortRun.get(2), context());
            fail();
        } catch (Exception e) {
            assertEquals("DataSpeedTestNotEnough", e.getMessage());
        }
        try {
            cal.CalDataGforSpeedTest(earlyStart.get(0), earlyStart.get(1), earlyStart.get(2), 0.0);
            fail();
        } catch (Exception e) {
            assertEquals("Point Start Error", e.getMessage());
        }
    }

    /**
     * SpeedTest's recording: 100 Hz samples, a GPS fix (speed, distance) every 100 samples and -1.1
     * between. Flat (forward = x) and upright in landscape (forward = -z, gravity on x); a mark the
     * GPS path left as "-" stays so.
     */
    @Test
    public void accelerometerPathRefinesTheMarksForEitherMountingAndKeepsUnreachedOnes() {
        for (boolean upright : new boolean[]{false, true}) {
            for (String mark : MARKS) {
                Adapter_Data.Save(context(), mark, "TimeRun", "-");
                Adapter_Data.Save(context(), mark, "speed", "-");
            }
            Adapter_Data.Save(context(), "d_402", "RPM", upright ? "-" : "9000");
            List<ArrayList<Double>> xyz = run(2200, 400, 5);
            ArrayList<Double> gx = upright ? xyz.get(2) : xyz.get(0), gz = new ArrayList<>();
            ArrayList<Double> v = new ArrayList<>(), s = new ArrayList<>();
            for (int i = 0; i < gx.size(); i++) {
                gz.add(upright ? -xyz.get(0).get(i) : xyz.get(2).get(i));
                double t = Math.max(0, (i - 400) * 0.01);
                v.add(i % 100 == 50 ? A * t : -1.1);
                s.add(i % 100 == 50 ? A / 2 * t * t : -1.1);
            }
            CalGSensor2 cal = new CalGSensor2();
            cal.dataGsensor(context(), gx, gz, angles(gx, gz), g -> {
                cal.calFinalCrossGGPS(g, v, s);
                return null;
            });
            for (int i = 0; i < MARKS.length; i++) {
                if (upright && i == 3) {
                    assertEquals("-", Adapter_Data.Read(context(), "d_402", "TimeRun"));
                } else {
                    assertEquals(MARKS[i], Math.sqrt(2 * A * METRES[i]) * 3.6, number(MARKS[i], "speed"), 1.5);
                    assertEquals(MARKS[i], time(METRES[i]), number(MARKS[i], "TimeRun"), 0.5);
                    assertEquals(MARKS[i], time(METRES[i]) - time(18.288), number(MARKS[i], "TimeRun") - number("d_60ft", "TimeRun"), 0.05);
                }
            }
        }
    }

    /** SpeedTest's two calls, with g in place of the filtered reading of a phone lying flat. */
    private static void calculate(CalGSensor2 cal, ArrayList<Double> g, ArrayList<Double> v, ArrayList<Double> s) {
        List<ArrayList<Double>> flat = run(g.size(), g.size(), 7);
        cal.dataGsensor(context(), flat.get(0), flat.get(2), angles(flat.get(0), flat.get(2)), filtered -> {
            cal.calFinalCrossGGPS(g, v, s);
            return null;
        });
    }

    /**
     * A run given to calFinalCrossGGPS: 0 m/s^2 in the first half of each second and 8 in
     * the second, GPS fixes every second that report where the run was a second before. Each mark
     * is where the same 0.01 s steps first reach it, whichever end of its segment is nearer; a second
     * run on the same instance records its 1000 m mark again.
     */
    @Test
    public void gpsAndAccelerometerMarksFollowAnUnevenAccelerationAndARepeatedRun() {
        int launch = 400, n = 3400;
        double[] vt = new double[n], st = new double[n];
        ArrayList<Double> g = new ArrayList<>(), v = new ArrayList<>(), s = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            g.add(i < launch ? -0.05 : (i - launch) % 100 < 50 ? 0.0 : 8.0);
            if (i > launch) {
                st[i] = st[i - 1] + vt[i - 1] * 0.01 + g.get(i) / 2 * 0.0001;
                vt[i] = vt[i - 1] + g.get(i) * 0.01;
            }
        }
        for (int i = 0; i < n; i++) {
            boolean fix = i % 100 == 50 && i > 100;
            v.add(fix ? vt[i - 100] : -1.1);
            s.add(fix ? st[i - 100] : -1.1);
        }
        String[] marks = {"d_60ft", "d_50", "d_100", "d_201", "d_402", "d_1000", "g_40", "g_60", "g_80", "g_100", "g_120", "g_140", "g_160", "g_180", "g_200"};
        CalGSensor2 cal = new CalGSensor2();
        calculate(cal, g, v, s);
        for (String mark : marks) {
            double target = Double.parseDouble(mark.substring(2).replace("60ft", "18.288"));
            int k = launch;
            while (mark.startsWith("d") ? st[k] < target : vt[k] * 3.6 < target) {
                k++;
            }
            assertEquals(mark, (k - launch) * 0.01, number(mark, "TimeRun"), 0.005);
        }
        String time1000 = Adapter_Data.Read(context(), "d_1000", "TimeRun");
        Adapter_Data.Save(context(), "d_1000", "TimeRun", "-");
        calculate(cal, g, v, s);
        assertEquals(time1000, Adapter_Data.Read(context(), "d_1000", "TimeRun"));
    }

    /**
     * Odd input does not lose the run: a spike above 100 after one dropped at the start is replaced,
     * and GPS data with a single fix ends the calculation with no marks.
     */
    @Test
    public void accelerometerPathCopesWithSpikesAndASingleGpsFix() throws Exception {
        List<ArrayList<Double>> xyz = run(2200, 400, 6);
        ArrayList<Double> gx = xyz.get(0), angle = angles(gx, xyz.get(2));
        gx.set(0, 150.0);
        gx.set(1000, 150.0);
        List<ArrayList<Double>> result = new ArrayList<>();
        new CalGSensor2().dataGsensor(context(), gx, xyz.get(2), angle, g -> {
            result.add(g);
            return null;
        });
        assertEquals(1, result.size());
        assertEquals(gx.size() - 1, result.get(0).size());

        Adapter_Data.Save(context(), "d_60ft", "TimeRun", "-");
        ArrayList<Double> oneFix = new ArrayList<>();
        for (int i = 0; i < 2200; i++) {
            oneFix.add(i == 150 ? 0.0 : -1.1);
        }
        Thread calculation = new Thread(() -> calculate(new CalGSensor2(), result.get(0), oneFix, oneFix));
        calculation.setDaemon(true);
        calculation.start();
        calculation.join(5000);
        assertFalse(calculation.isAlive());
        assertEquals("-", Adapter_Data.Read(context(), "d_60ft", "TimeRun"));
    }
}

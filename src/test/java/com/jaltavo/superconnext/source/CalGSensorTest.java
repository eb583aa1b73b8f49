package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

    private static double number(String table, String column) {
        return Double.parseDouble(Adapter_Data.Read(context(), table, column));
    }

    @Test
    public void calGSensorFindsThe60ftTo402mMarksOfARun() {
        List<ArrayList<Double>> xyz = run(2500, 500, 2);
        CalGSensor cal = new CalGSensor();
        ShadowLog.clear();
        assertTrue(cal.CalDataGforStart(xyz.get(0), xyz.get(1), xyz.get(2), context()));
        assertTrue(cal.CalDataGforSpeedTest(xyz.get(0), xyz.get(1), xyz.get(2), 0.0));
        Map<String, Double> found = new HashMap<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("savetime")) {
            String[] mark = item.msg.split(" ");
            found.put(mark[0], Double.parseDouble(mark[1]));
        }
        double t60ft = number("d_60ft", "TimeRun");
        assertEquals(found.get("60ft"), t60ft, 0.001);
        assertEquals(time(18.288), t60ft, 0.4);
        String[] names = {"60ft", "100m", "201m", "402m"};
        for (int i = 1; i < names.length; i++) {
            assertEquals(names[i], time(METRES[i]) - time(18.288), found.get(names[i]) - t60ft, 0.03);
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
            ArrayList<Double> gx = upright ? xyz.get(2) : xyz.get(0), gz = new ArrayList<>(), angle = new ArrayList<>();
            ArrayList<Double> v = new ArrayList<>(), s = new ArrayList<>();
            for (int i = 0; i < gx.size(); i++) {
                gz.add(upright ? -xyz.get(0).get(i) : xyz.get(2).get(i));
                angle.add(Math.toDegrees(Math.atan2(gx.get(i), gz.get(i))));
                double t = Math.max(0, (i - 400) * 0.01);
                v.add(i % 100 == 50 ? A * t : -1.1);
                s.add(i % 100 == 50 ? A / 2 * t * t : -1.1);
            }
            CalGSensor2 cal = new CalGSensor2();
            cal.dataGsensor(context(), gx, gz, angle, g -> {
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
}

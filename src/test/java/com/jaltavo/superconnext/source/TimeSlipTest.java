/*
 * Robolectric tests of the TimeSlip activity and its ScreenShot and ReadFile helpers. setUp seeds
 * Adapter_Data with the values TimeSlip reads, then builds the activity, so the data must be saved
 * before the activity is started. Each test then drives the screen by clicking its buttons and
 * following the dialogs ShadowDialog reports. It checks view text, text sizes, colours, the detail
 * table, the image inserted through the shadow content resolver, the share chooser intent and the
 * files the helpers write.
 */
package com.jaltavo.superconnext.source;

import static com.jaltavo.superconnext.source.AppHarness.context;
import static com.jaltavo.superconnext.source.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class TimeSlipTest {
    TimeSlip slip;

    /** The slip as the end of a run leaves it: SpeedTest's tables, then TimeSlip started. */
    @Before
    public void setUp() {
        AppHarness.fresh();
        Adapter_Data.Save(context(), "status", "langauge", "english");
        // Each row holds a table name, a distance, a time and a speed. Only the last three are
        // stored, followed by the fixed 9000, 13 and 95.
        String[][] rows = {{"d_60ft", "18", "1.510", "69"}, {"d_50", "50", "2.760", "114"}, {"d_100", "100", "4.070", "161"},
                {"d_201", "201", "5.940", "228"}, {"d_402", "402", "8.560", "323"}};
        // Every table and column first gets "-", so anything that rows does not cover still holds
        // a value.
        for (String table : TimeSlip.table_time_slip) {
            for (String column : TimeSlip.column_time_slip) {
                Adapter_Data.Save(context(), table, column, "-");
            }
        }
        for (String[] row : rows) {
            String[] values = {row[1], row[2], row[3], "9000", "13", "95"};
            for (int c = 0; c < values.length; c++) {
                // This fills the first six entries of column_time_slip, so that array needs at
                // least six columns.
                Adapter_Data.Save(context(), row[0], TimeSlip.column_time_slip[c], values[c]);
            }
        }
        // setup() runs create, start and resume, so TimeSlip reads the saved values here. Anything
        // saved after this line would not appear until the activity reloads.
        slip = Robolectric.buildActivity(TimeSlip.class, new Intent(context(), TimeSlip.class)).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void editChangesTheThreeLinesAndDetailShowsTheTable() {
        // Built from the d_402 row: time 8.560 and speed 323 give "8.560 @323 km/h".
        assertEquals("8.560 @323 km/h", text(slip.findViewById(R.id.time402m)));
        slip.findViewById(R.id.btn_edit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edittext1)).setText("Team Red");
        ((EditText) edit.findViewById(R.id.edittext2)).setText("Bangkok");
        ((EditText) edit.findViewById(R.id.edittext3)).setText("Lap 3");
        ((EditText) edit.findViewById(R.id.fontsize1)).setText("20");
        ((EditText) edit.findViewById(R.id.fontsize2)).setText("30");
        ((EditText) edit.findViewById(R.id.fontsize3)).setText("");
        // The colour button opens a second dialog, which becomes the latest one, while edit stays
        // open for the OK click below.
        edit.findViewById(R.id.btn_color2).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.listGridView);
        // Robolectric does not lay out the grid by itself; populateItems creates its child views
        // so getChildAt works.
        shadowOf(grid).populateItems();
        assertEquals(12, grid.getAdapter().getCount());
        int green = ContextCompat.getColor(slip, R.color.Green);
        // Position 4 of the 12 swatches is expected to be the Green colour resource.
        assertEquals(green, ((ColorDrawable) grid.getChildAt(4).getBackground()).getColor());
        grid.performItemClick(grid.getChildAt(4), 4, 4);
        idle(10);
        edit.findViewById(R.id.btn_edit_ok).performClick();
        idle(10);

        TextView line1 = slip.findViewById(R.id.topspd_line1), line2 = slip.findViewById(R.id.topspd_line2), line3 = slip.findViewById(R.id.topspd_line3);
        // The three edited texts reach the three lines in order.
        assertEquals("Team Red|Bangkok|Lap 3", text(line1) + "|" + text(line2) + "|" + text(line3));
        // The sizes are entered in sp, but getTextSize returns pixels. For example, 20 sp at a
        // scaledDensity of 1.5 gives 30 px.
        float sp = slip.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20 * sp, line1.getTextSize(), 0.01);
        assertEquals(30 * sp, line2.getTextSize(), 0.01);
        assertEquals(14 * sp, line3.getTextSize(), 0.01);
        assertEquals(green, line2.getCurrentTextColor());

        slip.findViewById(R.id.btn_detail).performClick();
        idle(10);
        TableLayout table = slip.findViewById(R.id.table_detail_timeslip);
        assertEquals(18, table.getChildCount());
        // Child 5 of the 18 must be the 402 m row.
        TableRow row402 = (TableRow) table.getChildAt(5);
        StringBuilder cells = new StringBuilder();
        for (int c = 0; c < row402.getChildCount(); c++) {
            cells.append(text((TextView) row402.getChildAt(c))).append('|');
        }
        // The row holds a label, then the six stored values in column order.
        assertEquals("402 m|402|8.560|323|9000|13|95|", cells.toString());
    }

    @Test
    public void captureSavesAnImageAndShareOffersOneThroughTheFileProvider() throws Exception {
        ContentResolver resolver = slip.getContentResolver();
        // the media store's first new image
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // Robolectric numbers inserts from 1, so bytes written to this URI land in saved.
        shadowOf(resolver).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), saved);
        slip.findViewById(R.id.btn_capture).performClick();
        ContentValues image = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertTrue(image.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("screenshot"));
        // The image is filed under DCIM in a folder named after the app.
        assertEquals("DCIM/" + slip.getString(R.string.app_name), image.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertTrue(saved.size() > 0);

        slip.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(slip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("image/*", send.getType());
        assertEquals("com.jaltavo.superconnext.source.provider", shared.getAuthority());
        // The file is looked up by the URI's last segment inside getMainDirectoryName. This only
        // passes if the provider's paths and that folder agree.
        File file = new File(ScreenShot.getMainDirectoryName(slip), shared.getLastPathSegment());
        assertTrue(Files.size(file.toPath()) > 0);
    }

    @Test
    public void screenShotAndReadFileWriteTheirFiles() throws Exception {
        // Creates the Pictures folder, which is where the x.txt log checked below lives.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        Bitmap shot = ScreenShot.getScreenShot(slip.findViewById(R.id.time402m));
        // The shot is as wide as the window's decor view, although a single TextView was passed
        // in.
        assertEquals(slip.getWindow().getDecorView().getWidth(), shot.getWidth());
        File stored = ScreenShot.store(shot, "a.jpg", ScreenShot.getMainDirectoryDCIM());
        // store writes into a Screenshots folder under the DCIM directory it is given.
        assertTrue(stored.getParentFile().getName().equals("Screenshots") && stored.length() > 0);
        ScreenShot.saveBitmapToExternalStorage(slip, shot, "b.jpg");
        File album = new File(ScreenShot.getPublicAlbumStorageDir(slip.getString(R.string.app_name)), "b.jpg");
        assertTrue(album.length() > 0);
        // saveBitmapToExternalStorage also sends a broadcast whose data is the saved file's URI.
        assertEquals(Uri.fromFile(album), shadowOf(slip.getApplication()).getBroadcastIntents().get(0).getData());

        assertTrue(ReadFile.saveToFile("first"));
        assertTrue(ReadFile.saveToFile("second"));
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "x.txt");
        // Each saveToFile call appends one line. Line separators are normalised so the check holds
        // on any platform.
        assertEquals("first\nsecond\n", new String(Files.readAllBytes(log.toPath())).replace(System.lineSeparator(), "\n"));
    }
}

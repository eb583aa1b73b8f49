/*
 * Builds a read-only table of the stored time-slip results each time the fragment's view is
 * created. It adds a header row in Thai or English, then one row per milestone whose cells are
 * read from Adapter_Data. Each row's storage table is found through row_time_slip in
 * TimeSlip.table_time_slip, and its columns come from TimeSlip.column_time_slip, so the table
 * shows whatever was last saved under those keys. The language is read before the header row is
 * added. The host activity must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.jaltavo.superconnext.source;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Detail table of the time slip: for each milestone, the distance, run time, speed, RPM, AFR and
 * temperature that SpeedTest and CalGSensor2 stored in the time-slip tables.
 */
public class TimeSlipDetail extends Fragment {
    private OnFragmentInteractionListener mListener;
    TableLayout table_detail;
    /**
     * Key under which the language choice is stored. The column is spelled "langauge", which is
     * also the key the tests save under, so the choice is only found while every writer and reader
     * uses that same spelling.
     */
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    /**
     * 1 means Thai and 2 means English. Any other stored value leaves it at 0, and only 1 selects
     * the Thai header.
     */
    int status_language;
    /**
     * Rows in the order of the slip and its JSON: indexes into TimeSlip.table_time_slip.
     */
    int[] row_time_slip = {16, 15, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14};
    /**
     * Labels by position: name_time_slip[i] names the row read from
     * table_time_slip[row_time_slip[i]], so both arrays must keep the same 17-entry order. For
     * example, "60 ft" shows table 16.
     */
    String[] name_time_slip = {"60 ft", "50 m", "100 m", "201 m", "402 m", "1000 m", "1500 m", "2000 m",
            "40 km/h", "60 km/h", "80 km/h", "100 km/h", "120 km/h", "140 km/h", "160 km/h", "180 km/h", "200 km/h"};
    String[] head_en = {"", "Distance (m)", "Time (s)", "Speed (km/h)", "RPM", "AFR", "Temp"};
    String[] head_th = {"", "ระยะทาง (m)", "เวลา (s)", "ความเร็ว (km/h)", "รอบ", "AFR", "อุณหภูมิ"};

    public TimeSlipDetail() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_slip_detail, container, false);
        table_detail = view.findViewById(R.id.table_detail_timeslip);

        ck_status_language();
        addRow(status_language == 1 ? head_th : head_en, true);
        for (int i = 0; i < row_time_slip.length; i++) {
            String[] cells = new String[TimeSlip.column_time_slip.length + 1];
            cells[0] = name_time_slip[i];
            for (int c = 0; c < TimeSlip.column_time_slip.length; c++) {
                cells[c + 1] = Adapter_Data.Read(getActivity(), TimeSlip.table_time_slip[row_time_slip[i]], TimeSlip.column_time_slip[c]);
            }
            addRow(cells, false);
        }
        return view;
    }

    /**
     * Each cell becomes a centred black 12 sp TextView, and head rows are bold. Rows are appended
     * in call order, so the header has to be added before the data.
     */
    private void addRow(String[] cells, boolean head) {
        TableRow row = new TableRow(getActivity());
        for (String cell : cells) {
            TextView text = new TextView(getActivity());
            text.setText(cell);
            text.setTextColor(Color.BLACK);
            text.setTextSize(12);
            text.setGravity(Gravity.CENTER);
            text.setPadding(6, 6, 6, 6);
            if (head) {
                text.setTypeface(null, Typeface.BOLD);
            }
            row.addView(text);
        }
        table_detail.addView(row);
    }

    private void ck_status_language() {
        String status = Adapter_Data.Read(getActivity(), table_status_language, column_status_language[0]);
        if (status.equals("thai")) {
            status_language = 1;
        } else if (status.equals("english")) {
            status_language = 2;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, otherwise attaching fails at once.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteractiondetail(Uri uri);
    }
}

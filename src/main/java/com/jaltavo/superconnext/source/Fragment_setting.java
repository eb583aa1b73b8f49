/*
 * Settings screen, shown as a fragment, where the user picks one of two RPM gauge styles and edits
 * the Bluetooth device name. Both values are kept through Adapter_Data under the table and column
 * names held in the fields. onCreateView restores the saved gauge and name into the radios and
 * text field, and radio taps go through chooseChoice, which records the pick in status. OK saves
 * the gauge; when the name text differs from the stored one, it also saves the name, sends a
 * rename command through SendService and shows a blocking wait dialog that timeout dismisses ten
 * seconds later. OK and Cancel both write the rx_status flag and then remove this fragment by its
 * tag.
 */
package com.jaltavo.superconnext.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_setting extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Tag that removeFrafment looks up, so OK and Cancel close this screen only if it was added to
     * the activity under this tag.
     */
    private static final String TAG_SETTING_FRAGMENT = "tag_setting_fragment";

    RadioButton gaugeRpm10Radio;
    RadioButton gaugeRpm15Radio;
    RadioButton extraRadio;
    private RadioButton radioSexButton;
    private RadioGroup radioSexGroup;
    private String table_setting = "setting";//ตั้งชื่อ Table เพื่อเก็บไว้ใน Datamodule
    private String[] column_setting = {"RPM", "BLT"};//ตั้งชื่อ column เพื่อเก็บไว้ใน Datamodule
    String[] column_Device = {"DeviceName", "DeviceAddress"};
    String table_Device = "Device";
    EditText editTextblt;
    private ImageView imageView;
    String data_blt;
    String data_image;
    /**
     * Wait dialog built anew for each rename; only the timer in timeout closes it.
     */
    ProgressDialog chang_name_ble;
    String table_status_send = "status";
    /**
     * rx_status is written "1" when nothing is pending and "0" right after a rename command is
     * sent.
     */
    String[] column_status_send = {"rx_status", "timeout_changename_status"};
    private String showNameString;
    TextView show;

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;

    public Fragment_setting() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without an arguments bundle, so mParam1 and mParam2 stay null.
     */
    public static Fragment_setting newInstance() {
        return new Fragment_setting();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        editTextblt = view.findViewById(R.id.editText);
        imageView = view.findViewById(R.id.rpmgauge10);
        RadioGroup group = view.findViewById(R.id.radioGroup);
        gaugeRpm10Radio = view.findViewById(R.id.radio1);
        gaugeRpm15Radio = view.findViewById(R.id.radio2);
        gaugeRpm10Radio.setOnClickListener(onClick);
        gaugeRpm15Radio.setOnClickListener(onClick);
        //เช็คสถานะ ข้อมูลใน data module
        data_image = Adapter_Data.Read(getActivity().getApplicationContext(), table_setting, column_setting[0]);//เรียกข้อมูลออกมาจาก table ตามคอลั่ม
        // The stored RPM value picks which radio starts checked, and clearCheck runs first so that
        // button is the only one checked. Any other value leaves the group as laid out and status
        // at 0 until a radio is tapped.
        if (data_image.equals("gaugerpm10")) {
            group.clearCheck();
            gaugeRpm10Radio.setChecked(true);
        } else if (data_image.equals("gaugerpm15")) {
            group.clearCheck();
            gaugeRpm15Radio.setChecked(true);
        }
        data_blt = Adapter_Data.Read(getActivity().getApplicationContext(), table_Device, column_Device[0]);//เรียกข้อมูลออกมาจาก table ตามคอลั่ม
        // When the read yields "fail", the field shows "err" instead of a stored name.
        if(data_blt.equals("fail")){
            editTextblt.setText("err");
            return view;
        }
        editTextblt.setText(data_blt);
        return view;
    }

    /**
     * Gauge choice set by chooseChoice: 1 for the first radio, 2 for the second. It starts at 0
     * for each new fragment object, so OK saves no gauge unless a radio was tapped in this
     * session.
     */
    int status;

    /**
     * Shared by both radios, so a tap on either one refreshes status from the current check state.
     */
    public View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chooseChoice();
        }
    };

    /**
     * Reads the check state after the tap: the first radio wins if checked, then the second. If
     * neither is checked, it checks the first and sets status 1, so status is always 1 or 2 after
     * any tap.
     */
    public void chooseChoice() {
        // make checkbox behave like radio button
        if (gaugeRpm10Radio.isChecked() == true) {
            status = 1;
        } else if (gaugeRpm15Radio.isChecked() == true) {
            status = 2;
        }else{
            gaugeRpm10Radio.setChecked(true);
            status = 1;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText editText = (EditText) getView().findViewById(R.id.editText); //Call view from activity
        Button btnOK = view.findViewById(R.id.btn_ok_setting);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Save Status_data_image
                if (status == 1) {
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_setting, column_setting[0], "gaugerpm10");
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_status_send, column_status_send[0], "1");
                } else if (status == 2) {
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_setting, column_setting[0], "gaugerpm15");
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_status_send, column_status_send[0], "1");
                }
                //Save Status_data_blueName
                String blueName = editTextblt.getText().toString(); // Put Text on String
                // Re-reads the stored name instead of reusing data_blt from onCreateView, so the
                // comparison uses the currently saved value.
                data_blt = Adapter_Data.Read(getActivity().getApplicationContext(), table_Device, column_Device[0]);//เรียกข้อมูลออกมาจาก table ตามคอลั่ม
                // Example: with "BIKE01" stored, a field of "BIKE01" sets rx_status "1" and sends
                // nothing. A field of "BIKE02" sets rx_status "0", stores "BIKE02" and sends
                // "$NAMEBIKE02\r\n". Because this runs after the gauge save, a rename leaves
                // rx_status at "0" even when a gauge was also saved.
                if (data_blt.equals(blueName)) {
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_status_send, column_status_send[0], "1");
                } else {
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_status_send, column_status_send[0], "0");
                    Adapter_Data.Save(getActivity().getApplicationContext(), table_Device, column_Device[0], blueName);
                    SendService.sendData("$NAME" + blueName + "\r\n");
                    Log.i("NameBluetooth","Change Name");
                    chang_name_ble = new ProgressDialog(getContext());
                    chang_name_ble.setMessage("Please wait....");
                    chang_name_ble.setCancelable(false);
                    // Not cancelable, so the user cannot close it; the timer started next is what
                    // dismisses it.
                    chang_name_ble.show();
                    timeout();
                }
                //--------Close Fragment----
                removeFrafment(TAG_SETTING_FRAGMENT);
            }
        });
        Button btnCancle = view.findViewById(R.id.btn_cancel_setting);
        btnCancle.setOnClickListener(onCloseClickListener);
    }

    /**
     * Cancel saves nothing from the form. It only resets rx_status to "1", then closes the
     * fragment.
     */
    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //--------Save Status----
            Adapter_Data.Save(getActivity().getApplicationContext(), table_status_send, column_status_send[0], "1");
            //--------Close Fragment----
            removeFrafment(TAG_SETTING_FRAGMENT);
        }
    };

    /**
     * Async task whose background step only logs and returns null; onPreExecute adds nothing
     * beyond the base class.
     */
    public class BackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.i("Fragment_setting", "Start doInBackground ");
            return null;
        }
    }

    /**
     * Finds the fragment registered under the given tag in the host activity's support fragment
     * manager and commits its removal. It needs getActivity, so it must run while the fragment is
     * attached.
     */
    private void removeFrafment(String TAG_FRAGMENT) {
        Fragment fragment = (getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT));
        getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Starts MainActivity from the application context. This is a plain method rather than a
     * Fragment callback, so it runs only when called directly.
     */
    public void onBackPressed() {
        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }

    /**
     * Schedules one run 10 * 1000 ms later on a new Timer thread. That run dismisses
     * chang_name_ble and cancels the timer so its thread ends; an exception thrown there is caught
     * and dropped.
     */
    void timeout() {
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            public void run() {
                try {
                    Log.i("timer", "income");
                    chang_name_ble.dismiss();
                    t.cancel();
                } catch (Exception e) {
                }
            }
        }, 10 * 1000);
    }

    /**
     * Passes the uri on only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference so no callback reaches a host after detach.
        mListener = null;
    }


    /**
     * Callback that onButtonPressed uses to hand uri events to a host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


}

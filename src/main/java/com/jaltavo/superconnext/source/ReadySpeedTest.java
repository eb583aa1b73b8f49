/*
 * Shows a level check before a speed test: accelerometer readings become tilt angles, which are
 * smoothed, tested against fixed ranges and shown on two read-only seek bars, two bar images and a
 * ready button. The stored language choice is read once when the view is built and picks Thai or
 * English background and button images. The ready button does nothing until the latest reading
 * sets both ready flags to 1; then it stops the sensor, removes this fragment and calls startTime
 * on the shared SpeedTest instance. The sensor listener is registered in onCreateView and
 * unregistered on ready and in onDetach.
 */
package com.jaltavo.superconnext.source;

import android.app.Fragment;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ReadySpeedTest extends Fragment {
    SensorManager sensorManager;
    Sensor sensorAngle;
    SeekBar ver, hor;

    TextView texthor ,textver,btn_ready;
    ImageView barver,barhor,image_ready,bg_readyspeedtest,btn_blackground,btn_exit;
    private OnFragmentInteractionListener mListener;
    /**
     * The filter fields hold the raw angles in degrees from the latest event; the angle fields
     * carry the smoothed values from one event to the next.
     */
    double filterver , filterhor,filterxy, anglever,anglehor, anglexy;
    /**
     * Both flags start at 0, so the ready button is ignored until a reading has put both axes in
     * range.
     */
    int ireadyver, ireadyhor;

    /**
     * Static, so every instance of this fragment starts its timing on the same SpeedTest object.
     */
    private static SpeedTest spdtest = new SpeedTest();
    private static Context mcontext;
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    /**
     * 1 for Thai and 2 for English; any other stored text leaves it at 0, which the listener
     * treats like Thai when choosing button images.
     */
    int status_language;
    /**
     * Smoothing factor: each event moves an angle 90% of the way to the new raw value, e.g. from
     * 100 toward a raw 120 gives 100 + 0.9 * 20 = 118.
     */
    double k = 0.9;

    public static ReadySpeedTest newInstance(){
        ReadySpeedTest fragment = new ReadySpeedTest();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_readyspeedtest, container ,false);
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensorAngle = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        bg_readyspeedtest = (ImageView)view.findViewById(R.id.bg_readyspeedtest);
        ver = (SeekBar)view.findViewById(R.id.seekbarver);
        hor = (SeekBar)view.findViewById(R.id.seekbarhor);
        // Disabled so the bars only display the angles and cannot be dragged.
        ver.setEnabled(false);
        hor.setEnabled(false);
        barhor = (ImageView)view.findViewById(R.id.degreebarhor);
        barver = (ImageView)view.findViewById(R.id.degreebarver);
        image_ready = (ImageView)view.findViewById(R.id.btn_ready);
        btn_blackground = (ImageView)view.findViewById(R.id.bg_readyspeedtest);
        btn_exit = (ImageView)view.findViewById(R.id.btn_exit_readyspeedtest);
        // Runs after the image views are found, since it sets their images.
        ck_status_language();
        startDeviceMotion();
        // btn_blackground is the same view as bg_readyspeedtest; giving it a listener makes it
        // clickable, so taps on the background end here instead of reaching views behind it.
        btn_blackground.setOnClickListener(
                new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View v) {}});
        btn_exit.setOnClickListener(
                new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Exit removes both speed test fragments by tag through the activity's
                        // static reference, then calls setRepeatingAsyncTask on it.
                        MainActivity.mainactivity.removeFragment("SPEEDTEST");
                        MainActivity.mainactivity.removeFragment("SPEEDTEST1");
                        MainActivity.mainactivity.setRepeatingAsyncTask();

                    }});
        image_ready.setOnClickListener(
                new ImageView.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(ireadyhor==1&&ireadyver==1){
                            // The sensor is stopped before the fragment is removed so no further
                            // events try to update its views.
                            setStopSensor();
                            getFragmentManager().beginTransaction().remove(ReadySpeedTest.this).commit();
                            spdtest.startTime(getContext());
                        }
                    }});
        return view;
    }

    public void startDeviceMotion(){
        // SENSOR_DELAY_FASTEST delivers events as often as the sensor allows, and every one runs
        // the whole range test and image update below.
        sensorManager.registerListener(accelListenerG, sensorAngle, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void setStopSensor(){
        sensorManager.unregisterListener(accelListenerG);
    }

    SensorEventListener accelListenerG = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // atan2 gives radians in (-pi, pi]; dividing by pi/180 turns them into degrees, e.g. a
            // device lying flat (x near 0, z near 9.8) gives atan2(9.8, 0) = 90.
            filterver = Math.atan2(event.values[2], event.values[0]) / 0.017453292519943295;
            filterhor = Math.atan2(event.values[2], event.values[1]) / 0.017453292519943295;
            filterxy = Math.atan2(event.values[0], event.values[1]) / 0.017453292519943295;
            anglever += k * (filterver - anglever);
            anglehor += k * (filterhor - anglehor);
            anglexy += k * (filterxy - anglexy);
            // Each smoothed angle is mirrored to 180 minus itself, so 90 stays 90 and 0 becomes
            // 180, and this mirrored value is what the next event smooths from.
            anglever = 180 - anglever;
            anglehor = 180 - anglehor;
            anglexy = 180 - anglexy;
            // Above 145 the vertical angle is shifted down by 80 and counts as level only below
            // 115, that is a mirrored angle between 145 and 195; e.g. 170 becomes 90 and passes.
            // The horizontal check then uses the x-y angle instead of anglehor.
            if(anglever>145) {
                anglever -= 80;
                if (anglever < 115) {
                    barver.setImageResource(R.drawable.degreebarv);
                    ireadyver = 1;
                } else {
                    barver.setImageResource(R.drawable.degreebarvwarnning);
                    ireadyver = 0;
                }
                if (anglexy > 115 || anglexy < 65) {
                    barhor.setImageResource(R.drawable.degreebarhwarnning);
                    ireadyhor = 0;
                } else {
                    barhor.setImageResource(R.drawable.degreebar);
                    ireadyhor = 1;
                }
                // The int casts drop the fraction, so 89.7 shows as 89.
                ver.setProgress((int) anglever);
                hor.setProgress((int) anglexy);
            }else{
                // Otherwise each axis passes only in the closed range 65 to 115, e.g. 64.9 or
                // 115.1 shows the warning image.
                if (anglever > 115 || anglever < 65) {
                    barver.setImageResource(R.drawable.degreebarvwarnning);
                    ireadyhor = 0;
                }else{
                    barver.setImageResource(R.drawable.degreebarv);
                    ireadyhor=1;
                }
                if(anglehor>115||anglehor<65){
                    barhor.setImageResource(R.drawable.degreebarhwarnning);
                    ireadyver = 0;
                }else{
                    barhor.setImageResource(R.drawable.degreebar);
                    ireadyver = 1;
                }
                ver.setProgress((int) anglever);
                hor.setProgress((int) anglehor);
            }

            // The button image follows readiness on every event; status 2 picks English images and
            // any other value Thai.
            if(ireadyver==1&&ireadyhor==1){
                if (status_language == 2) {
                    image_ready.setImageResource(R.drawable.btn_ready_en);
                } else {
                    image_ready.setImageResource(R.drawable.btn_ready_th);
                }
            }else{
                if (status_language == 2) {
                    image_ready.setImageResource(R.drawable.btn_ready_non_en);
                } else {
                    image_ready.setImageResource(R.drawable.btn_ready_non_th);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void ck_status_language(){
        // "thai" sets 1 and "english" sets 2; any other text leaves status_language and the
        // layout's images unchanged.
        String status = Adapter_Data.Read(getContext(),table_status_language,column_status_language[0]);
        if (status.equals("thai")){
            status_language = 1;
            bg_readyspeedtest.setImageResource(R.drawable.bg_readyspeedtest_th);
            image_ready.setImageResource(R.drawable.btn_ready_th);
        }else{
            if (status.equals("english")){
                status_language = 2;
                bg_readyspeedtest.setImageResource(R.drawable.bg_readyspeedtest_en);
                image_ready.setImageResource(R.drawable.btn_ready_en);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener interface, or attaching throws.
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
        // Stopping the sensor here ends readings when the fragment leaves its activity, even if
        // ready was never pressed.
        setStopSensor();
        mListener = null;
    }



    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    public void onButtonPressed(Uri uri) {
        // Forwards only while attached, since onDetach clears the listener.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

}

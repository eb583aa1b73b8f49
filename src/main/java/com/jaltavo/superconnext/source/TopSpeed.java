/*
 * Shows the stored top-speed record (speed, date, time, RPM, AFR) read through Adapter_Data, and
 * offers ways to act on it: hide the RPM and AFR numbers behind image overlays, save the result
 * panel as an image or share it, clear the record after a confirmation dialog, or remove the
 * fragment. onCreateView binds the views, fills them from storage and wires every listener, then
 * calls ck_status_language, which sets the button captions and the status_language value that the
 * clear dialog branches on. The host context must implement OnFragmentInteractionListener, or
 * onAttach throws.
 */
package com.jaltavo.superconnext.source;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TopSpeed extends Fragment {
    Button btn_cleartopspd,btn_closfragment;
    ImageView flash;
    ConstraintLayout layout_cap_speed;
    String language;
    int status_language;
    /**
     * Table and column keys for the stored UI language; the column key is passed to Adapter_Data
     * exactly as written here.
     */
    String table_status_language = "status";
    String[] column_status_language = new String[] { "langauge" };

    String table_income_speed = "speed";
    /**
     * Only indices 0 to 4 (TOPSPEED, Date, Time, RPM, AFR) are read or cleared by this fragment;
     * the remaining columns are not touched here.
     */
    String[] column_income_speed = new String[] {"TOPSPEED","Date","Time","RPM","AFR","TPS","TPS_VOLT","TEMP","ECT_VOLT","IAT","IAT_VOLT","MAP","MAP_VOLT","ISC","INJ","IGN","BARO","TRIM"};

    String table_name   = "name";
    String[] column_name = new String[] { "name" };

    private static final String TAG_HOME_FRAGMENT = "tag_home_fragment";
    private OnFragmentInteractionListener mListener;
    public TopSpeed() {
    }

    /**
     * Takes no arguments and sets no Bundle, so every instance reads its data from storage in
     * onCreateView.
     */
    public static TopSpeed newInstance() {
        TopSpeed fragment = new TopSpeed();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_top_speed, container, false);
        btn_closfragment = (Button) view.findViewById(R.id.btn_backmain);
        ImageButton capture = view.findViewById(R.id.btn_capture);
        ImageButton share = view.findViewById(R.id.btn_share);
        ImageView btn_black = view.findViewById(R.id.btn_black);
        layout_cap_speed = view.findViewById(R.id.layout_cap_speed);

        ImageView ckb_afr = view.findViewById(R.id.ckb_afr);
        ImageView ckb_rpm = view.findViewById(R.id.ckb_rpm);
        CheckBox checkBox_rpm = view.findViewById(R.id.checkBox_rpm);
        CheckBox checkBox_afr = view.findViewById(R.id.checkBox_afr);

        final TextView topspd_name = view.findViewById(R.id.topspd_name);
        // The name is shown as returned, without the "fail" substitution applied to the record
        // fields below.
        topspd_name.setText(Adapter_Data.Read(requireContext(), table_name, column_name[0]));

        flash = view.findViewById(R.id.flash_topspeed);


        final TextView topspd_resalt = view.findViewById(R.id.tv_topspeed_resalt);
        final TextView topspd_date   = view.findViewById(R.id.tv_topspeed_date);
        final TextView topspd_time   = view.findViewById(R.id.tv_topspeed_time);
        final TextView topspd_rpm    = view.findViewById(R.id.tv_topspeed_rpm);
        final TextView topspd_afr    = view.findViewById(R.id.tv_topspeed_afr);

        // The checks that follow treat the string "fail" as a missing value, so these reads must
        // finish before any setText call.
        String speed = Adapter_Data.Read(getContext(),table_income_speed,column_income_speed[0]);
        String date  = Adapter_Data.Read(getContext(),table_income_speed,column_income_speed[1]);
        String time  = Adapter_Data.Read(getContext(),table_income_speed,column_income_speed[2]);
        String rpm   = Adapter_Data.Read(getContext(),table_income_speed,column_income_speed[3]);
        String afr   = Adapter_Data.Read(getContext(),table_income_speed,column_income_speed[4]);

        // With no stored record, the screen shows speed 0, date 00-00-00, time 00:00:00, RPM 0 and
        // AFR 0.
        if (speed.equals("fail")){
            speed = "0";
        }
        if (date.equals("fail")){
            date = "00-00-00";
        }
        if (time.equals("fail")){
            time = "00:00:00";
        }
        if (rpm.equals("fail")){
            rpm = "0";
        }
        if (afr.equals("fail")){
            afr = "0";
        }

        topspd_resalt.setText(speed);
        topspd_date.setText(date);
        topspd_time.setText(time);
        topspd_rpm.setText(rpm);
        topspd_afr.setText(afr);

        // Checked shows the ckb_rpm overlay and hides the number; unchecked reverses this.
        // INVISIBLE rather than GONE keeps the number's layout space, so the panel does not shift.
        checkBox_rpm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    ckb_rpm.setVisibility(View.VISIBLE);
                    topspd_rpm.setVisibility(View.INVISIBLE);
                }else{
                    ckb_rpm.setVisibility(View.INVISIBLE);
                    topspd_rpm.setVisibility(View.VISIBLE);
                }
            }
        });
        // Same swap as the RPM box, applied to the AFR overlay and number.
        checkBox_afr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    ckb_afr.setVisibility(View.VISIBLE);
                    topspd_afr.setVisibility(View.INVISIBLE);

                }else{
                    ckb_afr.setVisibility(View.INVISIBLE);
                    topspd_afr.setVisibility(View.VISIBLE);
                }
            }
        });


        btn_black.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
            }
        });

        capture.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                capture();
            }
        });

        share.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                share();
            }
        });

        // onCloseClickListener is a field initializer, so it already exists when this line runs.
        btn_closfragment.setOnClickListener(onCloseClickListener);

        btn_cleartopspd = view.findViewById(R.id.btn_Clear_topspd);
        btn_cleartopspd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new builder is made on every click, and the language is re-read so that a
                // change made since the view was created is picked up. If the stored value is
                // neither thai nor english, status_language keeps its earlier value; if it was
                // never set it stays 0, and the dialog then shows with no title and no buttons.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
                ck_status_language();
                if(status_language == 1){
                    builder.setTitle("ล้างความเร็วสูงสุดหรือไม่?");
                    builder.setPositiveButton("ใช่", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Writes "0" to all five fields, including date and time. On the next
                            // onCreateView they show "0" rather than the 00-00-00 placeholders,
                            // because "0" is not "fail". The views switch to "-" right away.
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[0],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[1],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[2],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[3],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[4],"0");

                            topspd_resalt.setText("-");
                            topspd_date.setText("-");
                            topspd_time.setText("-");
                            topspd_rpm.setText("-");
                            topspd_afr.setText("-");

                        }

                    });

                    builder.setNegativeButton("ไม่", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }else if(status_language == 2){
                    builder.setTitle("Clear Top Speed?");
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[0],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[1],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[2],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[3],"0");
                            Adapter_Data.Save(getContext(),table_income_speed,column_income_speed[4],"0");

                            topspd_resalt.setText("-");
                            topspd_date.setText("-");
                            topspd_time.setText("-");
                            topspd_rpm.setText("-");
                            topspd_afr.setText("-");
                        }

                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                // Runs after either branch, so the dialog is built according to whichever language
                // matched.
                builder.show();
            }
        });
        ck_status_language();

        return view;
    }

    /**
     * Renders layout_cap_speed into an ARGB_8888 bitmap of its measured size. The layout(0, 0, w,
     * h) call places the view at the origin so draw paints from the bitmap's top-left corner. A
     * measured width or height of 0 makes createBitmap throw IllegalArgumentException.
     */
    private void capture() {
        Bitmap bitmap = Bitmap.createBitmap(layout_cap_speed.getMeasuredWidth(),
                layout_cap_speed.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bitmap);
        layout_cap_speed.layout(0, 0, layout_cap_speed.getMeasuredWidth(),
                layout_cap_speed.getMeasuredHeight());
        layout_cap_speed.draw(c);
        // The timestamp is precise to the second, so two captures within the same second produce
        // the same file name.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String SaveImageName="screenshot"+date+".jpg";

        try {
            ScreenShot.saveImages(getContext(),bitmap,SaveImageName);
            // The flash runs only after saveImages returns without an exception; on IOException
            // the trace is printed and no flash is shown.
            EffectCapture2();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the flash overlay, then hides it 150 ms later.
     */
    public void EffectCapture(){
        flash.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper, so this must be called on the UI
        // thread for the delayed hide to run and touch the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                flash.setVisibility(View.GONE);
            }
        }, 150); // 1000 = 1 วินาที
    }
    /**
     * Fades the flash overlay from fully opaque to transparent over 50 ms. It is set GONE in
     * onAnimationEnd because the animation alone does not change the view's visibility.
     */
    public void EffectCapture2(){
        flash.setVisibility(View.VISIBLE);
        Animation a = new AlphaAnimation(1.00f, 0.00f); // Fade out

        a.setDuration(50);
        a.setAnimationListener(new Animation.AnimationListener() {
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

        flash.startAnimation(a);
    }

    /**
     * Renders the panel the same way capture does, but writes it with ScreenShot.store into the
     * directory from getMainDirectoryName. The returned File is then passed to shareScreenshot.
     */
    private void share() {
        Bitmap bitmap = Bitmap.createBitmap(layout_cap_speed.getMeasuredWidth(), layout_cap_speed.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        layout_cap_speed.layout(0, 0, layout_cap_speed.getMeasuredWidth(),layout_cap_speed.getMeasuredHeight());
        layout_cap_speed.draw(c);

        String date = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String SaveImageName = "screenshot" + date + ".jpg";
        File saveFile = ScreenShot.store(bitmap, SaveImageName,ScreenShot.getMainDirectoryName(getContext()));
        shareScreenshot(saveFile);

    }

    private void shareScreenshot(File file) {
        // FileProvider turns the file into a content URI. The authority string must match a
        // provider declared in the app manifest, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.jaltavo.superconnext.source.provider", file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.sharing_text));
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        // Wrapping the intent in a chooser shows a picker every time instead of going straight to
        // a default app.
        startActivity(Intent.createChooser(intent, this.getString(R.string.share_title)));

    }

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Removes only this fragment; commit schedules the transaction rather than running it
            // immediately.
            getFragmentManager().beginTransaction().remove(TopSpeed.this).commit();
        }
    };

    /**
     * Maps the stored language to status_language (thai to 1, english to 2) and sets the captions
     * of the clear and back buttons. Any other value leaves status_language and both captions
     * unchanged. It needs btn_cleartopspd and btn_closfragment bound before it is called.
     */
    public void ck_status_language(){
        language = Adapter_Data.Read(getContext(), table_status_language, column_status_language[0]);
        if (language.equals("thai")) {
            this.status_language = 1;
            btn_cleartopspd.setText("ลบข้อมูล");
            btn_closfragment.setText("กลับ");
        } else if(language.equals("english")) {
            this.status_language = 2;
            btn_closfragment.setText("Back");
            btn_cleartopspd.setText("Clear");
        }

    }

    /**
     * Forwards the URI to the host only while attached; mListener is null before onAttach and
     * after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast at attach time, so a host that does not implement the interface is caught
        // before any view is created.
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
        // Drops the host reference so the fragment does not keep the detached context.
        mListener = null;
    }


    /**
     * Callback the host activity implements to receive a URI from onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

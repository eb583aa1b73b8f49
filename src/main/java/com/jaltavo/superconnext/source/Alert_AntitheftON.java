/*
 * Full-screen alert that keeps the display on and shows artwork chosen by the stored language. The
 * "status" table's "langauge" entry picks Thai or English images for the picture and its two image
 * buttons. Close only finishes; next finishes and opens SecurityActivity; the link button opens an
 * installation guide page in a browser. The views are looked up before ck_status_language runs,
 * because that method sets their images.
 */
package com.jaltavo.superconnext.source;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Alert_AntitheftON extends AppCompatActivity {
    ImageView btn_close,btn_next,btn_link,pic;
    View decorView;
    String table_status_language = "status";
    String [] column_status_language = new String[]{"langauge"};
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Re-applied on each focus gain so the status and navigation bars hide again after the
            // window loses focus.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_antitheft_on);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display from sleeping while this alert is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        btn_next = findViewById(R.id.btn_next);
        btn_link = findViewById(R.id.btn_link);
        btn_close = findViewById(R.id.btn_close_antithefton);
        pic = findViewById(R.id.imageViewConnect);
        ck_status_language();
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first drops this alert from the back stack, so going back from
                // SecurityActivity does not return here.
                finish();
                Intent intent_next = new Intent(Alert_AntitheftON.this,SecurityActivity.class);
                startActivity(intent_next);
            }
        });

        btn_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/how-to-install"));
                startActivity(intent);
            }
        });
    }

    /**
     * Any value other than "thai" or "english", including "fail" when the entry is unset, leaves
     * the layout's default images in place.
     */
    public void ck_status_language(){
        String status_language = Adapter_Data.Read(getApplicationContext(),table_status_language, column_status_language[0]);
        if(status_language.equals("thai")){
            pic.setImageResource(R.drawable.artboard_th);
            btn_link.setImageResource(R.drawable.artboard_link_th);
            btn_next.setImageResource(R.drawable.artboard_next_th);
        }
        else if(status_language.equals("english")){
            pic.setImageResource(R.drawable.artboard_en);
            btn_link.setImageResource(R.drawable.artboard_link_en);
            btn_next.setImageResource(R.drawable.artboard_next_en);
        }
    }
}

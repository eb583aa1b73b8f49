/*
 * Full-screen notice about where to place the phone. A checkbox records whether the notice should
 * keep appearing, and a next button closes it. Each checkbox click writes "alertpositionOFF" when
 * checked or "alertpositionON" when cleared, under "status_alert_position" in the "alert_position"
 * table. The texts and the next image switch to Thai or English from the "status" table's
 * "langauge" entry.
 */
package com.jaltavo.superconnext.source;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Alert_position extends AppCompatActivity {
    View decorView;
    CheckBox checkBox;
    ImageView btn_next;
    TextView  recommened,detail;
    String table_alert_position = "alert_position";
    String [] column_alert_position = new String[]{"status_alert_position"};
    String table_status_language = "status";
    String [] column_status_language = new String[]{"langauge"};
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Hides the status and navigation bars again whenever the window regains focus.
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
        setContentView(R.layout.alert_position);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        recommened = findViewById(R.id.textView2);
        detail = findViewById(R.id.textView3);
        checkBox = (CheckBox)findViewById(R.id.checkBox_alert);
        // Saved on every click rather than on exit, so leaving by the back key still keeps the
        // last choice.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBox.isChecked()){
                    // checked: do not show this alert again
                    Adapter_Data.Save(getApplicationContext(),table_alert_position,column_alert_position[0],"alertpositionOFF");
                }else{
                    Adapter_Data.Save(getApplicationContext(),table_alert_position,column_alert_position[0],"alertpositionON");
                }
            }
        });
        btn_next = findViewById(R.id.btn_next);
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Must run after btn_next is found, because it sets that view's image along with the
        // texts.
        ck_status_language();

    }

    /**
     * The Thai branch sets Thai text on the same three views. Any value other than "thai" or
     * "english", including "fail" when the entry is unset, keeps the layout's own text and image.
     */
    public void ck_status_language(){
        String status_language = Adapter_Data.Read(getApplicationContext(),table_status_language, column_status_language[0]);
        if(status_language.equals("thai")) {
            btn_next.setImageResource(R.drawable.artboard_next_th);
            recommened.setText("      ตำแหน่งที่แนะนำ      ");
            detail.setText(" ตำแหน่งติดตั้งมีผลกับการติดต่อสื่อสารกับ “Super Connext” ผ่านทาง Bluetooth ");
            checkBox.setText("ไม่แสดงครั้งต่อไป");
        }
        else if(status_language.equals("english")) {
            btn_next.setImageResource(R.drawable.artboard_next_en);

            recommened.setText(" Recommended Position ");
            detail.setText(" Phone position affected bluetooth communication performable ");
            checkBox.setText("Don't show again");
        }
    }
}

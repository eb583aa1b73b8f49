/*
 * Shows the about screen in immersive full screen, with the stored firmware version, the device id
 * while a device is connected, and buttons that open a Facebook page or a website or close the
 * screen. Values come from the SharedPreferences helpers in Adapter_Data, and "0.00" is written
 * back as the firmware version when none is stored. The language comes from LocalData, defaulting
 * to "en". The "status" table's "langauge" entry then overrides it when that entry holds "thai" or
 * "english", and each choice is applied through updateView.
 */
package com.jaltavo.superconnext.source;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;

public class About_Us extends AppCompatActivity {
    View decorView;
    LocalData localData;
    String versionFW, idDevice;
    String table_version = "version";
    /**
     * Keys into the "version" table: index 0 is the firmware version and index 1 is the device id.
     */
    String [] column_version = new String[]{"versionFW","iddevice"};
    String table_status_language = "status";
    String [] column_status_language = new String[]{"langauge"};

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on every focus gain so the bars hide again after the window loses focus, for
        // example behind a dialog.
        if (hasFocus) {
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    @Override
    protected void attachBaseContext(Context base) {
        // Routes the base context through LocaleHelper.onAttach with "en" before any resources are
        // read.
        super.attachBaseContext(LocaleHelper.onAttach(base, "en"));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_about_us);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        versionFW = Adapter_Data.Read(getApplicationContext(),table_version,column_version[0]);
        // Read returns "fail" for a missing key; a default of "0.00" is then stored and shown.
        if(versionFW == null || versionFW.equals("fail")){
            Adapter_Data.Save(getApplicationContext(),table_version,column_version[0],"0.00");
            versionFW = "0.00";
        }

        // Unlike the version, no default is saved here, so a missing id reads as "fail".
        idDevice = Adapter_Data.Read(getApplicationContext(), table_version, column_version[1]);
        TextView btn_close = findViewById(R.id.btn_close_about);
        TextView fw_version = findViewById(R.id.fw_version);
        ImageView btn_facebook = findViewById(R.id.btn_facebook_about);
        ImageView btn_web = findViewById(R.id.btn_web_about);
        TextView id_device = findViewById(R.id.id_device);
        fw_version.setText(versionFW);
        // The id keeps its layout space while invisible and is shown only when getmconnect is
        // true; an unset flag counts as false.
        if (id_device != null) {
            id_device.setVisibility(View.INVISIBLE);
            if (Adapter_Data.getmconnect() == true) {
                id_device.setText(idDevice);
                id_device.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e("About_Us", "TextView with ID R.id.id_device not found in layout!");
        }

        if(Adapter_Data.getmconnect() == true){
            id_device.setText(idDevice);
            id_device.setVisibility(View.VISIBLE);
        }
        localData = new LocalData(this);
        Log.i("ckdone","INFO_about_us : "+versionFW);
        // Seeds "en" on first run so updateView never receives null.
        if(localData.read("language") == null ){
            localData.write("language", "en");
        }
        updateView(localData.read("language"));
        // The "status" table overrides LocalData: "thai" becomes "th" and "english" becomes "en".
        // Any other value, including "fail" when the entry is unset, keeps the earlier choice.
        String status_language = Adapter_Data.Read(getApplicationContext(),table_status_language, column_status_language[0]);
        if(status_language.equals("thai")) {
            localData.write("language", "th");
            updateView(localData.read("language"));
        }
        else if(status_language.equals("english")) {
            localData.write("language", "en");
            updateView(localData.read("language"));
        }
        btn_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the Facebook app first; if nothing handles that URI, startActivity throws
                // and the page opens in a browser instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(intent);
                }
                catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/vendor.page"));
                    startActivity(intent);
                }
            }
        });
        btn_web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Passes the code to LocaleHelper.setLocale and takes the resources of the context it returns.
     */
    private void updateView(String lang) {
        Context context = LocaleHelper.setLocale(this, lang);
        Resources resources = context.getResources();
    }
}

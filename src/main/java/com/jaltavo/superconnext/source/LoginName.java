/*
 * Screen for entering a nickname made only of ASCII letters and digits, stored through
 * Adapter_Data in the name column of the name table. The static flags Setting.status_nickname and
 * Setting_Yamaha.status_nickname_yamaha mark which settings screen opened it. A flag of 1 prefills
 * the saved name; after a valid save, that flag is reset to 0 and its settings screen is started
 * again. An invalid name keeps the screen open and shows a warning in Thai or English, chosen from
 * the stored language value.
 */
package com.jaltavo.superconnext.source;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class LoginName extends AppCompatActivity {
    View decorView;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            // Hides the status and navigation bars in immersive sticky mode on each focus gain;
            // unlike a stable layout, the content may be relaid out when the bars appear.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    String table_name = "name";
    String[] column_name = {"name"};
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    /**
     * 1 for Thai and 2 for English, set by ck_status_language. It starts at 0 and keeps its last
     * value when the stored language matches neither.
     */
    int status_language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_name);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        EditText editTextname = findViewById(R.id.editTextName);
        // If both flags are 1, the field is simply set twice from the same read.
        if (Setting.status_nickname == 1) {
            editTextname.setText(Adapter_Data.Read(getApplicationContext(), table_name, column_name[0]));
        }
        if (Setting_Yamaha.status_nickname_yamaha == 1) {
            editTextname.setText(Adapter_Data.Read(getApplicationContext(), table_name, column_name[0]));
        }
        final ImageView btn_login_ok = findViewById(R.id.login_ok);
        final TextView textmaxcharactor = findViewById(R.id.textshow_warning);
        btn_login_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = editTextname.getText().toString(); // Put Text on String
                onlyLetters(name);
                boolean checkonly = onlyLetters(name);
                // A valid name is saved and this activity finished before any follow-up screen
                // starts. Each flag found at 1 is cleared and its settings screen started, so if
                // both were 1, both screens start.
                if (name != null && checkonly == true) {
                    Adapter_Data.Save(getApplicationContext(), table_name, column_name[0], name);
                    LoginName.this.finish();
                    if (Setting.status_nickname == 1) {
                        Setting.status_nickname = 0;
                        Intent intent = new Intent(LoginName.this, Setting.class);
                        startActivity(intent);
                    }
                    if (Setting_Yamaha.status_nickname_yamaha == 1) {
                        Setting_Yamaha.status_nickname_yamaha = 0;
                        Intent intent = new Intent(LoginName.this, Setting_Yamaha.class);
                        startActivity(intent);
                    }
                } else {
                    // Nothing is saved on invalid input; for example, "Rider_1" fails at '_' and
                    // shows the warning. If the stored language is neither "thai" nor "english"
                    // and status_language is still 0, no warning text is shown.
                    ck_status_language();
                    if (status_language == 1) {
                        textmaxcharactor.setText("**" + "สูงสุด 20 ตัว A-Z,a-z,0-9 เท่านั้น" + "**");
                        textmaxcharactor.setTextColor(Color.RED);
                    } else if (status_language == 2) {
                        textmaxcharactor.setText("**" + "Maximum 20 Charaetors A-Z,a-z,0-9 only" + "**");
                        textmaxcharactor.setTextColor(Color.RED);
                    }
                }
            }
        });
    }

    /**
     * Returns false at the first character outside a-z, A-Z or 0-9, so spaces, symbols and Thai or
     * accented letters all fail. An empty string has nothing to reject and returns true, so an
     * empty name passes.
     */
    public boolean onlyLetters(String name) {
        char[] chars = name.toCharArray();
        for (char c : chars) {
            if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps the stored language to status_language: "thai" to 1, "english" to 2, and anything else
     * leaves it unchanged.
     */
    public void ck_status_language() {
        String storedLanguage = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        if (storedLanguage.equals("thai")) {
            status_language = 1;
        } else if (storedLanguage.equals("english")) {
            status_language = 2;
        }
    }
}

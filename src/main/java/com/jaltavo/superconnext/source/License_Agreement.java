/*
 * Gate screen that shows a license text and lets the user continue to MainActivity only after
 * ticking a checkbox. Acceptance is stored through Adapter_Data as "agress" or "notagress" in the
 * agress column of the status_iagress table. On create, a stored "agress" sends the user straight
 * to MainActivity and closes this screen; any other stored value is rewritten as "notagress". The
 * status_iagress field links the checkbox to the next image: the checkbox sets it and swaps the
 * image, and the next handler acts only while it is true. The window runs full screen, and the
 * system bars are hidden again each time it gains focus.
 */
package com.jaltavo.superconnext.source;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class License_Agreement extends AppCompatActivity {
    /**
     * Cached in onCreate because onWindowFocusChanged needs it to set the system UI flags.
     */
    View decorView;
    EditText text_license;
    CheckBox checkbox;
    ImageView next;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window gains focus, hide the system UI.
        if (hasFocus) {
            // Immersive sticky with the hide-navigation and fullscreen flags hides both the status
            // and navigation bars, and a swipe shows them only briefly. The LAYOUT_* flags lay
            // content out as if the bars were absent, so it does not shift when they appear.
            // Reapplying on every focus gain restores the hidden state after another window, such
            // as a dialog, had focus.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    String table_license = "status_iagress";
    String[] column_license = {"agress"};
    /**
     * Whether the box is ticked in this session. It starts false on each creation and is not
     * loaded from storage; a stored acceptance skips the screen instead.
     */
    boolean status_iagress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license__agreement);
        decorView = getWindow().getDecorView();
        // FLAG_FULLSCREEN hides the status bar from the start, before the first focus change
        // applies the system UI flags.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        text_license = findViewById(R.id.text_license);
        next = findViewById(R.id.next);
        checkbox = findViewById(R.id.checkBox_igress);
        // status_iagress is still false at this point, so creation always shows the gray image;
        // the branch keeps the image in step with the field.
        if (status_iagress == true) {
            next.setImageResource(R.drawable.artboard_next_en);
        } else {
            next.setImageResource(R.drawable.artboard_next_en_gray);
        }
        // Reads the stored answer. A value of null or "fail" is first saved as "notagress".
        String read_agress = Adapter_Data.Read(getApplicationContext(), table_license, column_license[0]);
        if(read_agress == null || read_agress.equals("fail")){
            Adapter_Data.Save(getApplicationContext(), table_license, column_license[0], "notagress");
        }
        // Only the exact value "agress" counts as accepted. It starts MainActivity with a fade and
        // finishes this activity, so Back does not return here. Any other value, such as
        // "notagress", is saved again as "notagress" and the screen stays.
        if(read_agress.equals("agress")){
            Intent intent = new Intent(License_Agreement.this, MainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.transition.fade_in, R.transition.fade_out);
            finish();
        }else{
            Adapter_Data.Save(getApplicationContext(), table_license, column_license[0], "notagress");
        }
        // Fixed English text set on each creation; it is written in code, not read from resources,
        // so it does not change with the app locale.
        text_license.setText("End-User License Agreement (EULA) of Super Connext\n" +
                "This End-User License Agreement (\"EULA\") is a legal agreement between you and VENDOR CO\n" +
                "\n" +
                "This EULA agreement governs your acquisition and use of our Super Connext software (\"Software\") directly from VENDOR CO or indirectly through a VENDOR CO authorized reseller or distributor (a \"Reseller\").\n" +
                "\n" +
                "Please read this EULA agreement carefully before completing the installation process and using the Super Connext software. It provides a license to use the Super Connext software and contains warranty information and liability disclaimers.\n" +
                "\n" +
                "If you register for a free trial of the Super Connext software, this EULA agreement will also govern that trial. By clicking \"accept\" or installing and/or using the Super Connext software, you are confirming your acceptance of the Software and agreeing to become bound by the terms of this EULA agreement.\n" +
                "\n" +
                "If you are entering into this EULA agreement on behalf of a company or other legal entity, you represent that you have the authority to bind such entity and its affiliates to these terms and conditions. If you do not have such authority or if you do not agree with the terms and conditions of this EULA agreement, do not install or use the Software, and you must not accept this EULA agreement.\n" +
                "\n" +
                "This EULA agreement shall apply only to the Software supplied by VENDOR CO herewith regardless of whether other software is referred to or described herein. The terms also apply to any VENDOR CO updates, supplements, Internet-based services, and support services for the Software, unless other terms accompany those items on delivery. If so, those terms apply." +
                " This EULA was created by EULA Template for Super Connext.\n" +
                "\n" +
                "License Grant\n" +
                "VENDOR CO hereby grants you a personal, non-transferable, non-exclusive licence to use the Super Connext software on your devices in accordance with the terms of this EULA agreement.\n" +
                "\n" +
                "You are permitted to load the Super Connext software (for example a PC, laptop, mobile or tablet) under your control. You are responsible for ensuring your device meets the minimum requirements of the Super Connext software.\n" +
                "\n" +
                "You are not permitted to:\n" +
                "Edit, alter, modify, adapt, translate or otherwise change the whole or any part of the Software nor permit the whole or any part of the Software to be combined with or become incorporated in any other software, nor decompile, disassemble or reverse engineer the Software or attempt to do any such things\n" +
                "Reproduce, copy, distribute, resell or otherwise use the Software for any commercial purpose\n" +
                "\n" +
                "Allow any third party to use the Software on behalf of or for the benefit of any third party\n" +
                "Use the Software in any way which breaches any applicable local, national or international law use the Software for any purpose that VENDOR CO considers is a breach of this EULA agreement\n" +
                "\n" +
                "Intellectual Property and Ownership\n" +
                "VENDOR CO shall at all times retain ownership of the Software as originally downloaded by you and all subsequent downloads of the Software by you. The Software (and the copyright, and other intellectual property rights of whatever nature in the Software, including any modifications made thereto) are and shall remain the property of VENDOR CO.\n" +
                "\n" +
                "VENDOR CO reserves the right to grant licences to use the Software to third parties.\n" +
                "\n" +
                "Termination\n" +
                "This EULA agreement is effective from the date you first use the Software and shall continue until terminated. You may terminate it at any time upon written notice to VENDOR CO.\n" +
                "It will also terminate immediately if you fail to comply with any term of this EULA agreement. Upon such termination, the licenses granted by this EULA agreement will immediately terminate and you agree to stop all access and use of the Software. The provisions that by their nature continue and survive will survive any termination of this EULA agreement.\n" +
                "\n" +
                "Governing Law\n" +
                "This EULA agreement, and any dispute arising out of or in connection with this EULA agreement, shall be governed by and construed in accordance with the laws of th.");
        // Ticking shows the bright next image and sets the flag, with nothing saved yet. Unticking
        // saves "notagress" at once, grays the image and clears the flag. Storage therefore holds
        // "agress" only after next is pressed with the box ticked.
        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {
                    // on
                    next.setImageResource(R.drawable.artboard_next_en);
                    status_iagress = true;
                } else {
                    // off
                    Adapter_Data.Save(getApplicationContext(), table_license, column_license[0], "notagress");
                    next.setImageResource(R.drawable.artboard_next_en_gray);
                    status_iagress = false;
                }
            }
        });

        // A tap while unticked does nothing. While ticked, it saves "agress" so later launches
        // skip this screen, starts MainActivity with the fade transition, and finishes.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (status_iagress != false) {
                    Adapter_Data.Save(getApplicationContext(), table_license, column_license[0], "agress");
                    Intent intent = new Intent(License_Agreement.this, MainActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.transition.fade_in, R.transition.fade_out);
                    finish();
                }
            }
        });
    }
}

/*
 * Shows a six-digit PIN pad and, for the operation name stored in the status table's page column,
 * sends a command with the entered PIN to the device through SendService, then waits for the
 * reply. onCreate reads that name once into page, resets the pad through the matching set...New
 * method and starts a timer that posts a BackgroundTask to the main thread every 100 ms. Each task
 * rereads the stored done_or_fail value and, while status_chk_rx is 1, passes it to
 * checkWaitCallBackChangePw, which shows the success, wrong-password, stop-engine or no-connection
 * dialog and drives the ignition prompts through state_onIG. One ProgressDialog at a time covers
 * each wait; it is tracked by waitprocess and processDialogLoop and closed either by name or by
 * its own timeout timer. Every exit path cancels the polling timer before finish.
 */
package com.jaltavo.superconnext.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jaltavo.superconnext.source.Helper.LocalData;
import com.jaltavo.superconnext.source.Helper.LocaleHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SecurityActivity extends AppCompatActivity {
    /**
     * The six PIN indicator views, in entry order; slot j shows the selected drawable once j
     * digits have been typed.
     */
    ImageView[] ImageNumber;
    ImageView imageEcu1, imageEcu2, imageEcu3, imageEcu4, imageEcu5, imageEcu6;
    Button n0, n1, n2, n3, n4, n5, n6, n7, n8, n9, dete, exit;
    /**
     * Digits typed so far, kept between 0 and 7; 7 means a press arrived after the pad was already
     * full.
     */
    int countNumber;
    /**
     * Entered digits by position, with -1 marking an empty slot; setDefault replaces the whole
     * array.
     */
    int[] Number = {-1, -1, -1, -1, -1, -1};
    TextView text;
    LocalData localData;
    View decorView;

    DBHelper mDBHelp;
    /**
     * Table and column names are only keys passed to Adapter_Data.Read and Adapter_Data.Save; each
     * column is addressed by its index in these arrays.
     */
    String table_Device = "Device";
    String table_tabLayout = "tabLayout";
    String table_Address = "Device_Address_boxValues";
    String table_State = "State";
    String[] column_Device = {"DeviceName", "DeviceAddress"};
    String[] column_tabLayout = {"Page", "Monitor"};
    String table_connect = "BLEconnect";
    String[] column_connect = {"BLEstatus"};
    String table_status_page = "status";
    String[] column_status_page = {"page"};
    String table_status_done = "status_done";
    String[] column_status_done = {"done_or_fail"};
    /**
     * Same "status" table as table_status_page, so the language and the page name are two columns
     * of one stored record.
     */
    String table_status_language = "status";
    String[] column_status_language = {"langauge"};
    String table_disconnect = "connect";
    String[] column_disconnect = {"status_disconnect"};
    String table_device_list = "Device_list";
    String[] column_device_list = {"status_sw", "st_onresume", "position_delete", "ChangePassAuto", "open_auto",
            "macadddress", "name"};

    String table_setting_security = "setting_security";
    /**
     * Indexes used below: 0 holds the "ON"/"OFF" activate state, 3 and 4 the popup flags, 5
     * receives "stateON", 6 the PIN last sent, and 7 receives "test_popupon" or
     * "test_activate_popupon".
     */
    String[] column_setting_security = {"Activate", "Sound", "Vibration", "status_delay_on_off",
            "status_popup_ontest", "ck_state_activate", "password", "popup"};

    Table_Main table_main;

    /**
     * status_language is 1 for Thai and 2 for English, and stays 0 until ck_status_language sees
     * either value; timeout is set to 1 from the wait timer's thread and read by the next poll.
     */
    int status_language, timeout;

    /**
     * page is read once in onCreate and selects every branch below; doneorfail is reread on every
     * poll tick.
     */
    String
            status_popup,
            password_compare,
            status_delay,
            page,
            doneorfail;

    Intent gattServiceIntent;

    /**
     * Each operation keeps its own PIN string, which checkWaitCallBackChangePw saves as the stored
     * password once the device answers DONE.
     */
    int countRefactory = 0;
    String Refactory_pass = "";

    int countantitheft = 0;
    String antitheft_pass = "";

    int countTestantitheft = 0;
    String test_antitheft_pass = "";

    int countunlock = 0;
    String unlock_pass = "";

    int countadddevice = 0;
    String adddevice_pass = "";

    int countautochange = 0;
    String autochange_pass = "";

    int countswauto_pass = 0;
    String swauto_pass = "";

    /**
     * The change-password flows step through countChangePW: 0, 1 and 2 for the three-entry flow,
     * and 0 and 1 for the two-entry default flow.
     */
    int countChangePW = 0;
    String ChangePW_passOld = "";
    String ChangePW_passNew = "";
    String ChangePW_passNewAgain = "";

    int onIG = 0;

    /**
     * connected is refreshed from Adapter_Data.getmconnect only on the activateantitheft page;
     * state_onIG is -1 when idle, 0 when armed, 1 while the turn-on-switch prompt is up, 2 on
     * reconnect, and 3 after timeoutwaitInit fires.
     */
    boolean connected, status_connecting;
    int state_onIG = -1;


    /**
     * wait holds the progress dialog currently on screen, or null when none is shown.
     */
    ProgressDialog wait, stopEngine;

    /**
     * Static flag, 1 while a device reply is expected; the poll looks at doneorfail only while it
     * is 1, and the result handlers set it back to 0.
     */
    public static int status_chk_rx;
    public static MainActivity main = new MainActivity();
    public static SecurityActivity securityActivity = new SecurityActivity();
    private static BluetoothLeService mBluetoothLeService;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper with "en" before any resources are loaded.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied on every focus gain so the bars hide again after a dialog or another window
        // had focus.
        if (hasFocus) {
            // Set the content to appear under the system bars so that the
            // content doesn't resize when the system bars hide and show.
            // Hide the nav bar and status bar
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving an add-device session marks the link as disconnected and clears
        // MainActivity.ckintent before the activity closes.
        if (page.equals("adddevice")) {
            Adapter_Data.Save(getApplicationContext(), table_disconnect, column_disconnect[0], "disconnect");
            MainActivity.ckintent = false;
        }
        // The polling timer must be cancelled before finishing, or its ticks would keep posting
        // tasks against a finished activity.
        setStopAsyncTask();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("onclick back icon : ", "oncreate SercurityActivity");
        setContentView(R.layout.fragment_security);
        decorView = getWindow().getDecorView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Init_id must run before Pad_number, which needs the buttons, and before any set...New
        // method, because setDefault touches ImageNumber.
        Init_id();
        Pad_number();

        // Clears any result left from an earlier session, so an old "DONE" or "FAIL" is not taken
        // as the reply to this operation.
        Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");

        // No wait dialog exists yet, so a later waitprocessDialog call is allowed to open one.
        waitprocess = false;

        mDBHelp = new DBHelper(getApplication());
        table_main = new Table_Main();

        localData = new LocalData(this);
        // Writes a default language only on first use; an existing value is kept.
        if (localData.read("language") == null) {
            localData.write("language", "en");
        }

        String popup = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[4]);
        status_popup = popup;
        // status_popup keeps the value read before this write, so a null or "fail" is still
        // visible in the field even after the stored value becomes "popupon".
        if (popup == null || popup.equals("fail")) {
            Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[4], "popupon");
        }

        doneorfail = Adapter_Data.Read(getApplicationContext(), table_status_done, column_status_done[0]);
        // page must be non-null here, since every later branch calls page.equals on it.
        page = Adapter_Data.Read(getApplicationContext(), table_status_page, column_status_page[0]);
        Log.i("status antithef", "oncreate page : " + page);

        countNumber = 0;

        countRefactory = 0;

        // Picks the reset method for the operation; an unknown page leaves the prompt text empty,
        // and six digits then match no action branch.
        if (page.equals("changepassword")) {
            setChangePwNew();
        } else if (page.equals("ChangePWDefault")) {
            setChangePwNew_Default();
        } else if (page.equals("factoryreset")) {
            setRefactoryNew();
        } else if (page.equals("activateantitheft")) {
            // Only this operation arms the ignition flow; the poll then moves state_onIG from 0 to
            // 1 when the link drops.
            state_onIG = 0;
            setopenAntitheftNew();
        } else if (page.equals("testantitheft")) {
            setTestAntitheftNew();
        } else if (page.equals("adddevice")) {
            setadddeviceNew();
        } else if (page.equals("autochangepass")) {
            setautochangepassNew();
        } else if (page.equals("unlock")) {
            setunlockNew();
        } else if (page.equals("swchangeauto")) {
            setswchangeautoNew();
        }

        // Polling starts last, after page, the PINs and the pad are ready, so the first tick
        // (after 1000 ms) sees a consistent state.
        setRepeatingAsyncTask();
    }

    /**
     * Three-entry flow: old PIN, new PIN, then the new PIN again. It clears the pad and all three
     * stored entries and restarts at step 0; it is also the retry target when the two new entries
     * differ.
     */
    public void setChangePwNew() {
        setDefault();
        ChangePW_passOld = "";
        ChangePW_passNew = "";
        ChangePW_passNewAgain = "";
        ck_status_language();
        // If the stored language is neither "thai" nor "english", status_language keeps its
        // previous value and the prompt text may stay unchanged.
        if (status_language == 1) {
            text.setText("รหัสผ่านเดิม");
        } else if (status_language == 2) {
            text.setText("Old password");
        }
        countChangePW = 0;
    }

    /**
     * Two-entry flow that asks only for the new PIN and its confirmation;
     * Check_password_match_default supplies the old value itself.
     */
    public void setChangePwNew_Default() {
        setDefault();
        ChangePW_passOld = "";
        ChangePW_passNew = "";
        ChangePW_passNewAgain = "";
        ck_status_language();
        if (status_language == 1) {
            text.setText("รหัสผ่านใหม่");
        } else if (status_language == 2) {
            text.setText("New password");
        }
        countChangePW = 0;
    }

    /**
     * This and the following reset methods each clear their own PIN and counter and blank the pad;
     * the wrong-password dialog calls them so the user can retry.
     */
    public void setRefactoryNew() {
        setDefault();
        Refactory_pass = "";
        countRefactory = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน เพื่อกลับคืนค่าโรงงาน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    /**
     * Does not touch state_onIG; only onCreate arms it for this operation.
     */
    public void setopenAntitheftNew() {
        setDefault();
        antitheft_pass = "";
        countantitheft = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    public void setTestAntitheftNew() {
        setDefault();
        test_antitheft_pass = "";
        countTestantitheft = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    public void setadddeviceNew() {
        setDefault();
        adddevice_pass = "";
        countadddevice = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    public void setautochangepassNew() {
        setDefault();
        autochange_pass = "";
        countautochange = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    public void setunlockNew() {
        setDefault();
        unlock_pass = "";
        countunlock = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    public void setswchangeautoNew() {
        setDefault();
        swauto_pass = "";
        countswauto_pass = 0;
        ck_status_language();
        if (status_language == 1) {
            text.setText("ใส่รหัสผ่าน");
        } else if (status_language == 2) {
            text.setText("Enter Password");
        }
    }

    /**
     * Binds the views by id; the order of ImageNumber decides which indicator lights for each
     * digit position.
     */
    public void Init_id() {
        text = findViewById(R.id.textshow_security);

        imageEcu1 = findViewById(R.id.imageview_ecu1);
        imageEcu2 = findViewById(R.id.imageview_ecu2);
        imageEcu3 = findViewById(R.id.imageview_ecu3);
        imageEcu4 = findViewById(R.id.imageview_ecu4);
        imageEcu5 = findViewById(R.id.imageview_ecu5);
        imageEcu6 = findViewById(R.id.imageview_ecu6);

        n0 = (Button) findViewById(R.id.num0);
        n1 = (Button) findViewById(R.id.num1);
        n2 = (Button) findViewById(R.id.num2);
        n3 = (Button) findViewById(R.id.num3);
        n4 = (Button) findViewById(R.id.num4);
        n5 = (Button) findViewById(R.id.num5);
        n6 = (Button) findViewById(R.id.num6);
        n7 = (Button) findViewById(R.id.num7);
        n8 = (Button) findViewById(R.id.num8);
        n9 = (Button) findViewById(R.id.num9);

        dete = (Button) findViewById(R.id.delete);
        exit = (Button) findViewById(R.id.exit);

        countNumber = 0;
        ImageNumber = new ImageView[]{imageEcu1, imageEcu2, imageEcu3, imageEcu4, imageEcu5, imageEcu6};
    }

    /**
     * Each digit button calls setImageNumber with add=true and its digit; delete calls it with
     * add=false and -1.
     */
    public void Pad_number() {
        n0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 0);
            }
        });
        n1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 1);
            }
        });
        n2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 2);
            }
        });
        n3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 3);
            }
        });
        n4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 4);
            }
        });
        n5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 5);
            }
        });
        n6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 6);
            }
        });
        n7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 7);
            }
        });
        n8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 8);
            }
        });
        n9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "digit");
                setImageNumber(true, 9);
            }
        });
        dete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.i("num", "delete");
                setImageNumber(false, -1);
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abandoning an add-device session clears the stored device address and name,
                // marks disconnect and clears MainActivity.ckintent.
                if (page.equals("adddevice")) {
                    Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[1], null);
                    Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[0], null);
                    Adapter_Data.Save(getApplicationContext(), table_disconnect, column_disconnect[0], "disconnect");
                    MainActivity.ckintent = false;
                }
                // Exit stops polling before finish, the same as the back key.
                setStopAsyncTask();
                finish();
            }
        });
    }

    /**
     * Adds or removes one digit, redraws the indicators and, when exactly six digits are present,
     * runs the page's action on the joined PIN. Example: digits 1,2,3,4,5 are entered (countNumber
     * 5); pressing 6 stores Number[5]=6, countNumber becomes 6, all six indicators light and the
     * page action gets "123456". A further press only moves countNumber to 7, so no action runs.
     */
    public void setImageNumber(boolean add, int digit) {
        if (add) {
            //add number
            if (countNumber < 6) {
                Number[countNumber] = digit;
            }
            countNumber++;
            if (countNumber > 6) {
                countNumber = 7;
            }
        } else {
            //delete number
            if (countNumber < 6) {
                // Writes -1 into the slot after the last digit and then decrements; the removed
                // digit drops out because only indices below countNumber are joined. Example: with
                // count 3 and digits 4,5,6, the count becomes 2 and the PIN text becomes "45".
                Number[countNumber] = digit;
            }
            countNumber--;
            // Delete on an empty pad leaves the count at 0.
            if (countNumber <= 0) {
                countNumber = 0;
            }
        }

        // Builds the PIN from the first countNumber digits and lights the same number of
        // indicators, so the text and the display always agree.
        StringBuilder sb = new StringBuilder();
        for (int j = 0; j < 6; j++) {
            if (j < countNumber) {
                sb.append(Number[j]);
                ImageNumber[j].setImageResource(R.drawable.security_pin_select);
            } else {
                ImageNumber[j].setImageResource(R.drawable.security_pin);
            }
        }
        Log.i("resalt", "sNum count " + countNumber);
        // All actions below fire only when a sixth digit is added, not when a seventh is deleted.
        if (add && countNumber == 6) {
            if (page.equals("changepassword")) {
                // Setting status_chk_rx to 1 makes the poll start watching doneorfail for this
                // operation.
                status_chk_rx = 1;
                // Step 0 keeps the old PIN and step 1 the new one; each clears the pad for the
                // next entry. The prompt uses status_language from the last ck_status_language
                // call, without rereading it here.
                if (countChangePW == 0) {
                    ChangePW_passOld = String.valueOf(sb);
                    if (status_language == 1) {
                        text.setText("รหัสผ่านใหม่");
                    } else if (status_language == 2) {
                        text.setText("New Password");
                    }
                    setDefault();
                } else if (countChangePW == 1) {
                    ChangePW_passNew = String.valueOf(sb);
                    if (status_language == 1) {
                        text.setText("รหัสผ่านใหม่อีกครั้ง");
                    } else if (status_language == 2) {
                        text.setText("New Password Again");
                    }
                    setDefault();
                } else if (countChangePW == 2) {
                    if (status_language == 1) {
                        text.setText("กรุณารอ...");
                    } else if (status_language == 2) {
                        text.setText("Pleace wait...");
                    }
                    ChangePW_passNewAgain = String.valueOf(sb);
                    Check_password_match();
                }
                countChangePW++;
            } else if (page.equals("ChangePWDefault")) {
                status_chk_rx = 1;
                // Default flow: step 0 keeps the new PIN, step 1 keeps the confirmation and
                // compares.
                if (countChangePW == 0) {
                    ChangePW_passNew = String.valueOf(sb);
                    if (status_language == 1) {
                        text.setText("รหัสผ่านใหม่อีกครั้ง");
                    } else if (status_language == 2) {
                        text.setText("Password Again to confirm it");
                    }
                    setDefault();
                } else if (countChangePW == 1) {
                    if (status_language == 1) {
                        text.setText("กรุณารอ...");
                    } else if (status_language == 2) {
                        text.setText("Pleace wait...");
                    }
                    ChangePW_passNewAgain = String.valueOf(sb);
                    Check_password_match_default();
                }
                countChangePW++;
            } else if (page.equals("factoryreset")) {
                Refactory_pass = String.valueOf(sb);
                Log.i("sendpass", "passsend factory");
                //factory reset
                status_chk_rx = 1;
                // Command format is the tag, the six digits, then CR LF, e.g. "$FACR" + "135790" +
                // "\r\n"; the wait dialog named "wait" times out after 3000 ms.
                SendService.sendData("$FACR" + Refactory_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            } else if (page.equals("activateantitheft")) {
                Log.i("status antithef", "page.equals(activateantitheft)");
                antitheft_pass = String.valueOf(sb);
                // The PIN is stored in column 6 before sending, whatever the outcome.
                Adapter_Data.Save(getApplicationContext(), table_setting_security,
                        column_setting_security[6], antitheft_pass);
                Log.i("sendpass", "passsend antitheft");
                Log.i("status antithef log send", " sNumber to send");
                Log.i("status antithef log send", " antithef pass  to send");

                // The current activate state decides the command: "ON" sends $ANTIOFF, "OFF" sends
                // $ANTION. No wait dialog is opened here, so only the poll catches the reply, and
                // a null state would throw.
                String state = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);
                if (state.equals("ON")) {
                            Log.i("status antithef", "ON");
                    status_chk_rx = 1;
                    SendService.sendData("$ANTIOFF" + antitheft_pass + "\r\n");
                } else if (state.equals("OFF")) {
                            Log.i("status antithef", "OFF");
                    status_chk_rx = 1;
                    // Switching on is sent only when Adapter_Data.getspd() is below 4; otherwise
                    // the stop-engine alert is shown and nothing is sent.
                    if (Adapter_Data.getspd() < 4) {
                                Log.i("status antithef", "Adapter_Data.getspd()<4");
                        SendService.sendData("$ANTION" + antitheft_pass + "\r\n");
                     } else {
                                Log.i("status antithef", "Else Adapter_Data.getspd()<4");
                        AlertDialog_SpeedGPS();
                    }
                }
            } else if (page.equals("testantitheft")) {
                Log.i("status antithef", "page.equals(testantitheft)");
                test_antitheft_pass = String.valueOf(sb);
                String status_popup_ontest = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[3]);
                //testantitheft
                Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], test_antitheft_pass);
                status_chk_rx = 1;
                SendService.sendData("$TESTRELAYON" + test_antitheft_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            } else if (page.equals("adddevice")) {
                //adddevice
                adddevice_pass = String.valueOf(sb);
                status_chk_rx = 1;
                SendService.sendData("$UPWD" + adddevice_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            } else if (page.equals("autochangepass")) {
                //autochangepass
                autochange_pass = String.valueOf(sb);
                status_chk_rx = 1;
                SendService.sendData("$UPWD" + autochange_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            } else if (page.equals("unlock")) {
                //unlock
                unlock_pass = String.valueOf(sb);
                status_chk_rx = 1;
                // Unlock sends $RELAYON with the entered PIN.
                SendService.sendData("$RELAYON" + unlock_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            } else if (page.equals("swchangeauto")) {
                //swchangeauto
                swauto_pass = String.valueOf(sb);
                status_chk_rx = 1;
                SendService.sendData("$UPWD" + swauto_pass + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            }
        }
    }

    /**
     * Shown instead of the switch-on command when speed is 4 or more; OK calls
     * setopenAntitheftNew, which clears the pad and sets the prompt text.
     */
    public void AlertDialog_SpeedGPS() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("กรุณาดับเครื่องยนต์");
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setopenAntitheftNew();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Please stop engine");
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    setopenAntitheftNew();
                }
            });
        }
        alertDialogBuilder.show();
    }

    /**
     * Delegates to SendService.sendData_relayON with this activity as the first argument.
     */
    public void SendRelayON(String test_antitheft_pass) {
        SendService.sendData_relayON(this, test_antitheft_pass);
    }

    /**
     * Confirms the two new entries. When they match and equal "123456", DontPWDefault refuses the
     * entry; when they match otherwise, $EPWD is sent with "123456" as the old value, e.g. new
     * 111222 gives "$EPWD123456111222\r\n". When they differ, the user can retry the two-entry
     * flow or cancel, which stops polling and closes the activity.
     */
    public void Check_password_match_default() {
        if (ChangePW_passNew.equals(ChangePW_passNewAgain)) {
            if (ChangePW_passNew.equals("123456")) {
                DontPWDefault();
            } else {
                SendService.sendData("$EPWD" + "123456" + ChangePW_passNew + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
            ck_status_language();
            if (status_language == 1) {
                alertDialogBuilder.setTitle("รหัสผ่านใหม่ไม่ตรงกัน กรุณาลองอีกครั้ง");
                alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setChangePwNew_Default();
                    }
                });
                alertDialogBuilder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        setStopAsyncTask();
                        finish();
                    }
                });
            } else if (status_language == 2) {
                alertDialogBuilder.setTitle("Password do not match Please try again");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setChangePwNew_Default();
                    }
                });
                alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        setStopAsyncTask();
                        finish();
                    }
                });
            }
            alertDialogBuilder.show();
        }
    }

    /**
     * Same check for the three-entry flow, but it sends $CPWD with the typed old PIN, e.g. old
     * 000111 and new 222333 give "$CPWD000111222333\r\n"; a mismatch offers only a retry, which
     * restarts from the old-PIN step.
     */
    public void Check_password_match() {
        if (ChangePW_passNew.equals(ChangePW_passNewAgain)) {
            if (ChangePW_passNew.equals("123456")) {
                DontPWDefault();
            } else {
                SendService.sendData("$CPWD" + ChangePW_passOld + ChangePW_passNew + "\r\n");
                waitprocessDialog("wait", "กรุณารอสักครู่....", "Please wait....", 3000);
            }
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
            ck_status_language();
            if (status_language == 1) {
                alertDialogBuilder.setTitle("รหัสผ่านใหม่ไม่ตรงกัน กรุณาลองอีกครั้ง");
                alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setChangePwNew();
                    }
                });
            } else if (status_language == 2) {
                alertDialogBuilder.setTitle("Password do not match Please try again");
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        setChangePwNew();
                    }
                });
            }
            alertDialogBuilder.show();
        }
    }

    /**
     * Name of the wait dialog on screen, or null when none is; cancelwaitprocess closes a dialog
     * only when its name matches this value.
     */
    private String processDialogLoop = null;
    /**
     * Opens one named, non-cancelable progress dialog at a time; while waitprocess is true further
     * calls are ignored, so a second request is dropped rather than queued. It also sets
     * status_chk_rx to 1, which resumes result polling.
     */
    public void waitprocessDialog(String name, String message, String messageEnglish, int time) {
        if (!waitprocess) {
            status_chk_rx = 1;
            processDialogLoop = name;
            waitprocess = true;
            wait = new ProgressDialog(SecurityActivity.this);
            Log.i("status antithef", "processDialogLoop : " + processDialogLoop);
            ck_status_language();
            if (status_language == 1) {
                wait.setMessage(message);
                // The only button dismisses the dialog and finishes the activity.
                wait.setButton(ProgressDialog.BUTTON_NEGATIVE, "ยกเลิก", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                });
            } else {
                wait.setMessage(messageEnglish);
                wait.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancel", (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    finish();
                });
            }

            wait.setCancelable(false);
            wait.show();
            // The delay is in milliseconds as java.util.Timer takes it, so 3000 gives a 3 second
            // timeout.
            timeoutwait(name, time);
        }
    }

    // Only closes the wait dialog when it is the one with the given name
    public void cancelwaitprocess(String name) {
        if (waitprocess && name.equals(processDialogLoop)) {
            Log.i("status antithef", "cancel wait : " + name);
            waitprocess = false;
            processDialogLoop = null;
            if (wait != null) {
                wait.dismiss();
                wait = null;
            }
            // Cancelling the pending timeout means a dialog closed by a reply can no longer set
            // timeout to 1 later.
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
        }
    }

    /**
     * One-shot timer for the current wait dialog; replaced by each waitprocessDialog call and
     * cleared when the dialog closes.
     */
    private Timer waitTimer;
    /**
     * Runs on the Timer thread after the delay: it closes the named dialog if it is still current
     * and sets timeout to 1, and the next poll then shows the no-connection dialog. Any exception
     * is swallowed, which also skips setting timeout.
     */
    void timeoutwait(String name, int delayMillis) {
        waitTimer = new Timer();
        waitTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    cancelwaitprocess(name);
                    timeout = 1;
                } catch (Exception e) {
                }
            }
        }, delayMillis);
    }

    Timer initTimer;
    /**
     * After 10000 ms, force-closes every wait dialog, moves state_onIG to 3 and cancels its own
     * timer so it runs once.
     */
    void timeoutwaitInit() {
        initTimer = new Timer();
        initTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    Log.i("status antithef", " timeoutwaitInit");
                    cancelAllWaitProcess();
                    state_onIG = 3;
                    initTimer.cancel();
                } catch (Exception e) {
                }
            }
        }, 10000);
    }

    /**
     * Handles one polled result value; doneorfail must be non-null because a switch on a null
     * String throws. "clear" and any unlisted value match no case and fall through to the timeout
     * check.
     */
    public void checkWaitCallBackChangePw() {
        switch (doneorfail) {
            case "DONE":
                // Clearing the stored result first keeps the next 100 ms poll from handling the
                // same DONE twice.
                Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                cancelwaitprocess(processDialogLoop);
                // Polling of results stops here; only a new send that sets status_chk_rx to 1
                // restarts it.
                status_chk_rx = 0;
                if (page.equals("changepassword")) {
                    // On success the PIN of the finished operation becomes the stored password in
                    // column 6, and UpdateDBHelp later reads it from there.
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], ChangePW_passNew);
                    AlertDialog_Change_password();
                    return;
                } else if (page.equals("ChangePWDefault")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], ChangePW_passNew);
                    AlertDialog_Change_password_Default();
                    return;
                } else if (page.equals("factoryreset")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], "123456");
                    AlertDialog_Factory_reset();
                    return;
                } else if (page.equals("activateantitheft")) {
                    Log.i("status antithef log send", " call back : success ");
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], antitheft_pass);
                    AlertDialog_Activate_antitheft();
                    return;
                } else if (page.equals("testantitheft")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], test_antitheft_pass);
                    AlertDialog_Test_antitheft();
                    return;
                } else if (page.equals("adddevice")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], adddevice_pass);
                    AlertDialog_Adddevice();
                    return;
                } else if (page.equals("autochangepass")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], autochange_pass);
                    AlertDialog_autochangepass();
                    return;
                } else if (page.equals("unlock")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], unlock_pass);
                    AlertDialog_Unlock();
                    return;
                } else if (page.equals("swchangeauto")) {
                    Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[6], swauto_pass);
                    AlertDialog_SWChangeAuto();
                    return;
                }
                // any other page is handled like a failure
            case "PASSWORDFAIL":
            case "FAIL":
                Log.i("status antithef log send", " call back :  Fail ");
                // Unlike cancelwaitprocess, this closes whatever wait dialog is up, whatever its
                // name.
                cancelAllWaitProcess();
                status_chk_rx = 0;
                Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                Log.i("AlerDialog", "incomeFail");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
                ck_status_language();
                if (status_language == 1) {
                    alertDialogBuilder.setTitle("รหัสผ่านไม่ถูกต้อง");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The retry button restarts the same operation's entry so the user can
                            // type the PIN again.
                            if (page.equals("changepassword")) {
                                setChangePwNew();
                            } else if (page.equals("ChangePWDefault")) {
                                setChangePwNew_Default();
                            } else if (page.equals("factoryreset")) {
                                setRefactoryNew();
                            } else if (page.equals("activateantitheft")) {
                                setopenAntitheftNew();
                            } else if (page.equals("testantitheft")) {
                                setTestAntitheftNew();
                            } else if (page.equals("adddevice")) {
                                setadddeviceNew();
                            } else if (page.equals("autochangepass")) {
                                setautochangepassNew();
                            } else if (page.equals("unlock")) {
                                setunlockNew();
                            } else if (page.equals("swchangeauto")) {
                                setswchangeautoNew();
                            }
                            dialogInterface.cancel();
                        }
                    });
                } else if (status_language == 2) {
                    alertDialogBuilder.setTitle("wrong password");
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (page.equals("changepassword")) {
                                setChangePwNew();
                            } else if (page.equals("ChangePWDefault")) {
                                setChangePwNew_Default();
                            } else if (page.equals("factoryreset")) {
                                setRefactoryNew();
                            } else if (page.equals("activateantitheft")) {
                                setopenAntitheftNew();
                            } else if (page.equals("testantitheft")) {
                                setTestAntitheftNew();
                            } else if (page.equals("adddevice")) {
                                setadddeviceNew();
                            } else if (page.equals("autochangepass")) {
                                setautochangepassNew();
                            } else if (page.equals("unlock")) {
                                setunlockNew();
                            } else if (page.equals("swchangeauto")) {
                                setswchangeautoNew();
                            }
                            dialogInterface.cancel();
                        }
                    });
                }
                alertDialogBuilder.create().show();
                return;
            // The device asked for the engine to be stopped: the result is cleared, and a 20
            // second "stop_engine" wait is shown. Because waitprocessDialog sets status_chk_rx
            // back to 1, polling resumes, but only if no other wait dialog was already open.
            case "STOPENGINE":
                Log.i("page.equals(activateantitheft)", "Dialog : กรุณาดับเครื่อง");
                status_chk_rx = 0;
                Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                waitprocessDialog("stop_engine", "กรุณาดับเครื่องยนต์", "Please Stop Engine", 20000);
                break;
        }
        // Reached after STOPENGINE or when no case matched, since DONE and FAIL return earlier;
        // timeout is set by the wait timer's thread.
        if (timeout == 1) {
            timeout = 0;
            Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
            ck_status_language();
            if (status_language == 1) {
                alertDialogBuilder.setTitle("ไม่สามารถติดต่อได้ กรุณาเช็คการเชื่อมต่อ");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog ends the activity; for add-device it also marks the link
                        // disconnected first.
                        if (page.equals("adddevice")) {
                            Adapter_Data.Save(getApplicationContext(), table_Device, column_Device[1], null);
                            Adapter_Data.Save(getApplicationContext(), table_disconnect, column_disconnect[0], "disconnect");
                        }
                        dialogInterface.cancel();
                        setStopAsyncTask();
                        finish();
                    }
                });
            } else if (status_language == 2) {
                alertDialogBuilder.setTitle("pleace Check connect");
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (page.equals("adddevice")) {
                            Adapter_Data.Save(getApplicationContext(), table_disconnect, column_disconnect[0], "disconnect");
                        }
                        dialogInterface.cancel();
                        setStopAsyncTask();
                        finish();
                    }
                });
            }
            alertDialogBuilder.create().show();
        }
    }

    /**
     * True while a wait dialog is shown; waitprocessDialog checks it and both cancel methods reset
     * it.
     */
    boolean waitprocess;
    /**
     * Force-closes the wait dialog and its timeout timer whatever their name; used on failure, on
     * the init timeout and before restarting for a new PIN.
     */
    public void cancelAllWaitProcess() {
        Log.i("status antithef", "force cancel ALL wait process");
        waitprocess = false;
        processDialogLoop = null;
        // dismiss ProgressDialog ถ้ามี
        if (wait != null) {
            wait.dismiss();
            wait = null;
        }
        // cancel timer
        if (waitTimer != null) {
            waitTimer.cancel();
            waitTimer = null;
        }
    }

    /**
     * Runs on every poll while connected is false, but acts only once, when state_onIG is 0:
     * the stop-engine wait is replaced by a 30 second turn-on-switch prompt and the state moves to
     * 1. On other pages state_onIG is -1, so nothing happens.
     */
    public void ckstatusdisconnect() {
        if (state_onIG == 0) {
            state_onIG = 1;
            cancelwaitprocess("stop_engine");
            waitprocessDialog("turnonswitch", "กรุณาเปิดสวิตซ์", "Please Turn On IG", 30000);
        }
    }

    /**
     * Called once the poll sees the link back while state_onIG is 1; it closes the turn-on-switch
     * prompt and, at state 2, resets the state to -1 and asks for the PIN again. Trace: state 0
     * and link down give state 1 with the prompt; link up gives state 2, then -1 and the
     * stop-engine dialog.
     */
    public void ckstatusreconnect() {
        cancelwaitprocess("turnonswitch");
        if (state_onIG == 2) {
            if (connected == true) {
                state_onIG = -1;
                AlertDialog_StopEngine();
            }
        }
    }

    /**
     * UpdateDBHelp runs while the dialog is built, before OK; checkWaitCallBackChangePw has
     * already saved the new PIN to column 6, so the row gets the new value.
     */
    public void AlertDialog_Change_password() {
        Log.i("AlerDialog", "incomeDone");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("การเปลี่ยนรหัสผ่านเสร็จสิ้น");
            alertDialogBuilder.setCancelable(false);
            UpdateDBHelp();
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    dialogInterface.cancel();
                    // Every success dialog stops polling before finishing.
                    setStopAsyncTask();
                    finish();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Success Change Password");
            alertDialogBuilder.setCancelable(false);
            UpdateDBHelp();
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        }

        alertDialogBuilder.create().show();
    }

    public void AlertDialog_Change_password_Default() {
        Log.i("AlerDialog", "incomeDone");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("การเปลี่ยนรหัสผ่านเสร็จสิ้น");
            alertDialogBuilder.setCancelable(false);
            UpdateDBHelp();
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Success Change Password");
            alertDialogBuilder.setCancelable(false);
            UpdateDBHelp();
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        }

        alertDialogBuilder.create().show();
    }

    /**
     * Here UpdateDBHelp runs only when OK is pressed, after the result has been cleared.
     */
    public void AlertDialog_Factory_reset() {
        Log.i("AlerDialog", "incomeDone");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("คืนค่าโรงงานสำเร็จ");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    UpdateDBHelp();
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Success");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_done, column_status_done[0], "clear");
                    UpdateDBHelp();
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        }
        alertDialogBuilder.create().show();
    }

    public void AlertDialog_Activate_antitheft() {
        Log.i("AlerDialog", "incomeDone");
        // Ending the ignition flow, so later polls no longer show turn-on-switch prompts.
        state_onIG = -1;
        // The confirmed change flips the stored state, and the dialog text comes from the value
        // reread after the flip; a null state would throw.
        String state = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);
        if (state.equals("ON")) {
            Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[0], "OFF");
        } else if (state.equals("OFF")) {
            Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[0], "ON");
        }

        String stateNow = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[0]);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("ป้องกันการโจรกรรม");
            if (stateNow.equals("ON")) {
                alertDialogBuilder.setMessage("เปิดสำเร็จ");
                Adapter_Data.Save(getApplicationContext(),table_setting_security,column_setting_security[5],"stateON");
                Adapter_Data.Save(getApplicationContext(),table_setting_security,column_setting_security[7],"test_activate_popupon");
                // If an auto-unlock was pending from MainActivity, switching on immediately sends
                // $RELAYON with the stored PIN and clears the pending flag.
                if (MainActivity.mainactivity.status_auto_unlock == 1) {
                    SendService.sendData("$RELAYON" + Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]) + "\r\n");
                    MainActivity.mainactivity.status_auto_unlock = 0;
                }
            } else if (stateNow.equals("OFF")) {
                alertDialogBuilder.setMessage("ปิดสำเร็จ");
            }
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String getpw = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                    dialogInterface.cancel();
                    // OK goes through ck_password_default, which stops polling and closes the
                    // activity.
                    ck_password_default(antitheft_pass);
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Activate Antitheft");
            if (stateNow.equals("ON")) {
                alertDialogBuilder.setMessage("Turn ON Success");
                // "stateON" in column 5 and "test_activate_popupon" in column 7 make SettingSecurity
                // show the relay-delay popup when it resumes.
                Adapter_Data.Save(getApplicationContext(),table_setting_security,column_setting_security[5],"stateON");
                Adapter_Data.Save(getApplicationContext(),table_setting_security,column_setting_security[7],"test_activate_popupon");
                if (MainActivity.mainactivity.status_auto_unlock == 1) {
                    SendService.sendData("$RELAYON" + Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]) + "\r\n");
                    MainActivity.mainactivity.status_auto_unlock = 0;
                }
            } else if (stateNow.equals("OFF")) {
                alertDialogBuilder.setMessage("Turn OFF Success");
            }
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String getpw = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
                    dialogInterface.cancel();
                    ck_password_default(antitheft_pass);
                }
            });
        }
        alertDialogBuilder.create().show();
    }

    /**
     * No dialog is shown: it marks the test popup in column 7 and "stateON" in column 5, then
     * stops polling and closes.
     */
    public void AlertDialog_Test_antitheft() {
        String getpw = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
        Adapter_Data.Save(getApplicationContext(), table_setting_security, column_setting_security[7], "test_popupon");
        Adapter_Data.Save(getApplicationContext(),table_setting_security,column_setting_security[5],"stateON");
        setStopAsyncTask();
        finish();
    }

    /**
     * Fills table_main with the stored device address and name, the entered PIN and status "OFF",
     * saves it as the device's row, then closes through ck_password_default; finish does not
     * return early, so the final log line still runs.
     */
    public void AlertDialog_Adddevice() {
        String marc = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]); // mac address
        String name = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[0]);
        String status = "OFF";
        table_main.setUUID(marc);
        table_main.setName(name);
        table_main.setPASS(adddevice_pass);
        Log.i("check pass", " password 7");
        table_main.setSTATUS(status);
        Log.i("addstatemain", "DBhelp add : ");
        mDBHelp.update_State_Main(table_main);
        ck_password_default(adddevice_pass);
        Log.i("UUID", "UUID " + mDBHelp.getStateMain());
    }

    /**
     * Writes the device row with its own auto-unlock switch and the new PIN, then sends
     * $RELAYON with that PIN before closing.
     */
    public void AlertDialog_autochangepass() {
        String addrs = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]); //UUID
        String name = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[0]);
        String state = rowSwitch(addrs);
        table_main.setUUID(addrs);
        table_main.setName(name);
        table_main.setPASS(autochange_pass);
        Log.i("check pass", " password 6");
        table_main.setSTATUS(state);

        mDBHelp.update_State_Main(table_main);
        SendService.sendData("$RELAYON" + autochange_pass + "\r\n");
        setStopAsyncTask();
        finish();
        Log.i("UUID", "UUID " + mDBHelp.getStateMain());
    }

    /**
     * Unlock needs no dialog; after DONE it only stops polling and closes.
     */
    public void AlertDialog_Unlock() {
        setStopAsyncTask();
        finish();
        Log.i("UUID", "UUID " + mDBHelp.getStateMain());
    }

    /**
     * Takes the address and name from Device_list columns 5 and 6 rather than the Device table,
     * writes the row with status "ON", and after closing sets MainActivity's status_auto_unlock to
     * 1 and asks MainActivity to send the relay command; AlertDialog_Activate_antitheft later
     * checks that flag.
     */
    public void AlertDialog_SWChangeAuto() {
        String marc = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[5]); // mac address
        String name = Adapter_Data.Read(getApplicationContext(), table_device_list, column_device_list[6]);
        String status = "ON";
        table_main.setUUID(marc);
        table_main.setName(name);
        table_main.setPASS(swauto_pass);
        Log.i("check pass", " password 5");
        table_main.setSTATUS(status);

        mDBHelp.update_State_Main(table_main);
        Log.i("wwww", "UUID " + mDBHelp.getStateMain());
        setStopAsyncTask();
        finish();
        MainActivity.mainactivity.status_auto_unlock = 1;
        MainActivity.mainactivity.SendRelayON();
    }

    /**
     * OK stores "activateantitheft" as the page, stops polling and starts a fresh
     * SecurityActivity, whose onCreate rereads the page and arms state_onIG again.
     */
    public void AlertDialog_StopEngine() {
        Log.i("status antithef", "Dialog : กรุณาใส่รหัสผ่าน ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("กรุณาใส่รหัสผ่าน");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    setopenAntitheftNew();
                    cancelAllWaitProcess();
                    setStopAsyncTask();
                    finish();
                    Intent intent = new Intent(SecurityActivity.this, SecurityActivity.class);
                    startActivity(intent);
                    dialogInterface.cancel();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Please Enter Password");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "activateantitheft");
                    setopenAntitheftNew();
                    setStopAsyncTask();
                    finish();
                    Intent intent = new Intent(SecurityActivity.this, SecurityActivity.class);
                    startActivity(intent);
                    dialogInterface.cancel();
                }
            });
        }
        alertDialogBuilder.create().show();
    }

    /**
     * When the proven PIN is still the factory "123456", opens this activity again on page
     * ChangePWDefault; then stops polling and closes the activity.
     */
    public void ck_password_default(String data) {
        if (data.equals("123456")) {
            Adapter_Data.Save(getApplicationContext(), table_status_page, column_status_page[0], "ChangePWDefault");
            startActivity(new Intent(SecurityActivity.this, SecurityActivity.class));
        }
        setStopAsyncTask();
        finish();
    }

    /**
     * Resets the count and the digit array; with countNumber at 0 the loop always takes the else
     * branch and blanks all six indicators. ImageNumber must already be set by Init_id.
     */
    public void setDefault() {
        countNumber = 0;
        Number = new int[]{-1, -1, -1, -1, -1, -1};
        for (int j = 0; j < 6; j++) {
            if (j < countNumber) {
                ImageNumber[j].setImageResource(R.drawable.security_pin_select);
            } else {
                ImageNumber[j].setImageResource(R.drawable.security_pin);
            }
        }
    }

    /**
     * Refuses a new PIN equal to "123456"; the retry restarts entry and the cancel button stops
     * polling and closes.
     */
    public void DontPWDefault() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SecurityActivity.this);
        ck_status_language();
        if (status_language == 1) {
            alertDialogBuilder.setTitle("ไม่สามารถใช้รหัสผ่านนี้ได้");
            alertDialogBuilder.setMessage("กรุณาลองใหม่อีกครั้ง");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("ตกลง", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The Thai branch picks the three-entry or the two-entry restart according to
                    // page.
                    if (page.equals("changepassword")) {
                        setChangePwNew();
                    } else {
                        setChangePwNew_Default();
                    }
                    dialogInterface.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton("ยกเลิก", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        } else if (status_language == 2) {
            alertDialogBuilder.setTitle("Restrictions password");
            alertDialogBuilder.setMessage("Please try again");
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (page.equals("changepassword")) {
                        setChangePwNew();
                    } else {
                        setChangePwNew_Default();
                    }
                    dialogInterface.cancel();
                }
            });
            alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
                    setStopAsyncTask();
                    finish();
                }
            });
        }
        alertDialogBuilder.create().show();
    }

    /**
     * Maps the stored value "thai" to 1 and "english" to 2; any other value leaves status_language
     * as it was, which is 0 before the first match. A null value would throw.
     */
    public void ck_status_language() {
        String data = Adapter_Data.Read(getApplicationContext(), table_status_language, column_status_language[0]);
        if (data.equals("thai")) {
            status_language = 1;
        } else if (data.equals("english")) {
            status_language = 2;
        }
    }

    /**
     * Polling timer, created only in setRepeatingAsyncTask at the end of onCreate;
     * setStopAsyncTask cancels it.
     */
    Timer timer;

    public void setRepeatingAsyncTask() {

        // The Handler is created on the main thread in onCreate, so every posted Runnable, and
        // with it AsyncTask.execute, runs on the main thread.
        final Handler handler = new Handler();
        timer = new Timer();

        TimerTask task = new TimerTask() {
            @Override
            public void run() {

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            new BackgroundTask().execute();
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };

        // The first tick comes after 1000 ms and then one every 100 ms; each tick starts a new
        // BackgroundTask, and exceptions while starting it are swallowed.
        timer.schedule(task, 1000, 100);
    }

    /**
     * The work sits in onPreExecute, which runs on the main thread, so the dialogs it opens are
     * shown directly; doInBackground returns null and onPostExecute adds nothing.
     */
    public class BackgroundTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reread on every tick, because other code writes the device reply into this stored
            // column.
            doneorfail = Adapter_Data.Read(getApplicationContext(), table_status_done, column_status_done[0]);
            status_connecting = BluetoothLeService.isconnectting;
            if (status_chk_rx == 1) {
                checkWaitCallBackChangePw();
                // Outside the antitheft page connected stays false, so ckstatusdisconnect is
                // called but does nothing while state_onIG is -1.
                if (page.equals("activateantitheft")) {
                    connected = Adapter_Data.getmconnect();
                }
                if (connected == false) {
                    ckstatusdisconnect();
                } else if (connected == true) {
                    // Moves from the prompt state 1 to 2 the first time the link is seen again, so
                    // ckstatusreconnect shows its dialog once.
                    if (state_onIG == 1) {
                        state_onIG = 2;
                        ckstatusreconnect();
                    }
                }
            }

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected String doInBackground(String... params) {

            return null;
        }
    }

    /**
     * Cancels the polling timer; a java.util.Timer cannot be restarted, so polling again needs
     * setRepeatingAsyncTask to create a new one. Tasks already posted to the Handler may still run
     * once.
     */
    public void setStopAsyncTask() {
        timer.cancel();
    }

    /**
     * Splits each string into pieces ending at '#' and stores them row by row; text after the last
     * '#' is dropped, unused slots stay null, and more than no pieces in a row throws
     * ArrayIndexOutOfBoundsException. Example: "a#bc#d" with no=3 gives {"a", "bc", null}.
     */
    public String[][] ByPart_SQL(List<String> rows, int no) { // no = number of parts per row
        String[][] value_xy = new String[rows.size()][no];
        int start = 0;

        for (int x = 0; x < rows.size(); x++) {
            int count = 0;
            for (int y = 0; y < rows.get(x).length(); y++) {
                String s = rows.get(x);
                if (s.substring(y, y + 1).equals("#")) {
                    value_xy[x][count] = rows.get(x).substring(start, y);
                    count++;
                    start = y + 1;
                }
            }
            // The start offset is reset for each row, because substring positions are per string.
            start = 0;
        }
        return value_xy;
    }

    /**
     * Builds the device row from the stored address and name, the password in column 6 and the
     * row's own auto-unlock switch, then writes it with update_State_Main; it must run after the new PIN has
     * been saved to column 6.
     */
    public void UpdateDBHelp() {
        String marc = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[1]); // mac address
        String name = Adapter_Data.Read(getApplicationContext(), table_Device, column_Device[0]);
        String password = Adapter_Data.Read(getApplicationContext(), table_setting_security, column_setting_security[6]);
        String status = rowSwitch(marc);
        table_main.setUUID(marc);
        table_main.setName(name);
        Log.i("check pass", " password 3");
        table_main.setPASS(password);
        table_main.setSTATUS(status);

        mDBHelp.update_State_Main(table_main);
    }

    /**
     * The auto-unlock switch saved in this address's row, "OFF" when it has none.
     */
    String rowSwitch(String address) {
        String[] row = mDBHelp.getRow(address);
        return row == null ? "OFF" : row[4];
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setStopAsyncTask();
        // Clears MainActivity.ckintent on every destroy, not only when leaving an add-device
        // session.
        MainActivity.ckintent = false;
    }
}

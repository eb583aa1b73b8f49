/*
 * Static helpers that turn values into text command frames and hand them, encoded as UTF-8, to
 * send on the static MainActivity instance in main. Relay and antitheft frames start with "$" and
 * end with CR LF; register frames use "&RR" or "&WR", fields split by "#" and a closing "%", with
 * numbers turned into fixed-width hex by dataToHex. A shared progress dialog is shown by
 * waitprocessDialog and closed by cancelwaitprocess or by a 10-second timer, with the static
 * waitprocess flag keeping only one open. Dialog text follows the language stored in the status
 * table.
 */
package com.jaltavo.superconnext.source;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class SendService{

    static String TAG = "SendService";
    /**
     * Every send in this class goes through this one static instance.
     */
    public static MainActivity main=new MainActivity();
    public static SettingSecurity setting = new SettingSecurity();

    static Timer timer;
    static ProgressDialog wait;
    /**
     * True from showing the dialog until it is cancelled; wait and timer are replaced each time a
     * new dialog opens.
     */
    static boolean waitprocess;

    static String table_status_language = "status";
    static String[] column_status_language = {"langauge"};
    /**
     * 1 for Thai and 2 for English; any other stored text keeps the previous value, which is 0 at
     * start.
     */
    static int status_language;

    public static void  sendData(String data){
        Log.i("state read : ","msg :" + data);
        Log.i(TAG, "String to Hex:" + data);
        byte[] sBytes = new byte[data.length()];
        try {
            // UTF-8 is supported on every Java platform, so the catch does not run and the
            // preallocated array is always replaced; the text is sent with no framing or case
            // change.
            sBytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_relayON(Context context, String data){
        // The whole frame is upper-cased, so letters in data go out upper case, e.g. "ab" gives
        // "$RELAYONAB\r\n".
        String ln = "$RELAYON"+data + "\r\n";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_AntitheftON(String data){
        String ln = "$ANTION"+data + "\r\n";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_AntitheftOFF(String data){
        String ln = "$ANTIOFF"+data + "\r\n";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_readByte(String command,int type){
        // Type becomes two hex digits, e.g. command "01" with type 10 gives "&RR#01#0A%" once
        // upper-cased.
        String ln =  "&RR#"+command+"#"+dataToHex(type,2)+"%";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }

    public static void  sendData_writeByte(String data,String command,int type){
        // The value is a decimal string shown as four hex digits, e.g. data "300", command "05",
        // type 1 gives "&WR#05#01#012C%".
        String ln =  "&WR#"+command+"#"+dataToHex(type,2)+"#"+dataToHex(data,4)+"%";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_writeByte(int data,String command,int type){
        String ln =  "&WR#"+command+"#"+dataToHex(type,2)+"#"+dataToHex(data,4)+"%";
        Log.i(TAG, "String to Hex:" + ln);
        byte[] sBytes = new byte[ln.length()];
        try {
            sBytes = ln.toUpperCase().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        main.send(sBytes);
    }
    public static void  sendData_writeAllByte(String data,String command,int type){
        // Here data goes in as given, with no hex conversion.
        String ln =  "&WR#"+command+"#"+dataToHex(type,2)+"#"+data+"%";
        Log.i(TAG, "String to Hex:" + ln);
        // Frames over 16 characters go out as 16-character pieces followed by the rest, e.g. a
        // 20-character frame as 16 then 4; a frame of exactly 16 is sent once whole.
        if(ln.length()>16){
            // send in 16-character pieces, the remainder goes out last
            while(ln.length()>16){
                String rest = "";
                for(int i =16;i<ln.length();i++){
                    rest += ln.substring(i,i+1);
                }
                byte[] sBytes = new byte[ln.substring(0,16).length()];
                try {
                    sBytes = ln.toUpperCase().substring(0,16).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                main.send(sBytes);
                ln = rest;
            }
        }
        byte[] sBytes = new byte[ln.length()];
            try {
                sBytes = ln.toUpperCase().getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            main.send(sBytes);
    }
    public static String HexToDec(String hex){
        // Reads the text as base 16 and returns it in decimal, e.g. "1F" gives "31"; text that is
        // not hex throws NumberFormatException.
        return String.valueOf(Long.parseLong(hex, 16));
    }
    /**
     * Pads the hex to the digits count (2, 3 or 4), and longer results keep only their last 4
     * digits, e.g. 70000 gives "11170" and then "1170". A non-numeric string throws
     * NumberFormatException.
     */
    public static String dataToHex(String data,int digits){
        long long_data= Long.valueOf(data);
        // Output is lower case and callers upper-case the whole frame. A negative value gives 16
        // hex digits of two's complement, so "-1" ends as "ffff".
        String hex=Long.toHexString(long_data);
        String addZero;

        if(digits==4) {
            if (hex.length() == 3) {
                addZero = "0" + hex;
            } else if (hex.length() == 2) {
                addZero = "00" + hex;
            } else if (hex.length() == 1) {
                addZero = "000" + hex;
            } else {
                addZero = hex;
            }
        }else if(digits==3){
            if (hex.length() == 2) {
                addZero = "0" + hex;
            } else if (hex.length() == 1) {
                addZero = "00" + hex;
            }else {
                addZero = hex;
            }
        }else if(digits==2){
            if (hex.length() == 1) {
                addZero = "0" + hex;
            }else {
                addZero = hex;
            }
        }else{
            addZero=hex;
        }

        // The cut to the last four digits runs whatever digits was, so 300 with digits 2 gives
        // "12c", three characters, and 0x12345 gives "2345".
        if(hex.length()>4) {
            addZero=hex.substring(hex.length()-4,hex.length());
        }

        return addZero;
    }
    public static String dataToHex(int decimal,int digits){
        // The int is widened with its sign, so -1 also gives "ffff" after the cut; padding and cut
        // follow the String version.
        String hex = Long.toHexString(decimal);
        String addZero;
        if(digits==4) {
            if (hex.length() == 3) {
                addZero = "0" + hex;
            } else if (hex.length() == 2) {
                addZero = "00" + hex;
            } else if (hex.length() == 1) {
                addZero = "000" + hex;
            } else {
                addZero = hex;
            }
        }else if(digits==3){
            if (hex.length() == 2) {
                addZero = "0" + hex;
            } else if (hex.length() == 1) {
                addZero = "00" + hex;
            }else {
                addZero = hex;
            }
        }else if(digits==2){
            if (hex.length() == 1) {
                addZero = "0" + hex;
            }else {
                addZero = hex;
            }
        }else{
            addZero=hex;
        }

        if(hex.length()>4) {
            addZero=hex.substring(hex.length()-4,hex.length());
        }

        return addZero;
    }
    public static void waitprocessDialog(Context context){
        // A second call while the dialog is open does nothing.
        if(waitprocess != true){
            wait = new ProgressDialog(context);
            waitprocess = true;
            // Refreshes status_language from storage before the message is chosen; when neither
            // language has ever been stored, no message is set.
            ck_status_language(context);
            // set dialog message
            if (status_language == 1) {
                wait.setMessage("กรุณารอสักครู่....");
            } else {
                if (status_language == 2) {
                    wait.setMessage("Please wait....");
                }
            }
            Log.i("wait","processDialogLoop");
            // set cancelable
            wait.setCancelable(false);
            // show it
            wait.show();
            // Starts a fresh 10-second timer that closes the dialog if nothing else does first.
            timeoutwait();
        }
    }
    public static void cancelwaitprocess(){
        if(waitprocess){
            // The flag is cleared first, so a later call, from code or the timer, does nothing.
            waitprocess = false;
            wait.dismiss();
            // When reached from the timer's own task, cancel lets that task finish and then ends
            // the timer thread.
            timer.cancel();
        }
    }
    public static void timeoutwait(){
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run() {
                // Exceptions are swallowed so they do not end the timer thread.
                try{
                    Log.i("timer","income"); {
                        cancelwaitprocess();
                    }
                }
                catch(Exception e){
                }

            }
        }, 10000);
    }
    public static void ck_status_language(Context context){
        String status = Adapter_Data.Read(context,table_status_language,column_status_language[0]);
            if (status.equals("thai")) {
                status_language = 1;
            } else {
                if (status.equals("english")) {
                    status_language = 2;
                }
            }

    }
    public void adjustFontScale( Context context, Configuration configuration) {
        // Fixes the font scale at 1 and sets scaledDensity to density, so sp sizes render like dp
        // whatever the system font size; the change is applied to this context's resources.
        configuration.fontScale = 1;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        context.getResources().updateConfiguration(configuration, metrics);
    }

}

/*
 * Binds one list row per saved device, with each row's data at the same index in four arrays:
 * name, uuid, pass and status_sw. Each bind reads the stored device address, the language and the
 * connection flag through Adapter_Data, and highlights the row whose uuid equals the stored
 * address while connected. Row buttons do not act directly; they write a flag and the clicked row
 * index into the Device_list table for other code to read. The auto-unlock switch also pushes that
 * row's uuid, name, password and status into the main state table through DBHelper.
 */
package com.jaltavo.superconnext.source.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jaltavo.superconnext.source.Adapter_Data;
import com.jaltavo.superconnext.source.DBHelper;
import com.jaltavo.superconnext.source.R;
import com.jaltavo.superconnext.source.Table_Main;

import java.util.List;

public class DeviceList extends BaseAdapter {
    private Context mContext;
    /**
     * Parallel arrays indexed by row position; getCount uses name.length, so uuid, pass and
     * status_sw must be at least that long.
     */
    private String[] name, uuid,pass,status_sw;
    private Switch sw_auto;
    DBHelper mHelper;
    String table_device_list="Device_list";
    /**
     * Listeners address these columns by index: 2 receives the clicked row, and 1, 3 and 7 carry
     * the delete, password-change and rename flags. Reordering this array changes which column
     * each action writes.
     */
    String[] column_device_list={"status_sw","st_onresume","position_delete","ChangePassAuto","open_auto",
            "macadddress","name","change_nameble"};
    /**
     * These row views are overwritten on each bind, so they only ever refer to the most recently
     * bound row.
     */
    private TextView txt_name,txt_macaddress;
    ImageView btnchangenameble;
    private Boolean mconnect=false;
    String table_Device="Device";
    String[] column_Device={"DeviceName","DeviceAddress"};
    /**
     * Ends up holding the index of the last record whose third field matches the stored address;
     * it stays unchanged when nothing matches.
     */
    int positionmacaddress;
    String table_status_language ="status";
    String[] column_status_language ={"langauge"};

    String table_setting_security="setting_security";
    String[] column_setting_security={"Activate","Sound","Vibration","status_delay_on_off","status_popup_ontest",
            "ck_state_activate","password"};

    public DeviceList(Context mContext, String[] name, String[] uuid, String[] pass, String[] status_sw) {
        this.mContext = mContext;
        this.name = name;
        this.uuid = uuid;
        this.pass = pass;
        this.status_sw=status_sw;
        Log.i("selecc","ffff");

    }

    @Override
    public int getCount() {
        // Row count comes from the name array alone.
        return name.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View gridView, ViewGroup parent) {

        try {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled row keeps its earlier switch state, text and listeners, so every one of them
        // is set again below.
        if (gridView == null) {
            gridView = inflater.inflate(R.layout.list_device, parent, false);

        }
            btnchangenameble=(ImageView)gridView.findViewById(R.id.btn_change_nameble);
            // A new DBHelper is built for every bind.
            mHelper=new DBHelper(mContext);
            // storedAddress is the saved device address; rows are matched against it to choose the
            // connected look.
            String storedAddress=Adapter_Data.Read(mContext,table_Device,column_Device[1]);
            Adapter_Data.Read(mContext,table_Device,column_Device[0]);
            LinearLayout ll_statusbat_connect=(LinearLayout)gridView.findViewById(R.id.statusbar_connect);
            sw_auto=(Switch)gridView.findViewById(R.id.sw_auto);

        // The stored records are scanned only when a device address has been saved.
        if(storedAddress!=null) {
                    List<String> storedRecords = mHelper.getStateMain();
            // Each record is cut into five '#'-terminated fields; for example "A#B#C#D#E#" gives
            // {A,B,C,D,E}, and index 2 ("C") is the address compared below. A record needs at
            // least three fields, or index 2 is null.
            String recordFields[][] = ByPart_SQL(storedRecords, 5);

            for (int i = 0; i < storedRecords.size(); i++) {

                if (recordFields[i][2].equals(storedAddress)) {
                    positionmacaddress = i;

                }
            }

        }

            mconnect= Adapter_Data.getmconnect();


            txt_name=(TextView)gridView.findViewById(R.id.device_name);
            txt_macaddress=(TextView)gridView.findViewById(R.id.device_address);
            Switch sw=(Switch)gridView.findViewById(R.id.sw_auto);

            // The language value must be non-null; only "thai" and "english" set any switch text,
            // so other values keep whatever text the layout or a recycled row already had.
            String language=Adapter_Data.Read(mContext, table_status_language, column_status_language[0]);
            // A status other than "ON" or "OFF" leaves the switch checked state untouched.
            if(status_sw[position].equals("ON")){
                sw.setChecked(true);

                if(language.equals("thai")){
                    sw.setText("ปลดล็อคอัตโนมัติ");

                }else if(language.equals("english")){
                    sw.setText("Automatic Unlock");

                }


            }else if(status_sw[position].equals("OFF")){
                sw.setChecked(false);
                if(language.equals("thai")){
                    sw.setText("ปลดล็อคอัตโนมัติ");

                }else if(language.equals("english")){
                    sw.setText("Automatic Unlock");

                }

            }



            // The listener captures the row position, language and the switch, so it is rebound on
            // every getView to follow view recycling.
            sw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    DBHelper mHelper=new DBHelper(mContext);
                    Table_Main table_main=new Table_Main();
                    table_main.setUUID(uuid[position]);
                    table_main.setName(name[position]);
                    table_main.setPASS(pass[position]);
                    Log.i("check pass"," password sw  : "+pass[position]);

                    // isChecked reports the state after the click has toggled it.
                    if(sw.isChecked()==true){
                        if(language.equals("thai")){
                            sw.setText("ปลดล็อคอัตโนมัติ");

                        }else if(language.equals("english")){
                            sw.setText("Automatic Unlock");

                        }
                        status_sw[position]="OFF";
                        table_main.setSTATUS(status_sw[position]);
                        // Turning the switch on saves open_auto as "ON", plus this row's uuid as
                        // the address and its name, so other code knows which device to unlock
                        // automatically.
                        Adapter_Data.Save(mContext,table_device_list,column_device_list[4],"ON");
                        Adapter_Data.Save(mContext,table_device_list,column_device_list[5],String.valueOf(uuid[position]));
                        Adapter_Data.Save(mContext,table_device_list,column_device_list[6],String.valueOf(name[position]));


                    }else{
                        sw.setChecked(false);
                        if(language.equals("thai")){
                            sw.setText("ปลดล็อคอัตโนมัติ");

                        }else if(language.equals("english")){
                            sw.setText("Automatic Unlock");

                        }
                        status_sw[position]="OFF";
                        table_main.setSTATUS(status_sw[position]);
                        Adapter_Data.Save(mContext,table_device_list,column_device_list[0],"OFF");
                    }
                    // Both branches record the clicked row in position_delete before the
                    // table_main row is persisted.
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[2],String.valueOf(position));
                    // Persists the uuid, name, password and status collected above into the main
                    // state table.
                    mHelper.update_State_Main(table_main);
                    Log.i("UUID","position = "+position);


                }
            });
            btnchangenameble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[7],"changnameble");
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[2],String.valueOf(position));
                }
            });
            // The connection flag is read fresh from Adapter_Data here. The rename button is
            // enabled, with the selected icon and a green bar, only for the row whose uuid equals
            // the stored address.
            if(Adapter_Data.getmconnect()) {
            if(uuid[position].equals(storedAddress)){
                btnchangenameble.setEnabled(true);
                btnchangenameble.setImageResource(R.drawable.menu_img_select_device);
                // All three branches hide the auto-unlock switch.
                sw_auto.setVisibility(View.INVISIBLE);
                // Opaque green, as an ARGB value with alpha 0xFF.
                ll_statusbat_connect.setBackgroundColor(0xFF00FF00);
                Log.i("UUID","position2 = "+position);
            }else{
                btnchangenameble.setEnabled(false);
                btnchangenameble.setImageResource(R.drawable.menu_img_select_device_non);
                sw_auto.setVisibility(View.INVISIBLE);
                ll_statusbat_connect.setBackgroundColor(Color.LTGRAY);
            }
            }else{
                btnchangenameble.setEnabled(false);
                btnchangenameble.setImageResource(R.drawable.menu_img_select_device_non);
                sw_auto.setVisibility(View.INVISIBLE);
                ll_statusbat_connect.setBackgroundColor(Color.LTGRAY);
            }

            final LinearLayout remove = (LinearLayout) gridView.findViewById(R.id.delete_device);
            // Labels are only set for "thai" or "english", as with the switch text above.
            String labelLanguage=Adapter_Data.Read(mContext, table_status_language, column_status_language[0]);
            TextView changepass=(TextView)gridView.findViewById(R.id.changepass);
            TextView delete_device=(TextView)gridView.findViewById(R.id.delete_adddevice);
            if(labelLanguage.equals("thai")){
                changepass.setText("เปลี่ยนรหัสผ่าน");
                delete_device.setText("ลบ");

            }else if(labelLanguage.equals("english")){
                changepass.setText("Change password");
                delete_device.setText("Delete");

            }

            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Delete is signalled by writing "delete" to st_onresume, together with the
                    // row index in position_delete.
                    Adapter_Data.Save(mContext, table_device_list, column_device_list[1], "delete");
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[2],String.valueOf(position));
                }
            });
            final LinearLayout password_change = (LinearLayout) gridView.findViewById(R.id.change_password_device);
            password_change.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Password change is signalled by writing "change" to ChangePassAuto, with the
                    // row index in position_delete.
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[3],"change");
                    Adapter_Data.Save(mContext,table_device_list,column_device_list[2],String.valueOf(position));
                    Log.i("positon","position = "+position);


                }
            });


            txt_name.setText(name[position]);
            txt_macaddress.setText(uuid[position]);
        } catch (Error er) {
            Log.i("dddd", "positiodddn = "+ position);
        }
        return gridView;
    }
    // Splits each record into fields, each field terminated by '#'.
    public String[][] ByPart_SQL(List<String> input, int columns) {
        // One row per record and a fixed number of columns. Fields never reached stay null, and a
        // record with more '#' marks than columns throws an index exception.
        String[][] output = new String[input.size()][columns];


        // y marks where the current field starts and x counts the fields written for the current
        // record.
        int x = 0;
        int y = 0;
        for (int i = 0; i < input.size(); i++) {
            x = 0;
            String part = "";
            for (int j = 0; j < input.get(i).length(); j++) {

                // Text after the last '#' is never stored. For example, "A#B" yields only "A".
                if (input.get(i).substring(j, j + 1).equals("#")) {
                    part = input.get(i).substring(y, j);
                    y = j + 1;
                    output[i][x] = part;
                    Log.i("data", output[i][x]);
                    x++;
                }
            }
            // The start index is reset so the next record is read from its first character.
            y = 0;
        }

        return output;
    }




}

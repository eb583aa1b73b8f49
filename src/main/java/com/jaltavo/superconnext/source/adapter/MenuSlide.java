/*
 * Backs the six-item slide-out menu. It localizes the labels from the stored language and draws
 * each row in one of two ways, depending on the stored menu_disable status. A status of "1" gives
 * every row its own fixed icon in black text. Any other status greys rows 1 to 4 and uses the
 * constructor's resId drawables as backgrounds. Both values are re-read through Adapter_Data on
 * every bind.
 */
package com.jaltavo.superconnext.source.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jaltavo.superconnext.source.Adapter_Data;
import com.jaltavo.superconnext.source.R;

public class MenuSlide extends BaseAdapter {

    private Context context;
    /**
     * Replaced in getView by a six-entry localized array when the language is "thai" or "english".
     */
    private String[] strname;
    private int[] resId;
    String table_status_send ="status";
    String[] column_status_menu_disable ={"menu_disable"};
    String table_status_language ="status";
    String[] column_status_language ={"langauge"};


    public MenuSlide(Context context, String[] strname, int[] resId) {
        this.context=context;
        this.strname=strname;
        this.resId=resId;
    }

    @Override
    public int getCount() {
        // The count follows strname, so it becomes 6 once a localized array has been swapped in.
        return strname.length;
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
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.menu_slide_item, parent, false);

        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.item_img);

        TextView textView = (TextView)convertView.findViewById(R.id.item_title);
        // Six labels each, matching rows 0 to 5, so a longer constructor array is cut to six rows
        // after localizing.
        final String str_TH[]={"เลือกอุปกรณ์","อ่านรหัสความผิดพลาด","ทดสอบความเร็ว","กันขโมย","ตั้งค่า","เกี่ยวกับเรา"};
        final String str_Eg[]={"Select Device","Read DTC","Speed Test","Antitheft","Setting","About us"};

        String status_menu=Adapter_Data.Read(context, table_status_send, column_status_menu_disable[0]);
        String language=Adapter_Data.Read(context, table_status_language, column_status_language[0]);
        Log.i("statusmenu","= "+status_menu);

        // The constant is compared first so a null language leaves the constructor labels in
        // place.
        if("thai".equals(language)){
            strname=str_TH;
        }else if("english".equals(language)){
            strname=str_Eg;
        }
        // The stored status must be non-null. "1" selects the full-icon layout, and any other
        // value selects the greyed layout.
        if(status_menu.equals("1")){

            Log.i("statusmenu","ImageView= "+status_menu);
            // Positions above 5 match no branch here, so their text and image keep whatever a
            // recycled view held.
            if(position==0) {
                imageView.setImageResource(R.drawable.devicemanager);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
            }else if(position==1){

                imageView.setImageResource(R.drawable.menu_img_readdtc);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                Log.i("image","image : 3");

            }else if(position==2) {

                imageView.setImageResource(R.drawable.clock);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                Log.i("image","image : 4");

            }else if(position==3) {

                imageView.setImageResource(R.drawable.menu_img_security);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                Log.i("image","image : 4");

            }else if(position==4) {

                imageView.setImageResource(R.drawable.menu_img_setting);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                Log.i("image","image : 4");

            }else if(position==5) {

                imageView.setImageResource(R.drawable.menu_img_about);
                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                Log.i("image","image : 5");

            }

        }else {

            // Items 1-4 are shown greyed out while the menu is disabled
            if (position==1||position==2||position==3||position==4) {
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            } else {
                textView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            }

            textView.setText(strname[position]);
            // In the greyed layout the icon comes from resId as the view background, indexed by
            // position.
            imageView.setBackgroundResource(resId[position]);

        }

        notifyDataSetChanged();
        return convertView;
    }
}

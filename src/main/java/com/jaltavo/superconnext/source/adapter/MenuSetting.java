/*
 * Backs a six-item settings menu. It swaps the row labels to Thai or English based on the stored
 * language, and picks each row's icon by position. Rows 0 to 2 use fixed drawables, and later rows
 * take their drawable from the resId array passed to the constructor. Every bind re-reads the
 * language through Adapter_Data, so a language change shows on the next redraw.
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

public class MenuSetting extends BaseAdapter {
    private Context context;
    private String[] strname;
    /**
     * Drawable ids indexed by row position; only positions from 3 upward read from this array.
     */
    private int[] resId;
    String table_status_send ="status";
    /**
     * The menu_disable value read through this column is only logged in this adapter.
     */
    String[] column_status_menu_disable ={"menu_disable"};
    String table_status_language ="status";
    String[] column_status_language ={"langauge"};



    public MenuSetting(Context context, String[] strname, int[] resId) {
        this.context=context;
        this.strname=strname;
        this.resId=resId;
    }

    @Override
    public int getCount() {
        // Counts the current strname array, which getView may replace with a six-entry localized
        // array. After the first bind with a known language, the count therefore becomes 6.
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

            convertView = inflater.inflate(R.layout.menu_setting_item, parent, false);

        }

        ImageView imageView = (ImageView)convertView.findViewById(R.id.item_img_setting);
        TextView textView = (TextView)convertView.findViewById(R.id.item_title_setting);
        // Both localized arrays hold six labels, one for each menu row 0 to 5.
        final String str_TH[]={"เลือกอุปกรณ์","ตั้งชื่ออุปกรณ์","อ่านรหัสความผิดพลาด","อัตโนมัติ-กำหนดเอง","ตั้งค่า","เกี่ยวกับเรา"};
        final String str_Eg[]={"Select Device","Set Device Name","Read DTC","Auto-Manually","Setting","About us"};

        String status_menu=Adapter_Data.Read(context, table_status_send, column_status_menu_disable[0]);
        String language=Adapter_Data.Read(context, table_status_language, column_status_language[0]);
        Log.i("statusmenu","= "+status_menu);
        // The constant is compared first so a null language is handled; with any other value the
        // constructor's labels stay in place.
        if("thai".equals(language)){
            strname=str_TH;
        }else if("english".equals(language)){
            strname=str_Eg;
        }
        Log.i("statusmenu","ImageView= "+status_menu);

        // Rows 0-2 use fixed drawables via setImageResource; later rows use resId as the view
        // background. Both are cleared first, as a recycled view may hold the other.
        imageView.setImageDrawable(null);
        imageView.setBackground(null);
        // Each branch sets the text colour and label, then returns immediately so no later branch
        // changes the image.
        if(position==0) {
            imageView.setImageResource(R.drawable.menu_img_gauge);
            textView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            textView.setText(strname[position]);
            return convertView;
        }else if(position==1){

            imageView.setImageResource(R.drawable.menu_img_language);
            textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
            textView.setText(strname[position]);
            Log.i("image","image : 1");

            return convertView;
        }else if(position==2) {

            imageView.setImageResource(R.drawable.menu_img_security);
            textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
            textView.setText(strname[position]);
            Log.i("image","image : 2");

            return convertView;

        }else if(position==3) {

            textView.setTextColor(ContextCompat.getColor(context, android.R.color.black));
            textView.setText(strname[position]);
            // Positions 3 to 5 set the drawable as the view background rather than the image
            // content.
            imageView.setBackgroundResource(resId[position]);

            return convertView;
        }
            else if(position==4) {

                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                imageView.setBackgroundResource(resId[position]);

                return convertView;
        }
            else if(position==5) {

                textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
                textView.setText(strname[position]);
                imageView.setBackgroundResource(resId[position]);

                return convertView;
        }
        // This is reached only for positions above 5, which exist only while strname still holds a
        // constructor array longer than six entries.
        textView.setTextColor(ContextCompat.getColor(context,android.R.color.black));
        textView.setText(strname[position]);
        imageView.setBackgroundResource(resId[position]);
        return convertView;


    }
}

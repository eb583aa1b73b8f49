/*
 * Shows RPM multiplier choices as a list of checkboxes that acts as a single choice. The selected
 * row index is kept in selected_position, shared by all rows. On the first bind it is seeded from
 * the stored value, using the mapping from index 0 to 5 to "50" through "100". Each click updates
 * the selection, saves the matching value through Adapter_Data, and rebinds the list so only that
 * row stays checked.
 */
package com.jaltavo.superconnext.source.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.jaltavo.superconnext.source.Adapter_Data;
import com.jaltavo.superconnext.source.R;

public class MultiplierList extends BaseAdapter {
    private Context mContext;
    private String[] rpmx;
    /**
     * Index of the checked row; -1 means none is checked.
     */
    int selected_position = -1;
    /**
     * Set to 1 until the first getView call has seeded selected_position from storage, and 0
     * afterwards.
     */
    int firstBind=1;
    String table_multiplier ="status";
    String[] column_multiplier ={"rpmx"};

    public MultiplierList(Context mContext, String[] rpmx) {
        this.mContext = mContext;
        this.rpmx = rpmx;
    }

    @Override
    public int getCount() {
        return rpmx.length;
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
    public View getView(final int position, View gridView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (gridView == null) {
            gridView = inflater.inflate(R.layout.listitem_multiplier, parent, false);

        }
        CheckBox chk=(CheckBox)gridView.findViewById(R.id.checkBoxmultiplier);
        // The stored value is read on every bind, but it only matters during the first bind; it
        // must be non-null at that point.
        String rpm_status=Adapter_Data.Read(mContext, table_multiplier, column_multiplier[0]);
        // Maps the stored value to a row: for example, "70" gives index 2. A value outside 50 to
        // 100 leaves the selection at -1.
        if (firstBind==1){
            if(rpm_status.equals("50")) {
                selected_position=0;
                chk.setChecked(true);
            }else if(rpm_status.equals("60")){
                selected_position=1;
                chk.setChecked(true);
            }else if(rpm_status.equals("70")){
                selected_position=2;
                chk.setChecked(true);
            }else if(rpm_status.equals("80")){
                selected_position=3;
                chk.setChecked(true);
            }else if(rpm_status.equals("90")){
                selected_position=4;
                chk.setChecked(true);
            }else if(rpm_status.equals("100")){
                selected_position=5;
                chk.setChecked(true);
            }
            firstBind=0;
        }
        // This check decides the final checked state of each row, overriding the seeding step
        // above.
        if (selected_position == position) {
            chk.setChecked(true);
        } else {
            chk.setChecked(false);
        }
        chk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checkbox has already toggled when this runs, so a checked box means the row
                // was just selected.
                if (((CheckBox) v).isChecked()) {
                    selected_position = position;
                    // Each index maps to 50 + 10 × index: index 3 saves "80".
                    if(position==0){
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"50");
                    }else if(position==1) {
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"60");
                    }else if(position==2) {
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"70");
                    }else if(position==3) {
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"80");
                    }else if(position==4){
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"90");
                    }else if(position==5){
                        Adapter_Data.Save(mContext,table_multiplier,column_multiplier[0],"100");
                    }

                } else {
                    // Unchecking clears the selection in memory but does not change the stored
                    // value.
                    selected_position = -1;
                }

                // Rebinding every row applies the check above, so any previously checked row is
                // cleared.
                notifyDataSetChanged();
            }
        });
        // The label comes from rpmx, while the saved value comes from the index mapping above, so
        // rpmx order must match 50 to 100.
        chk.setText(rpmx[position]);

        return gridView;
    }

}

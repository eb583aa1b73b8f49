package com.jaltavo.superconnext.source.adapterColor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.jaltavo.superconnext.source.R;

/**
 * Colour grid of the time slip's edit dialog: one solid square per colour. The order must match
 * TimeSlip.colorArray, because TimeSlip uses the clicked position as an index into that array.
 */
public class ColorAdapter extends BaseAdapter {
    private Context mContext;
    private int[] colorArray = { R.color.Red,R.color.Orange,R.color.Yellow,R.color.Pink,R.color.Green,R.color.LightBlue,R.color.Blue,
            R.color.Purple,R.color.Brown,R.color.DarkGreyLight,R.color.Grey,R.color.Black };

    public ColorAdapter(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return colorArray.length;
    }

    @Override
    public Object getItem(int position) {
        return colorArray[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View gridView, ViewGroup parent) {
        if (gridView == null) {
            // 48 dp squares
            int size = (int) (48 * mContext.getResources().getDisplayMetrics().density);
            gridView = new View(mContext);
            gridView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        gridView.setBackgroundColor(ContextCompat.getColor(mContext, colorArray[position]));
        return gridView;
    }
}

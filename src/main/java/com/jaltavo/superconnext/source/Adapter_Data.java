/*
 * Static helpers that store strings in private SharedPreferences files, one file per table name
 * and one key per column. Rows are kept by appending the row index to the column name, so row 2 of
 * column "name" is the key "name2". Every read returns "fail" for a missing key. The class also
 * holds process-wide static state: the connection flag and a speed value.
 */
package com.jaltavo.superconnext.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Adapter_Data {
    /**
     * Boxed so it can be unset; getmconnect turns null into false.
     */
    private static Boolean connected;
    private static float speed;

    public static void Save(Context context, String table,String column,String data){
        SharedPreferences sharedPreferences = context.getSharedPreferences(table,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(column,data);
        editor.apply();
    }
    public static void Save(Context context,String table,String column,int index,String data){
        String col = column+String.valueOf(index);
        SharedPreferences sharedPreferences = context.getSharedPreferences(table,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(col,data);
        editor.apply();
    }
    public static String Read(Context context,String table,String column){
        SharedPreferences sp=context.getSharedPreferences(table, Context.MODE_PRIVATE);
        return sp.getString(column,"fail");
    }
    public static String Read(Context context,String table,String column,int index){
        String col = column+String.valueOf(index);
        SharedPreferences sp=context.getSharedPreferences(table, Context.MODE_PRIVATE);
        return sp.getString(col,"fail");
    }
    /**
     * Counts every key in the table, so with n columns per row the row count is this value divided
     * by n.
     */
    public static int Lenght(Context context,String table){
        SharedPreferences sharedPreferences = context.getSharedPreferences(table,Context.MODE_PRIVATE);
        Log.i("Show",String.valueOf(sharedPreferences.getAll().size()));
        return sharedPreferences.getAll().size();
    }


    public static void Delete(Context context,String table,String column){
        SharedPreferences sharedPreferences = context.getSharedPreferences(table,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Log.i("del",column);
        editor.remove(column);
        editor.apply();
    }

    /**
     * Removes every column of the given row, then closes the gap by copying row i+1 into any row i
     * whose first column is missing. Example: columns {a,b} with rows 0 to 2 hold six keys.
     * Deleting row 1 leaves four keys, so len is 2. Row 1 is then found missing, and a2 and b2
     * move to a1 and b1.
     */
    public static void Delete(Context context,String table,String column[],int index){
        SharedPreferences sharedPreferences = context.getSharedPreferences(table,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int len;
        Log.i("del","before: "+String.valueOf((Lenght(context,table)/column.length)));

        for(int i = 0;i<column.length;i++){
            String col = column[i]+String.valueOf(index);
            Log.i("del",col);
            editor.remove(col);
            // apply updates the in-memory map at once, so the Lenght and Read calls below already
            // see the removed keys.
            editor.apply();
        }
        len = (Lenght(context,table)/column.length);
        Log.i("del","after: "+String.valueOf(len));

        // shift the following row down into a missing row
        for(int i =0;i<len;i++){
            String rs_ck = Adapter_Data.Read(context,table,column[0],i);
            if(rs_ck.equals("fail") || rs_ck.equals(null)){
                for(int j =0;j<column.length;j++){
                    editor.putString(column[j]+String.valueOf(i),Adapter_Data.Read(context,table,column[j],i+1));
                    editor.remove(column[j]+String.valueOf(i+1));
                    editor.commit();
                }
            }
        }

    }

    // whether a device is connected
    public static void setmconnect(Boolean mconnect){
        connected = mconnect;
    }

    public static boolean getmconnect(){
        return connected != null ? connected : false;
    }

    static void setspd(float speed_){
        speed = speed_;
    }
    static float getspd(){
        return speed;
    }

}

/*
 * Loads code/detail pairs from text assets into one shared static list and looks codes up into
 * three static description slots. It also appends lines to a text file in the public pictures
 * directory. ReadFile or ReadFileth must run before ArraySearch, since a lookup on an empty list
 * changes nothing.
 */
package com.jaltavo.superconnext.source;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class ReadFile {
    static String desciption = "";
    static String desciption1 = "";
    static String desciption2 = "";
    static String desciption3 = "";

    /**
     * Splits each asset line on ':'; "A1:Text" adds code "A1" with detail "Text". A line with no
     * colon throws out of the method, since only IOException is caught. The value returned is the
     * last one line held, null after a full read.
     */
    public static String ReadFile(Context c) {
        AssetManager am = c.getAssets();
        InputStream is;
        BufferedReader br;
        String line = null;
        try {
            is = am.open("yamahang1.txt");
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                String[] results = line.split(":");
                dtc.add(new DTCcodelist(results[0], results[1]));
            }
            br.close();
        } catch (IOException e) {

        }
        return line;
    }

    /**
     * Same as ReadFile but reads the Thai asset into the same list, so loading both keeps both
     * sets.
     */
    public static String ReadFileth(Context c) {
        AssetManager am = c.getAssets();
        InputStream is;
        BufferedReader br;
        String line = null;
        try {
            is = am.open("yamahang1th.txt");
            InputStreamReader isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            while ((line = br.readLine()) != null) {
                String[] results = line.split(":");
                dtc.add(new DTCcodelist(results[0], results[1]));
            }
            br.close();
        } catch (IOException e) {

        }
        return line;
    }

    /**
     * Never cleared, so each load call adds another copy of its asset's entries.
     */
    private static ArrayList<DTCcodelist> dtc = new ArrayList<DTCcodelist>();

    /**
     * Compares every entry's code ignoring case and puts the detail into slot 1, 2 or 3 according
     * to no; any other no stores nothing. The loop does not stop at a match, so the last matching
     * entry loaded wins.
     */
    public static void ArraySearch(int no, String code) {
        for (int i = 0; i < dtc.size(); i++) {
            if (dtc.get(i).getCode().equalsIgnoreCase(code)) {
                if (no == 1) {
                    desciption1 = dtc.get(i).getDetail();
                } else if (no == 2) {
                    desciption2 = dtc.get(i).getDetail();
                } else if (no == 3) {
                    desciption3 = dtc.get(i).getDetail();
                }
                if (desciption == null || desciption.equals("null")) {
                    desciption = " ";
                }
            }
        }
    }

    static final String path = Environment.DIRECTORY_PICTURES;
    static final String fileName = "x.txt";

    /**
     * Appends str plus the line separator, creating the file if needed, and returns true only if
     * the write and close raise no IOException.
     */
    public static boolean saveToFile(String str) {
        boolean isSaved = false;
        try {
            File folder = Environment.getExternalStoragePublicDirectory(path);
            folder.mkdir();
            File file = new File(folder, fileName);
            if (!file.exists())
                file.createNewFile();
            FileOutputStream buf = new FileOutputStream(file, true);
            buf.write((str + System.getProperty("line.separator")).getBytes());
            buf.close();
            isSaved = true;
        } catch (IOException e) {
            isSaved = false;
        }
        return isSaved;
    }

}

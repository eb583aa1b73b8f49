/*
 * Static helpers that capture a window's views as a bitmap and write bitmaps to storage. Folders
 * are picked or created under the app's own pictures directory, the public pictures directory or
 * public DCIM; a bitmap is then written there as JPEG, or as PNG through MediaStore on Android 10
 * and later. saveBitmapToExternalStorage also asks the media scanner to index the written file. No
 * state is shared, so a caller captures with getScreenShot and passes the bitmap with a folder or
 * name to one of the save methods.
 */
package com.jaltavo.superconnext.source;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScreenShot {


    public static Bitmap getScreenShot(View view) {
        // The root view is drawn, so the capture covers the whole window rather than just the view
        // passed in.
        View screenView = view.getRootView();
        screenView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(screenView.getDrawingCache());
        screenView.setDrawingCacheEnabled(false);
        return bitmap;
    }

    public static File getMainDirectoryName(Context context) {
        //Screenshots folder inside the app-specific external pictures directory
        File mainDir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Screenshots");

        //If File is not present create directory
        if (!mainDir.exists()) {
            // mkdir creates only the last folder, so the parent must already exist; when creation
            // fails nothing is reported and the File is returned anyway.
            if (mainDir.mkdir())
                Log.e("Create Directory", "Main Directory Created : " + mainDir);
        }
        return mainDir;
    }

    public static File getMainDirectoryDCIM() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File mainDir = new File(path, "Screenshots");

        //If File is not present create directory
        if (!mainDir.exists()) {
            if (mainDir.mkdir())
                Log.e("Create Directory", "Main Directory Created : " + mainDir);
        }
        return mainDir;
    }

    public static File store(Bitmap bm, String fileName,File mainDir) {
        // mkdirs also creates any missing parents of the target folder.
        File dir = new File(mainDir.getAbsolutePath());
        if (!dir.exists())
            dir.mkdirs();

        File file = new File(mainDir.getAbsolutePath(), fileName);
        // The bitmap is compressed to JPEG at quality 85 in memory, then written in one call; any
        // exception is printed and the File is still returned, so it may be missing or incomplete.
        try (FileOutputStream fo = new FileOutputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 85, bytes);
            fo.write(bytes.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File getPublicAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), albumName);
        // mkdirs also returns false when the folder already exists, so the message is logged on
        // every call after the first.
        if (!file.mkdirs()) {
            Log.e("creatFolder","Directory not created");
        }
        return file;
    }

    public static void saveBitmapToExternalStorage(Context context, Bitmap bitmap, String name) {

        File folder = getPublicAlbumStorageDir(context.getResources().getString(R.string.app_name));
        // The name is used as given, so the caller supplies any extension; the JPEG here is
        // written at quality 100.
        File file = new File(folder, name);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            fos.write(bytes.toByteArray());
            // The scan is announced once the file is written.
            updateImage(context, file);
        } catch (IOException ex) {
            // On an IOException the scan broadcast is not sent.
            ex.printStackTrace();
        }
    }
    private static void updateImage(Context context, File file) {
        // The scan broadcast carries a file URI, which lets gallery apps list the new image.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void saveImages(Context context, Bitmap data, String name) throws IOException {
        String app_name = context.getResources().getString(R.string.app_name);
        OutputStream fos;
        // From Android 10 the image goes through MediaStore into DCIM/<app name> with the name as
        // display name; before that a file named name plus ".png" is written directly in that
        // folder, which is created if missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + app_name);
            Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
            fos = resolver.openOutputStream(imageUri);
        } else {
            String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator
                    + app_name;
            File file = new File(imagesDir);
            if (!file.exists()) {
                file.mkdir();
            }
            File image = new File(imagesDir, name + ".png");
            fos = new FileOutputStream(image);
        }
        // Both branches end with the same stream, written as lossless PNG and closed; IO failures
        // propagate to the caller since nothing here catches them.
        data.compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.flush();
        fos.close();
    }

}

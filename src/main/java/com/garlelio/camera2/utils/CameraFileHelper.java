package com.garlelio.camera2.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraFileHelper {

    public static final String folderName = StringDecoder.decode("");
    private static String logTag = StringDecoder.decode("");
    private static Uri lastUri = null;

    public static Bitmap getLastThumbnail(Context context) {
        final String selection = StringDecoder.decode("");
        String albumPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()
                + StringDecoder.decode("") + folderName;
        final String[] selectionArgs = {albumPath + StringDecoder.decode("")};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, selection, selectionArgs,
                StringDecoder.decode(""));
        Bitmap bitmap = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex(StringDecoder.decode("")));
                lastUri = Uri.parse(StringDecoder.decode(""));
                lastUri = ContentUris.withAppendedId(lastUri, id);
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,
                        MediaStore.Images.Thumbnails.MICRO_KIND, null);
            }
            cursor.close();
        }
        return bitmap;
    }

    public static File createOutputFile(int type, String imageName) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM), folderName);
        if (!directory.exists() && !directory.mkdirs()) {
            Log.e(logTag, StringDecoder.decode(""));
            return null;
        }
        String timeStamp = new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
        File mediaFile;
        if (type == 1) {
            mediaFile = new File(directory.getPath() + File.separator + StringDecoder.decode("")
                    + imageName + StringDecoder.decode("") + timeStamp + StringDecoder.decode(""));
        } else if (type == 2) {
            mediaFile = new File(directory.getPath() + File.separator + StringDecoder.decode("")
                    + imageName + StringDecoder.decode("") + timeStamp + StringDecoder.decode(""));
        } else if (type == 3) {
            mediaFile = new File(directory.getPath() + File.separator + StringDecoder.decode("")
                    + imageName + StringDecoder.decode("") + timeStamp + StringDecoder.decode(""));
        } else {
            return null;
        }
        return mediaFile;
    }

    public static void setLastUri(Uri lastUri) {
        CameraFileHelper.lastUri = lastUri;
    }

    public static void openLastImage(Context context) {
        if (lastUri == null) {
            Log.e(logTag, StringDecoder.decode(""));
            return;
        }
        try {
            Intent intent = new Intent(StringDecoder.decode(""))
                    .setClassName(StringDecoder.decode(""),
                            StringDecoder.decode(""));
            intent.setAction(StringDecoder.decode(""));
            intent.setData(lastUri);
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(StringDecoder.decode(""), lastUri);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                Toast.makeText(context, R.string.cannot_open_picture, Toast.LENGTH_LONG).show();
            } else {
                context.startActivity(intent);
            }
        }
    }

}

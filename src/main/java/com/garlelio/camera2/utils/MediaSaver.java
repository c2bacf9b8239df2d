package com.garlelio.camera2.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.garlelio.camera2.StringDecoder;

import java.io.FileOutputStream;

public class MediaSaver {

    private static final String logTag = LogTags.forClass(MediaSaver.class);

    private static Uri insert(ContentResolver resolver, ContentValues values, Uri uri) {
        Uri url = null;
        try {
            url = resolver.insert(uri, values);
        } catch (Throwable e) {
            Log.e(logTag, StringDecoder.decode("") + e);
        }
        return url;
    }

    public static Uri insertImage(ContentResolver resolver, String title, long date,
                                  Location location, int orientation, long jpegLength,
                                  String path, int width, int height, String mimeType) {
        ContentValues values = new ContentValues(11);
        values.put(StringDecoder.decode(""), title);
        values.put(StringDecoder.decode(""), width);
        values.put(StringDecoder.decode(""), height);
        if (mimeType.equalsIgnoreCase(StringDecoder.decode("")) ||
                mimeType.equalsIgnoreCase(StringDecoder.decode(""))) {
            values.put(StringDecoder.decode(""), title + StringDecoder.decode(""));
        } else {
            values.put(StringDecoder.decode(""), title + StringDecoder.decode(""));
        }
        values.put(StringDecoder.decode(""), date);
        values.put(StringDecoder.decode(""), mimeType);
        values.put(StringDecoder.decode(""), orientation);
        values.put(StringDecoder.decode(""), path);
        values.put(StringDecoder.decode(""), jpegLength);
        if (location != null) {
            values.put(StringDecoder.decode(""), location.getLatitude());
            values.put(StringDecoder.decode(""), location.getLongitude());
        }
        return insert(resolver, values, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static Uri insertVideo(ContentResolver resolver, String title, long date,
                                  Location location, long videoLength, String path,
                                  int width, int height, String mimeType) {
        ContentValues values = new ContentValues(10);
        values.put(StringDecoder.decode(""), title);
        values.put(StringDecoder.decode(""), width);
        values.put(StringDecoder.decode(""), height);
        values.put(StringDecoder.decode(""), title + StringDecoder.decode(""));
        values.put(StringDecoder.decode(""), date);
        values.put(StringDecoder.decode(""), mimeType);
        values.put(StringDecoder.decode(""), path);
        values.put(StringDecoder.decode(""), videoLength);
        if (location != null) {
            values.put(StringDecoder.decode(""), location.getLatitude());
            values.put(StringDecoder.decode(""), location.getLongitude());
        }
        return insert(resolver, values, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    public static boolean writeBytes(String path, byte[] bytes) {
        FileOutputStream outStream = null;
        boolean written = false;
        try {
            outStream = new FileOutputStream(path);
            outStream.write(bytes);
            written = true;
        } catch (Exception e) {
            Log.e(logTag, StringDecoder.decode(""), e);
        } finally {
            try {
                outStream.close();
            } catch (Exception e) {
                Log.e(logTag, StringDecoder.decode(""), e);
            }
        }
        return written;
    }

}

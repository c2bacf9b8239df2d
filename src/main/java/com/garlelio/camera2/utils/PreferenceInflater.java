package com.garlelio.camera2.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.garlelio.camera2.data.CamListPreference;
import com.garlelio.camera2.data.PreferenceList;
import com.garlelio.camera2.StringDecoder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PreferenceInflater {

    private static final String logTag = LogTags.forClass(PreferenceInflater.class);

    private static final Class<?>[] constructorSignature = new Class[]{Context.class, AttributeSet.class};
    private static final ArrayMap<String, Constructor<?>> constructorCache = new ArrayMap<>();

    private Context context;

    public PreferenceInflater(Context context) {
        this.context = context;
    }

    private CamListPreference createPreference(String name, Object[] args) {
        Constructor<?> constructor = constructorCache.get(name);
        if (constructor == null) {
            try {
                Class<?> clazz = context.getClassLoader().loadClass(name);
                constructor = clazz.getConstructor(constructorSignature);
                constructorCache.put(name, constructor);
            } catch (ClassNotFoundException | NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
        try {
            assert constructor != null;
            return (CamListPreference) constructor.newInstance(args);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e(logTag, StringDecoder.decode(""));
        }
        return null;
    }

    public PreferenceList inflate(int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        AttributeSet attrs = Xml.asAttributeSet(parser);
        Object[] args = new Object[]{context, attrs};
        PreferenceList prefList = new PreferenceList();
        try {
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) continue;
                if (parser.getDepth() <= 1) continue;
                CamListPreference pref = createPreference(parser.getName(), args);
                prefList.add(pref);
            }
        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return prefList;
    }

}

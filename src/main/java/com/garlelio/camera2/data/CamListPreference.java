/*
 * Holds one preference read from XML attributes: a key, a title, a class name and two parallel
 * arrays. The entries are shown to the user, and the entryValues are what is stored when one is
 * chosen. The setters can replace the choices, and currentEntry stays null until it is set.
 */
package com.garlelio.camera2.data;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.garlelio.camera2.R;

/**
 * One entry of a preference XML: a key, a title, the class it names, and a list of choices.
 */
public class CamListPreference {

    private String key;
    private String title;
    /**
     * PreferenceList.remove matches preferences by this value.
     */
    private String className;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private CharSequence currentEntry;

    public CamListPreference(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CamListPreference);
        key = a.getString(R.styleable.CamListPreference_key);
        title = a.getString(R.styleable.CamListPreference_title);
        className = a.getString(R.styleable.CamListPreference_className);
        entries = a.getTextArray(R.styleable.CamListPreference_entries);
        entryValues = a.getTextArray(R.styleable.CamListPreference_entryValues);
        // The TypedArray must be recycled once read; an attribute missing from the XML leaves its
        // field null.
        a.recycle();
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getClassName() {
        return className;
    }

    public CharSequence[] getEntries() {
        return entries;
    }

    public CharSequence[] getEntryValues() {
        return entryValues;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public CharSequence getCurrentEntry() {
        return currentEntry;
    }

    public void setCurrentEntry(CharSequence currentEntry) {
        this.currentEntry = currentEntry;
    }
}

/*
 * An ordered list of CamListPreference items, with lookup by key, access by index and removal by
 * class name; recycle empties it.
 */
package com.garlelio.camera2.data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The preferences inflated from one XML, in their order.
 */
public class PreferenceList {

    private ArrayList<CamListPreference> preferences = new ArrayList<>();

    public void add(CamListPreference preference) {
        preferences.add(preference);
    }

    /**
     * Removes every preference that names the given class.
     */
    public void remove(String className) {
        Iterator<CamListPreference> it = preferences.iterator();
        while (it.hasNext()) {
            // Removal goes through the iterator so the loop can go on. className must be non-null,
            // and a preference with no class name never matches.
            if (className.equals(it.next().getClassName())) {
                it.remove();
            }
        }
    }

    public int size() {
        return preferences.size();
    }

    public CamListPreference get(int index) {
        return preferences.get(index);
    }

    public int indexOfKey(String key) {
        for (int i = 0; i < preferences.size(); i++) {
            if (key.equals(preferences.get(i).getKey())) {
                // The first match wins; the result is -1 when no preference has this key.
                return i;
            }
        }
        return -1;
    }

    public void recycle() {
        preferences.clear();
    }
}

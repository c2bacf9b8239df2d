/*
 * Base for horizontal setting lists. It builds a wrap-content RecyclerView with a one-row
 * horizontal staggered grid, and each subclass fills it with its own adapter. It also provides a
 * linear search helper and a key/value callback type.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public abstract class BaseStaggeredList {

    protected RecyclerView recycler;

    protected BaseStaggeredList(Context context) {
        recycler = new RecyclerView(context);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
        recycler.setLayoutParams(layoutParams);
        StaggeredGridLayoutManager layoutManager
                = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
        // Auto-measure lets the wrap-content RecyclerView size itself to its items.
        layoutManager.setAutoMeasureEnabled(true);
        recycler.setLayoutManager(layoutManager);
        recycler.setHasFixedSize(true);
    }

    <T> int indexOf(T[] array, T t) {
        // Returns the first index whose element equals t, or -1 when none matches, including for
        // an empty array. CamListPopup passes the result straight to setSelection, while
        // PreferenceListPanel checks that it is in range first.
        for (int i = 0; i < array.length; i++ ) {
            if (array[i].equals(t)) {
                return i;
            }
        }
        return -1;
    }

    public interface PairListener {

        void onValueChanged(String key, String value);
    }

}

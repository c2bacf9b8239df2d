/*
 * Shows a settings list, inflated from a preference resource, as a horizontal RecyclerView and
 * keeps each item's displayed entry in step with a StringTable. On construction, every item is
 * synced from the table. Clicking an item either reports it at once (for one decoded key) or opens
 * a shared CamListPopup listing its entries. A pick in the popup is forwarded to the PairListener,
 * and for one decoded key it also closes the popup and re-syncs that item. The popup is created on
 * the first click and reused afterwards.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.StringTable;
import com.garlelio.camera2.data.CamListAdapter;
import com.garlelio.camera2.data.CamListPreference;
import com.garlelio.camera2.data.PreferenceAdapter;
import com.garlelio.camera2.data.PreferenceList;
import com.garlelio.camera2.utils.LogTags;
import com.garlelio.camera2.utils.PreferenceInflater;

public class PreferenceListPanel extends BaseStaggeredList {
    public static final String TAG = LogTags.forClass(PreferenceListPanel.class);
    private BaseStaggeredList.PairListener listener;
    private Context context;
    private CamListPopup popup;
    private StringTable settings;
    private PreferenceAdapter preferenceAdapter;

    public PreferenceListPanel(Context context, int resourceId, StringTable settings) {
        super(context);
        this.context = context;
        this.settings = settings;
        PreferenceInflater inflater = new PreferenceInflater(context);
        preferenceAdapter = new PreferenceAdapter(context, inflater.inflate(resourceId));
        // Items are synced before the adapter is attached to the RecyclerView, so the first bind
        // already shows the table's values.
        applyAll();
        preferenceAdapter.setClickListener(itemClickListener);
        recycler.setAdapter(preferenceAdapter);
    }

    private void applyValue(CamListPreference item, String value) {
        // The value is looked up among the entry values, and the entry at the same position
        // becomes the displayed one. An unknown value gives -1 and an index beyond the entries
        // array is also ignored; in both cases the current entry stays.
        int index = indexOf(item.getEntryValues(), value);
        if (index < item.getEntries().length && index >= 0) {
            item.setCurrentEntry(item.getEntries()[index]);
        }
    }

    private void applyPreferenceAt(int index) {
        // A negative index is ignored before any list access.
        if (index < 0) {
            return;
        }
        PreferenceList root = preferenceAdapter.getPreferences();
        CamListPreference item = root.get(index);
        String key = item.getKey();
        int ret = -1;
        // The hash-code switch with an equals check picks one of two decoded keys. The first key
        // reads the table's default value, and the second looks up the item's own key. Any other
        // key keeps its entry but is still refreshed.
        switch (key.hashCode()) {
        case -568475276: {
            if (key.equals(StringDecoder.decode(""))) {
                ret = 0;
            }
            break;
        }
        case 148932654: {
            if (key.equals(StringDecoder.decode(""))) {
                ret = 1;
            }
            break;
        }
        }
        switch (ret) {
        case 0: {
            applyValue(item, settings.getDefaultValue());
            break;
        }
        case 1: {
            applyValue(item, settings.lookup(item.getKey()));
            break;
        }
        }
        // The row is redrawn for every index that reaches this point, whether or not its entry
        // changed.
        preferenceAdapter.refreshItem(index);
    }

    private void applyAll() {
        PreferenceList root = preferenceAdapter.getPreferences();
        for (int i = 0; i < root.size(); i++ ) {
            applyPreferenceAt(i);
        }
    }

    public View getView() {
        return recycler;
    }

    public void setListener(PairListener listener) {
        this.listener = listener;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    private PreferenceAdapter.PreferenceClickListener itemClickListener
            = new PreferenceAdapter.PreferenceClickListener() {

        @Override
        public void onItemClick(View view, int position, CamListPreference item) {
            // For this decoded key, the click is reported with a null value and the item is
            // re-synced without opening the popup. When no listener is set, nothing happens.
            if (item.getKey().equals(StringDecoder.decode(""))) {
                if (listener != null) {
                    listener.onValueChanged(item.getKey(), null);
                    applyPreferenceAt(position);
                }
                return;
            }
            if (popup == null) {
                // The popup is built once with the first clicked item; updateItem below re-targets
                // it at each later click.
                popup = new CamListPopup(context, item
                );
                popup.setListener(adapterListener);
            }
            popup.updateItem(item, settings);
            // The popup is anchored below the clicked row at a y offset of the row's height.
            // Because showAt toggles, a click while the popup is open closes it instead.
            popup.showAt(view, 0, view.getHeight());
        }

    };

    private CamListAdapter.CamListListener adapterListener
            = new CamListAdapter.CamListListener() {

        @Override
        public void onValueChanged(String key, String value) {
            Log.d(TAG, StringDecoder.decode("") + key + StringDecoder.decode("") + value);
            // The pick is forwarded to the panel's listener before any local re-sync, and is
            // dropped only when no listener is set.
            if (listener != null) {
                listener.onValueChanged(key, value);
            }

            // Only picks for this decoded key close the popup and re-sync the matching item. Other
            // picks leave the popup open.
            if ( key.equals(StringDecoder.decode(""))) {
                popup.dismiss();
                int index = preferenceAdapter.getPreferences().indexOfKey(key);
                applyPreferenceAt(index);
            }



        }
    };
}

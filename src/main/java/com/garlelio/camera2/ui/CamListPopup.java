/*
 * Shows the entries of one CamListPreference as a horizontal list inside a full-width PopupWindow.
 * Call updateItem before showing the popup. For one decoded key it fills the preference's entries
 * from the StringTable and selects the default value; for other keys it clears the selection;
 * either way it then hands the preference to the adapter. showAt toggles the popup, so a second
 * call while it is open closes it. Value picks reach the caller through the listener set on the
 * adapter.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garlelio.camera2.R;
import com.garlelio.camera2.StringDecoder;
import com.garlelio.camera2.callback.StringTable;
import com.garlelio.camera2.data.CamListAdapter;
import com.garlelio.camera2.data.CamListPreference;

public class CamListPopup extends BaseStaggeredList {
    private PopupWindow popup;
    private CamListAdapter adapter;

    public CamListPopup(Context context, CamListPreference item) {
        super(context);
        adapter = new CamListAdapter(context, item);
        recycler.setAdapter(adapter);
        initPopup(context);
    }

    private void initPopup(Context context) {
        popup = new PopupWindow(context);
        popup.setContentView(recycler);
        int color = context.getResources().getColor(R.color.settings_background);
        ColorDrawable drawable = new ColorDrawable(color);
        popup.setBackgroundDrawable(drawable);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // An animation style of -1 keeps the platform default popup animation.
        popup.setAnimationStyle( -1);
        popup.setOutsideTouchable(false);
    }

    private void applySelection(CamListPreference item, StringTable settings) {
        // With no settings table, the preference and the adapter's selection are left unchanged.
        if (settings == null) return;
        String key = item.getKey();
        int ret = -1;
        // The key is matched by hash code and then by equals, so only the one decoded key takes
        // the table-driven branch. Every other key reaches the default case.
        switch (key.hashCode()) {
        case -568475276: {
            if (key.equals(StringDecoder.decode(""))) {
                ret = 0;
            }
            break;
        }
        }
        switch (ret) {
        case 0:
            // Entries and entry values both come from the table's keys, so the labels and the
            // stored values are the same strings. The default value's position among those keys
            // becomes the selection, or -1 when it is not a key.
            item.setEntries(settings.keys());
            item.setEntryValues(settings.keys());
            adapter.setSelection(indexOf(settings.keys(), settings.getDefaultValue()), false);
            break;
        default: {
            // A selection of -1 clears the highlight for keys that the table does not drive.
            adapter.setSelection(-1, false);
            break;
        }
        }
    }

    public void dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void showAt(View anchor, int x, int y) {
        if ( !popup.isShowing()) {
            popup.showAtLocation(anchor, Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
        } else {
            popup.dismiss();
        }
    }

    public void updateItem(CamListPreference preference, StringTable settings) {
        applySelection(preference, settings);
        adapter.setPreference(preference);
    }

    public void setListener(CamListAdapter.CamListListener listener) {
        adapter.setListener(listener);
    }
}

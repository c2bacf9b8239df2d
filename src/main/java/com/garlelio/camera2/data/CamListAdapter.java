/*
 * Shows one CamListPreference's entries as centered text rows and keeps a single highlighted
 * selection. A tap calls setSelection with notify set. That repaints every row and reports the
 * key, with the entryValues string at the same position, to the CamListListener. entries and
 * entryValues are read as parallel arrays.
 */
package com.garlelio.camera2.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Lists the choices of one preference; a tap hands the chosen value on.
 */
public class CamListAdapter extends RecyclerView.Adapter<CamListAdapter.TextHolder> {

    private Context context;
    private CamListPreference preference;
    private CamListListener listener;
    /**
     * -1 means no row is highlighted.
     */
    private int selection = -1;

    public CamListAdapter(Context context, CamListPreference preference) {
        this.context = context;
        this.preference = preference;
    }

    public void setSelection(int index, boolean notify) {
        selection = index;
        // Every row is rebound, because both the old and the new highlighted row change colour.
        notifyDataSetChanged();
        // notify false, no listener or a negative index skips the report, but the highlight still
        // changes.
        if (notify && listener != null && index >= 0) {
            listener.onValueChanged(preference.getKey(),
                    preference.getEntryValues()[index].toString());
        }
    }

    public void setPreference(CamListPreference preference) {
        this.preference = preference;
        notifyDataSetChanged();
    }

    public void setListener(CamListListener listener) {
        this.listener = listener;
    }

    @Override
    public TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextHolder(context);
    }

    @Override
    public void onBindViewHolder(final TextHolder holder, int position) {
        holder.text.setText(preference.getEntries()[position]);
        holder.text.setTextColor(position == selection ? Color.YELLOW : Color.WHITE);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at tap time, so the tap maps to the right entry; that
                // position is -1 while the layout is pending, which removes the highlight without
                // a report.
                setSelection(holder.getAdapterPosition(), true);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Null entries count as zero rows.
        return preference.getEntries() == null ? 0 : preference.getEntries().length;
    }

    public interface CamListListener {
        void onValueChanged(String key, String value);
    }

    /**
     * Also used by PreferenceAdapter; the padding is in pixels.
     */
    static class TextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        TextHolder(Context context) {
            super(new TextView(context));
            text = (TextView) itemView;
            text.setGravity(Gravity.CENTER);
            text.setPadding(32, 24, 32, 24);
        }
    }
}

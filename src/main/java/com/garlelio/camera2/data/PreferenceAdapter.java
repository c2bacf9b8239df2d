/*
 * Binds a PreferenceList to rows built from CamListAdapter's TextHolder, one per preference in
 * list order. Each row shows the title, plus ': ' and the current entry when there is one. A tap
 * hands the view, the position and the preference to the PreferenceClickListener. After a
 * preference's current entry changes, refreshItem rebinds only that row.
 */
package com.garlelio.camera2.data;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The settings row: each preference's title and current choice; a tap hands the preference on.
 */
public class PreferenceAdapter extends RecyclerView.Adapter<CamListAdapter.TextHolder> {

    private Context context;
    private PreferenceList preferences;
    private PreferenceClickListener clickListener;

    public PreferenceAdapter(Context context, PreferenceList preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public void setClickListener(PreferenceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public PreferenceList getPreferences() {
        return preferences;
    }

    public void refreshItem(int index) {
        notifyItemChanged(index);
    }

    @Override
    public CamListAdapter.TextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CamListAdapter.TextHolder(context);
    }

    @Override
    public void onBindViewHolder(final CamListAdapter.TextHolder holder, int position) {
        CamListPreference item = preferences.get(position);
        CharSequence current = item.getCurrentEntry();
        // Example: a title of Flash with a current entry of Auto shows "Flash: Auto"; with no
        // current entry the row shows only Flash.
        holder.text.setText(current == null ? item.getTitle() : item.getTitle() + ": " + current);
        holder.text.setTextColor(Color.WHITE);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so the position follows rows that move; it is -1 while the
                // layout is pending, and the tap is then dropped.
                int index = holder.getAdapterPosition();
                if (clickListener != null && index >= 0) {
                    clickListener.onItemClick(v, index, preferences.get(index));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    public interface PreferenceClickListener {
        void onItemClick(View view, int position, CamListPreference item);
    }
}

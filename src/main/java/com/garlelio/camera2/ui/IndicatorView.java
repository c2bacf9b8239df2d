/*
 * Horizontal row of text views, one per added title, in module order. setSelectedIndex recolours
 * them. A tap reports the tapped child's position to the listener without changing the highlight
 * itself.
 */
package com.garlelio.camera2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlelio.camera2.R;

/**
 * The row of module titles; the selected one is highlighted and a tap on another selects it.
 */
public class IndicatorView extends LinearLayout implements View.OnClickListener {

    private IndicatorListener listener;
    /**
     * -1 means nothing is highlighted, since no child has that index.
     */
    private int selectedIndex = -1;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setIndicatorListener(IndicatorListener listener) {
        this.listener = listener;
    }

    public void addIndicator(String title) {
        TextView view = new TextView(getContext());
        view.setText(title);
        view.setPadding(24, 16, 24, 16);
        view.setOnClickListener(this);
        addView(view);
        // Reapplies the current selection so the new child gets its colour, including when the
        // selected index names the child just added.
        setSelectedIndex(selectedIndex);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(
                    i == index ? R.color.indicator_selected : R.color.indicator));
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is the child's place in add order; the listener decides whether to call
            // setSelectedIndex.
            listener.onIndicatorSelected(indexOfChild(v));
        }
    }

    public interface IndicatorListener {
        void onIndicatorSelected(int position);
    }
}

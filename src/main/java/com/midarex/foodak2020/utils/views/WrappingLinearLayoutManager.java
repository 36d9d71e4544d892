package com.midarex.foodak2020.utils.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrappingLinearLayoutManager extends LinearLayoutManager {
    public WrappingLinearLayoutManager(Context context) {
        super(context);
    }
    /**
     * With auto-measure on, RecyclerView measures the children in its own auto-measure pass, so a
     * list sized to wrap its content takes the size of its items.
     */
    @Override
    public boolean isAutoMeasureEnabled() { return true; }
}

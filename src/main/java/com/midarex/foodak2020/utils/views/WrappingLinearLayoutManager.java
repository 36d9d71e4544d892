package com.midarex.foodak2020.utils.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class WrappingLinearLayoutManager extends LinearLayoutManager {
    public WrappingLinearLayoutManager(Context context) {
        super(context);
    }
    /**
     * With auto-measure off, RecyclerView hands measuring to this manager's onMeasure instead of
     * its own auto-measure pass.
     */
    @Override
    public boolean isAutoMeasureEnabled() { return false; }
}

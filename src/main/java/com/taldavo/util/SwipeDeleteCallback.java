/*
 * Base for swipe-to-delete rows in a RecyclerView: it turns on only the left swipe and turns
 * dragging off, so subclasses only have to write onSwiped.
 */
package com.taldavo.util;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe a row to the left to delete it; the subclass decides what onSwiped deletes. Rows cannot
 * be dragged.
 */
public abstract class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public SwipeDeleteCallback(Context context) {
        // No drag directions, and LEFT as the only swipe direction.
        super(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }
}

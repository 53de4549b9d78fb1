/*
 * Lets an ItemTouchHelper remove list rows by swiping. The helper asks getMovementFlags which
 * gestures a row allows, and onSwiped passes the swiped row's position to the adapter given at
 * construction.
 */
package com.garvalix.quran_hakim.view.downloaded;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * A swipe to either side dismisses the row. Rows are never dragged, since a long press selects.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    public interface ItemTouchHelperAdapter {
        void onItemDismiss(int position);
    }

    private final ItemTouchHelperAdapter adapter;

    public SimpleItemTouchHelperCallback(Context context, ItemTouchHelperAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Drag flags of 0 turn dragging off. The swipe flags allow both horizontal directions, so
        // a swipe either way ends in onSwiped.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        adapter.onItemDismiss(viewHolder.getAdapterPosition());
    }
}

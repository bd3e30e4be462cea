/*
 * Enables drag reordering in a RecyclerView: an ItemTouchHelper callback that allows vertical
 * drags only and passes each move, the drag start and the drag end to the contract it was built
 * with. Swiping and long-press dragging are both turned off, so a drag begins only when
 * ItemTouchHelper.startDrag is called. The start and end of a drag reach the contract only for
 * PredefinedMsgAdapter.RecyclerItemViewHolder holders.
 */
package com.cynelix.mobchat.utils;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cynelix.mobchat.adapter.PredefinedMsgAdapter;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so no swipe ever happens and onSwiped is never reached.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Both values are adapter positions. Returning true tells ItemTouchHelper the item now
        // sits at the target, whatever onRowMoved did with them.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On release this method is called with ACTION_STATE_IDLE and a null holder, so only the
        // start of a drag reaches onRowSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof PredefinedMsgAdapter.RecyclerItemViewHolder) {
                mAdapter.onRowSelected((PredefinedMsgAdapter.RecyclerItemViewHolder) viewHolder);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super resets the view's drag translation and elevation first, so onRowClear sees the
        // view at rest once the drag and its animation are done.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof PredefinedMsgAdapter.RecyclerItemViewHolder) {
            mAdapter.onRowClear((PredefinedMsgAdapter.RecyclerItemViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(PredefinedMsgAdapter.RecyclerItemViewHolder myViewHolder);

        void onRowClear(PredefinedMsgAdapter.RecyclerItemViewHolder myViewHolder);
    }
}

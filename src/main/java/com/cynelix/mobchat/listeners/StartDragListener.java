/*
 * Callback through which a row asks the host to start dragging its view holder.
 */
package com.cynelix.mobchat.listeners;

import androidx.recyclerview.widget.RecyclerView;

public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}

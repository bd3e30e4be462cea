/*
 * Callback for a long-pressed row, identified by chat id and position.
 */
package com.cynelix.mobchat.listeners;

public interface OnItemLongClickListener {
    void onItemLongClick(String chatId, int position);
}

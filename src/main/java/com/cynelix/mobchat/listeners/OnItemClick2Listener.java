/*
 * Callback for a tapped row, passing the chosen receiver's id and name.
 */
package com.cynelix.mobchat.listeners;

public interface OnItemClick2Listener {
    void onItemClick(String receiverId, String receiverName);
}

/*
 * Callback for a tapped chat row, passing its id and both parties' ids and names.
 */
package com.cynelix.mobchat.listeners;

public interface OnItemClick3Listener {
    void onItemClick(String chatId, String senderId, String receiverId, String senderName, String receiverName);
}

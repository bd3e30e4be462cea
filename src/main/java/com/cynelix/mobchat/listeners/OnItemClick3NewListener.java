/*
 * Callback for a tapped chat row, passing the chat, both parties, a user name and the toolbar
 * title.
 */
package com.cynelix.mobchat.listeners;

public interface OnItemClick3NewListener {
    void onItemClick(String chatId, String senderId, String senderName, String receiverId, String receiverName, String userName, String toolbarTitle);
}

/*
 * Callback that passes the text of a tapped dialog item, such as a quick reply.
 */
package com.cynelix.mobchat.listeners;

public interface OnDialogItemClickListener {
    void onItemClick(String text);
}

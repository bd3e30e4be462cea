/*
 * Callback asking the host to remove the item at a list position.
 */
package com.cynelix.mobchat.listeners;

public interface RemoveClickListner {
    void OnRemoveClick(int position);
}

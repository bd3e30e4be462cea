/*
 * Callback reporting a new title for the item at a list position.
 */
package com.cynelix.mobchat.listeners;

public interface UpdateItemClickListener {
    void OnUpdateItemClick(int position, String title);
}

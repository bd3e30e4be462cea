/*
 * Callback that carries the createdAt values of selected messages, plus the pressed message and
 * its position.
 */
package com.cynelix.mobchat.listeners;

import java.util.List;

public interface OnItemLongClickMsgDeleteListener {
    void onItemLongClick(List<String> selectedCreatedAt, String message, int position);
}

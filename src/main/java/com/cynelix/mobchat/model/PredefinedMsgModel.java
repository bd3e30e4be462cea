/*
 * Realm record for one quick-reply message with its title and two list positions. A newly added
 * entry gets both positions equal to its index at the end of the list, and the dialog copies both
 * when it loads.
 */
package com.cynelix.mobchat.model;

import io.realm.RealmObject;

public class PredefinedMsgModel extends RealmObject {

    private String title;
    private int newPosition;
    private int oldPosition;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getNewPosition() {
        return newPosition;
    }

    public void setNewPosition(int newPosition) {
        this.newPosition = newPosition;
    }

    public int getOldPosition() {
        return oldPosition;
    }

    public void setOldPosition(int oldPosition) {
        this.oldPosition = oldPosition;
    }
}

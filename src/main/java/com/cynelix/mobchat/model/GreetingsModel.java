/*
 * Plain holder for one quick-reply title shown in the greetings dialog.
 */
package com.cynelix.mobchat.model;

public class GreetingsModel {

    private String title;

    public GreetingsModel(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}

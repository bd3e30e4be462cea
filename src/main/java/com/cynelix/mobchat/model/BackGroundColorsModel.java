/*
 * Holds one background colour code string, set in the constructor and read back.
 */
package com.cynelix.mobchat.model;

public class BackGroundColorsModel {

    private String colorCode;

    public BackGroundColorsModel(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getColorCode() {
        return colorCode;
    }
}

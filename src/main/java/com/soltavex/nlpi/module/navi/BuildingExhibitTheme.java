/*
 * One exhibit theme of the guide: title, description, images and its exhibits.
 */
package com.soltavex.nlpi.module.navi;

import java.io.Serializable;

/**
 * Holds a title where BuildingExhibitFloor holds a number and name; with no constructor or
 * setters, each field stays null unless written directly.
 */
public class BuildingExhibitTheme implements Serializable {
    private String title;
    private String desc;
    private String image;
    private String banner_image;
    private Exhibit[] exhibits;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public String getBanner_image() {
        return banner_image;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public Exhibit[] getExhibits() {
        return exhibits;
    }
}

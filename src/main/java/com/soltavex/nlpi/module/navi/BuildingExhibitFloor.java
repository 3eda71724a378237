/*
 * One exhibit floor of the guide: number, name, description, images and its exhibits.
 */
package com.soltavex.nlpi.module.navi;

import java.io.Serializable;

/**
 * With no constructor and no setters, each field stays null unless something writes it directly.
 */
public class BuildingExhibitFloor implements Serializable {
    private String number;
    private String name;
    private String desc;
    private String image;
    private String banner_image;
    private Exhibit[] exhibits;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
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

/*
 * Holds one favorite record that Gson parses from JSON, with every field stored as a string. Gson
 * sets the private fields directly, and there are no setters, so parsing is the only way they get
 * values. Four Java field names differ from their JSON keys through the annotations. getBookCode
 * joins three of the fields into one line of text, and toString prints all fields.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FavoriteData implements Serializable {

    @SerializedName("isbn")
    private String isbn;

    @SerializedName("irn")
    private String irn;

    @SerializedName("head")
    private String head;

    @SerializedName("text")
    private String text;

    @SerializedName("imprint")
    private String imprint;

    @SerializedName("dsc")
    private String dsc;

    @SerializedName("id")
    private String id;

    @SerializedName("bib")
    private String bib;

    @SerializedName("col")
    private String col;

    /**
     * The field is named classStr because class is a Java keyword; the JSON key is still class.
     */
    @SerializedName("class")
    private String classStr;

    @SerializedName("sfx")
    private String sfx;

    /**
     * Renaming this Java field or the next two does not affect parsing, but changing an annotation
     * value does, because Gson matches on the annotated key.
     */
    @SerializedName("loc")
    private String location;

    @SerializedName("subloc")
    private String subLocation;

    @SerializedName("image")
    private String imageUrl;

    public String getIsbn() {
        return isbn;
    }

    public String getIrn() {
        return irn;
    }

    public String getHead() {
        return head;
    }

    public String getText() {
        return text;
    }

    public String getImprint() {
        return imprint;
    }

    public String getDsc() {
        return dsc;
    }

    public String getId() {
        return id;
    }

    public String getBib() {
        return bib;
    }

    public String getCol() {
        return col;
    }

    public String getClassStr() {
        return classStr;
    }

    public String getSfx() {
        return sfx;
    }

    public String getLocation() {
        return location;
    }

    public String getSubLocation() {
        return subLocation;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Joins col, class and sfx with a period and a space. For example, col A, class 813 and sfx B
     * give "A. 813. B". A missing part prints as the text null, because string concatenation turns
     * a null reference into "null".
     */
    public String getBookCode() {
        return getCol() + ". " + getClassStr() + ". " + getSfx();
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with single quotes around each value. A field
        // added to the class appears here only if it is also added to this string by hand.
        return "FavoriteData{" +
                "isbn='" + isbn + '\'' +
                ", irn='" + irn + '\'' +
                ", head='" + head + '\'' +
                ", text='" + text + '\'' +
                ", imprint='" + imprint + '\'' +
                ", dsc='" + dsc + '\'' +
                ", id='" + id + '\'' +
                ", bib='" + bib + '\'' +
                ", col='" + col + '\'' +
                ", classStr='" + classStr + '\'' +
                ", sfx='" + sfx + '\'' +
                ", location='" + location + '\'' +
                ", subLocation='" + subLocation + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                '}';
    }
}

/*
 * Holds one item parsed by Gson: identifiers irn and isbn, title, author, image and link Strings,
 * plus two category lists. Only isRead has a setter, so it is the one value code changes after
 * parsing. It is a String, not a boolean.
 */
package com.soltavex.nlpi.module.hylib;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 數位館標記-CollectionData
 * */
public class CollectionData implements Serializable {

    @SerializedName("category_id")
    private ArrayList<String> category_id;
    @SerializedName("category_name")
    private ArrayList<String> category_name;
    @SerializedName("irn")
    private String irn;
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("title")
    private String title;
    @SerializedName("author")
    private String author;
    @SerializedName("bookImg")
    private String bookImg;
    @SerializedName("isRead")
    private String isRead;
    @SerializedName("url")
    private String url;

    public String getBookImg() {
        return bookImg;
    }

    public String getUrl() {
        return url;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getTitle() {
        return title;
    }

    public String getIrn() {
        return irn;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns the list held by this object rather than a copy, so changes the caller makes show up
     * here. The same holds for getCategory_name.
     */
    public ArrayList<String> getCategory_id() {
        return category_id;
    }

    public ArrayList<String> getCategory_name() {
        return category_name;
    }

}

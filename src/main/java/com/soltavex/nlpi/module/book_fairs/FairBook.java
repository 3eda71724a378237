/*
 * One book in a fair list, filled by Gson and read-only afterwards.
 */
package com.soltavex.nlpi.module.book_fairs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FairBook implements Serializable {
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("irn")
    private String irn;
    /**
     * The JSON key head feeds name and text feeds author, so getter names do not match the wire
     * keys; keep these annotations when renaming fields.
     */
    @SerializedName("head")
    private String name;
    @SerializedName("text")
    private String author;
    @SerializedName("image")
    private String image;

    public String getIsbn() {
        return isbn;
    }

    public String getIrn() {
        return irn;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getImage() {
        return image;
    }
}

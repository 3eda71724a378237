/*
 * Describes one tagged book that Gson reads from JSON. Author, publication year and publisher are
 * fixed after parsing. Image, title and irn also have setters, so callers can replace the parsed
 * values later.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagInfoData implements Serializable {

    @SerializedName("bookImg")
    private String bookImg;

    @SerializedName("author")
    private String author;

    /**
     * pubyear is kept as a string, so a year is never parsed or range-checked here.
     */
    @SerializedName("pubyear")
    private String pubyear;

    @SerializedName("publisher")
    private String publisher;

    @SerializedName("title")
    private String title;

    @SerializedName("irn")
    private String irn;

    public String getBookImg() {
        return bookImg;
    }

    /**
     * Overwrites the parsed image value, and every later getBookImg call returns the new one.
     */
    public void setBookImg(String bookImg) {
        this.bookImg = bookImg;
    }

    public String getPubyear() {
        return pubyear;
    }

    public String getAuthor() {
        return author;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIrn() {
        return irn;
    }

    public void setIrn(String irn) {
        this.irn = irn;
    }
}

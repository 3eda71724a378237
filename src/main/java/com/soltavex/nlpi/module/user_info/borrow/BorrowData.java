/*
 * Describes one borrowed library item as parsed by Gson, with several server keys renamed on the
 * way in: head becomes bookName, text becomes author, loc and subloc become located and
 * subLocated, and due_day becomes remainingDays. Almost every field is a read-only String, dates
 * included. remainingDays alone has a setter, so it can be overwritten after parsing. getBookCode
 * combines three of the fields into one code string, and toString lists most fields on one line.
 */
package com.soltavex.nlpi.module.user_info.borrow;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class BorrowData implements Serializable {
    @SerializedName("callnumber")
    private String callnumber;
    /**
     * Kept as the raw string from the server rather than a boolean, so callers compare its text
     * themselves.
     */
    @SerializedName("can_renew")
    private String canRenew;
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("irn")
    private String irn;
    @SerializedName("head")
    private String bookName;
    @SerializedName("text")
    private String author;
    @SerializedName("imprint")
    private String imprint;
    @SerializedName("dsc")
    private String dsc;
    @SerializedName("bib")
    private String bib;
    @SerializedName("col")
    private String col;
    /**
     * The JSON key class cannot be a Java field name because class is a reserved word, so it is
     * mapped to classStr.
     */
    @SerializedName("class")
    private String classStr;
    @SerializedName("sfx")
    private String sfx;
    @SerializedName("loc")
    private String located;
    @SerializedName("subloc")
    private String subLocated;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("id")
    private String id;
    @SerializedName("icode")
    private String iCode;
    @SerializedName("l_date")
    private String lendDate;
    @SerializedName("d_date")
    private String dueDate;
    @SerializedName("r_date")
    private String returnDate;
    /**
     * An int, so a missing due_day key leaves it at 0, which reads the same as a real value of
     * zero.
     */
    @SerializedName("due_day")
    private int remainingDays;
    @SerializedName("rnw")
    private String rnw;
    @SerializedName("rnwcnt")
    private String rnwcnt;

    /**
     * Marked transient, so both Java serialization and Gson's default settings leave it out; it is
     * not part of the parsed data.
     */
    transient SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public String getCallnumber() {
        return callnumber;
    }

    public String getCanRenew() {
        return canRenew;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getIrn() {
        return irn;
    }

    public String getBookName() {
        return bookName;
    }

    public String getAuthor() {
        return author;
    }

    public String getImprint() {
        return imprint;
    }

    public String getDsc() {
        return dsc;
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

    public String getLocated() {
        return located;
    }

    public String getSubLocated() {
        return subLocated;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getiCode() {
        return iCode;
    }

    public String getLendDate() {
        return lendDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getReturnDate() {
        return returnDate;
    }

    public String getRnw() {
        return rnw;
    }

    public String getRnwcnt() {
        return rnwcnt;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    /**
     * Joins col, classStr and sfx with a dot and a space between each part: col A, classStr 813
     * and sfx B give A. 813. B. A null part prints as the word null.
     */
    public String getBookCode() {
        return getCol() +". "+getClassStr()+". "+getSfx();
    }

    @Override
    public String toString() {
        return "BorrowData{" +
                "isbn='" + isbn + '\'' +
                ", irn='" + irn + '\'' +
                ", bookName='" + bookName + '\'' +
                ", author='" + author + '\'' +
                ", imprint='" + imprint + '\'' +
                ", dsc='" + dsc + '\'' +
                ", bib='" + bib + '\'' +
                ", col='" + col + '\'' +
                ", classStr='" + classStr + '\'' +
                ", sfx='" + sfx + '\'' +
                ", located='" + located + '\'' +
                ", subLocated='" + subLocated + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", id='" + id + '\'' +
                ", iCode='" + iCode + '\'' +
                ", lendDate='" + lendDate + '\'' +
                ", dueDate='" + dueDate + '\'' +
                ", returnDate='" + returnDate + '\'' +
                ", remainingDays=" + remainingDays +
                ", rnw='" + rnw + '\'' +
                ", rnwcnt='" + rnwcnt + '\'' +
                '}';
    }
}

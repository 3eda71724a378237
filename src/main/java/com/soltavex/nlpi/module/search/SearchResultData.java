/*
 * Gson model of one search hit: the record's bibliographic fields, a favorite flag, an
 * electronic-resource flag and an array of BookLocationInfo holdings. isFavorite turns the "Y"
 * flag into a boolean. getCorrectBookLocationInfoList filters the holdings down to those with both
 * a location and a sub-location. A few setters let callers overwrite the display fields after
 * deserialization.
 */
package com.soltavex.nlpi.module.search;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SearchResultData implements Serializable {
    @SerializedName("pfx")
    private String pfx;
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
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("catalog")
    private String catalog;
    /**
     * Kept as the raw flag string; isFavorite turns it into a boolean.
     */
    @SerializedName("is_favorite")
    private String isFavorite;
    @SerializedName("location")
    private BookLocationInfo[] bookLocationInfos;
    /**
     * A String here, while SearchByBarcodeResult reads the same key as an int.
     */
    @SerializedName("irn_cnt")
    private String irn_cnt;
    @SerializedName("pubyear")
    private String pubyear;
    @SerializedName("author")
    private String author;
    @SerializedName("publisher")
    private String publisher;
    /**
     * false when "e_resource" is absent, since Gson leaves the primitive default.
     */
    @SerializedName("e_resource")
    private boolean eResource;

    public SearchResultData() {
    }

    public String getPfx() {
        return pfx;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn( String isbn ) {
        this.isbn = isbn;
    }

    public String getIrn() {
        return irn;
    }

    public void setIrn( String irn ) {
        this.irn = irn;
    }

    public String getHead() {
        return head;
    }

    public void setHead( String head ) {
        this.head = head;
    }

    public String getText() {
        return text;
    }

    public void setText( String text ) {
        this.text = text;
    }

    public String getImprint() {
        return imprint;
    }

    public void setImprint( String imprint ) {
        this.imprint = imprint;
    }

    public String getDsc() {
        return dsc;
    }

    public void setDsc( String dsc ) {
        this.dsc = dsc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl( String imageUrl ) {
        this.imageUrl = imageUrl;
    }

    public String getIsFavorite() {
        return isFavorite;
    }

    public boolean getIsEResource() {
        return eResource;
    }

    public boolean isFavorite() {
        // Only the exact, case-sensitive string "Y" counts. "y", "N" and a missing value all give
        // false.
        if ( getIsFavorite() != null ) {
            return getIsFavorite().equals( "Y" );
        } else {
            return false;
        }
    }

    public BookLocationInfo[] getBookLocationInfos() {
        return bookLocationInfos;
    }

    /**
     * get the book locations that have both a location and a sub-location.
     * @return book locations
     */
    public List<BookLocationInfo> getCorrectBookLocationInfoList() {
        // Builds a new list on every call, so callers may change it without affecting the array.
        List<BookLocationInfo> bookLocationInfoList = new ArrayList<>();
        // The location array must be non-null. A response without a "location" key leaves it null,
        // and the for-each loop then throws NullPointerException. An empty array gives an empty
        // list.
        for ( BookLocationInfo info : getBookLocationInfos() ) {
            // TextUtils.isEmpty rejects both null and "". A holding with loc "B1" and an empty
            // subloc is dropped.
            if ( !TextUtils.isEmpty( info.getLocated() ) && !TextUtils.isEmpty( info.getSubLocated() ) ) {
                bookLocationInfoList.add( info );
            }
        }

        return bookLocationInfoList;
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

    public String getCatalog() {
        return catalog;
    }

    @Override
    public String toString() {
        // Logs only the text fields. Locations, favorite state and publication details are left
        // out.
        final StringBuilder sb = new StringBuilder( "SearchResultData{" );
        sb.append( "isbn='" ).append( isbn ).append( '\'' );
        sb.append( ", irn='" ).append( irn ).append( '\'' );
        sb.append( ", head='" ).append( head ).append( '\'' );
        sb.append( ", text='" ).append( text ).append( '\'' );
        sb.append( ", imprint='" ).append( imprint ).append( '\'' );
        sb.append( ", dsc='" ).append( dsc ).append( '\'' );
        sb.append( ", imageUrl='" ).append( imageUrl ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}

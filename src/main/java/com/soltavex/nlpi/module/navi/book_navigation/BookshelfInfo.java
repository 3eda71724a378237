/*
 * Gson model of one bookshelf's title, shelf number, side and image URL, deserialized from the
 * named keys. shouldShow tells callers whether every detail arrived; toString prints all four
 * values for logging.
 */
package com.soltavex.nlpi.module.navi.book_navigation;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookshelfInfo implements Serializable {
    @SerializedName("title")
    private String title;
    @SerializedName("shelf_number")
    private String shelfNumber;
    @SerializedName("side")
    private String side;
    @SerializedName("image")
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getShelfNumber() {
        return shelfNumber;
    }

    public String getSide() {
        return side;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * True only when all four values are non-null; an empty string still counts as present. For
     * example, a missing "image" key alone makes this false.
     */
    public boolean shouldShow() {
        return getTitle() != null && getShelfNumber() != null && getSide() != null
                && getImageUrl() != null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "BookshelfInfo{" );
        sb.append( "title='" ).append( title ).append( '\'' );
        sb.append( ", shelfNumber='" ).append( shelfNumber ).append( '\'' );
        sb.append( ", side='" ).append( side ).append( '\'' );
        sb.append( ", imageUrl='" ).append( imageUrl ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}

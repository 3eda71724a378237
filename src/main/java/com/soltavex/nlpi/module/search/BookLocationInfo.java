/*
 * Gson model of one holding location for a book in a search result. Besides the raw location, call
 * number, status and shelf fields, it derives several values. These are a navigation mode from
 * navi_code, display call-number strings, and availability tests that match on the status text.
 * The nested NaviType enum gives the navi codes names. SearchResultData holds an array of these
 * and filters it by location.
 */
package com.soltavex.nlpi.module.search;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookLocationInfo implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("title")
    private String title;
    @SerializedName("loc")
    private String located;
    @SerializedName("subloc")
    private String subLocated;
    @SerializedName("col")
    private String col;
    @SerializedName("status")
    private String status;
    @SerializedName("class")
    private String classStr;
    @SerializedName("sfx")
    private String sfx;
    /**
     * An int, so a missing "navi_code" key leaves 0. getNaviType treats 0 as search-code
     * navigation.
     */
    @SerializedName("navi_code")
    private int naviCode;
    @SerializedName("last_number")
    private String last_number;
    @SerializedName("loc_code")
    private String locatedCode;
    @SerializedName("subloc_code")
    private String subLocatedCode;
    @SerializedName("can_hold")
    private String can_hold;
    @SerializedName("can_retrieval")
    private String can_retrieval;
    @SerializedName("for_mainlibrary")
    private String for_mainlibrary;
    @SerializedName("reserve")
    private String reserve;
    @SerializedName("callv")
    private String callv;
    /**
     * Read by isOnShelf; false when the key is absent. It is separate from the status text that
     * isNaviable checks.
     */
    @SerializedName("on_shelf")
    private boolean on_shelf;
    @SerializedName("shelf_no")
    private String shelf_no;
    @SerializedName("shelf_image")
    private String shelf_image;
    @SerializedName("ms_image")
    private String ms_image;
    @SerializedName("ms_magazine_url")
    private String ms_magazine_url;
    @SerializedName("ap_id")
    private String ap_id;

    public BookLocationInfo() {
    }

    public boolean isOnShelf() {
        return on_shelf;
    }

    public String getShelf_image() {
        return shelf_image;
    }

    public String getShelf_no() {
        return shelf_no;
    }

    public String getAp_id() {
        return ap_id;
    }

    public String getMs_image() {
        return ms_image;
    }

    public String getMs_magazine_url() {
        return ms_magazine_url;
    }

    public String getCallv() {
        return callv;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLocated() {
        return located;
    }

    public String getSubLocated() {
        return subLocated;
    }

    public String getCol() {
        // Maps a missing col to "", so the call-number builders never see null for this part.
        return col == null ? "" : col;
    }

    public String getClassStr() {
        return classStr;
    }

    public String getSfx() {
        return sfx;
    }

    public String getStatus() {
        return status;
    }

    public int getNaviCode() {
        return naviCode;
    }

    public String getLast_number() {
        return last_number;
    }

    public String getCan_hold() {
        return can_hold;
    }

    public String getCan_retrieval() {
        return can_retrieval;
    }

    public String getFor_mainlibrary() {
        return for_mainlibrary;
    }

    public String getReserve() {
        return reserve;
    }

    public NaviType getNaviType() {
        // The switch maps each code to the enum constant that has the same number. Code 0 and
        // every unlisted code, such as 7 or -1, give NAVI_BY_BOOK_SEARCHING_CODE.
        switch ( getNaviCode() ) {
            case 0:
                return NaviType.NAVI_BY_BOOK_SEARCHING_CODE;
            case 1:
                return NaviType.NAVI_DISABLED;
            case 2:
                return NaviType.NAVI_TO_SUB_LOC;
            case 3:
                return NaviType.NAVI_TO_SPECIFIC_POI;
            default:
                return NaviType.NAVI_BY_BOOK_SEARCHING_CODE;
        }
    }

    public String getLocatedCode() {
        return locatedCode;
    }

    public String getSubLocatedCode() {
        return subLocatedCode;
    }

    public String getBookCode() {
        // Joins three parts with ". ": col "A", class "123" and sfx "45" give "A. 123. 45". A
        // missing col gives ". 123. 45". A null class or sfx is written as "null" by string
        // concatenation, because only col is defaulted.
        return getCol() + ". " + getClassStr() + ". " + getSfx();
    }

    public boolean isNaviable() {
        // Substring matches, so a status that only contains one of the four phrases still counts.
        // status must be non-null, or the first contains call throws NullPointerException.
        return getStatus().contains( "在架" ) || getStatus().contains( "限館內" ) || getStatus().contains("不外借") || getStatus().contains("不可外借");
    }

    public boolean isReserved() {
        // Exact, case-sensitive match on the whole status; a null status throws
        // NullPointerException here.
        return getStatus().equals( "預約保留" );
    }

    public String getSearchingCode() {
        // Each non-empty part is followed by " / ", and last_number is preceded by it. col "A",
        // class "123", sfx "45" and last "2" give "A / 123 / 45 / 2", while an empty col gives
        // "123 / 45 / 2". TextUtils.isEmpty treats null and "" alike.
        return ( TextUtils.isEmpty( getCol() ) ? "" : getCol() + " / " )
            + ( TextUtils.isEmpty( getClassStr() ) ? "" : getClassStr() + " / " )
            + ( TextUtils.isEmpty( getSfx() ) ? "" : getSfx() )
            + ( !TextUtils.isEmpty( getLast_number() ) ? " / " + getLast_number() : "" );
    }

    /**
     * Names the navi codes. Each constant's number matches the case that getNaviType maps to it,
     * so both places must change together.
     */
    public enum NaviType {
        NAVI_BY_BOOK_SEARCHING_CODE( 0 ),
        NAVI_DISABLED( 1 ),
        NAVI_TO_SUB_LOC( 2 ),
        NAVI_TO_SPECIFIC_POI( 3 );

        private int mNaviCode;

        NaviType( int code ) {
            this.mNaviCode = code;
        }

        public int getNaviCode() {
            return mNaviCode;
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder( "BookLocationInfo{" );
        sb.append( "id='" ).append( id ).append( '\'' );
        sb.append( ", located='" ).append( located ).append( '\'' );
        sb.append( ", subLocated='" ).append( subLocated ).append( '\'' );
        sb.append( ", col='" ).append( col ).append( '\'' );
        sb.append( ", classStr='" ).append( classStr ).append( '\'' );
        sb.append( ", sfx='" ).append( sfx ).append( '\'' );
        sb.append( ", status='" ).append( status ).append( '\'' );
        sb.append( ", naviCode=" ).append( naviCode );
        sb.append( ", locatedCode='" ).append( locatedCode ).append( '\'' );
        sb.append( ", subLocatedCode='" ).append( subLocatedCode ).append( '\'' );
        sb.append( ", can_hold='" ).append( can_hold ).append( '\'' );
        sb.append( '}' );
        return sb.toString();
    }
}

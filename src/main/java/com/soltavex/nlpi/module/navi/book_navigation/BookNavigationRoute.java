/*
 * Gson model of a book navigation response. It carries a result string, an error message, a text,
 * a building id and a guide type. It also holds the nested POI and bookshelf details, a bookshelf
 * message and an array of route points. The two constants name the guide_type values this class
 * knows. Any missing key leaves its field null, or 0 for buildingId.
 */
package com.soltavex.nlpi.module.navi.book_navigation;

import com.google.gson.annotations.SerializedName;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;

import java.io.Serializable;

public class BookNavigationRoute implements Serializable {
    /**
     * guide_type value for bookshelf guidance; compare with equals, since getGuideType returns
     * whatever string the response held.
     */
    public static final String GUIDE_TYPE_BOOKSHELF = "bookshelf";
    public static final String GUIDE_TYPE_POI = "poi";
    @SerializedName("result")
    private String result;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("text")
    private String text;
    @SerializedName("building_id")
    private int buildingId;
    @SerializedName("guide_type")
    private String guideType;
    @SerializedName("poi_info")
    private BookNavigationPOIInfo poiInfo;
    @SerializedName("bookshelf_info")
    private BookshelfInfo bookshelfInfo;
    @SerializedName("bookshelf_msg")
    private String bookshelfMsg;
    /**
     * Array read from the "data" key; getRoutePOIs returns this same array, so changes made by
     * callers are visible here.
     */
    @SerializedName("data")
    private NavigationRoutePOI[] routePOIs;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getText() {
        return text;
    }

    public int getBuildingId() {
        return buildingId;
    }

    public String getGuideType() {
        return guideType;
    }

    public BookNavigationPOIInfo getPoiInfo() {
        return poiInfo;
    }

    public BookshelfInfo getBookshelfInfo() {
        return bookshelfInfo;
    }

    public String getBookshelfMsg() {
        return bookshelfMsg;
    }

    public NavigationRoutePOI[] getRoutePOIs() {
        return routePOIs;
    }
}

/*
 * Carries one collection entry that Gson fills from a JSON object. There are no setters, so the
 * values change only through deserialization.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionListData implements Serializable {

    @SerializedName("bid")
    private String bid;

    /**
     * This field is a String, so Gson also accepts a JSON number here and stores its digits as
     * text.
     */
    @SerializedName("myCollectionId")
    private String myCollectionId;

    /**
     * The URL is returned exactly as received and is not checked here.
     */
    @SerializedName("imgUrl")
    private String imgUrl;

    @SerializedName("title")
    private String title;

    @SerializedName("irn")
    private String irn;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMyCollectionId() {
        return myCollectionId;
    }

    public String getBid() {
        return bid;
    }

    public String getTitle() {
        return title;
    }

    public String getIrn() {
        return irn;
    }
}

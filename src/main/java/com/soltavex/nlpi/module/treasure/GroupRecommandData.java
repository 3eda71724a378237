/*
 * Gson holder for a recommendation entry that mixes user fields, book fields, like state and
 * feeling data under the keys shown. It has only getters, and each array is returned as the same
 * object it holds.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupRecommandData implements Serializable {

    @SerializedName("u_id")
    private String u_id;
    @SerializedName("u_name")
    private String u_name;
    @SerializedName("u_monster")
    private String u_monster;
    @SerializedName("u_monster_level")
    private int u_monster_level;
    /**
     * The key is capitalized, and Gson matches keys case-sensitively, so a lowercase head in the
     * JSON leaves this field null.
     */
    @SerializedName("Head")
    private String Head;
    @SerializedName("irn")
    private String irn;
    @SerializedName("imgUrl")
    private String imgUrl;
    /**
     * String array taken as sent; null when the key is missing.
     */
    @SerializedName("category")
    private String[] category;
    /**
     * Kept as a string rather than a number, so callers must parse it before doing any arithmetic.
     */
    @SerializedName("like_cnt")
    private String like_cnt;
    /**
     * Defaults to false when the key is absent, and its getter is named getIs_like.
     */
    @SerializedName("is_like")
    private boolean is_like;
    /**
     * Int array returned as-is by its getter; null if the key is absent.
     */
    @SerializedName("feeling_rank")
    private int[] feeling_rank;
    @SerializedName("have_feeling")
    private String have_feeling;

    public boolean getIs_like() {
        return is_like;
    }

    public String getHave_feeling() {
        return have_feeling;
    }

    public String getU_id() {
        return u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_monster() {
        return u_monster;
    }

    public int getU_monster_level() {
        return u_monster_level;
    }

    public String getHead() {
        return Head;
    }

    public String getIrn() {
        return irn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String[] getCategory() {
        return category;
    }

    public String getLike_cnt() {
        return like_cnt;
    }

    public int[] getFeeling_rank() {
        return feeling_rank;
    }
}

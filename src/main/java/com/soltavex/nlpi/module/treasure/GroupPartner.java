/*
 * Describes one entry of GroupInfoData's group_partner array, filled by Gson from the annotated
 * keys; the strings stay null and monster_level stays 0 when their keys are missing.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupPartner implements Serializable {

    @SerializedName("u_id")
    private String u_id;
    @SerializedName("u_name")
    private String u_name;
    @SerializedName("u_monster")
    private String u_monster;
    @SerializedName("u_gender")
    private String u_gender;
    /**
     * Held as an int, unlike u_monster, which is a string.
     */
    @SerializedName("monster_level")
    private int monster_level;

    public int getMonster_level() {
        return monster_level;
    }

    public String getU_id() {
        return u_id;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_gender() {
        return u_gender;
    }

    public String getU_monster() {
        return u_monster;
    }
}

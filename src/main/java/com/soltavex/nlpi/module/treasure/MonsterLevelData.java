/*
 * Gson-filled record of one monster entry with a numeric id, level and experience plus a title
 * string. It is the value type for every category field in MonsterLevelInfo, and its ints default
 * to 0 when a key is absent.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MonsterLevelData implements Serializable {

    @SerializedName("monster_id")
    private int monster_id;
    @SerializedName("monster_level")
    private int monster_level;
    @SerializedName("monster_title")
    private String monster_title;
    @SerializedName("monster_exp")
    private int monster_exp;

    public int getMonster_id() {
        return monster_id;
    }

    public int getMonster_level() {
        return monster_level;
    }

    public String getMonster_title() {
        return monster_title;
    }

    public int getMonster_exp() {
        return monster_exp;
    }
}

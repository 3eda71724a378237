/*
 * Top-level Gson result for a user's status, holding account and profile strings, experience
 * counts, group membership and two nested objects, MonsterLevelInfo and UserFeelingInfo, which in
 * turn hold MonsterLevelData and UserFeelingData per key. Gson builds the whole tree in one pass.
 * Any missing nested object stays null, so callers check each level before reading deeper.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserStatusResult implements Serializable {

    @SerializedName("u_id")
    private String u_id;
    @SerializedName("u_account")
    private String u_account;
    @SerializedName("u_name")
    private String u_name;
    @SerializedName("u_gender")
    private String u_gender;
    @SerializedName("u_birthday")
    private String u_birthday;
    @SerializedName("u_monster")
    private String u_monster;
    @SerializedName("u_exp")
    private int u_exp;
    @SerializedName("u_monster_title")
    private String u_monster_title;
    @SerializedName("u_monster_default_type")
    private String u_monster_default_type;
    /**
     * An int count that defaults to 0 when the key is absent.
     */
    @SerializedName("user_readed_this_week")
    private int user_readed_this_week;
    /**
     * Defaults to false when the key is missing, and getIn_group returns it directly. group_id is
     * a separate string that is neither cleared nor checked against this flag.
     */
    @SerializedName("in_group")
    private boolean in_group;
    @SerializedName("group_id")
    private String group_id;
    /**
     * Unlike the monster_level int in MonsterLevelData, this key holds the nested object of
     * per-category entries.
     */
    @SerializedName("monster_level")
    private MonsterLevelInfo monster_level;
    @SerializedName("user_feeling")
    private UserFeelingInfo user_feeling;

    public String getU_id() {
        return u_id;
    }

    public String getU_account() {
        return u_account;
    }

    public String getU_name() {
        return u_name;
    }

    public String getU_gender() {
        return u_gender;
    }

    public String getU_birthday() {
        return u_birthday;
    }

    public String getU_monster() {
        return u_monster;
    }

    public int getU_exp() {
        return u_exp;
    }

    public String getU_monster_title() {
        return u_monster_title;
    }

    public String getU_monster_default_type() {
        return u_monster_default_type;
    }

    public int getUser_readed_this_week() {
        return user_readed_this_week;
    }

    public boolean getIn_group() {
        return in_group;
    }

    public String getGroup_id() {
        return group_id;
    }

    public MonsterLevelInfo getMonster_level() {
        return monster_level;
    }

    public UserFeelingInfo getUser_feeling() {
        return user_feeling;
    }
}

/*
 * Groups ten MonsterLevelData entries, one per category key, which UserStatusResult exposes
 * through its monster_level field. Gson binds each field to the non-ASCII key in its annotation
 * rather than to the English field name. Renaming a field is therefore harmless, but changing an
 * annotation string breaks the mapping.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MonsterLevelInfo implements Serializable {

    /**
     * The key must match the server's text exactly, character for character. A category the reply
     * omits leaves its field null, so callers check each getter's result before reading levels.
     */
    @SerializedName("科學")
    private MonsterLevelData science;
    @SerializedName("認知")
    private MonsterLevelData cognition;
    @SerializedName("交通")
    private MonsterLevelData traffic;
    @SerializedName("數學")
    private MonsterLevelData math;
    @SerializedName("動物")
    private MonsterLevelData animal;
    @SerializedName("自然")
    private MonsterLevelData natural;
    @SerializedName("運動")
    private MonsterLevelData sport;
    @SerializedName("藝術")
    private MonsterLevelData art;
    @SerializedName("社會")
    private MonsterLevelData society;
    @SerializedName("角色")
    private MonsterLevelData character;

    public MonsterLevelData getScience() {
        return science;
    }

    public MonsterLevelData getCognition() {
        return cognition;
    }

    public MonsterLevelData getTraffic() {
        return traffic;
    }

    public MonsterLevelData getMath() {
        return math;
    }

    public MonsterLevelData getAnimal() {
        return animal;
    }

    public MonsterLevelData getNatural() {
        return natural;
    }

    public MonsterLevelData getSport() {
        return sport;
    }

    public MonsterLevelData getArt() {
        return art;
    }

    public MonsterLevelData getSociety() {
        return society;
    }

    public MonsterLevelData getCharacter() {
        return character;
    }
}

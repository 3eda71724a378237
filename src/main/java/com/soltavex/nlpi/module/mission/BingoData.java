/*
 * Carries one bingo flag read from the JSON key "bingo"; callers can only read it, and it is false
 * if never set.
 */
package com.soltavex.nlpi.module.mission;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bingo 資料
 *
 */
public class BingoData implements Serializable {

    @SerializedName("bingo")
    private boolean bingo;

    public boolean getBingo() {
        return bingo;
    }
}

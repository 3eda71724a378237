/*
 * Reply of the study group lookup: result ("true" when the user is in a group) and the group.
 */
package com.soltavex.nlpi.module.treasure;

import java.io.Serializable;

public class GroupInfoResponse implements Serializable {
    private String result;
    private GroupInfoData data;

    public String getResult() {
        return result;
    }

    public GroupInfoData getData() {
        return data;
    }
}

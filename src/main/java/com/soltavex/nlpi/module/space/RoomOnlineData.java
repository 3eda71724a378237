/*
 * Holds four strings, ro_id, ro_type, br_title_zh and rs_cate, with getters but no setters and no
 * annotations. Values can only arrive through reflection-based filling such as deserialization.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class RoomOnlineData implements Serializable {

    private String ro_id;
    private String ro_type;
    private String br_title_zh;
    private String rs_cate;

    public String getRo_id() {
        return ro_id;
    }

    public String getRo_type() {
        return ro_type;
    }

    public String getBr_title_zh() {
        return br_title_zh;
    }

    public String getRs_cate() {
        return rs_cate;
    }


}

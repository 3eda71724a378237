/*
 * Holds four strings, rr_id, rr_type, br_title_zh and rs_cate, exposed only through getters. With
 * no setters or annotations, these values are filled solely by reflection-based deserialization.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class RoomRegisterData implements Serializable {

    private String rr_id;
    private String rr_type;
    private String br_title_zh;
    private String rs_cate;

    public String getRr_id() {
        return rr_id;
    }

    public String getRr_type() {
        return rr_type;
    }

    public String getBr_title_zh() {
        return br_title_zh;
    }

    public String getRs_cate() {
        return rs_cate;
    }


}

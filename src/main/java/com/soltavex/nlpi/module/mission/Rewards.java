/*
 * Describes a mission reward together with its mission: mission id, title, type and image, and the
 * reward's id, number, title, image and description. It also holds the remaining count, the
 * current grid as text, a finish flag and an enabled state. Most fields have both getters and
 * setters.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

public class Rewards implements Serializable {
    private String m_id;
    private String rw_id;
    private String m_title;
    private String m_type;
    private String m_img;
    private String rw_num;
    private String rw_title;
    private String rw_img;
    private String rw_describe;
    /**
     * There is no setter, so the remaining count is fixed once the constructor stores it.
     */
    private int rw_remainng;  //獎品剩餘數量
    private String grid_now;
    private boolean Is_finish;
    /**
     * The enabled state is text, not a boolean, so callers compare its string value.
     */
    private String rws_enabled;

    /**
     * Arguments come in a different order from the fields: reward title first, then mission title,
     * type and id. Swapping two String arguments still compiles but stores the wrong values.
     * m_type can only be set here. rw_id, m_img and rw_num are not parameters and stay null until
     * their setters are called.
     */
    public Rewards(String rw_title, String m_title, String m_type, String m_id, String rw_describe, String rw_img,
                   boolean is_finish, String rws_enabled, String grid_now, int rw_remainng) {
        this.m_id = m_id;
        this.m_title = m_title;
        this.rw_title = rw_title;
        this.m_type = m_type;
        this.rw_img = rw_img;
        this.rw_describe = rw_describe;
        this.Is_finish = is_finish;
        this.rws_enabled = rws_enabled;
        this.grid_now = grid_now;
        this.rw_remainng = rw_remainng;
    }

    public String getM_id() {
        return m_id;
    }

    public void setM_id(String m_id) {
        this.m_id = m_id;
    }

    public String getRw_id() {
        return rw_id;
    }

    public void setRw_id(String rw_id) {
        this.rw_id = rw_id;
    }

    public String getM_title() {
        return m_title;
    }

    public String getM_type() {
        return m_type;
    }

    public void setM_title(String m_title) {
        this.m_title = m_title;
    }

    public String getM_img() {
        return m_img;
    }

    public void setM_img(String m_img) {
        this.m_img = m_img;
    }

    public String getRw_title() {
        return rw_title;
    }

    public void setRw_title(String rw_title) {
        this.rw_title = rw_title;
    }

    public String getRw_img() {
        return rw_img;
    }

    public void setRw_img(String rw_img) {
        this.rw_img = rw_img;
    }

    public String getRw_describe() {
        return rw_describe;
    }

    public void setRw_describe(String rw_describe) {
        this.rw_describe = rw_describe;
    }

    public String getRw_num() {
        return rw_num;
    }

    public void setRw_num(String rw_num) {
        this.rw_num = rw_num;
    }

    public int getRw_remainng() {
        return rw_remainng;
    }

    public String getGrid_now() {
        return grid_now;
    }

    public void setGrid_now(String grid_now) {
        this.grid_now = grid_now;
    }

    public boolean getIs_finish() {
        return Is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        Is_finish = is_finish;
    }

    public String getRws_enabled() {
        return this.rws_enabled;
    }

    public void setRws_enabled(String rws_enabled) {
        this.rws_enabled = rws_enabled;
    }


}

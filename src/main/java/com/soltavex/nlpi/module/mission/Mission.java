/*
 * One mission of the mission list: title, id, type, description and image, whether it is finished
 * (Is_finish "true"/"false"), its QR code and requirements (m_require_qr / m_require_indoor "Y"),
 * the remaining reward count and the reward state (rws_enabled).
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

/**
 * Every field but the reward count is text, so flags such as Is_finish and m_require_qr come back
 * as strings, not booleans, and no setter changes a field after construction.
 */
public class Mission implements Serializable {
    private String m_title;
    private String m_id;
    private String m_type;
    private String m_describe;
    private String m_img;
    private String Is_finish;
    private String qrcode;
    private String m_require_qr;
    private String m_require_indoor;
    private int rw_remainng;
    /**
     * The constructor takes no value for this field, so it stays null on any instance built with
     * that constructor.
     */
    private String rws_enabled;

    /**
     * Stores each argument as given, with is_finish going to Is_finish, so a null argument comes
     * back as null from its getter.
     */
    public Mission(String m_title, String m_id, String m_type, String m_describe, String m_img, String is_finish,
                   String qrcode, String m_require_qr, String m_require_indoor, int rw_remainng) {
        this.m_title = m_title;
        this.m_id = m_id;
        this.m_type = m_type;
        this.m_describe = m_describe;
        this.m_img = m_img;
        this.Is_finish = is_finish;
        this.qrcode = qrcode;
        this.m_require_qr = m_require_qr;
        this.m_require_indoor = m_require_indoor;
        this.rw_remainng = rw_remainng;
    }

    public String getM_title() {
        return m_title;
    }

    public String getM_id() {
        return m_id;
    }

    public String getM_type() {
        return m_type;
    }

    public String getM_describe() {
        return m_describe;
    }

    public String getM_img() {
        return m_img;
    }

    public String getIs_finish() {
        return Is_finish;
    }

    public String getQrcode() {
        return qrcode;
    }

    public String getM_require_qr() {
        return m_require_qr;
    }

    public String getM_require_indoor() {
        return m_require_indoor;
    }

    /**
     * Unlike the text fields, this count is an int, so it is never null.
     */
    public int getRw_remainng() {
        return rw_remainng;
    }

    public String getRws_enabled() {
        return rws_enabled;
    }
}

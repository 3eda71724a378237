/*
 * Models one cell of a grid mission as a plain serializable bean, with identifiers, a title, a
 * completion flag, marketing content and trigger and order text. Some fields have both getters and
 * setters. Nothing in this class assigns ng_id, p_describe, code or ng_complete, so they stay null
 * or false unless something fills them reflectively.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

/**
 * 單一宮格
 */
public class NineGrid implements Serializable {

    private String p_id;
    private String ng_id;
    private String ng_title;     //宮格名稱
    private String p_describe;
    private String code;
    /**
     * Thumbnail is an int, unlike the text marketing_img. It is the only field the one-argument
     * constructor sets, which leaves every other field null or false.
     */
    private int thumbnail;   //宮格圖片
    private boolean ng_complete;
    private String marketing_text;  //廣告文字
    private String marketing_img ;
    private String marketing_type;  //廣告類型
    private String marketing_u2_url;
    private String marketing_u2_id;
    private String ng_trigger;
    /**
     * Order is held as text, so ordering cells by it needs numeric parsing first; compared as
     * strings, "10" comes before "9".
     */
    private String ng_order;

    /**
     * Leaves every field at its default: strings null, thumbnail 0 and ng_complete false.
     */
    public NineGrid(){}

    public NineGrid(int thumbnail){
        this.thumbnail=thumbnail;
    }

    public String getNg_id() {
        return ng_id;
    }

    public String getNg_title() {
        return ng_title;
    }

    public void setNg_title(String ng_title) {
        this.ng_title = ng_title;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getP_describe() {
        return p_describe;
    }

    public String getCode() {
        return code;
    }

    public String getMarketing_type() {
        return marketing_type;
    }

    public void setMarketing_type(String marketing_type) {
        this.marketing_type = marketing_type;
    }

    public String getMarketing_img() {
        return marketing_img;
    }

    public void setMarketing_img(String marketing_img) {
        this.marketing_img = marketing_img;
    }

    public String getMarketing_text() {
        return marketing_text;
    }

    public void setMarketing_text(String marketing_text) {
        this.marketing_text = marketing_text;
    }

    public String getMarketing_u2_url() {
        return marketing_u2_url;
    }

    public void setMarketing_u2_url(String marketing_u2_url) {
        this.marketing_u2_url = marketing_u2_url;
    }

    public String getMarketing_u2_id() {
        return marketing_u2_id;
    }

    public void setMarketing_u2_id(String marketing_u2_id) {
        this.marketing_u2_id = marketing_u2_id;
    }

    public String getNg_trigger() {
        return ng_trigger;
    }

    public void setNg_trigger(String ng_trigger) {
        this.ng_trigger = ng_trigger;
    }

    public String getNg_order() {
        return ng_order;
    }

    public void setNg_order(String ng_order) {
        this.ng_order = ng_order;
    }

    public int getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Read-only flag with no setter; it is false unless filled when the object is built
     * reflectively.
     */
    public boolean getNg_complete() {
        return ng_complete;
    }
}

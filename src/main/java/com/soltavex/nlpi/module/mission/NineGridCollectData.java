/*
 * Groups a set of grid cells with the collection's finish flag, its enabled state and grid count
 * as text, and a list of QR code strings.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

/**
 * 宮格收集資料
 */
public class NineGridCollectData implements Serializable {

    private String rws_enabled;
    private String grid_num;
    private String[] qr_code;
    private boolean Is_finish;
    private NineGrid[] nine_grid;

    public boolean getIs_finish() {
        return Is_finish;
    }

    public void setIs_finish(boolean is_finish) {
        Is_finish = is_finish;
    }

    public NineGrid[] getNine_grid() {
        return nine_grid;
    }

    public void setNine_grid(NineGrid[] nine_grid) {
        this.nine_grid = nine_grid;
    }

    public String getRws_enabled() {
        return this.rws_enabled;
    }

    public String getGrid_num() {
        return this.grid_num;
    }

    /**
     * Returns the stored array itself, so changes to its elements are seen by this object; it is
     * null if never filled.
     */
    public String[] getQR_code() {
        return this.qr_code;
    }
}

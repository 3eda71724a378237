/*
 * Holds progress for a grid mission: the current grid position as an int, whether it is finished,
 * and its cells.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

/**
 * 資料
 */
public class NineGridData implements Serializable {

    /**
     * Stored as an int here, while Rewards keeps grid_now as a String, so moving the value between
     * them needs a conversion.
     */
    private int grid_now;
    private boolean Is_finish;
    private NineGrid[] nine_grid;

    public int getGrid_now() {
        return grid_now;
    }

    public void setGrid_now(int grid_now) {
        this.grid_now = grid_now;
    }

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

}

/*
 * Describes one device entry with nine string fields (device, type, no1 to no3, addr,
 * id_device_status, image and enabled) plus an int state. Only id_device_status and state can be
 * changed after creation; the other values have getters alone.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class IOT implements Serializable {
    private String device;  // 設備
    private String type;
    private String no1,no2,no3;
    private String addr;
    private String id_device_status;
    private String image;
    private String enabled;

    /**
     * state starts at 0 and is the only field this class initialises itself. setState replaces it
     * with any int, and no range is checked.
     */
    private int state = 0;

    public String getDevice() {
        return device;
    }

    public String getType() {
        return type;
    }

    public String getNo1() {
        return no1;
    }

    public String getNo2() {
        return no2;
    }

    public String getNo3() {
        return no3;
    }

    public String getAddr() {
        return addr;
    }

    public String getId_device_status() {
        return id_device_status;
    }

    public void setId_device_status(String id_device_status) {
        this.id_device_status = id_device_status;
    }

    public String getImage() {
        return image;
    }

    public String getEnabled() {
        return enabled;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}

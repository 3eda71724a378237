/*
 * One room of the room device list: its picture (a path on the server) and its IoT devices.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class RoomDeviceListData implements Serializable {
    private String image;
    private IOT[] iot;

    public String getImage() {
        return image;
    }

    public IOT[] getIot() {
        return iot;
    }
}

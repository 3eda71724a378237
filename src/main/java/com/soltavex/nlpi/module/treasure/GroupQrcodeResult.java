/*
 * Reply of the group QR code request: data is the QR image URL.
 */
package com.soltavex.nlpi.module.treasure;

import java.io.Serializable;

public class GroupQrcodeResult implements Serializable {
    private String data;

    public String getData() {
        return data;
    }
}

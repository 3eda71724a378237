/*
 * One element of the send_app_log reply: how many times the user's barcode has been used.
 */
package com.soltavex.nlpi.module;

import java.io.Serializable;

public class SendAppLogData implements Serializable {
    private int barcode_usetimes;

    public int getBarcode_usetimes() {
        return barcode_usetimes;
    }
}

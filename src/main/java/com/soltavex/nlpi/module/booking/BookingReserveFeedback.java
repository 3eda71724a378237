/*
 * Reply of a hold or retrieval request: status ("success" when done), the server message and the
 * circulation screen message AF.
 */
package com.soltavex.nlpi.module.booking;

import java.io.Serializable;

public class BookingReserveFeedback implements Serializable {
    private String status;
    private String message;
    private String AF;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getAF() {
        return AF;
    }
}

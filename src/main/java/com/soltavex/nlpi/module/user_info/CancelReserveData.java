/*
 * Reply of a hold cancellation: result is "true" when the hold was cancelled.
 */
package com.soltavex.nlpi.module.user_info;

import java.io.Serializable;

public class CancelReserveData implements Serializable {
    private String result;

    public String getResult() {
        return result;
    }
}

/*
 * A space-booking user found by account: the account and the user's uuid.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class BookingUserInfo implements Serializable {
    private String account;
    private String uuid;

    public String getAccount() {
        return account;
    }

    public String getUuid() {
        return uuid;
    }
}

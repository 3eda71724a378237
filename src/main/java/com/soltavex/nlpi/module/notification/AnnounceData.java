/*
 * An announcement feed channel and its items.
 */
package com.soltavex.nlpi.module.notification;

import java.io.Serializable;

public class AnnounceData implements Serializable {
    private AnnounceItem[] item;

    public AnnounceItem[] getItem() {
        return item;
    }
}

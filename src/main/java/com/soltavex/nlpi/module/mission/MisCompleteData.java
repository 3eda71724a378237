/*
 * Reply of a mission step completion: result ("true"/"false") and a message in data.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

public class MisCompleteData implements Serializable {
    private String result;
    private String data;

    public String getResult() {
        return result;
    }

    public String getData() {
        return data;
    }
}

/*
 * Reply of a reward collection: result ("true"/"false") and, on a refusal, the reason in error_message.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

public class RewardCollectFeedback implements Serializable {
    private String result;
    private String error_message;

    public String getResult() {
        return result;
    }

    public String getError_message() {
        return error_message;
    }
}

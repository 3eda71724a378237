/*
 * Gson target for a mission reply whose content no caller reads.
 */
package com.soltavex.nlpi.module.mission;

import java.io.Serializable;

public class RewardCollectFeedback implements Serializable {
}

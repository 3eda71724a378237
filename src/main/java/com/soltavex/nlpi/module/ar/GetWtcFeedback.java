/*
 * Gson target for an AR pattern reply whose content no caller reads.
 */
package com.soltavex.nlpi.module.ar;

import java.io.Serializable;

public class GetWtcFeedback implements Serializable {
}

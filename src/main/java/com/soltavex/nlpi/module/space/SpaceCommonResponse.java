/*
 * Gson target for a space device reply whose content no caller reads.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class SpaceCommonResponse implements Serializable {
}

/*
 * A space reservation record; no caller reads its content.
 */
package com.soltavex.nlpi.module.space;

import java.io.Serializable;

public class SpaceReserveData implements Serializable {
}

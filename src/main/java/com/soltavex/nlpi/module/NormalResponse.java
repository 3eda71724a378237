/*
 * Gson target for a reply whose content no caller reads; only its arrival counts.
 */
package com.soltavex.nlpi.module;

import java.io.Serializable;

public class NormalResponse implements Serializable {
}

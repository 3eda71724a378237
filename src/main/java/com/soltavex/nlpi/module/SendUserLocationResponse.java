/*
 * Gson target for a reply whose content no caller reads; only its arrival counts.
 */
package com.soltavex.nlpi.module;

import java.io.Serializable;

public class SendUserLocationResponse implements Serializable {
}

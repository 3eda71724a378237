/*
 * Gson target for the set-monster reply, whose content no caller reads.
 */
package com.soltavex.nlpi.module.treasure;

import java.io.Serializable;

public class SetMonsterResult implements Serializable {
}

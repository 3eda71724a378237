/* Stand-in for Sceneform's InstructionsController (Sceneform is not served here): which hints are on. */
package com.google.ar.sceneform.ux;

import java.util.HashMap;
import java.util.Map;

public class InstructionsController {

    private final Map<Integer, Boolean> enabled = new HashMap<>();

    public void setEnabled(int type, boolean enabled) {
        this.enabled.put(type, enabled);
    }
}

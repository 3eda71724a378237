/*
 * The app's EventBus message: a type number that says what happened and one payload object (a
 * Location, a floor plan id, a count, ...). Subscribers switch on getType().
 */
package com.soltavex.nlpi.module;

public class OmniEvent {
    private final int type;
    private final Object obj;

    public OmniEvent(int type, Object obj) {
        this.type = type;
        this.obj = obj;
    }

    public int getType() {
        return type;
    }

    public Object getObj() {
        return obj;
    }

    /**
     * The payload as text, for events that carry a string such as a floor plan id.
     */
    public String getContent() {
        return obj == null ? null : obj.toString();
    }
}

/*
 * Navigation states as plain int constants 0 to 2, so nothing stops other int values from being
 * passed where a state is expected.
 */
package com.soltavex.nlpi.module.navi;

public class NaviMode {

    /** User is navigating. */
    static final public int USER_IN_NAVIGATION = 0;
    /** User watches another place. */
    static final public int WATCH_OTHER_PLACE = 1;
    /** Not navigating. */
    static final public int NOT_NAVIGATION = 2;
}

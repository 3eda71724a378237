/*
 * The privacy part of the library info reply; no caller reads its content.
 */
package com.soltavex.nlpi.module.library_info;

import java.io.Serializable;

public class LibraryPrivacy implements Serializable {
}

/*
 * Gson target for a QR code login reply, whose content no caller reads.
 */
package com.soltavex.nlpi.module.user_info;

import java.io.Serializable;

public class QrcodeLoginData implements Serializable {
}

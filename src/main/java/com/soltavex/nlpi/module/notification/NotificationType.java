/*
 * The two sources a notification can come from, stored as NotificationHistory's type.
 */
package com.soltavex.nlpi.module.notification;

public enum NotificationType {
    BEACON,
    GEO_FENCE
}

/*
 * Lists the kinds of navigation as an enum; inserting or reordering values changes their ordinal()
 * numbers.
 */
package com.soltavex.nlpi.module.navi;

public enum NavigationType {
    /** 一般導航 */
    NORMAL,
    /** 無障礙動線 */
    ACCESSIBLE,
    /** 尋找書籍 */
    FINDING_BOOK,
    /** 尋找車位 */
    FINDING_CAR,
    /** 緊急 */
    EMERGENCY,
    /** 主題引導 */
    THEME_GUIDE,
    /** 任務 */
    MISSION,
    /** 通知引導 */
    NOTIFICATION_GUIDE,
    /** 書架 */
    BOOKSHELF
}

/*
 * Floor codes that the parking space setting screen compares, stores and displays.
 */
@file:JvmName("ParkingSpaceSettingFragmentKt")

package com.soltavex.nlpi.view.navi

const val FLOOR_LEVEL_B1 = "B1"
const val FLOOR_LEVEL_B2 = "B2"

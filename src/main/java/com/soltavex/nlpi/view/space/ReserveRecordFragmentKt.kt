/*
 * Defines the argument keys and the top-level mutable state that ReserveRecordFragment reads and
 * writes, with one copy shared by every instance in the process.
 */
@file:JvmName("ReserveRecordFragmentKt")

package com.soltavex.nlpi.view.space

import android.widget.TextView
import com.google.gson.Gson
import com.soltavex.nlpi.module.space.BookingResult
import org.greenrobot.eventbus.EventBus

const val ARG_KEY_RESERVE_DATA = "arg_key_reserve_data"
const val ARG_KEY_RESERVE_LIST_TYPE = "ARG_KEY_RESERVE_LIST_TYPE"

val mGson = Gson()
var loginToken: String = ""
var deviceId: String = ""
var mEventBus: EventBus? = null
var type: String = ""
var num_tv: TextView? = null
var title: TextView? = null
/**
 * Filled from spaceRecordListData by status in onCreateView.
 */
var spaceRecordAvailable = arrayListOf<BookingResult>()
var spaceRecordHistory = arrayListOf<BookingResult>()
var spaceRecordListData = arrayListOf<BookingResult>()
var adapter: SpaceRecordAdapter? = null

/**
 * The index into spaceRecordAvailable that the type 63 event handler replaces.
 */
var selectPosition = 0
var isOnSite = false

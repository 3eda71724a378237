/*
 * Declares one string constant, a Bundle key for reserved-book data arguments.
 */
package com.soltavex.nlpi.view.user_info.borrow

const val ARG_KEY_RESERVE_DATA = "arg_key_reserve_data"

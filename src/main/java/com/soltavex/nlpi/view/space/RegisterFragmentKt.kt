/*
 * Holds the argument key for passing register data to a fragment.
 */
@file:JvmName("RegisterFragmentKt")

package com.soltavex.nlpi.view.space

const val ARG_KEY_REGISTER_DATA = "arg_key_register_data"

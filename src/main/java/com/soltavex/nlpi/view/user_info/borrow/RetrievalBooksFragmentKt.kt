/*
 * Declares the Bundle key that RetrievalBooksFragment uses to store and read its record array.
 */
package com.soltavex.nlpi.view.user_info.borrow

const val ARG_KEY_RETRIEVAL_DATA = "arg_key_retrieval_data"

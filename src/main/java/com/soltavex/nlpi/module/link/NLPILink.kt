/*
 * Title and URL pair that Gson fills from the JSON keys "title" and "url".
 */
package com.soltavex.nlpi.module.link

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class NLPILink(
    @SerializedName("title") val title: String,
    @SerializedName("url") val url: String
) : Serializable

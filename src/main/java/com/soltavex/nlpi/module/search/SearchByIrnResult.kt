/*
 * Holds one search result that Gson fills from the annotated JSON keys. The stored favorite string
 * turns into a Boolean when asked. Each call to the location helper builds a new filtered list, so
 * the stored list never changes.
 */
package com.soltavex.nlpi.module.search

import android.text.TextUtils

import com.google.gson.annotations.SerializedName

data class SearchByIrnResult(
    @SerializedName("isbn") var isbn: String,
    @SerializedName("irn") var irn: String,
    @SerializedName("head") var head: String,
    @SerializedName("text") var text: String,
    @SerializedName("imprint") var imprint: String,
    @SerializedName("dsc") var dsc: String,
    @SerializedName("image") var imageUrl: String,
    @SerializedName("is_favorite") var isFavorite: String,
    @SerializedName("e_resource") var isEResource: Boolean,
    @SerializedName("location") var bookLocationInfoList: List<BookLocationInfo>
) {
    /**
     * Only the exact uppercase "Y" counts; "y", "N" or anything else gives false.
     */
    fun isFavoriteChecked(): Boolean = isFavorite == "Y"

    // Keeps only locations that have both a location and a sub-location
    fun getCorrectBookLocationInfoList(): MutableList<BookLocationInfo> {
        val list: MutableList<BookLocationInfo> = mutableListOf()
        for (location in bookLocationInfoList) {
            // TextUtils.isEmpty treats null and "" alike, so an entry missing either value is
            // dropped.
            if (!TextUtils.isEmpty(location.located) && !TextUtils.isEmpty(location.subLocated)) {
                list.add(location)
            }
        }
        return list
    }
}

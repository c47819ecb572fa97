/*
 * Reads the JSON field is_free into an int that is 0 when absent.
 */
package com.tortetia.novel.entity

import com.google.gson.annotations.SerializedName

class BookIsFreeInfo {
    @SerializedName("is_free")
    private var free = 0

    fun is_free() = free
}

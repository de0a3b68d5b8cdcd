/*
 * Wraps a response holding a list of package Data entries, plus an error number and message.
 */
package com.telrevan.app.model.packageapi

import com.google.gson.annotations.SerializedName

data class Packages(
    @SerializedName("data")
    val `data`: List<Data>,
    @SerializedName("error")
    val error: Int,
    @SerializedName("message")
    val message: String
)

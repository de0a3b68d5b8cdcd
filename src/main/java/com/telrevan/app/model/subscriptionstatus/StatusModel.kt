/*
 * Envelope pairing this package's Data with an integer error code and a message, read from
 * matching JSON keys.
 */
package com.telrevan.app.model.subscriptionstatus

import com.google.gson.annotations.SerializedName

data class
StatusModel(
    @SerializedName("data")
    val data: Data,
    @SerializedName("error")
    val error: Int,
    @SerializedName("message")
    val message: String
)

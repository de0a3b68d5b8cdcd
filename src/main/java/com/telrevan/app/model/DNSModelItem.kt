/*
 * One entry, with the JSON "ip" key bound to ip explicitly.
 */
package com.telrevan.app.model

import com.google.gson.annotations.SerializedName

data class DNSModelItem(
    val asn: String,
    val country: String,
    val country_name: String,
    @SerializedName("ip") val ip: String,
    val type: String
)

/*
 * Holds a currency's code and symbol, bound by Gson to matching JSON keys.
 */
package com.telrevan.app.model.packageapi

import com.google.gson.annotations.SerializedName

data class Currency(
    @SerializedName("code")
    val code: String,
    @SerializedName("symbol")
    val symbol: String
)

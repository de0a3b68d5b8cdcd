/*
 * Describes one package offer as Gson reads it from JSON, with each property bound to the
 * snake_case key named in its SerializedName annotation.
 */
package com.telrevan.app.model.packageapi

import com.google.gson.annotations.SerializedName

/**
 * Prices arrive twice: price and regularPrice as numbers, while formattedPrice, totalPrice and the
 * interval text come as ready-made display strings.
 */
data class Data(
    @SerializedName("currency")
    val currency: Currency,
    @SerializedName("description")
    val description: String,
    @SerializedName("formatted_price")
    val formattedPrice: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("package_id")
    val packageId: Int,
    @SerializedName("price")
    val price: Double,
    @SerializedName("price_id")
    val priceId: Int,
    @SerializedName("recommended")
    val recommended: Boolean,
    @SerializedName("regular_price")
    val regularPrice: Double,
    @SerializedName("total_price")
    val totalPrice: String,
    @SerializedName("vendor_id")
    val vendorId: String,
    @SerializedName("formatted_price_with_interval")
    val formatted_price_with_interval: String,
    @SerializedName("featured_text")
    val featured_text: String
)

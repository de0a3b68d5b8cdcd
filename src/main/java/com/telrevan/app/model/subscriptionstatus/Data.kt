/*
 * Describes subscription state, with each property bound to its snake_case JSON key through
 * @SerializedName.
 */
package com.telrevan.app.model.subscriptionstatus

import com.google.gson.annotations.SerializedName

data class
Data(
    @SerializedName("active")
    val active: Boolean,
    @SerializedName("ends_at")
    val endsAt: String,
    @SerializedName("packages")
    val packages: List<String>,
    @SerializedName("product_id")
    val productId: String,
    @SerializedName("trial_ends_at")
    val trialEndsAt: Any,
    @SerializedName("product_name")
    val product_name :String,
)

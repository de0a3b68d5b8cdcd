/*
 * Holds counts, prices and labels, every one typed as String, even the numeric-sounding ones, plus
 * a nested Ios object; no SerializedName annotations are used here.
 */
package com.telrevan.app.model.shortcutcode

data class Data(
    val countries_count: String,
    val devices_count: String,
    val full_month: String,
    val half_month: String,
    val ios: Ios,
    val money_back: String,
    val multi_logins: String,
    val one_month_price: String,
    val one_year_price: String,
    val protocols: String,
    val rated: String,
    val reviews: String,
    val servers_count: String,
    val six_month_price: String,
    val year: String
)

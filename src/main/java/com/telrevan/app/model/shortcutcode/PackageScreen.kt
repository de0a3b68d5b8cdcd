/*
 * Holds a package screen's display strings, with privacy and terms texts each paired with a URL.
 */
package com.telrevan.app.model.shortcutcode

data class PackageScreen(
    val banner: String,
    val description: String,
    val heading: String,
    val privacy_text: String,
    val privacy_url: String,
    val promotion_text: String,
    val term_text: String,
    val term_url: String
)

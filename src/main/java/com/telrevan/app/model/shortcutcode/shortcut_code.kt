/*
 * Wraps a Data payload with an integer error code and a message.
 */
package com.telrevan.app.model.shortcutcode

data class shortcut_code(
    val data: Data,
    val error: Int,
    val message: String
)

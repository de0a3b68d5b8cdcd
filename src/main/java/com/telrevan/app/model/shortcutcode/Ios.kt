/*
 * Wraps a single PackageScreen value under the package_screen property.
 */
package com.telrevan.app.model.shortcutcode

data class Ios(
    val package_screen: PackageScreen
)

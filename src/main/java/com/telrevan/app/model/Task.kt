/*
 * Wraps a PurchaseToken string in a private field with no accessors.
 */
package com.telrevan.app.model

public class Task(private val PurchaseToken: String) {
}

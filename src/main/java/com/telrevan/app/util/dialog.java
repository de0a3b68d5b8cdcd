package com.telrevan.app.util;

/**
 * Type of the root Subscription screen's unused loading-dialog field.
 */
public class dialog {
}

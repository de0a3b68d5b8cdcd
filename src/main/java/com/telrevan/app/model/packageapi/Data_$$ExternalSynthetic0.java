/*
 * Declares an empty class with no fields or methods.
 */
package com.telrevan.app.model.packageapi;

public class Data_$$ExternalSynthetic0 {
}

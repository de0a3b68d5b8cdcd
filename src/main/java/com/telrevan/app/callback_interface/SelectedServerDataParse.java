/*
 * Implemented by AllLocationFragment's host activity to receive the tapped server.
 */
package com.telrevan.app.callback_interface;

import com.telrevan.app.model.Datum;

public interface SelectedServerDataParse {
    public void onServerSelect(Datum datum);
}

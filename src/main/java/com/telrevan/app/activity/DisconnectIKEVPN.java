/*
 * Asks the user in a dialog whether to disconnect the active strongSwan VPN and reports the answer
 * to the caller as an activity result. Each onResume opens the profile data source, builds a
 * VPNConnection over it and shows the dialog. onPause dismisses the dialog and closes the data
 * source, so this pair brackets every visible period. Confirming disconnects and returns result 1,
 * the cancel button returns 0, and backing out of the dialog finishes without setting a result.
 */
package com.telrevan.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.telrevan.app.R;
import com.telrevan.app.network.VPNConnection;

import org.strongswan.android.data.VpnProfileDataSource;

public class DisconnectIKEVPN extends Activity implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public static final String TAG = DisconnectIKEVPN.class.getSimpleName();
    /**
     * Rebuilt on every onResume over the freshly opened data source.
     */
    VPNConnection vpnConnection;
    DialogInterface.OnCancelListener listener;
    private VpnProfileDataSource mDataSource;
    /**
     * Sent back in the "result" extra: 1 after disconnecting, 0 when the user declined.
     */
    int result = 0;
    private AlertDialog mDialog;

    @Override
    protected void onResume() {
        super.onResume();
        mDataSource = new VpnProfileDataSource(this);
        // Opened here and closed in onPause, so the source is open only while the activity is
        // resumed.
        mDataSource.open();

        vpnConnection = new VPNConnection(this, mDataSource);

        listener = this::onCancel;

        showDisconnectDialog();
    }

    @Override
    protected void onPause() {
        // onResume shows the question again.
        mDialog.dismiss();
        mDataSource.close();
        super.onPause();
    }

    /**
     * Show a dialog asking the user if he wants to disconnect an active VPN connection.
     */
    private void showDisconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_cancel);
        builder.setMessage(R.string.cancel_connection_query);
        // Both buttons and dialog cancellation call back into this activity's own onClick and
        // onCancel.
        builder.setNegativeButton(android.R.string.cancel, this);
        builder.setPositiveButton(R.string.cancel_connection, this);
        builder.setOnCancelListener(this);
        mDialog = builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button asks strongSwan to disconnect, then returns RESULT_OK with result 1
        // before closing.
        if (which == DialogInterface.BUTTON_POSITIVE) {

            result = 1;
            // Action for disconnecting the strongSwan VPN
            vpnConnection.disConnectIKE("org.strongswan.android.action.DISCONNECT");
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);

            finish();

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            result = 0;
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            Log.i(TAG, "onCancel: Called");

            finish();
        }

    }

    /**
     * Called when the dialog is dismissed with back or by touching outside it; no result is set,
     * so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Log.i(TAG, "onCancel: Called");
        finish();
    }
}

/*
 * Starts the purchase flow for the item id it was given once billing setup reports OK. Otherwise
 * it shows the billing debug message in a toast.
 */
package com.telrevan.app

import android.widget.Toast

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult

class SubscribeSetupListener(private val subscription: Subscription, private val subscribeItemId: String) : BillingClientStateListener {

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases here.
            subscription.initiatePurchase(subscribeItemId)
        } else {
            Toast.makeText(
                this.subscription.applicationContext,
                "Error ${billingResult.debugMessage}",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Empty, so no reconnect is attempted here; the subscribe button builds a new client whenever
     * the current one is not ready.
     */
    override fun onBillingServiceDisconnected() {
    }
}

// Stands in for Play billing's AcknowledgePurchaseResponseListener; Play billing cannot run here.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

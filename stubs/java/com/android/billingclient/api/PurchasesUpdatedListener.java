// Stands in for Play billing's PurchasesUpdatedListener; Play billing cannot run here.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

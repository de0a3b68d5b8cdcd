package com.telrevan.myapplication;

/**
 * The subscription purchase last seen by a Subscription screen. Its token names the old
 * subscription when the user switches plan.
 */
public class currentPackage {

    private final String purchaseToken;
    private final String packageName;
    private final String orderId;

    public currentPackage(String purchaseToken, String packageName, String orderId) {
        this.purchaseToken = purchaseToken;
        this.packageName = packageName;
        this.orderId = orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLastPurchaseToken() {
        return purchaseToken;
    }
}

// Stands in for Play billing's BillingClient; Play billing cannot run here.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Billing client that answers unpaid. It connects, names the products it is asked about, and
 * owns no purchase; every billing flow ends without a purchase, as when Play billing is not
 * available on the device. Answers reach the listeners on the main thread, as from the store.
 */
public class BillingClient {

    private static final String NOT_AVAILABLE = "Play billing is not available here";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored; Play billing's builder uses it to reach the store.
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>());
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mainHandler.post(() -> listener.onQueryPurchasesResponse(
                new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>()));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Always OK, whatever the feature; Play billing answers per device.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result;
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.skuType);
                // Details hold only productId and type, with none of the price or title fields the
                // store fills in.
                skuDetailsList.add(new SkuDetails(json.toString()));
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        } catch (JSONException e) {
            skuDetailsList = Collections.emptyList();
            result = new BillingResult(BillingResponseCode.ERROR, e.getMessage());
        }
        BillingResult answer = result;
        List<SkuDetails> answerList = skuDetailsList;
        mainHandler.post(() -> listener.onSkuDetailsResponse(answer, answerList));
    }

    /**
     * No flow can be shown here: the result says billing is unavailable, and the purchases
     * listener hears the same, with no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE, NOT_AVAILABLE);
        if (purchasesUpdatedListener != null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        }
        return result;
    }

    /**
     * The client owns no purchase, so there is nothing to acknowledge.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(
                new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, NOT_AVAILABLE)));
    }

    public static class Builder {

        private PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder() {
        }

        /**
         * Does nothing; Play billing's build() throws unless this was called and a listener was
         * set, while this build() checks neither.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(purchasesUpdatedListener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }
}

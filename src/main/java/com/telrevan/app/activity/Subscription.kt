/*
 * Shows subscription packages fetched from a REST endpoint in a list, lets the user pick one, and
 * buys or switches it through the Play Billing library. Tapping a package stores its vendorId
 * under "packageId" in "MySharedPref" and arms the subscribe button. Pressing the button queries
 * the SKU details and launches a billing flow, which replaces the previous purchase token when
 * currentOrder is set. Results arrive in onPurchasesUpdated and go to handlePurchases, which
 * checks signatures, acknowledges, stores per-SKU flags in PREF_FILE, asks the server for the
 * active product id and recreates the screen. "MySharedPref" holds packageId, getProductid and
 * isActive, while PREF_FILE holds one boolean per SKU id.
 */
package com.telrevan.app.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.bumptech.glide.Glide
import com.telrevan.app.R
import com.telrevan.app.adapter.ItemClickListener
import com.telrevan.app.adapter.MainAdapter
import com.telrevan.app.api.ActiveSubscription.RetrofitClient
import com.telrevan.app.api.PackageApi
import com.telrevan.app.api.RetrofitHelper
import com.telrevan.app.model.UserModel
import com.telrevan.app.model.packageapi.Data
import com.telrevan.app.model.packageapi.Packages
import com.telrevan.app.model.shortcutcode.shortcut_code
import com.telrevan.app.model.subscriptionstatus.StatusModel
import com.telrevan.app.security.Security
import com.telrevan.app.util.UserSharedPreference
import com.telrevan.myapplication.currentPackage

import java.io.IOException
import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own PurchasesUpdatedListener, so every BillingClient built here, including the one
 * rebuilt in OnSubscribeButton, delivers flow results to onPurchasesUpdated.
 */
class Subscription : AppCompatActivity(), PurchasesUpdatedListener {

    var recyclerView: RecyclerView? = null
    var subscribe_now: AppCompatButton? = null

    /**
     * Package last tapped in the list; the click listener sets it before handing it to
     * OnSubscribeButton.
     */
    var ProductData: Data? = null
    var offer: ImageView? = null
    var adapter: MainAdapter? = null
    private var mCtx: Context? = null

    var serviceandpolicy: TextView? = null

    /**
     * Product id reported by the status endpoint; getStatus writes it to "getProductid" so a later
     * tap can tell whether the tapped package is the active one.
     */
    var productID: String? = null
    var itemClickListener: ItemClickListener? = null

    /**
     * Token, package name and order id of the last purchase handlePurchases saw; when non-null,
     * initiatePurchase launches a replacement flow against this token instead of a fresh purchase.
     */
    var currentOrder: currentPackage? = null


    companion object {
        /**
         * SKU ids the app recognizes; their positions serve as indexes in queryPurchases and
         * handlePurchases, e.g. "com.telrevan.app.yearly" is index 2, and a purchase whose id is
         * not listed here gets index -1 and is skipped.
         */
        private val subcribeItemIDs = object : ArrayList<String>() {
            init {
                add("com.telrevan.app.monthly")
                add("com.telrevan.app.half_yearly")
                add("com.telrevan.app.yearly")

            }
        }
        /**
         * Preference file with one boolean per SKU id, read by getSubscribeItemValueFromPref and
         * written by saveSubscribeItemValueToPref.
         */
        const val PREF_FILE = "MyPref"

    }

    /**
     * Created in onCreate, replaced in OnSubscribeButton when it is not ready, and closed in
     * onDestroy.
     */
    private var billingClient: BillingClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)
        subscribe_now = findViewById(R.id.subscribe_now)
        serviceandpolicy = findViewById(R.id.serviceandpolicy)
        offer = findViewById(R.id.offer)
        // Retrofit on Android delivers callbacks on the main thread, so this response is handled
        // after onCreate has assigned adapter below.
        getData()

        // enablePendingPurchases lets PENDING purchases reach handlePurchases, which only shows a
        // toast for them.
        billingClient = BillingClient.newBuilder(this@Subscription)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        // Setup is asynchronous; queryPurchases runs only after an OK result, and a disconnect is
        // not retried here, which is why OnSubscribeButton checks isReady and reconnects.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // here you can query your past purchase record to restart your service/subscription/item etc...
                    queryPurchases() // query past purchases here.
                }
            }

            override fun onBillingServiceDisconnected() {}
        })

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView!!.layoutManager = LinearLayoutManager(this@Subscription)

        // Each tap stores the package id, refreshes the list, compares against the server's active
        // product and rebinds the subscribe button to the tapped package.
        itemClickListener = object : ItemClickListener {
            override fun onClick(data: Data) {

                subscribe_now!!.visibility = View.VISIBLE


                // Store And Get package Id Globally
                val sharedPreferenceNew =
                    getSharedPreferences("MySharedPref", 0).edit()
                // Staged in the editor and written only by the commit below; handlePurchases later
                // reads this key to map incoming purchases to a SKU index.
                sharedPreferenceNew.putString("packageId", data.vendorId)
                // Posting defers the refresh until the RecyclerView is outside its current layout
                // or touch pass.
                recyclerView!!.post { adapter!!.notifyDataSetChanged() }
                val sharedPreferences =
                    getSharedPreferences("MySharedPref", MODE_APPEND)
                // Filled by getStatus from the server; the default is an empty string when no
                // status response has been stored yet.
                val currentProductId = sharedPreferences.getString("getProductid", "")
                sharedPreferenceNew.commit()

                // When the tapped package equals the server's active product the button is hidden,
                // so the label set on the next line shows only once it becomes visible again.
                if (currentProductId == data.vendorId) {
                    subscribe_now!!.visibility = View.INVISIBLE
                    subscribe_now!!.text = "Upgrade/Downgrade"
                }

                ProductData = data
                if (ProductData != null) {
                    // Rebinding on every tap means the button always buys the most recently tapped
                    // package.
                    OnSubscribeButton(ProductData!!)
                }

            }

        }


        // The adapter starts empty; getData fills it through updateData when the package response
        // arrives.
        adapter = MainAdapter(itemClickListener!!, this)
        recyclerView!!.adapter = adapter

        getData()

        setToolbar()
        getShortCutCode()

        getData()

        //policy text is clickable
        serviceandpolicy!!.setMovementMethod(LinkMovementMethod.getInstance());
        // Makes links in the policy text open on tap and draw in blue.
        serviceandpolicy!!.setLinkTextColor(Color.BLUE);

    }

    /**
     * Rebuilds the per-SKU flags from the subscriptions Play reports as owned: a listed SKU
     * becomes true only when its purchase is PURCHASED and its signature verifies, an unlisted SKU
     * becomes false, and a failed query sets all three false.
     */
    fun queryPurchases() {

        billingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) { // check for Success State (OK)

                // Runs first, so acknowledgement, toasts and the delayed recreate in
                // handlePurchases are triggered before the flags below are rewritten.
                handlePurchases(list) // check is subscribe item is present in purchased item (just for safety)
                // Get the subscribed item indexes and save to preference.
                val foundItemsInQuery = ArrayList<Int?>()


                // here just check is subscribe item is present in purchased item
                for (purchase in list) {
                    // Both conditions must hold; a PENDING purchase or a failed signature check
                    // leaves isActive and the SKU flag untouched.
                    val isVerifiedPurchase =
                        purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                                verifyValidSignature(purchase.originalJson, purchase.signature)

                    if (isVerifiedPurchase) {
                        val sharedPreferenceNew =
                            getSharedPreferences("MySharedPref", 0).edit()

                        // Only ever set to true here; no branch in this method writes false to
                        // isActive.
                        sharedPreferenceNew.putBoolean("isActive", true)
                        sharedPreferenceNew.commit()
                    }

                    // A purchase may carry several SKUs; each one found in subcribeItemIDs is
                    // recorded separately.
                    for (sku in purchase.skus) {
                        val index = subcribeItemIDs.indexOf(sku)
                        if (index > -1) {
                            foundItemsInQuery.add(index)
                            if (isVerifiedPurchase) {
                                // just make sure this item was purchased
                                val item = subcribeItemIDs[index]
                                saveSubscribeItemValueToPref(item, true)
                            }
                        }
                    }
                }
                // Example: the result holds only a verified monthly purchase, so foundItemsInQuery
                // is [0], monthly stays true, and half_yearly (1) and yearly (2) are written
                // false.
                for (i in 0 until subcribeItemIDs.size) {
                    val item = subcribeItemIDs[i]
                    if (foundItemsInQuery.indexOf(i) == -1) {
                        // not found in item so set value as false in pref
                        saveSubscribeItemValueToPref(item, false)
                    }
                }
            } else {
                // handle any other error codes
                // for now i am making all subscribe item locked as Not Subscribed
                for (item in subcribeItemIDs) {
                    // On any query error every SKU is written false until a later successful query
                    // or purchase sets it again.
                    saveSubscribeItemValueToPref(item, false)
                }
                Log.e(
                    "QueryPurchases",
                    "Error querying purchases: " + billingResult.debugMessage
                )
            }
        }

    }

    /**
     * Replaces the action bar title with an inflated custom layout whose back button closes the
     * screen.
     */
    private fun setToolbar() { // Set the custom layout as Actionbar
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        supportActionBar?.setDisplayShowCustomEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        val inflater = LayoutInflater.from(this)


        // Inflated with no parent; the action bar becomes its parent through setCustomView.
        val mCustomView: View = inflater.inflate(R.layout.subscription_appbar, null)
        supportActionBar?.setCustomView(mCustomView)


        // The activity-level lookup finds btnBack only because setCustomView has already attached
        // the custom layout to the window.
        val btnBack = findViewById<ImageButton>(R.id.btnBack)
        btnBack.setOnClickListener { onBackPressed() }
    }

    /**
     * Handles the standard home item; setToolbar hides it, so on this screen the custom back
     * button is the usual exit.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    // Initiate billingclient Buy button
    private fun OnSubscribeButton(data: Data) {


        // Local copy of the vendorId captured by the click lambda below; it shadows the productID
        // field, which holds the server's value.
        val productID: String = data.vendorId.toString()

        // Assigning a new listener replaces the one from an earlier tap, so only the last tapped
        // package is purchased.
        subscribe_now!!.setOnClickListener {
            Toast.makeText(this@Subscription, productID, Toast.LENGTH_SHORT).show()

            // Reads the PREF_FILE flag keyed by the vendorId; this check only shows a toast and
            // does not return before the flow below.
            if (getSubscribeItemValueFromPref(productID)) { // just making sure that item is not already subscribed
                Toast.makeText(
                    applicationContext,
                    productID + " is Already Subscribed",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Launch the payment flow
            if (!billingClient!!.isReady) {
                // Creating Billing Client
                billingClient = BillingClient.newBuilder(this@Subscription)
                    .enablePendingPurchases()
                    .setListener(this@Subscription)
                    .build()
                // The purchase starts only once the new connection reports OK; any other setup
                // result is shown as a toast.
                billingClient!!.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(billingResult: BillingResult) {
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                            // if response is ok then launch the payment flow
                            initiatePurchase(productID)
                        } else { // if any error occurs
                            Toast.makeText(
                                applicationContext,
                                "Error " + billingResult.debugMessage,
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }

                    override fun onBillingServiceDisconnected() {}
                })
            } else {
                // if billing client is ready just launch the payment flow
                initiatePurchase(productID)
            }

        }
    }


    // Creating Retrofit Instance to call data from API
    private fun getData() { // Create an instance of the PackageApi class

        // Requests the package list and hands the data list to the adapter; a failure is only
        // logged, so the list stays empty.
        RetrofitHelper.getInstance().create(PackageApi::class.java).getPackages()
            .enqueue(object : Callback<Packages?> {
                override fun onResponse(
                    call: Call<Packages?>,
                    response: Response<Packages?>
                ) { //  Getting HTTP response
                    Log.e("getData", response.body().toString()) //  Display Packages in console

                    // The body is dereferenced with !!, so a response with no body throws here.
                    val packageList: List<Data> =
                        response.body()!!.data
                    adapter!!.updateData(packageList) // update recyclerview with items
                }


                override fun onFailure(call: Call<Packages?>, t: Throwable) {
                    Log.e("getError", t.message.toString()) // for Debug if error appear
                }
            })
    }

    /**
     * Asks the status endpoint for the user's active product id and stores it as "getProductid"
     * for the comparison in the list's click listener.
     */
    private fun getStatus() {
        val statusCall: Call<StatusModel> = RetrofitClient.getInstance().myApi.status
        statusCall.enqueue(object : Callback<StatusModel> {

            override fun onFailure(call: Call<StatusModel>, t: Throwable) {
                Log.e("errpr[eaf", t.message.toString())  // for bug
            }

            override fun onResponse(
                call: Call<StatusModel>,
                response: Response<StatusModel>
            ) {
                // Also kept in the productID field; the body is dereferenced with !!, so a
                // response without one throws.
                productID = response.body()!!.data.productId

                val sharedPreferences =
                    getSharedPreferences("MySharedPref", 0).edit() // Get productid from live server
                sharedPreferences.putString("getProductid", productID) // put productid to compare with client side data
                sharedPreferences.commit()


            }
        })
    }


    /**
     * Loads the banner URL at data.ios.package_screen.banner from the shortcut-code endpoint into
     * the offer image through Glide.
     */
    private fun getShortCutCode() {
        //    Creating Retrofit Instance to call data from API

        com.telrevan.app.api.shortcut_code.RetrofitClient.getInstance().myApi.shortcutData
            .enqueue(object : Callback<shortcut_code?> {
            override fun onResponse(
                call: Call<shortcut_code?>,
                response: Response<shortcut_code?>
            ) { //  Getting HTTP response

                val shortcut_code: shortcut_code? =
                    response.body()

                // A null body or null nested field throws here, and no banner is loaded.
                val banner: String = shortcut_code!!.data.ios.package_screen.banner
                Glide.with(this@Subscription).load(banner).into(offer!!)
            }

            override fun onFailure(call: Call<shortcut_code?>, t: Throwable) {
                Log.e("errpr[eaf", t.message.toString()) // for Debug if error appear
            }
        })
    }

    // Method to Refresh Recyclerview
    private fun notifyList() {
        // Full refresh, so every visible row is rebound after a subscription flag changes.
        adapter!!.notifyDataSetChanged()
    }

    // Method to get SharedPreference Object for writing values to Preference
    private fun getPreferenceObject(): SharedPreferences {
        // Mode 0 is MODE_PRIVATE; both helpers open the same PREF_FILE.
        return applicationContext.getSharedPreferences(PREF_FILE, 0)
    }

    private fun getPreferenceEditObject(): SharedPreferences.Editor {
        // Returns a new editor on each call, so every save commits independently.
        val pref = applicationContext.getSharedPreferences(PREF_FILE, 0)
        return pref.edit()
    }

    private fun getSubscribeItemValueFromPref(item: String): Boolean {
        // A SKU never written reads false.
        return getPreferenceObject().getBoolean(item, false)
    }

    private fun saveSubscribeItemValueToPref(item: String, value: Boolean) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(item, value).commit()
    }

    /**
     * Looks up one subscription SKU and launches the Play purchase sheet, sending the stored
     * user's status as the account id and userId as the profile id; the feature-support check
     * comes first so devices without subscription support get a toast instead.
     */
    fun initiatePurchase(productId: String) {
        val skuList = ArrayList<String>()
        skuList.add(productId)
        // Reads the signed-in user from UserSharedPreference; its status and userId go into the
        // flow parameters below.
        val user: UserModel = UserSharedPreference.getUser()

        val userId = user!!.data.userinfo.userId
        val status = user.data.userinfo.status

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        val result =
            billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)

        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // Only the first returned SkuDetails is used, which matches the single id placed in
            // skuList.
            billingClient!!.querySkuDetailsAsync(params.build()) { billingResult,
                                                                   skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        // A recorded earlier purchase turns this into an upgrade or downgrade that
                        // hands its token to Play to be replaced, using
                        // IMMEDIATE_WITHOUT_PRORATION as the replacement mode.
                        if (currentOrder != null) {
                            val flowParams: BillingFlowParams =
                                BillingFlowParams
                                    .newBuilder()
                                    .setSubscriptionUpdateParams(
                                        BillingFlowParams
                                            .SubscriptionUpdateParams
                                            .newBuilder()
                                            .setOldSkuPurchaseToken(currentOrder!!.lastPurchaseToken)
                                            .setReplaceSkusProrationMode(BillingFlowParams.ProrationMode.IMMEDIATE_WITHOUT_PRORATION)
                                            .build()
                                    )
                                    .setObfuscatedAccountId(status.toString())
                                    .setObfuscatedProfileId(userId.toString())
                                    .setSkuDetails(skuDetailsList[0])

                                    .build()


                            // The result reaches onPurchasesUpdated through the listener set when
                            // the client was built.
                            billingClient!!.launchBillingFlow(this, flowParams)

                        } else {
                            val flowParams =
                                BillingFlowParams
                                    .newBuilder()
                                    .setSkuDetails(skuDetailsList[0])
                                    .setObfuscatedAccountId(status.toString())
                                    .setObfuscatedProfileId(userId.toString())
                                    .build()

                            billingClient!!.launchBillingFlow(this, flowParams)
                        }


                    } else {
                        //try to add subscription item " + productId + " in google play console
                        Toast.makeText(
                            applicationContext,
                            "Subscribe Item $productId not Found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    // Covers any non-OK result from the SKU query, logged and shown with its debug
                    // message.
                    Log.e("Error", billingResult.debugMessage)
                    Toast.makeText(
                        applicationContext,
                        " Error " + billingResult.debugMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(
                applicationContext,
                "Sorry Subscription not Supported. Please Update Play Store",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Receives every billing flow result: OK with purchases goes to handlePurchases,
     * ITEM_ALREADY_OWNED re-reads owned subscriptions, USER_CANCELED shows a toast, and anything
     * else is logged.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Play reports the SKU as owned, so the owned list is fetched and passed through
            // handlePurchases to bring the local flags and currentOrder up to date.
            billingClient!!.queryPurchasesAsync(
                BillingClient.SkuType.SUBS
            ) { queryResult, alreadyPurchasedList ->
                if (queryResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(alreadyPurchasedList)
                }
            }

        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(applicationContext, "Purchase Canceled", Toast.LENGTH_SHORT).show()
        } else { // Handle any other error msgs
            Log.e("Error", billingResult.debugMessage)
            Toast.makeText(
                applicationContext,
                "Error " + billingResult.debugMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Maps each purchase to a SKU index through the stored "packageId", not the purchase's own
     * SKUs. Example: packageId "com.telrevan.app.yearly" gives index 2, so every purchase in the
     * list is treated as yearly. An empty or unknown packageId gives -1 and skips all handling
     * except updating currentOrder.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {

            val sharedPreferences =
                getSharedPreferences("MySharedPref", MODE_APPEND)
            val productId = sharedPreferences.getString("packageId", "")


            val index = subcribeItemIDs.indexOf(productId)

            val sampleObject = purchase.purchaseToken

            val currentOrderId = purchase.orderId


            val packageName = purchase.packageName

            // Overwritten for each purchase, so after the loop currentOrder describes the last
            // purchase in the list.
            currentOrder = currentPackage(sampleObject, packageName, currentOrderId.toString())

            if (index > -1) { // if item is purchased
                Log.e("dasd", index.toString())
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    // A purchase that fails verification is skipped with continue, bypassing the
                    // status refresh and recreate below.
                    if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                        // Invalid purchase
                        // show error to user
                        Toast.makeText(
                            applicationContext,
                            "Error : Invalid Purchase",
                            Toast.LENGTH_SHORT
                        ).show()
                        continue
                    }
                    // if the purchase has not been acknowledged
                    if (!purchase.isAcknowledged) {
                        // Grant entitlement to the user.
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                        // Acknowledgement is asynchronous; the flag, toast and list refresh happen
                        // only if Play returns OK.
                        billingClient!!.acknowledgePurchase(
                            acknowledgePurchaseParams.build()
                        ) { billingResult ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // if purchase is acknowledged
                                // Grant entitlement to the user.

                                saveSubscribeItemValueToPref(subcribeItemIDs[index], true)
                                Toast.makeText(
                                    applicationContext,
                                    subcribeItemIDs[index] + " Item Subscribed",
                                    Toast.LENGTH_SHORT
                                ).show()


                                notifyList()
                            }
                        }
                    } else {
                        // if purchase is acknowledged
                        if (!getSubscribeItemValueFromPref(subcribeItemIDs[index])) {
                            // Runs only when the flag was still false, so a repeated callback for
                            // an acknowledged purchase shows no second toast.
                            saveSubscribeItemValueToPref(subcribeItemIDs[index], true)
                            Toast.makeText(
                                applicationContext,
                                subcribeItemIDs[index] + " Item Subscribed.",
                                Toast.LENGTH_SHORT
                            ).show()
                            notifyList()
                        }



                    }
                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(
                        applicationContext,
                        subcribeItemIDs[index] + " Purchase is Pending. Please complete Transaction",
                        Toast.LENGTH_SHORT
                    ).show()

                } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    // An unknown state clears the flag for that SKU.
                    saveSubscribeItemValueToPref(subcribeItemIDs[index], false)
                    Toast.makeText(
                        applicationContext,
                        subcribeItemIDs[index] + " Purchase Status Unknown",
                        Toast.LENGTH_SHORT
                    ).show()

                    notifyList()
                }
                // Reached for every matched purchase that is not skipped, so each one shows its
                // own dialog and schedules its own recreate five seconds later; getStatus is
                // requested both before and after scheduling, and its response may land either
                // side of the recreate.
                val dialog = ProgressDialog(this@Subscription)
                dialog.setMessage("Loading...")
                dialog.show()
                getStatus()
                Handler(Looper.getMainLooper()).postDelayed({
                    dialog.dismiss()
                    recreate()
                }, 5000)

                getStatus()
            }
        }
    }


    /**
     * Checks the purchase JSON against its signature with the given key through
     * Security.verifyPurchase; an IOException from that call counts as not verified.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean { // Verify the purchase signature with the app's license key
        return try {
            val base64Key = "YOUR_BASE64_LICENSE_KEY"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Closes the current client's connection; a client replaced earlier in OnSubscribeButton is
     * not closed here.
     */
    override fun onDestroy() { // end the billing connection after work
        super.onDestroy()
        if (billingClient != null) {
            billingClient!!.endConnection()
        }
    }


}

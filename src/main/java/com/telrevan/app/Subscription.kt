/*
 * Shows a server-supplied list of subscription packages and lets the user buy one, or switch to
 * one, through Google Play Billing. On creation it connects a BillingClient, reads the
 * subscriptions Play has cached and syncs per-item booleans in the PREF_FILE preferences, while
 * separate Retrofit calls fill the list adapter and the banner. Tapping a package stores its
 * vendorId as packageId in MySharedPref and binds the subscribe button, which calls
 * initiatePurchase directly or after a fresh connection through SubscribeSetupListener. Purchase
 * results reach onPurchasesUpdated and then handlePurchases, which verifies, acknowledges, updates
 * flags, refreshes the server status and recreates the activity after five seconds. The stored
 * packageId, not the purchase's own product, decides which catalog item a purchase is booked
 * against.
 */
package com.telrevan.app

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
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
import com.telrevan.app.adapter.ItemClickListener
import com.telrevan.app.adapter.MainAdapter
import com.telrevan.app.api.ActiveSubscription.RetrofitClient
import com.telrevan.app.api.PackageApi
import com.telrevan.app.api.RetrofitHelper
import com.telrevan.app.model.packageapi.Packages
import com.telrevan.app.model.shortcutcode.shortcut_code
import com.telrevan.app.model.subscriptionstatus.StatusModel
import com.telrevan.app.security.Security
import com.telrevan.app.util.UserSharedPreference
import com.telrevan.app.util.dialog
import com.telrevan.myapplication.currentPackage

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Subscription : AppCompatActivity(), PurchasesUpdatedListener {
    var listView: ListView? = null
    var arrayAdapter: ArrayAdapter<String>? = null
    var recyclerView: RecyclerView? = null
    var itemClickListener: ItemClickListener? = null
    var adapter: MainAdapter? = null
    /**
     * Package last tapped in the list; set by the item click listener just before the subscribe
     * button is bound to it.
     */
    var productData: com.telrevan.app.model.packageapi.Data? = null
    /**
     * Built by handlePurchases from a purchase it processed; when non-null, initiatePurchase
     * launches the flow as a replacement of this purchase's token instead of a new subscription.
     */
    var currentOrder: currentPackage? = null
    var upgradeDowngrade: Boolean? = false
    /**
     * Product id returned by the status request; getStatus also writes it to MySharedPref under
     * getProductid.
     */
    var productID: String? = null
    var loadingDailog: dialog? = null

    companion object {
        /**
         * Preference file holding one boolean per subscription id, true when that item is treated
         * as subscribed. It is separate from MySharedPref, which holds packageId, isActive and
         * getProductid.
         */
        const val PREF_FILE = "MyPref"
        /**
         * Order matters: a stored packageId is mapped to its position here, e.g.
         * com.telrevan.app.half_yearly gives index 1, and that index selects which flag is
         * written; an id not in this list gives -1 and is ignored.
         */
        private val subcribeItemIDs: ArrayList<String> = object : ArrayList<String>() {
            init {
                add("com.telrevan.app.monthly")
                add("com.telrevan.app.half_yearly")
                add("com.telrevan.app.yearly")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        // Each getData call enqueues an independent request, and every response replaces the
        // adapter's list through updateData.
        getData()
        val mCtx: Context = this
        // The activity itself is the PurchasesUpdatedListener, so results of any flow launched on
        // this client arrive in onPurchasesUpdated; enablePendingPurchases lets PENDING purchases
        // reach handlePurchases.
        billingClient =
            BillingClient .newBuilder(mCtx).enablePendingPurchases().setListener(this).build()
        // Startup sync: once connected, reads the subscriptions cached by Play, passes them
        // through handlePurchases, then rewrites the per-item flags so only the item matching the
        // stored packageId can remain true.
        billingClient!!.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready. You can query purchases here.
                    val purchasesList =
                        billingClient!!.queryPurchases(BillingClient.SkuType.SUBS).purchasesList!!
                    Log.e("qyrewruety", purchasesList.size.toString())
                    // handlePurchases runs only when Play reports at least one subscription; the
                    // flag updates below run either way.
                    if (purchasesList.size > 0) {
                        handlePurchases(purchasesList)
                    }
                    val list = ArrayList<Int>()
                    if (purchasesList.size > 0) {
                        for (purchase in purchasesList) {
                            // A purchase that fails signature verification is left out entirely,
                            // so it neither sets isActive nor marks any item.
                            if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                                continue
                            }
                            val sharedPreferences =
                                getSharedPreferences("MySharedPref", MODE_APPEND)
                            val packageId =
                                sharedPreferences.getString("packageId", "")
                            val index = subcribeItemIDs!!.indexOf(packageId)
                            val pref = getSharedPreferences("MySharedPref", MODE_PRIVATE)
                            val editor = pref.edit()
                            // isActive is set for every verified purchase, whatever the stored
                            // packageId is.
                            editor.putBoolean("isActive", true)
                            editor.commit()
                            // Worked case: a stored packageId of com.telrevan.app.yearly gives
                            // index 2, so list becomes [2]; if that purchase is PURCHASED, the
                            // yearly flag is saved true.
                            if (index > -1) {
                                list.add(index)
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    saveSubscribeItemValueToPref(subcribeItemIDs!![index], true)
                                }
                            }
                        }
                        // Clears every catalog item not recorded above: with list [2], monthly and
                        // half_yearly are saved false while yearly keeps its value.
                        for (i in 0 until subcribeItemIDs!!.size) {
                            if (list!!.indexOf(i) == -1) {
                                saveSubscribeItemValueToPref(subcribeItemIDs!![i], false)
                            }
                        }
                    } else {
                        // No cached subscriptions at all, so all three items are saved false.
                        for (item in subcribeItemIDs!!) {
                            saveSubscribeItemValueToPref(item!!, false)
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
        // get the reference of RecyclerView
        recyclerView = findViewById(R.id.recycler_view)

        // set a LinearLayoutManager with default vertical orientation
        recyclerView!!.setLayoutManager(LinearLayoutManager(mCtx))


        // Selecting a package records its vendorId as packageId, shows the subscribe button and
        // rebinds that button to this package.
        itemClickListener = object : ItemClickListener {
            override fun onClick(productData: com.telrevan.app.model.packageapi.Data) {
                findViewById<AppCompatButton>(R.id.subscribe_now).setVisibility(View.VISIBLE)
                val  getSharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE)
                val  edit = getSharedPreferences.edit()
                edit.putString("packageId", productData!!.vendorId)
                // Posted to the RecyclerView so the redraw runs after the current click handling
                // has finished.
                recyclerView!!.post(Runnable { adapter!!.notifyDataSetChanged() })

                val getProductId = getSharedPreferences("MySharedPref", MODE_APPEND)
                // getProductid holds the product the server reported as active, as saved by
                // getStatus; it reads as empty until a status response has been stored.
                val data = getProductId.getString("getProductid", "")
                Log.e("bhufbsfsadf", "" + data)

                // The packageId edit is committed here synchronously, before the comparison below
                // and before any later purchase handling reads it.
                edit.commit()
                // Tapping the package that is already active hides the subscribe button; its label
                // is switched to Upgrade/Downgrade while hidden.
                if (data.equals(productData!!.vendorId)) {
                    findViewById<AppCompatButton>(R.id.subscribe_now)
                        .setVisibility(View.INVISIBLE)
                    findViewById<AppCompatButton>(R.id.subscribe_now)
                        .setText("Upgrade/Downgrade")
                }
                this@Subscription.productData = productData
                // OnSubscribeButton replaces the button's click listener, so a press always
                // targets the most recently tapped package.
                if (this@Subscription.productData != null) {
                    OnSubscribeButton(this@Subscription.productData!!)
                }
            }
        }
        // The adapter receives the click listener and reports row taps through its onClick.
        adapter = MainAdapter(itemClickListener as ItemClickListener, mCtx)
        recyclerView!!.setAdapter(adapter)
        getData()


        val sharedPreferences = getSharedPreferences("MySharedPref", MODE_APPEND)
        val data = sharedPreferences.getString("ProductIdSelected", "")
        Log.e("errpr[eaf", "" + data)


        setToolbar()
        val getProductId2 = getSharedPreferences("MySharedPref", MODE_APPEND)
        val data4 = getProductId2.getString("getActiveStatus", "")
        // Loads the promotional banner and description shown above the list.
        getShortCutCode()
        getData()
        // LinkMovementMethod makes the links in the terms text clickable; their color is then set
        // to blue.
        findViewById<TextView>(R.id.serviceandpolicy).setMovementMethod(
            LinkMovementMethod.getInstance()
        )
        findViewById<TextView>(R.id.serviceandpolicy).setLinkTextColor(Color.BLUE)
    }

    /**
     * Puts a centered TextView copy of the title into the toolbar and then hides the built-in
     * title, so "Packages" appears once and centered; the back arrow uses a custom drawable.
     */
    private fun setToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val ab = supportActionBar!!
        ab.title = "Packages"
        ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_TITLE)
        val textView = TextView(this)
        textView.text = ab.title
        textView.textSize = 20f
        textView.setTextColor(Color.BLACK)
        textView.gravity = Gravity.CENTER
        val layoutParams =
            Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.CENTER)
        toolbar.addView(textView, layoutParams)
        ab.setDisplayShowTitleEnabled(false)
        ab.setHomeAsUpIndicator(R.drawable.arrow_back_black)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar's home arrow closes this screen instead of navigating to a parent.
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Binds the subscribe button to one package's vendorId; each call replaces the previous click
     * listener.
     */
    private fun OnSubscribeButton(data: com.telrevan.app.model.packageapi.Data) {
        val subscribeItemId = data.vendorId
        // A toast duration of 0 equals Toast.LENGTH_SHORT.
        findViewById<AppCompatButton>(R.id.subscribe_now).setOnClickListener { view ->
            Toast.makeText(this@Subscription, subscribeItemId, 0).show()
            // A stored true flag only produces a toast; the purchase path below still runs.
            if (getSubscribeItemValueFromPref(subscribeItemId)) { // if already subscribed
                Toast.makeText(
                    this@Subscription.applicationContext,
                    "$subscribeItemId is Already Subscribed",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // A ready client starts the purchase at once. Otherwise a new client is built with
            // this activity as its listener, and SubscribeSetupListener starts the purchase once
            // setup succeeds.
            if (billingClient!!.isReady) {
                initiatePurchase(subscribeItemId)
            } else {
                val mCtx: Context = this
                billingClient =
                    BillingClient.newBuilder(mCtx).enablePendingPurchases().setListener(this@Subscription)
                        .build()
                billingClient!!.startConnection(
                    SubscribeSetupListener(
                        this@Subscription,
                        subscribeItemId
                    )
                )
            }
        }
    }

    /**
     * Fetches the package list and hands the response's data list to the adapter; a failure is
     * only logged, leaving the current list unchanged.
     */
    private fun getData() {
        RetrofitHelper.getInstance().create(PackageApi::class.java).getPackages()
            .enqueue(object : Callback<Packages?> {
                override fun onResponse(
                    call: Call<Packages?>,
                    response: Response<Packages?>
                ) {
                    Log.e("getData", response.body().toString() + "")
                    val packageList: List<com.telrevan.app.model.packageapi.Data> = response.body()!!.data
                    Log.e("dataaaaas", packageList.toString())
                    adapter!!.updateData(packageList)
                }

                override fun onFailure(call: Call<Packages?>, t: Throwable) {
                    Log.e("getError", "" + t.message)
                }
            })
    }

    /**
     * Requests the subscription status and stores its productId as getProductid in MySharedPref.
     * The item click listener compares that value with a tapped package's vendorId. Failures are
     * only logged.
     */
    private fun getStatus() {
        RetrofitClient.getInstance().getMyApi().status
            .enqueue(object : Callback<StatusModel?> {
                override fun onResponse(
                    call: Call<StatusModel?>,
                    response: Response<StatusModel?>
                ) {
                    val statusModel: StatusModel = response.body()!!
                    productID = statusModel.data.productId
                    val sharedPreferences = getSharedPreferences("MySharedPref", MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    editor.putString("getProductid", productID)
                    editor.commit()
                }

                override fun onFailure(call: Call<StatusModel?>, t: Throwable) {
                    Log.e("errpr[eaf", "" + t.message)
                }
            })
    }

    /**
     * Reads the banner URL and the description from the ios package_screen section of the
     * response. It loads the image into the offer view with Glide and sets the description text.
     */
    private fun getShortCutCode() {
        com.telrevan.app.api.shortcut_code.RetrofitClient.getInstance().getMyApi().shortcutData
            .enqueue(object : Callback<shortcut_code?> {
                override fun onResponse(
                    call: Call<shortcut_code?>,
                    response: Response<shortcut_code?>
                ) {
                    val shortcutCode: shortcut_code = response.body()!!
                    val imageUrl =
                        shortcutCode.data.ios.package_screen.banner
                    val description = shortcutCode.data.ios.package_screen.description
                    Glide.with(this@Subscription).load(imageUrl)
                        .into(findViewById<ImageView>(R.id.offer))
                    findViewById<TextView>(R.id.description_subscripiton).text = description
                }

                override fun onFailure(call: Call<shortcut_code?>, t: Throwable) {
                    Log.e("errpr[eaf", "" + t.message)
                }
            })
    }

    /**
     * Redraws the package list after a subscription flag changes.
     */
    private fun notifyList() {
        adapter!!.notifyDataSetChanged()
    }

    /**
     * Each access fetches the PREF_FILE preferences afresh from the application context.
     */
    private val preferenceObject: SharedPreferences
        private get() = applicationContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
    /**
     * Returns a new Editor on every access, so a save must put and commit in the same expression.
     */
    private val preferenceEditObject: SharedPreferences.Editor
        private get() {
            val pref: SharedPreferences =
                applicationContext.getSharedPreferences(PREF_FILE, MODE_PRIVATE)
            return pref.edit()
        }

    private fun getSubscribeItemValueFromPref(subscribeItemId: String): Boolean {
        return preferenceObject.getBoolean(subscribeItemId, false)
    }

    /**
     * commit writes synchronously, so a following getSubscribeItemValueFromPref already sees the
     * new value.
     */
    private fun saveSubscribeItemValueToPref(subscribeItemId: String, value: Boolean) {
        preferenceEditObject.putBoolean(subscribeItemId, value).commit()
    }

    /**
     * Replaced by OnSubscribeButton when it is not ready, and disconnected in onDestroy.
     */
    private var billingClient: BillingClient? = null
    /**
     * Internal so that SubscribeSetupListener can call it once a fresh connection is ready. It
     * queries Play for the details of one subscription id and launches the purchase UI with the
     * result.
     */
    internal fun initiatePurchase(subscribeItemId: String) {
        val skuList = ArrayList<String>()
        skuList.add(subscribeItemId)
        val user = UserSharedPreference.getUser()
        val userId = user.getData().getUserinfo().getUserId()
        val status = user.getData().getUserinfo().getStatus()
        val params =
            SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // Checked before querying, because a Play Store without subscription support cannot sell
        // these items; the else branch asks the user to update it.
        val subscptionResult =
            billingClient!!.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (subscptionResult.responseCode == BillingClient.BillingResponseCode.OK) {
            billingClient!!.querySkuDetailsAsync(
                params.build()
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only the first SkuDetails is used, since the query lists a single id.
                    if (skuDetailsList != null && skuDetailsList.size > 0) {
                        // With an earlier purchase known, the flow replaces it. The old purchase
                        // token identifies the subscription being switched, and
                        // IMMEDIATE_WITHOUT_PRORATION applies the change at once without prorated
                        // credit.
                        if (currentOrder != null) {
                            Log.e("fdsagf", "safuhdfusa")
                            val flowParams = BillingFlowParams
                                .newBuilder()
                                .setSubscriptionUpdateParams(
                                    BillingFlowParams.SubscriptionUpdateParams
                                        .newBuilder()
                                        .setOldSkuPurchaseToken(currentOrder!!.lastPurchaseToken)
                                        .setReplaceSkusProrationMode(
                                            BillingFlowParams.SubscriptionUpdateParams.ReplaceSkusProrationMode.IMMEDIATE_WITHOUT_PRORATION
                                        )
                                        .build()
                                )
                                .setObfuscatedAccountId("$status")
                                .setObfuscatedProfileId("$userId")
                                .setSkuDetails(skuDetailsList[0])
                                .build()
                            billingClient!!.launchBillingFlow(this@Subscription, flowParams)
                        } else {
                            // No current order, so this is a plain new subscription purchase.
                            val flowParams = BillingFlowParams
                                .newBuilder()
                                .setSkuDetails(skuDetailsList[0])
                                .setObfuscatedAccountId("$status")
                                .setObfuscatedProfileId("$userId")
                                .build()
                            billingClient!!.launchBillingFlow(this@Subscription, flowParams)
                        }
                    } else {
                        // An OK result with no details means Play returned nothing for this id.
                        Toast.makeText(
                            this@Subscription.applicationContext,
                            "Subscribe Item $subscribeItemId not Found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Log.e("Error", billingResult.debugMessage)
                    Toast.makeText(
                        this@Subscription.applicationContext,
                        " Error " + billingResult.debugMessage,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else {
            Toast.makeText(
                this@Subscription.applicationContext,
                "Sorry Subscription not Supported. Please Update Play Store",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Receives the outcome of every billing flow launched on this client.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Success with a purchase list goes straight to handlePurchases.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // ITEM_ALREADY_OWNED carries no purchases, so the cached subscriptions are queried and
            // handled instead, restoring the flags for an item bought earlier.
            val purchasesResult =
                billingClient!!.queryPurchases(BillingClient.SkuType.SUBS)
            val purchasesList = purchasesResult.purchasesList
            if (purchasesList != null) {
                handlePurchases(purchasesList)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(applicationContext, "Purchase Canceled", Toast.LENGTH_SHORT).show()
        } else {
            Log.e("Error", billingResult.debugMessage)
            Toast.makeText(
                applicationContext,
                "Error " + billingResult.debugMessage,
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * For each purchase, it picks the catalog item from the stored packageId and then acts on the
     * purchase state. PURCHASED is signature-checked and then either acknowledged or, if already
     * acknowledged, granted. PENDING only informs the user, and UNSPECIFIED_STATE clears the flag.
     */
    fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            val sharedPreferences = getSharedPreferences("MySharedPref", MODE_APPEND)
            val packageId = sharedPreferences.getString("packageId", "")
            val index = subcribeItemIDs!!.indexOf(packageId)
            val token = purchase.purchaseToken
            val orderId = purchase.orderId
            val pakageName = purchase.packageName
            // currentOrder is overwritten for every purchase, before any check, so after the loop
            // it describes the last purchase in the list.
            currentOrder = currentPackage(token, pakageName, orderId)
            // When the stored packageId is not in the catalog (index -1), nothing below runs for
            // this purchase.
            if (index > -1) {
                Log.e("dasd", index.toString() + "")
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    val purchaseData = purchase.originalJson
                    val signature = purchase.signature
                    // An invalid signature skips the acknowledgement, the flag update and the
                    // status refresh below, for this purchase only.
                    if (!verifyValidSignature(purchaseData, signature)) { // Invalid purchase
                        // show error to user
                        Toast.makeText(
                            this@Subscription.applicationContext,
                            "Error : Invalid Purchase",
                            Toast.LENGTH_SHORT
                        ).show()
                        continue  // skip current iteration only
                    }
                    // An unacknowledged purchase is acknowledged first; its flag is set true only
                    // in the callback, after Play answers OK.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        billingClient!!.acknowledgePurchase(
                            acknowledgePurchaseParams
                        ) { billingResult ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                // Purchase successful
                                saveSubscribeItemValueToPref(subcribeItemIDs!![index], true)
                                Toast.makeText(
                                    applicationContext,
                                    subcribeItemIDs!![index] + " Item Subscribed",
                                    Toast.LENGTH_SHORT
                                ).show()
                                notifyList()
                            }
                        }
                    } else {
                        // Grant entitlement to the user on item purchase
                        if (!getSubscribeItemValueFromPref(subcribeItemIDs!![index])) {
                            // Already acknowledged: the item is granted only while its flag is
                            // still false, so repeated syncs do not toast again.
                            saveSubscribeItemValueToPref(subcribeItemIDs!![index], true)
                            Toast.makeText(
                                this@Subscription.applicationContext,
                                subcribeItemIDs!![index] + " Item Subscribed.",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                            notifyList()
                        }
                    }
                } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                    Toast.makeText(
                        this@Subscription.applicationContext,
                        subcribeItemIDs!![index] + " Purchase is Pending. Please complete Transaction",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                    // An unknown state revokes the item locally.
                    saveSubscribeItemValueToPref(
                        subcribeItemIDs!![index],
                        false
                    )
                    Toast.makeText(
                        this@Subscription.applicationContext,
                        subcribeItemIDs!![index] + " Purchase Status Unknown",
                        Toast.LENGTH_SHORT
                    ).show()
                    notifyList()
                }

                // Runs after the state handling for any purchase that got this far. It shows a
                // loading dialog and requests the server status. After 5000 ms it dismisses the
                // dialog and rebuilds the activity, so onCreate repeats the sync.
                val progressDialog = ProgressDialog(this@Subscription)
                progressDialog.setMessage("Loading...")
                progressDialog.show()
                getStatus()


                Handler(Looper.getMainLooper()).postDelayed({
                    progressDialog.dismiss()
                    // recreate is used from API 11; older versions restart by finishing and
                    // starting the same intent.
                    if (Build.VERSION.SDK_INT >= 11) {
                        this@Subscription.recreate()
                    } else {
                        val intent = this@Subscription.intent
                        this@Subscription.finish()
                        this@Subscription.startActivity(intent)
                    }
                }, 5000) // Delay in milli seconds

                // A second status request, independent of the first; whichever response is stored
                // last leaves its productId under getProductid.
                getStatus()
            }
        }
    }

    /**
     * Checks a purchase's JSON against its signature using the embedded base64 key via
     * Security.verifyPurchase; an IOException there counts as an invalid purchase.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            val base64Key =
                "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvTd7SsKPRLv9o1NfxZJ22JW/kT/exrgy8l+jVz+kR51/GMZxPAwjLHYiIKoRvKSrfrtV7BtG1eZ4Yi4MIarfCPLY03SC/gzVFAuvW4jYVEG8F5rzrbxOVXjpkqeW51mfmS/bPTI4G2jmWSpDX56mTuP/PFLuHDb73kpOORUjgpxdn7EdxBZHaQtXo7Eji4hHOZ+3VdthLA1QtrM4TN8NjE7+2pYlKQzY2mD5rmaVjmzREeYX92oAUHBrsjEKplpg/VwKcQHLzVyixKASWnI4xkyZmUnnFBAwUPt7nrdlaGxNoyRxHexFHfdlZKwJ7Sv/2Y26NY/Qs39l7FjTrnt2cQIDAQAB"
            Security.verifyPurchase(base64Key, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Ends the billing connection together with the activity, including before each recreate, so
     * the client is not left connected once this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (billingClient != null) {
            billingClient!!.endConnection()
        }
    }

    override fun onResume() {
        super.onResume()
    }
}

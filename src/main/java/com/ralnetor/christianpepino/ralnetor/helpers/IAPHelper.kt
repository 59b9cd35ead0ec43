/*
 * Keeps the Plus flag as one boolean in default shared preferences, and isUserPlus reads only that
 * stored value. initializeBillingClient creates a billing client and keeps it for
 * acknowledgePurchase. Once connected, it overwrites the flag from the subscriptions the store
 * reports, while its purchase listener can only set the flag, through registerUserPurchase.
 * setMainContext is optional, since the listener falls back to the context given to
 * initializeBillingClient.
 */
package com.ralnetor.christianpepino.ralnetor.helpers

import android.content.Context

import androidx.preference.PreferenceManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams

/**
 * Plus status: true only while the billing client reports a purchased subscription, or after
 * registerUserPurchase stored one.
 */
class IAPHelper {
    companion object {
        const val MONTHLY_SKU = "gramatico_plus_monthly"
        const val YEARLY_SKU = "gramatico_plus_yearly"
        const val SEMESTERLY_SKU = "gramatico_plus_semesterly"

        /**
         * Read with default false, so nothing stored means not Plus.
         */
        private const val PLUS_PREFERENCE = "isUserPlus"

        private var mainContext: Context? = null
        private var billingClient: BillingClient? = null

        fun setMainContext(context: Context) {
            // The application context is kept, so this static field does not hold on to an
            // activity.
            mainContext = context.applicationContext
        }

        /**
         * Connects to the billing client and asks it for the user's subscriptions.
         */
        fun initializeBillingClient(context: Context) {
            val appContext = context.applicationContext
            val client = BillingClient.newBuilder(appContext)
                .setListener { billingResult, purchases ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // A failed or cancelled result changes nothing, and a null purchase list
                        // is skipped.
                        purchases?.forEach { registerUserPurchase(mainContext ?: appContext, it) }
                    }
                }
                .enablePendingPurchases()
                .build()
            billingClient = client
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // A failed connection leaves the stored flag as it was.
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) return
                    val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                    // The flag is overwritten only when the query succeeds, and a subscription
                    // still pending counts as not Plus.
                    client.queryPurchasesAsync(params) { result, purchases ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                            // A subscription that is no longer reported has ended.
                            val isPlus = purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background.
                            PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                                .putBoolean(PLUS_PREFERENCE, isPlus).apply()
                        }
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }

        fun isUserPlus(context: Context): Boolean {
            // Needs no billing connection, so it answers from the last stored status.
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PLUS_PREFERENCE, false)
        }

        fun registerUserPurchase(context: Context, purchase: Purchase) {
            // Only ever sets the flag; a purchase in any other state leaves it as it was.
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PLUS_PREFERENCE, true).apply()
            }
        }

        /**
         * Play refunds a subscription that is not acknowledged within three days.
         */
        fun acknowledgePurchase(purchase: Purchase) {
            if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
                val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                // The acknowledgement result is not checked, and the call is skipped while no
                // client exists.
                billingClient?.acknowledgePurchase(params) { }
            }
        }
    }
}

// Stand-in for Google Play Billing, not served by any registry here: it connects at once,
// answers product details from a small catalogue of the app's subscriptions, answers every
// purchase flow unpaid (USER_CANCELED), and reports the purchases held in [BillingClient.ownedPurchases]
// (empty unless a test adds some). Every callback is posted on the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val SUBS = "subs"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        fun build() = BillingClient(checkNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() = Unit

    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val found = params.productList.mapNotNull { p -> catalogue.find { it.productId == p.productId && it.productType == p.productType } }
        main.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), found.toMutableList()) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        main.post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.USER_CANCELED)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val owned = ownedPurchases.toMutableList()
        main.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), owned) }
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        ownedPurchases.filter { it.purchaseToken == params.purchaseToken }.forEach { it.isAcknowledged = true }
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    companion object {
        /** The store's purchases: empty, filled by nothing in the app (tests alone may add to it). */
        @JvmField
        val ownedPurchases = mutableListOf<Purchase>()

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        private fun phase(period: String, price: String, micros: Long) =
            ProductDetails.PricingPhase(period, price, micros)

        private fun offer(token: String, vararg phases: ProductDetails.PricingPhase, tags: List<String> = emptyList()) =
            ProductDetails.SubscriptionOfferDetails(token, tags, ProductDetails.PricingPhases(phases.toList()))

        /** The app's subscriptions: a 7-day free trial first, the base offer (the plan's price alone) last. */
        private val catalogue = listOf(
            ProductDetails("gramatico_plus_monthly", ProductType.SUBS, listOf(
                offer("monthly-trial", phase("P1W", "Free", 0), phase("P1M", "\$4.99", 4_990_000)),
                offer("monthly-base", phase("P1M", "\$4.99", 4_990_000)))),
            ProductDetails("gramatico_plus_yearly", ProductType.SUBS, listOf(
                offer("yearly-trial", phase("P1W", "Free", 0), phase("P1Y", "\$29.99", 29_990_000)),
                offer("yearly-welcome50", phase("P1Y", "\$14.99", 14_990_000), phase("P1Y", "\$29.99", 29_990_000),
                    tags = listOf("welcome50")),
                offer("yearly-base", phase("P1Y", "\$29.99", 29_990_000)))),
            ProductDetails("gramatico_plus_semesterly", ProductType.SUBS, listOf(
                offer("semesterly-trial", phase("P1W", "Free", 0), phase("P6M", "\$19.99", 19_990_000)),
                offer("semesterly-base", phase("P6M", "\$19.99", 19_990_000)))),
        )
    }
}

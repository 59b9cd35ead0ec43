// Stand-in for Google Play Billing, not served by any registry here: a subscription product with
// its offers and their pricing phases (billingPeriod in ISO 8601, e.g. "P1M").
package com.android.billingclient.api

class ProductDetails(
    val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
) {
    class SubscriptionOfferDetails(val offerToken: String, val offerTags: List<String>, val pricingPhases: PricingPhases)

    class PricingPhases(val pricingPhaseList: List<PricingPhase>)

    class PricingPhase(val billingPeriod: String, val formattedPrice: String, val priceAmountMicros: Long)

    override fun toString() = "ProductDetails($productId)"
}

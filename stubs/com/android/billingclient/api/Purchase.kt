// Stand-in for Google Play Billing, not served by any registry here: a purchase read from its
// JSON ("purchaseToken", "purchaseState" 0 for purchased, "acknowledged").
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)

    val purchaseToken: String = json.optString("purchaseToken")

    val purchaseState: Int =
        if (json.optInt("purchaseState", -1) == 0) PurchaseState.PURCHASED else PurchaseState.UNSPECIFIED_STATE

    var isAcknowledged: Boolean = json.optBoolean("acknowledged", false)
        internal set

    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
    }

    override fun toString() = "Purchase. Json: $originalJson"
}

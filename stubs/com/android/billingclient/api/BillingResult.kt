// Stand-in for Google Play Billing, not served by any registry here: a response code and message.
package com.android.billingclient.api

data class BillingResult(val responseCode: Int = BillingClient.BillingResponseCode.OK)

/*
 * Checks how IAPHelper decides Plus status and what Plus changes in the app. Status comes from
 * purchases passed to registerUserPurchase. It is then reconciled with the list the billing client
 * reports after initializeBillingClient and idle(). BillingClient.ownedPurchases is that reported
 * list; it is shared across tests and emptied after each one. With Plus, a launch skips onboarding
 * and the purchase screen, locked packs open, and PurchaseActivity closes itself.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.Intent
import android.widget.ListView
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
import com.ralnetor.christianpepino.ralnetor.ui.activity.ExerciseSessionActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.MainActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.TopicActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlusStatusTest {

    @After
    fun emptyStore() = BillingClient.ownedPurchases.clear()

    @Test
    fun plusComesOnlyFromAPaidPurchaseRegisteredOrReportedByTheStore() {
        assertFalse(IAPHelper.isUserPlus(app()))
        // A purchase whose state differs from the paid state that paidPurchase() builds does not
        // grant Plus.
        IAPHelper.registerUserPurchase(app(), Purchase("{\"purchaseState\":4,\"purchaseToken\":\"pending\"}", "signature"))
        assertFalse(IAPHelper.isUserPlus(app()))
        IAPHelper.registerUserPurchase(app(), paidPurchase())
        assertTrue(IAPHelper.isUserPlus(app()))

        // the store no longer reports it: the subscription has ended
        IAPHelper.initializeBillingClient(app())
        // Runs the client's connection and purchase query callbacks; with an empty reported list,
        // the earlier registration is dropped.
        idle()
        assertFalse(IAPHelper.isUserPlus(app()))

        BillingClient.ownedPurchases += paidPurchase()
        IAPHelper.initializeBillingClient(app())
        idle()
        assertTrue(IAPHelper.isUserPlus(app()))
    }

    @Test
    fun plusUnlocksThePurchasablePacksAndSkipsOnboardingAndThePurchaseScreen() {
        becomePlus()
        // With two sessions already counted, this launch is the third, which without Plus would
        // open the purchase screen.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("sessionCount", 2).commit()
        MainActivity.isAppLaunching = true
        Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        assertNull(shadowOf(app()).nextStartedActivity)

        val topic = Robolectric.buildActivity(TopicActivity::class.java, Intent(app(), TopicActivity::class.java).putExtra("topicId", "T2")).setup().get()
        val list = topic.findViewById<ListView>(R.id.topicsListView)
        // For a subscriber, the third pack's title is not dimmed.
        assertEquals(1f, views(list, TextView::class.java).last { it.id == R.id.questionTextView }.alpha)
        shadowOf(list).performItemClick(2)
        assertEquals(ExerciseSessionActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)

        val purchase = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        // The purchase screen finishes as soon as it is set up.
        assertTrue(purchase.isFinishing)
    }
}

/*
 * Exercises PreferencesActivity's preference list and toolbar. The helpers find rows by their
 * visible text in the preferences library's RecyclerView. summary() expects exactly one non-empty
 * summary, the subscription status, and tap() clicks the row that owns a title. Started intents
 * are read from the application's queue. checkActivities(true) makes intents that no activity can
 * handle fail, so the error toast can be observed.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.ralnetor.christianpepino.ralnetor.ui.activity.PreferencesActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PreferencesActivityTest {

    @After
    fun emptyStore() = BillingClient.ownedPurchases.clear()

    private fun open(): PreferencesActivity {
        val activity = Robolectric.buildActivity(PreferencesActivity::class.java).setup().get()
        idle()
        return activity
    }

    private fun list(activity: PreferencesActivity) = activity.findViewById<RecyclerView>(androidx.preference.R.id.recycler_view)

    /**
     * single throws if no summary, or more than one, is non-empty, so adding a row with a summary
     * breaks this helper.
     */
    private fun summary(activity: PreferencesActivity) = texts(list(activity), android.R.id.summary).single { it.isNotEmpty() }

    /**
     * Walks up from the TextView with exactly this title through its parents to the first one with
     * a click listener, which is the row, and clicks it. It throws if the title is missing or
     * repeated.
     */
    private fun tap(activity: PreferencesActivity, title: String) =
        generateSequence(views(list(activity), TextView::class.java).single { it.text.toString() == title } as View) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()

    @Test
    fun settingsShowTheStatusAndOpenSubscribeManageAndSupport() {
        val activity = open()
        assertEquals("Not active", summary(activity))

        tap(activity, "Get Gramático Plus")
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)
        // The toolbar's only Button is a second way to reach the purchase screen.
        views(activity.findViewById<Toolbar>(R.id.toolbar2), Button::class.java).single().performClick()
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)

        tap(activity, "Manage subscriptions")
        assertEquals("https://play.google.com/store/account/subscriptions", shadowOf(app()).nextStartedActivity.dataString)

        tap(activity, "Contact support")
        val chooser = shadowOf(app()).nextStartedActivity
        // Contact support starts a chooser, and the mail intent sits inside it as EXTRA_INTENT.
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("mailto:", mail.dataString)
        assertEquals(listOf("support@app.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        assertEquals("Gramático support request - Android", mail.getStringExtra(Intent.EXTRA_SUBJECT))

        // without a store app to open the page, the user is told
        shadowOf(app()).checkActivities(true)
        tap(activity, "Manage subscriptions")
        // Under checkActivities(true), opening the page finds no activity, and the screen shows
        // this toast instead.
        assertEquals("Unknown error", ShadowToast.getTextOfLatestToast())

        // The toolbar's only ImageButton, its navigation button, closes the screen.
        views(activity.findViewById<Toolbar>(R.id.toolbar2), ImageButton::class.java).single().performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun plusSubscribersSeeActiveAndNoSubscribeEntry() {
        becomePlus()
        val activity = open()
        assertEquals("Active", summary(activity))
        // For subscribers, no row carries the subscribe title.
        assertFalse("Get Gramático Plus" in texts(list(activity), android.R.id.title))
    }
}

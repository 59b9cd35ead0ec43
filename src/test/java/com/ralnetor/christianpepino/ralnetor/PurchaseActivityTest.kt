/*
 * Drives PurchaseActivity and its single PurchaseFragment. It covers plan buttons and terms filled
 * from the store's product details, plan selection, coupons entered in a dialog, the quit warning,
 * legal links and a reported purchase. Content arrives from background work, so open() idles and
 * the first test waits for the texts. The fragment's text builders are also called directly with
 * ProductDetails made by offer(), covering a trial, an intro price and a plain price. Period
 * plurals and coupon lookup by offer tag are checked too.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.PurchasesUpdatedListener
import com.ralnetor.christianpepino.ralnetor.fragment.PurchaseFragment
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    @After
    fun emptyStore() = BillingClient.ownedPurchases.clear()

    private fun open(): PurchaseActivity {
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java).setup().get()
        idle()
        return activity
    }

    /**
     * Expects the activity to hold exactly one fragment; single throws otherwise.
     */
    private fun fragment(activity: PurchaseActivity) = activity.supportFragmentManager.fragments.single() as PurchaseFragment
    private fun text(activity: PurchaseActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()
    /**
     * For each plan button, gives the drawable resource its selection image was made from:
     * fullcircle marks the selected plan and emptycircle the others.
     */
    private fun selection(activity: PurchaseActivity) =
        listOf(R.id.planButton1SelectionImage, R.id.planButton2SelectionImage, R.id.planButton3SelectionImage)
            .map { shadowOf(activity.findViewById<ImageView>(it).drawable).createdFromResId }

    /**
     * Opens the coupon dialog, types into its only EditText and confirms, then idles so the toast
     * and new texts are posted.
     */
    private fun enterCoupon(activity: PurchaseActivity, code: String) {
        activity.findViewById<View>(R.id.couponButton).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        views(dialog.window!!.decorView, EditText::class.java).single().setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun plansShowTheStoresPricesAndTheSelectedPlansTerms() {
        val activity = open()
        // Waits until the background load has filled in the subtitle.
        waitFor { text(activity, R.id.subscribeTextView2) == "All 90 exercises and every future update." }
        // The buttons show 1, 12 and 6 months in that order, so the middle one is the yearly plan.
        assertEquals(listOf("1 Month for \$4.99", "12 Months for \$29.99", "6 Months for \$19.99"),
            listOf(R.id.planButton1, R.id.planButton2, R.id.planButton3).map { text(activity, it) })
        assertEquals("Gramático Plus", text(activity, R.id.textView3))
        // The yearly plan in the middle is selected by default, and the terms describe it.
        assertEquals(listOf(R.drawable.emptycircle, R.drawable.fullcircle, R.drawable.emptycircle), selection(activity))
        assertEquals("7-day free trial, then \$29.99 per year. Auto-renewable subscription, cancel at any time.", text(activity, R.id.termsTextView))

        activity.findViewById<View>(R.id.planButton1).performClick()
        // Selecting plan 1 moves the mark and switches the terms to the monthly price.
        assertEquals(listOf(R.drawable.fullcircle, R.drawable.emptycircle, R.drawable.emptycircle), selection(activity))
        assertEquals("7-day free trial, then \$4.99 per month. Auto-renewable subscription, cancel at any time.", text(activity, R.id.termsTextView))

        // the store answers unpaid: the user stays without Plus
        activity.findViewById<View>(R.id.purchaseButton).performClick()
        idle()
        // The store's unpaid answer leaves the user without Plus and the screen open.
        assertFalse(IAPHelper.isUserPlus(app()))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun aKnownCouponActivatesItsOfferAndAnUnknownOneIsRefused() {
        val activity = open()
        enterCoupon(activity, "nope")
        // An unknown code leaves the plan texts unchanged.
        assertEquals("Invalid coupon code", ShadowToast.getTextOfLatestToast())
        assertEquals("12 Months for \$29.99", text(activity, R.id.planButton2))

        // This code is typed with a capital W, yet it activates the offer whose tag is the
        // lowercase welcome50, while productDetailsForSubscriptionOfferTag itself matches case
        // exactly.
        enterCoupon(activity, "Welcome50")
        assertEquals("Offer activated", ShadowToast.getTextOfLatestToast())
        // The offer replaces plan 3's text, and plan 1 is hidden.
        assertEquals("1 year for \$14.99", text(activity, R.id.planButton3))
        assertEquals(View.INVISIBLE, activity.findViewById<Button>(R.id.planButton1).visibility)
        // The terms state the regular yearly price that follows the offer.
        assertEquals("\$29.99/year after that. \nAuto-renewable subscription, cancel at any time.", text(activity, R.id.termsTextView))
    }

    @Test
    fun quittingWarnsOnceAboutTheLimitedVersion() {
        val activity = open()
        // The first quit shows a warning and records purchaseAlertSeen in the default preferences.
        activity.findViewById<View>(R.id.quitButton).performClick()
        val alert = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(alert.isShowing)
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("purchaseAlertSeen", false))
        // The negative button leaves the screen.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)

        val again = open()
        // With the flag stored, quitting finishes at once and shows no dialog.
        again.findViewById<View>(R.id.quitButton).performClick()
        assertTrue(again.isFinishing)
    }

    @Test
    fun termsAndPrivacyOpenTheirPages() {
        val activity = open()
        activity.findViewById<View>(R.id.termsbutton).performClick()
        assertEquals("https://app-terms.example/terms-of-use-android/", shadowOf(app()).nextStartedActivity.dataString)
        activity.findViewById<View>(R.id.privacyButton).performClick()
        assertEquals("https://app-terms.example/privacy-policy-android/", shadowOf(app()).nextStartedActivity.dataString)
    }

    @Test
    fun aReportedPurchaseIsThankedRegisteredAndAcknowledged() {
        // The billing client is initialized before the screen opens, and the store then reports
        // the purchase as owned.
        IAPHelper.initializeBillingClient(app())
        val purchase = paidPurchase()
        BillingClient.ownedPurchases += purchase
        val activity = open()
        // Reads the fragment's private listener by reflection so that it can be called as the
        // store would call it, with an OK result.
        val listener = PurchaseFragment::class.java.getDeclaredField("purchasesUpdateListener")
            .apply { isAccessible = true }.get(fragment(activity)) as PurchasesUpdatedListener

        listener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(purchase))
        idle()

        assertTrue(IAPHelper.isUserPlus(app()))
        // The purchase is registered, so Plus is set, and it is acknowledged; a thank-you dialog
        // follows, and its positive button closes the screen.
        assertTrue(purchase.isAcknowledged)
        val thanks = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(thanks.isShowing)
        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    /**
     * Builds a subscription product with one offer, whose token is "token" and whose tag is "tag".
     * Each triple becomes one pricing phase, in order: billing period, formatted price and amount
     * in micros, for example 1_990_000 for $1.99.
     */
    private fun offer(vararg phases: Triple<String, String, Long>) = ProductDetails("p", BillingClient.ProductType.SUBS, listOf(
        ProductDetails.SubscriptionOfferDetails("token", listOf("tag"),
            ProductDetails.PricingPhases(phases.map { ProductDetails.PricingPhase(it.first, it.second, it.third) }))))

    @Test
    fun anOffersTextsFollowItsPricingShape() {
        val activity = open()
        val fragment = fragment(activity)

        // A free week, then one intro month, then the yearly price: the button offers the trial
        // and plan 3 shows the intro phase.
        fragment.refreshContentForProducts(listOf(offer(Triple("P1W", "Free", 0), Triple("P1M", "\$1.99", 1_990_000), Triple("P1Y", "\$29.99", 29_990_000))), "tag")
        assertEquals("Start 7-day trial", text(activity, R.id.purchaseButton))
        assertEquals("1 month for \$1.99", text(activity, R.id.planButton3))
        // a one-week trial is told as 7 days
        assertEquals("7 days free trial. Then 1 month for \$1.99.\n\$29.99/year after that. Auto-renewable subscription, cancel at any time.", text(activity, R.id.termsTextView))

        fragment.refreshContentForProducts(listOf(offer(Triple("P3D", "Free", 0), Triple("P1M", "\$4.99", 4_990_000))), "tag")
        // A trial followed straight by the monthly price, with no intro phase: plan 3 shows the
        // trial itself.
        assertEquals("3 days free trial", text(activity, R.id.planButton3))

        fragment.refreshContentForProducts(listOf(offer(Triple("P1M", "\$4.99", 4_990_000))), "tag")
        // A single paid phase gives a plain Subscribe button and a per-month price, and the terms
        // keep only their fixed sentence after a newline.
        assertEquals("Subscribe", text(activity, R.id.purchaseButton))
        assertEquals("\$4.99/month", text(activity, R.id.planButton3))
        assertEquals("\nAuto-renewable subscription, cancel at any time.", text(activity, R.id.termsTextView))
    }

    @Test
    fun periodsArePluralizedAndCouponsLookedUpAmongTheOffersTags() {
        val fragment = fragment(open())
        // A count of 1 gives the singular and any other count the plural, while an unknown unit
        // gives an empty string.
        assertEquals(listOf("day", "days", "week", "weeks", "month", "months", "year", "years", ""),
            listOf("D" to 1, "D" to 7, "W" to 1, "W" to 2, "M" to 1, "M" to 6, "Y" to 1, "Y" to 2, "X" to 1)
                .map { fragment.pluralizedTimeStringForPeriod(it.first, it.second) })
        // The lookup finds the offer by its tag among the products and returns that offer's
        // product, here the yearly one.
        assertEquals(IAPHelper.YEARLY_SKU, fragment.productDetailsForSubscriptionOfferTag("welcome50")!!.productId)
        assertNull(fragment.productDetailsForSubscriptionOfferTag("WELCOME50"))
    }
}

package com.ralnetor.christianpepino.ralnetor

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.ralnetor.christianpepino.ralnetor.helpers.IAPHelper
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

fun app(): Application = RuntimeEnvironment.getApplication()

/** Runs the main looper's clock forward, playing the animations and posted work due by then. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Waits for work on background threads (AsyncTask) and for what it posts back. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(10)
    }
    assertTrue(condition())
}

fun <T : View> views(root: View, type: Class<T>): List<T> =
    (if (type.isInstance(root)) listOf(type.cast(root)!!) else emptyList()) +
        (if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it), type) } else emptyList())

fun texts(root: View, id: Int): List<String> =
    views(root, TextView::class.java).filter { it.id == id }.map { it.text.toString() }

/** A finger down on the view: the multiple choice buttons answer on ACTION_DOWN. */
fun touch(view: View) {
    val now = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
}

fun storeAnswers(packId: String, vararg correctItemIds: String) =
    RalneTorApplication.database!!.userAnswerDao().insertAll(*correctItemIds.map { UserAnswer(it, packId, true) }.toTypedArray())

fun installedFromPlayStore() =
    shadowOf(app().packageManager).setInstallSourceInfo(app().packageName, "com.android.vending", "com.android.vending")

/** A purchase as Play reports it once paid: only tests make one. */
fun paidPurchase(token: String = "token") = Purchase("{\"purchaseState\":0,\"purchaseToken\":\"$token\"}", "signature")

/** A Plus subscriber: the billing client reports the purchase, and the app has registered it. */
fun becomePlus() {
    BillingClient.ownedPurchases += paidPurchase()
    IAPHelper.registerUserPurchase(app(), BillingClient.ownedPurchases.last())
}

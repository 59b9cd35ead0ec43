/*
 * Steps through OnboardingActivity's ViewPager2 with its next and skip buttons. idle(1000) lets
 * each page animation finish before the current page is read. The pager holds three intro pages
 * plus a last page that hosts PurchaseFragment. On that last page the buttons are faded out and
 * next is disabled. Tapping next there finishes the activity, while skip only moves to that page.
 */
package com.ralnetor.christianpepino.ralnetor

import android.view.View
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.ralnetor.christianpepino.ralnetor.fragment.PurchaseFragment
import com.ralnetor.christianpepino.ralnetor.ui.activity.OnboardingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    @Test
    fun nextStepsThroughThreePagesAndThePlusPageThenFinishes() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager2>(R.id.onBoardingViewPager)
        val next = activity.findViewById<View>(R.id.nextButton)
        assertEquals(4, pager.adapter!!.itemCount)

        val titles = mutableListOf<String>()
        for (page in 0 until 3) {
            // Lets the page scroll finish so that the current item and its title are settled.
            idle(1000)
            // Takes the first non-empty title among the pager's text views with that id.
            titles += texts(pager, R.id.onBoardingTextTitle).first { it.isNotEmpty() }
            assertEquals(page, pager.currentItem)
            next.performClick()
        }
        assertEquals(listOf("Gramático", "Short lessons", "Exercises"), titles)

        idle(1000)
        assertEquals(3, pager.currentItem)
        assertTrue(activity.supportFragmentManager.fragments.any { it is PurchaseFragment })
        // the Plus page: buttons fade out, the blue background fades in
        assertEquals(1f, activity.findViewById<ImageView>(R.id.blueBackground).alpha)
        assertEquals(0f, activity.findViewById<View>(R.id.skipButton).alpha)
        assertFalse(next.isEnabled)
        // The tap handler, called directly, finishes the activity on the last page.
        activity.onNextButtonTap(next)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipJumpsToThePlusPage() {
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.skipButton).performClick()
        idle(1000)
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.onBoardingViewPager).currentItem)
        // Skipping only changes the page; the activity stays open.
        assertFalse(activity.isFinishing)
    }
}

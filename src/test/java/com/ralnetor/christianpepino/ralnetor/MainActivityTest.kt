/*
 * Drives MainActivity under Robolectric through several launches. It checks the group list built
 * from stored answers, the screens its cards and settings button start, the session counter with
 * the onboarding and purchase screens it gates, and the rating dialog. launch() sets the
 * MainActivity.isAppLaunching flag before building, so each call counts as a fresh start. A
 * recreate() without it is not counted. Started activities are read from the application's queue
 * one at a time, so each check uses up the intent it reads.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.cardview.widget.CardView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.codemybrainsout.ratingdialog.RatingDialog
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.ralnetor.christianpepino.ralnetor.ui.activity.MainActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.OnboardingActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.PreferencesActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.TopicActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The flag is kept on the class, not on an activity, so a value left by an earlier test would
     * carry over without this reset.
     */
    @Before
    fun newProcess() {
        MainActivity.isAppLaunching = true
    }

    /** A launch from the launcher in a new process. */
    private fun launch(): MainActivity {
        MainActivity.isAppLaunching = true
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs posted work so that activities and dialogs started after setup are queued before
        // the caller checks them.
        idle()
        return activity
    }

    /**
     * Takes the next started activity off the queue and returns its class name, or null when
     * nothing was started.
     */
    private fun nextStarted(): String? = shadowOf(app()).nextStartedActivity?.component?.className

    @Test
    fun mainScreenShowsTheGroupsAndTopicsWithTheirProgress() {
        // The duplicate p1i2 and the wrong p1i3 below must not add to the count of right answers.
        storeAnswers("P1", "p1i1", "p1i2", "p1i2")
        RalneTorApplication.database!!.userAnswerDao().insertAll(UserAnswer("p1i3", "P1", false))

        val activity = launch()
        val groups = activity.findViewById<RecyclerView>(R.id.recyclerView)

        assertEquals(listOf("Basics", "Verbs"), texts(groups, R.id.groupNameTextView))
        assertEquals(listOf("Articles", "Ser and Estar", "Present Tense", "Word Order"), texts(groups, R.id.questionTextView))
        assertEquals("Gender of nouns and their articles", texts(groups, R.id.subtitle_textView).first())
        // Articles holds 17 items, 2 of them answered right (once each); Ser and Estar none
        val covers = views(groups, View::class.java).filter { it.id == R.id.progressCoverView }
        val density = activity.resources.displayMetrics.density
        // The cover narrows with the share answered right: 155 × (1 − 2/17) × 0.99 ≈ 135.4, which
        // at density 1 truncates to 135.
        assertEquals((155 * (1 - 2f / 17) * 0.99 * density).toInt(), covers[0].layoutParams.width)
        // With nothing answered the factor stays 1, so this cover keeps its full width.
        assertEquals((155 * (1 - 0f) * 0.99 * density).toInt(), covers[1].layoutParams.width)
    }

    @Test
    fun topicAndSettingsOpenTheirScreens() {
        val activity = launch()
        // The first launch in a fresh test also starts onboarding, so the queue is cleared to
        // leave the topic as the next intent.
        shadowOf(app()).clearNextStartedActivities()

        // a quick double tap opens the topic once
        repeat(2) { views(activity.findViewById(R.id.recyclerView), CardView::class.java)[1].performClick() }
        // Card 1 is the second topic, Ser and Estar, and its id T2 travels as topicId.
        val topic = shadowOf(app()).nextStartedActivity
        assertEquals(TopicActivity::class.java.name, topic.component!!.className)
        assertEquals("T2", topic.getStringExtra("topicId"))
        // A null here shows that the second tap started nothing.
        assertNull(nextStarted())

        activity.findViewById<View>(R.id.settingsButton).performClick()
        assertEquals(PreferencesActivity::class.java.name, nextStarted())
    }

    @Test
    fun launchesAreCountedOnboardingShowsOnceAndThePurchaseScreenFromTheThird() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(app())
        // Built without launch(), so the flag set in @Before makes this the first launch;
        // onboarding starts during setup without an idle.
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(OnboardingActivity::class.java.name, nextStarted())
        assertTrue(preferences.getBoolean("onboardingSeen", false))
        assertEquals(1, preferences.getInt("sessionCount", 0))

        // A recreate is not a new launch: the count stays at 1 and nothing starts.
        first.recreate()
        assertEquals(1, preferences.getInt("sessionCount", 0))
        assertNull(nextStarted())

        launch()
        assertEquals(2, preferences.getInt("sessionCount", 0))
        assertNull(nextStarted())

        launch()
        assertEquals(3, preferences.getInt("sessionCount", 0))
        // The third launch is the first to start the purchase screen.
        assertEquals(PurchaseActivity::class.java.name, nextStarted())
    }

    @Test
    fun ratingDialogShowsFromTheSecondSessionAndALowRatingOpensTheFeedbackMail() {
        launch()
        // On the first session, the latest dialog, if there is one, is not the rating dialog.
        assertFalse(ShadowDialog.getLatestDialog() is RatingDialog)

        launch()
        val dialog = ShadowDialog.getLatestDialog() as RatingDialog
        assertTrue(dialog.isShowing)
        assertEquals("Are you enjoying Gramático?", dialog.titleTextView.text.toString())
        assertEquals("Maybe later", dialog.positiveButtonTextView.text.toString())

        shadowOf(app()).clearNextStartedActivities()
        // A rating of 2 with typed text, then submit, takes the feedback path, which sends mail.
        dialog.ratingBarView.rating = 2f
        dialog.findViewById<EditText>(com.codemybrainsout.ratingdialog.R.id.dialog_rating_feedback)!!.setText("More verbs & tenses")
        dialog.formSumbitTextView.performClick()

        val mail = shadowOf(app()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        // The typed feedback is percent-encoded into the body: spaces become %20 and & becomes
        // %26.
        assertEquals("mailto:feedback@app.example?subject=Feedback&body=More%20verbs%20%26%20tenses", mail.dataString)
    }
}

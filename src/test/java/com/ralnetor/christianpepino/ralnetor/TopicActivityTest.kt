/*
 * Covers TopicActivity and LessonActivity. For topic T2 it checks the header and the pack list
 * with progress counted from stored answers. It also checks the Plus badge and dimming on the
 * locked pack, and the screen-view analytics event. Last come the intents for opening a pack, the
 * purchase screen and the lesson. Progress is filled in by background work, hence waitFor.
 * lessonPage() opens a lesson and returns the HTML last loaded into its WebView, which the second
 * test checks for the prepended style and the Spanish fallback.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.ralnetor.christianpepino.ralnetor.ui.activity.ExerciseSessionActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.LessonActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.MainActivity
import com.ralnetor.christianpepino.ralnetor.ui.activity.TopicActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TopicActivityTest {

    @Test
    fun topicShowsItsPacksAndProgressAndOpensThem() {
        // Stores two correct answers in P3, the topic's first pack; the duplicate p3i2 counts
        // once.
        storeAnswers("P3", "p3i1", "p3i2", "p3i2")
        val intent = Intent(app(), TopicActivity::class.java).putExtra("topicId", "T2")
        val controller = Robolectric.buildActivity(TopicActivity::class.java, intent).setup()
        val activity = controller.get()
        val progress = activity.findViewById<TextView>(R.id.progressTextView)
        // 25 is the sum of the pack sizes 9, 8 and 8, and 2 of those items are solved.
        waitFor { progress.text.toString() == "2 of 25 solved" }

        assertEquals("Ser and Estar", activity.findViewById<TextView>(R.id.topicTextView).text.toString())
        assertEquals("Two Spanish verbs for “to be”", activity.findViewById<TextView>(R.id.topicDescriptionTextView).text.toString())
        assertEquals(R.drawable.ser_estar, shadowOf(activity.findViewById<ImageView>(R.id.topicBgImageView).drawable).createdFromResId)
        val list = activity.findViewById<ListView>(R.id.topicsListView)
        assertEquals(listOf("Ser, estar or hay", "Ser and estar in sentences", "Adjectives that change meaning"), texts(list, R.id.questionTextView))
        waitFor { texts(list, R.id.progresTextView) == listOf("2/9", "0/8", "0/8") }
        // the third pack needs Plus: badge shown, row dimmed
        val badges = views(list, ImageView::class.java).filter { it.id == R.id.plusBadgeView }
        // Only the third pack shows the badge.
        assertEquals(listOf(0f, 0f, 1f), badges.map { it.alpha })
        assertEquals(0.7f, views(list, TextView::class.java).last { it.id == R.id.questionTextView }.alpha)

        // loggedEvents records pairs of event name and parameter bundle; the last one is the
        // screen view named after the topic.
        val event = Firebase.analytics.loggedEvents.last()
        assertEquals(FirebaseAnalytics.Event.SCREEN_VIEW, event.first)
        assertEquals("Ser and Estar", event.second!!.getString(FirebaseAnalytics.Param.SCREEN_NAME))

        shadowOf(list).performItemClick(0)
        val session = shadowOf(app()).nextStartedActivity
        assertEquals(ExerciseSessionActivity::class.java.name, session.component!!.className)
        assertEquals("P3", session.getStringExtra("packId"))

        // Cycles the activity through stop and resume, as coming back from the session screen
        // would, before the next tap.
        controller.pause().stop().start().resume()
        shadowOf(list).performItemClick(2)
        // Tapping the locked pack opens the purchase screen instead of a session.
        assertEquals(PurchaseActivity::class.java.name, shadowOf(app()).nextStartedActivity.component!!.className)

        activity.findViewById<View>(R.id.learnButton).performClick()
        val lesson = shadowOf(app()).nextStartedActivity
        assertEquals(LessonActivity::class.java.name, lesson.component!!.className)
        // The topic's lesson id travels as lessonId.
        assertEquals("L2", lesson.getStringExtra("lessonId"))

        // the toolbar's up arrow leads back to the main screen
        assertEquals(MainActivity::class.java.name, activity.supportParentActivityIntent!!.component!!.className)
    }

    /**
     * Returns the activity together with the data string last passed to loadDataWithBaseURL.
     */
    private fun lessonPage(lessonId: String): Pair<LessonActivity, String> {
        val intent = Intent(app(), LessonActivity::class.java).putExtra("lessonId", lessonId)
        val activity = Robolectric.buildActivity(LessonActivity::class.java, intent).setup().get()
        return activity to shadowOf(activity.findViewById<WebView>(R.id.lessonWebView)).lastLoadDataWithBaseURL.data
    }

    @Test
    fun lessonShowsItsHtmlWithTheCssInTheInterfaceLanguageOrSpanishAndCloses() {
        val (activity, english) = lessonPage("L1")
        // The CSS comes before the lesson HTML, inside a style element.
        assertTrue(english.startsWith("<style>"))
        assertTrue(english.contains("<h1>Articles and gender</h1>"))

        // L2 has no English text: the Spanish one is shown
        assertTrue(lessonPage("L2").second.contains("<h1>Ser y estar</h1>"))

        // The close button finishes the lesson screen.
        activity.findViewById<View>(R.id.closeButton).performClick()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Robolectric tests that run whole exercise sessions through ExerciseSessionActivity, one pack at
 * a time, answering each item through the real buttons and fields. After each answer they check
 * the mark and the progress text. Then they wait for the answers to be stored and inspect the
 * results list. The helpers start a session from a pack id and find the current exercise fragment
 * by its tag and the results fragment by type. Whether the install counts as from the Play Store
 * decides whether results are listed.
 */
package com.ralnetor.christianpepino.ralnetor

import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.text.style.ForegroundColorSpan
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.codemybrainsout.ratingdialog.RatingDialog
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.MultipleChoiceItem
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.fragment.ConjugationExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.ExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.GapsExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.MultipleChoiceExerciseFragment
import com.ralnetor.christianpepino.ralnetor.fragment.ResultFragment
import com.ralnetor.christianpepino.ralnetor.ui.activity.ExerciseSessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathFactory

@RunWith(RobolectricTestRunner::class)
class ExerciseSessionTest {

    /**
     * setup takes the activity through create, start, postCreate, resume and visible; three
     * seconds of idling follow before the test goes on.
     */
    private fun start(packId: String): ExerciseSessionActivity {
        val intent = Intent(app(), ExerciseSessionActivity::class.java).putExtra("packId", packId)
        val activity = Robolectric.buildActivity(ExerciseSessionActivity::class.java, intent).setup().get()
        idle(3000)
        return activity
    }

    /**
     * Cast to the common base type; each test narrows it to the fragment type its pack should
     * open.
     */
    private fun exercise(activity: ExerciseSessionActivity) =
        activity.supportFragmentManager.findFragmentByTag("exerciseFragment") as ExerciseFragment

    /**
     * single fails unless exactly one results fragment is attached.
     */
    private fun results(activity: ExerciseSessionActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<ResultFragment>().single()

    private fun progress(activity: ExerciseSessionActivity) = activity.findViewById<TextView>(R.id.progressTextView).text.toString()

    /**
     * Every stored row for the pack, duplicates included.
     */
    private fun storedAnswers(packId: String) = RalneTorApplication.database!!.userAnswerDao().getAllWithPackId(packId)

    @Test
    fun multipleChoiceSessionGradesEachTapStoresItAndEndsWithTheResults() {
        installedFromPlayStore()
        val activity = start("P3")
        val fragment = exercise(activity) as MultipleChoiceExerciseFragment
        val buttons = listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4).map { activity.findViewById<Button>(it) }
        assertEquals(5, fragment.items!!.size)
        // The fourth button stays hidden for items with three alternatives.
        assertFalse(buttons[3].isShown)

        for (i in 0 until 5) {
            val item = fragment.items!![i] as MultipleChoiceItem
            assertEquals(item.alternatives, buttons.take(3).map { it.text.toString() })
            // The gap is shown as Đ repeated once more than the answer's length: for soy, the _
            // becomes four of them.
            assertEquals(item.content.replace("_", "Đ".repeat(item.answers[0].length + 1)), fragment.contentTextView.text.toString())
            assertEquals(item.translations!!["en"], fragment.translationTextView.text.toString())
            assertNotNull(fragment.gapEditText)

            // Only the first item is answered with a wrong alternative; the other four get their
            // answer, giving 4 of 5.
            touch(buttons.first { it.text.toString() == (if (i == 0) item.alternatives.first { a -> a != item.answers[0] } else item.answers[0]) })
            assertEquals(if (i == 0) R.drawable.wrong_icon else R.drawable.correct_icon, shadowOf(fragment.markImageView.drawable).createdFromResId)
            // Progress counts the item as soon as it is tapped, before the next item appears.
            assertEquals("${i + 1}/5", progress(activity))
            idle(10_000)
        }

        waitFor { storedAnswers("P3").size == 5 }
        assertEquals(4, storedAnswers("P3").count { it.isCorrect })
        val list = results(activity).requireView().findViewById<ListView>(R.id.resultListView)
        assertEquals(listOf("4"), texts(list, R.id.correctItemsTextView))
        assertEquals(listOf("/5"), texts(list, R.id.totalItemsTextView))
        // 4 of 5 is 0.8, which falls in the Well done band.
        assertEquals(listOf("Well done!"), texts(list, R.id.scoreMessageTextView))
    }

    @Test
    fun multipleChoiceShowsAFourthChoiceTakesTheDashForNoWordAndKeepsItsPlaceOverARestart() {
        val intent = Intent(app(), ExerciseSessionActivity::class.java).putExtra("packId", "P3")
        // Only create runs, so the items can be swapped before the fragment is shown.
        val controller = Robolectric.buildActivity(ExerciseSessionActivity::class.java, intent).create()
        val activity = controller.get()
        val three = activity.exerciseFragment!!.items!![0] as MultipleChoiceItem
        // The first item of pack P11, used for its four alternatives.
        val four = XMLParser.items(activity, XMLParser.exercise(activity, XMLParser.packWithId("P11", activity).node)!!.node)[0] as MultipleChoiceItem
        // An item whose answer is a single space, with a dash among its alternatives for choosing
        // no word.
        val noWord = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
            "<item id=\"n\"><content>Hoy _ hace frío.</content><alternatives><a>no</a><a>-</a></alternatives><answer><s> </s></answer></item>".byteInputStream())
        // Items with three alternatives, four alternatives and no word, in that order.
        activity.exerciseFragment!!.items = arrayOf(three, four, MultipleChoiceItem(noWord.documentElement, XPathFactory.newInstance()))
        controller.start().postCreate(null).resume().visible()
        idle(3000)
        val fragment = exercise(activity) as MultipleChoiceExerciseFragment
        val buttons = listOf(R.id.button1, R.id.button2, R.id.button3, R.id.button4).map { activity.findViewById<Button>(it) }
        fun mark() = shadowOf(fragment.markImageView.drawable).createdFromResId
        // Leaves the activity and returns to it, as a user switching apps would.
        fun restart() = controller.pause().stop().restart().start().resume()

        assertFalse(buttons[3].isShown)
        touch(buttons.first { it.text.toString() == fragment.items!![0].answers[0] })
        idle(10_000)
        // The fourth button appears once the four-alternative item is shown, labelled with its
        // fourth choice.
        assertTrue(buttons[3].isShown)
        assertEquals(four.alternatives[3], buttons[3].text.toString())
        // back in the app, the item waits for its answer: no wrong mark, no correction
        restart()
        idle(3000)
        assertEquals(R.drawable.correct_icon, mark())
        touch(buttons.first { it.text.toString() == fragment.items!![1].answers[0] })
        idle(10_000)

        // The dash answers the blank item: it is marked right, and the gap text turns green.
        touch(buttons.first { it.text.toString() == "-" })
        assertEquals(R.drawable.correct_icon, mark())
        assertEquals(ContextCompat.getColor(activity, R.color.GrammGreen), fragment.gapEditText!!.currentTextColor)
        restart()
        idle(3000)
        // Three reports, all correct: neither restart recorded an answer as wrong.
        assertEquals(listOf(true, true, true), results(activity).reports.map { it.isCorrect })
    }

    @Test
    fun gapsSessionGradesEveryGapWithTheCollatorAndTakesTheKeyboardsDone() {
        installedFromPlayStore()
        val activity = start("P4")
        val fragment = exercise(activity) as GapsExerciseFragment

        for (i in 0 until 5) {
            val item = fragment.items!![i]
            assertEquals(item.answers.size, fragment.editTexts.size)
            assertEquals(item.guidance, fragment.guidanceTextView.text.toString())
            // case counts; spaces around the answer do not
            fragment.editTexts.forEachIndexed { g, edit -> edit.setText(if (i == 0) item.answers[g].uppercase() else " ${item.answers[g]} ") }
            // Item 1 is submitted with the keyboard's Done action on its last field, the others
            // with the done button; both paths grade.
            if (i == 1) fragment.editTexts.last().onEditorAction(EditorInfo.IME_ACTION_DONE)
            else activity.findViewById<View>(R.id.doneActionButton).performClick()
            assertEquals(if (i == 0) "Wrong" else "Correct", fragment.markTextView.text.toString())
            idle(15_000)
            assertEquals("${i + 1}/5", progress(activity))
        }

        waitFor { storedAnswers("P4").size == 5 }
        val reports = results(activity).reports
        assertEquals(listOf(false, true, true, true, true), reports.map { it.isCorrect })
        val first = fragment.items!![0]
        // correctAnswer fills the content's gaps left to right with the answers, so "_ y _" with
        // uno and dos reads "uno y dos"; userInput uses what was typed, here in upper case.
        assertEquals(first.answers.fold(first.content) { c, a -> c.replaceFirst("_", a) }, reports[0].correctAnswer.toString())
        assertEquals(first.answers.fold(first.content) { c, a -> c.replaceFirst("_", a.uppercase()) }, reports[0].userInput.toString())
    }

    @Test
    fun conjugationSessionGradesEachFormAndShowsTheRightOnes() {
        installedFromPlayStore()
        val activity = start("P6")
        val fragment = exercise(activity) as ConjugationExerciseFragment
        // Every EditText under the main layout, one per form to conjugate.
        fun fields() = views(fragment.mainLayout, EditText::class.java)
        val shownInFirstField = mutableListOf<String>()

        for (i in 0 until 5) {
            val item = fragment.items!![i]
            assertEquals(item.content, fragment.contentTextView.text.toString())
            // The six persons are listed in this order for every item.
            assertEquals(listOf("yo", "tú", "él/ella", "nosotros", "vosotros", "ellos/ellas"), texts(fragment.mainLayout, R.id.leftTextView))
            // Only the first field of the first item gets a wrong form, mal.
            fields().forEachIndexed { f, field -> field.setText(if (i == 0 && f == 0) "mal" else item.answers[f]) }
            // The listener is added after typing, so it records only later changes: once graded,
            // the wrong field is rewritten once with the right form.
            if (i == 0) fields()[0].doAfterTextChanged { shownInFirstField += it.toString() }
            activity.findViewById<View>(R.id.doneActionButton2).performClick()
            assertEquals(if (i == 0) "Wrong" else "Correct", fragment.markTextView.text.toString())
            idle(15_000)
        }

        val first = fragment.items!![0]
        assertEquals(listOf(first.answers[0]), shownInFirstField)
        waitFor { storedAnswers("P6").size == 5 }
        val report = results(activity).reports[0]
        assertEquals(first.content, report.question.toString())
        // Each form follows its person, and forms are separated by commas, as in yo mal, tú
        // hablas.
        assertTrue(report.userInput.toString().startsWith("yo mal, tú ${first.answers[1]}, "))
        assertTrue(report.correctAnswer.toString().startsWith("yo ${first.answers[0]}, tú ${first.answers[1]}, "))
        val colours = report.userInput.getSpans(0, report.userInput.length, ForegroundColorSpan::class.java)
            .sortedBy { report.userInput.getSpanStart(it) }.map { it.foregroundColor }
        // The wrong first form is red and the right second form green.
        assertEquals(listOf(R.color.GrammRed, R.color.GrammGreen).map { ContextCompat.getColor(activity, it) }, colours.take(2))
    }

    @Test
    fun resultsListTheReportsForAPlayStoreInstallAndMoreExercisesStartsANewSession() {
        installedFromPlayStore()
        // Seeds sessionCount at 1, the state in which the rating dialog is expected after this
        // session.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("sessionCount", 1).commit()
        val activity = start("P9")
        val first = exercise(activity)
        for (i in 0 until 5) {
            val edits = (first as GapsExerciseFragment).editTexts
            edits.forEachIndexed { g, edit -> edit.setText(first.items!![i].answers[g]) }
            activity.findViewById<View>(R.id.doneActionButton).performClick()
            idle(15_000)
        }

        val list = results(activity).requireView().findViewById<ListView>(R.id.resultListView)
        // The five reports plus two further rows.
        assertEquals(5 + 2, list.adapter.count)
        // A gaps answer is listed as its answers joined by spaces.
        assertEquals(first.items!![0].answers.joinToString(" "), texts(list, R.id.answerTextView).first())
        assertEquals(listOf("Perfect!"), texts(list, R.id.scoreMessageTextView))

        // The list creates views only for rows in view, so it is scrolled to the last row, which
        // holds the button.
        list.setSelection(list.adapter.count - 1)
        idle(100)
        views(list, Button::class.java).single { it.id == R.id.moreExercisesButton }.performClick()
        idle(3000)
        assertTrue((ShadowDialog.getLatestDialog() as RatingDialog).isShowing)
        val second = exercise(activity)
        // A new fragment for the same pack, with progress back at 0/5.
        assertNotSame(first, second)
        assertEquals("P9", second.packId)
        assertEquals("0/5", progress(activity))
    }

    @Test
    fun resultsListStaysEmptyWhenTheAppWasNotInstalledFromThePlayStore() {
        val activity = start("P3")
        val fragment = exercise(activity) as MultipleChoiceExerciseFragment
        for (i in 0 until 5) {
            touch(views(activity.window.decorView, Button::class.java).first { it.text.toString() == fragment.items!![i].answers[0] })
            // Without installedFromPlayStore the progress is written with spaces, as 1 / 5.
            assertEquals("${i + 1} / 5", progress(activity))
            idle(10_000)
        }
        // The results list gets no adapter, so it shows no rows.
        assertNull(results(activity).requireView().findViewById<ListView>(R.id.resultListView).adapter)
    }
}

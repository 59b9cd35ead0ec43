/*
 * Robolectric unit tests that pin down exercise rules: how items are read from XML, how a random
 * deck is drawn and how a multiple-choice answer is graded and coloured. They also cover how the
 * device language is named, which message a score gets and how stored answers are counted. Most
 * tests call the parser, model, adapter or DAO directly on inline XML or plain values.
 */
package com.ralnetor.christianpepino.ralnetor

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import androidx.core.content.ContextCompat
import com.ralnetor.christianpepino.ralnetor.data.Adapter.ResultAdapter
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ConjugationExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.MultipleChoiceItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.MultipleChoiceExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Room.Entities.UserAnswer
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import com.ralnetor.christianpepino.ralnetor.fragment.MultipleChoiceExerciseFragment
import com.ralnetor.christianpepino.ralnetor.helpers.LocalizationHelper
import com.ralnetor.christianpepino.ralnetor.ui.activity.ExerciseSessionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.w3c.dom.Node
import java.util.Locale
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
class ExerciseRulesTest {
    /**
     * The activity is only instantiated, never taken through its lifecycle; it serves as the
     * Context for parsing and for the adapter.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).get()

    private fun exercise(xml: String): Node =
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml.byteInputStream()).documentElement

    /**
     * Pairs each coloured span's text with its colour int, so one check covers both which word is
     * coloured and how.
     */
    private fun coloured(text: Spanned) = text.getSpans(0, text.length, ForegroundColorSpan::class.java)
        .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() to it.foregroundColor }

    @Test
    fun multipleChoiceItemsTakeTheirOwnAlternativesOrTheExercises() {
        val node = exercise("""<exercise id="e" type="1"><wording><en>W</en></wording>
            <alternatives><a>soy</a><a>eres</a><a>es</a></alternatives>
            <items>
              <item id="a"><content>Yo _ aquí</content><answer><solution>soy</solution></answer><translations><en>I am here</en></translations></item>
              <item id="b"><content>Tú _</content><alternatives><a>eres</a><a>estás</a></alternatives><answer><solution>eres</solution></answer></item>
            </items></exercise>""")
        assertEquals(listOf("soy", "eres", "es"), MultipleChoiceExercise(node).defaultAlternatives)
        val items = XMLParser.items(activity, node).map { it as MultipleChoiceItem }
        assertEquals(listOf("soy", "eres", "es"), items[0].alternatives)
        assertEquals(listOf("soy"), items[0].answers)
        assertEquals("I am here", items[0].translations!!["en"])
        assertEquals(listOf("eres", "estás"), items[1].alternatives)
    }

    @Test
    fun gapsItemsTakeTheirAnswersOrSplitTheSentenceIntoGaps() {
        // Item g lists its gaps under answers; item s has one solution, whose words become the
        // gaps and replace its content.
        val node = exercise("""<exercise id="e" type="2"><wording><en>W</en></wording><items>
              <item id="g"><content>_ y _</content><guidance>(números)</guidance>
                <answers><answer><solution>uno</solution></answer><answer><solution>dos</solution></answer></answers></item>
              <item id="s"><content>ignored</content><answer><solution>Comemos a_las dos</solution></answer></item>
            </items></exercise>""")
        val (gaps, sentence) = XMLParser.items(activity, node)
        assertEquals(listOf("uno", "dos"), gaps.answers)
        assertEquals("(números)", gaps.guidance)
        // An underscore joins words into one gap: a_las is a single answer, shown as "a las",
        // giving three gaps and the content "_ _ _".
        assertEquals(listOf("Comemos", "a las", "dos"), sentence.answers)
        assertEquals("_ _ _", sentence.content)
        // Guidance lists the words with underscores kept, separated by " / ", in an order the test
        // does not fix, hence the sorting.
        assertEquals(listOf("Comemos", "a_las", "dos").sorted(), sentence.guidance!!.split(" / ").sorted())
    }

    @Test
    fun conjugationItemsTakeOneAnswerPerSectionElement() {
        // The second answer is bare text with no solution element, and it is still read.
        val node = exercise("""<exercise id="e" type="4"><wording><en>W</en></wording>
            <sections><section name="Presente"><element>yo</element><element>tú</element></section></sections>
            <items><item id="c"><content>hablar</content>
              <answers><section><answer><solution>hablo</solution></answer><answer>hablas</answer></section></answers></item></items></exercise>""")
        val conjugation = ConjugationExercise(node)
        assertEquals(listOf("yo", "tú"), conjugation.sectionElements)
        assertEquals("Presente", conjugation.sectionTitle)
        // One answer per section element: hablo for yo, hablas for tú.
        assertEquals(listOf("hablo", "hablas"), XMLParser.items(activity, node).single().answers)
    }

    @Test
    fun aDeckMixesInItemsAnsweredRightOnceThePackHasEnoughOfThem() {
        val items = (0 until 40).joinToString("") { "<item id=\"i$it\"><content>_</content><answers><a><s>x</s></a></answers></item>" }
        val node = exercise("""<exercise id="e" type="2"><wording><en>W</en></wording><items>$items</items></exercise>""")
        storeAnswers("w", "i0", "i1", "i2", "i3")
        // 4 right answers are more than half a deck of 7, so 15 % of it (one item) comes from them
        repeat(20) {
            val deck = XMLParser.randomNItems(activity, node, "w", 7).map { it.id }
            assertEquals(7, deck.toSet().size)
            assertTrue(deck.any { it in listOf("i0", "i1", "i2", "i3") })
        }
        // a deck larger than the exercise holds every item once
        assertEquals(40, XMLParser.randomNItems(activity, node, "w", 50).distinctBy { it.id }.size)
    }

    @Test
    fun multipleChoiceReportsColourTheAnswerInTheSentence() {
        val intent = Intent(activity, ExerciseSessionActivity::class.java).putExtra("packId", "P3")
        val session = Robolectric.buildActivity(ExerciseSessionActivity::class.java, intent).setup().get()
        // The cast requires pack P3 to open a multiple-choice exercise.
        val fragment = session.supportFragmentManager.findFragmentByTag("exerciseFragment") as MultipleChoiceExerciseFragment
        val colour = { id: Int -> ContextCompat.getColor(session, id) }

        // The arguments are content, correct answer and user's answer; each answer fills the gap
        // to build correctAnswer and userInput.
        val wrong = fragment.generateReport("Yo _ aquí", "estoy", "soy")
        assertFalse(wrong.isCorrect)
        assertEquals("Yo estoy aquí", wrong.correctAnswer.toString())
        // The correct word is grey; the user's word is red when wrong and green when right.
        assertEquals(listOf("estoy" to colour(R.color.GrammDarkGray)), coloured(wrong.correctAnswer))
        assertEquals("Yo soy aquí", wrong.userInput.toString())
        assertEquals(listOf("soy" to colour(R.color.GrammRed)), coloured(wrong.userInput))
        assertEquals(listOf("estoy" to colour(R.color.GrammGreen)), coloured(fragment.generateReport("Yo _ aquí", "estoy", "estoy").userInput))

        // A dash matches a blank answer, an empty answer accepts any choice, and case must match.
        assertTrue(fragment.isAnswerCorrect("-", " "))
        assertTrue(fragment.isAnswerCorrect("anything", ""))
        assertFalse(fragment.isAnswerCorrect("Soy", "soy"))
    }

    @Test
    fun translationsFollowTheDevicesLanguage() {
        val default = Locale.getDefault()
        // The default locale is process-wide, so finally restores it for the tests that follow.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE)
        try {
            // Language and country are joined by a hyphen: zh and CN give zh-CN.
            assertEquals("zh-CN", LocalizationHelper.userLanguageBestGuess())
        } finally {
            Locale.setDefault(default)
        }
    }

    @Test
    fun scoresFallIntoTheirMotivationalBands() {
        val adapter = ResultAdapter(activity, ArrayList())
        // 2 of 5 is the top of the lowest band, 3 of 5 the top of the next
        assertEquals("You need to study some more", adapter.motivationalTextForScore(2f / 5))
        assertEquals("That was decent", adapter.motivationalTextForScore(3f / 5))
        // 0.9 already counts as Well done and 0.95 as Perfect, so that band begins above 0.9 and
        // no later than 0.95.
        assertEquals("Well done!", adapter.motivationalTextForScore(9f / 10))
        assertEquals("Perfect!", adapter.motivationalTextForScore(19f / 20))
        // NaN, as 0f / 0 gives, falls in no band and yields an empty message.
        assertEquals("", adapter.motivationalTextForScore(Float.NaN))
    }

    @Test
    fun answerCountsAreDistinctCorrectAndPerPack() {
        val dao = RalneTorApplication.database!!.userAnswerDao()
        dao.insertAll(UserAnswer("i1", "p", true), UserAnswer("i1", "p", true), UserAnswer("i2", "p", false), UserAnswer("i3", "q", true))
        // The duplicate i1 counts once and i2 is wrong, so the distinct count is 1.
        assertEquals(1, dao.getUniqueCorrectAnswerCountForPack("p"))
        assertEquals(listOf("i1"), dao.getAllDistinctWithPackId("p", true))
        assertEquals(listOf("i2"), dao.getAllDistinctWithPackId("p", false))
        // Without the distinct filter every row counts: three rows for p, two of them right.
        assertEquals(3, dao.getAllWithPackId("p").size)
        assertEquals(2, dao.getAllWithPackId("p", true).size)
    }
}

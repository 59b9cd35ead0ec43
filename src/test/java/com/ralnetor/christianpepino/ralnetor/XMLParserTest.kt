/*
 * Tests XMLParser against a small XML document held in memory. Before each test, setup parses the
 * triple-quoted content into XMLParser.doc, a shared static field, and builds a Robolectric
 * Activity that each lookup is given. After each test, teardown sets doc back to null. The tests
 * check what the parser reads from that document: groups, topics, packs, exercises, lessons and
 * the css, plus default values and how English texts are turned into resource names.
 */
package com.ralnetor.christianpepino.ralnetor

import android.app.Activity
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.GapsExercise
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import javax.xml.parsers.DocumentBuilderFactory

@RunWith(RobolectricTestRunner::class)
class XMLParserTest {
    /**
     * The fixture holds several edge cases: group g2 has no topics, pack p1 lacks itemsPerSession,
     * purchasable is 1 once and 2 once, an XML comment sits between items, and the English texts
     * carry punctuation, a hyphen and an umlaut.
     */
    private val content = """
        <root>
          <groups>
            <group id="g1">
              <name><en>First Group</en><es>Primer grupo</es></name>
              <topics>
                <topic id="t1">
                  <name>Topic one</name>
                  <image>two words</image>
                  <description><en>Don't stop, Mädchen (now)!</en></description>
                  <lessons><id>a</id><id>b</id></lessons>
                  <packs>
                    <pack id="p1" purchasable="1">
                      <name><en>Pack one</en></name>
                      <description><en>Is it: yes/no?</en></description>
                      <exercises><exercise id="e1" type="5"><wording><en>Order-the words</en></wording>
                        <items><item id="i1"/> <!-- not an item --> <item id="i2"/></items>
                      </exercise></exercises>
                    </pack>
                    <pack id="p2" purchasable="2" itemsPerSession="3">
                      <name><en>Pack two</en></name>
                      <description><en>Two</en></description>
                      <exercises><exercise id="e2" type="1"><name>3</name><wording><en>W</en></wording><items><item id="i3"/></items></exercise></exercises>
                    </pack>
                  </packs>
                </topic>
              </topics>
            </group>
            <group id="g2"><name><en>Second</en></name><topics/></group>
          </groups>
          <lessons>
            <css>body {}</css>
            <lesson lessonId="b"><html><en>English</en><es>Español</es></html></lesson>
          </lessons>
        </root>"""

    private lateinit var activity: Activity

    @Before
    fun ownContent() {
        // XMLParser.doc is replaced before each test, so every lookup in the tests reads this
        // fixture.
        XMLParser.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(content.byteInputStream())
        activity = Robolectric.buildActivity(Activity::class.java).get()
    }

    @After
    fun appContent() {
        // Clearing the shared field keeps this fixture from reaching any later user of XMLParser.
        XMLParser.doc = null
    }

    @Test
    fun groupsTopicsAndPacksAreReadWithTheirAttributes() {
        val groups = XMLParser.groups(activity)
        assertEquals(listOf("g1", "g2"), groups.map { it.id })
        assertEquals("First Group", groups[0].name["en"])
        assertEquals("Primer grupo", groups[0].name["es"])
        // An empty topics element should give an empty list, not an error.
        assertTrue(XMLParser.topics(activity, groups[1].node).isEmpty())

        val topic = XMLParser.topics(activity, groups[0].node).single()
        assertEquals("Topic one", topic.name)
        // The space in "two words" is expected to become an underscore.
        assertEquals("two_words", topic.imageName)
        assertEquals("b", topic.lessonId)
        assertEquals("t1", XMLParser.topicWithId("t1", activity).id)

        val packs = XMLParser.packs(topic.node)
        // Only the two item elements count; the XML comment between them does not.
        assertEquals(2, packs[0].nOfItems)
        // p1 has no itemsPerSession attribute, so 20 is expected as the default.
        assertEquals(20, packs[0].itemsPerSession)
        assertEquals(3, packs[1].itemsPerSession)
        assertTrue(packs[0].purchasable)
        // purchasable="1" gives true and purchasable="2" gives false.
        assertFalse(packs[1].purchasable)
        assertEquals("p2", XMLParser.packWithId("p2", activity).id)
        // The exercise with type="5" is expected to be a GapsExercise.
        assertTrue(XMLParser.exercise(activity, packs[0].node) is GapsExercise)
        assertEquals(3, XMLParser.exercise(activity, packs[1].node)!!.emptyGapSize)
        // The total is 3 across all packs: 2 items in p1 plus 1 in p2.
        assertEquals(3, XMLParser.totalItemCount(activity))
    }

    @Test
    fun englishTextsBecomeResourceNames() {
        val topic = XMLParser.topicWithId("t1", activity)
        // From "Don't stop, Mädchen (now)!": the apostrophe, comma, parentheses and "!" are
        // dropped, spaces become underscores, and "ä" becomes "ae".
        assertEquals("Dont_stop_Maedchen_now", topic.description)
        val pack = XMLParser.packs(topic.node)[0]
        assertEquals("Pack_one", pack.name)
        // The colon, slash and question mark are dropped, so "yes/no" becomes "yesno".
        assertEquals("Is_it_yesno", pack.description)
        // The hyphen in "Order-the" becomes an underscore, the same as a space does.
        assertEquals("Order_the_words", XMLParser.exercise(activity, pack.node)!!.wording)
    }

    @Test
    fun lessonsAreFoundByLessonIdAndTheCssIsShared() {
        val lesson = XMLParser.lessonWithId("b", activity)
        // The lesson's html is keyed by each language element's tag name.
        assertEquals(mapOf("en" to "English", "es" to "Español"), lesson.html)
        // The css comes from the single css element under lessons and is not tied to any lesson.
        assertEquals("body {}", XMLParser.css())
    }
}

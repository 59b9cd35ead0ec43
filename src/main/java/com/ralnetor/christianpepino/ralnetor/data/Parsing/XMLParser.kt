/*
 * Parses a bundled XML raw resource into one DOM Document kept in the companion object, then walks
 * or queries it to build the app's model objects. Each method that takes an Activity calls
 * initializeDb first so the document is loaded. packs and css do not, so they depend on an earlier
 * call having loaded it. Callers descend root/groups/group, then topics/topic, packs/pack,
 * exercises/exercise and items/item, handing a node from one level to the next. The numeric type
 * attribute of an exercise selects both its Exercise subclass and its Item subclass, and
 * randomNItems mixes items named by the answer database with random ones.
 */
package com.ralnetor.christianpepino.ralnetor.data.Parsing

import android.app.Activity
import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.R
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.ConjugationExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Exercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.GapsExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.ConjugationItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.GapsItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.Item
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.MultipleChoiceItem
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.MultipleChoiceExercise
import com.ralnetor.christianpepino.ralnetor.data.Model.Group
import com.ralnetor.christianpepino.ralnetor.data.Model.Lesson
import com.ralnetor.christianpepino.ralnetor.data.Model.Pack
import com.ralnetor.christianpepino.ralnetor.data.Model.Topic
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathExpressionException
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Document
import org.w3c.dom.Element
import org.w3c.dom.Node
import org.w3c.dom.NodeList

/**
 * Has no instance state; every member lives in the companion object, so all callers share the same
 * parsed document.
 */
class XMLParser {
    companion object {
        /**
         * Stays null until initializeDb parses the resource; once set, it is never reloaded or
         * cleared.
         */
        var doc: Document? = null

        /**
         * Parses only while doc is null, so repeated calls do no work; use closes the resource
         * stream even if parse throws, and a failed parse leaves doc null.
         */
        fun initializeDb(context: Activity) {
            if (doc == null) {
                val dbf = DocumentBuilderFactory.newInstance()
                val db = dbf.newDocumentBuilder()
                context.resources.openRawResource(R.raw.ralnetor).use { instr ->
                    doc = db.parse(instr)
                }
            }
        }

        /**
         * Maps each direct element child's tag name to its textContent, skipping text, comment and
         * whitespace nodes. A repeated tag keeps the last value, for example <a>x</a><a>y</a>
         * gives a=y, and nested elements contribute their concatenated text.
         */
        fun hashMapOfChildStringNodes(superNode: Node): HashMap<String, String> {
            val hashMap = HashMap<String, String>()
            for (i in 0..(superNode.childNodes.length - 1)) {
                val node = superNode.childNodes.item(i)
                if (node.nodeType != Node.ELEMENT_NODE) continue
                val element = node as Element
                hashMap[element.tagName] = element.textContent
            }
            return hashMap
        }

        /**
         * Builds a key from the first direct <en> child's text. Spaces and hyphens become
         * underscores, lower-case umlauts are spelled out, and the listed punctuation is removed,
         * so "Hello, world!" becomes "Hello_world". Returns an empty string when there is no <en>
         * child.
         */
        fun keyChildOfNode(superNode: Node): String {
            val hashMap = HashMap<String, String>()
            for (i in 0..(superNode.childNodes.length - 1)) {
                val node = superNode.childNodes.item(i)
                if (node.nodeType != Node.ELEMENT_NODE) continue
                val element = node as Element
                if (element.tagName == "en") {
                    return element.textContent
                            .replace(" ", "_")
                            .replace(",", "")
                            .replace("?", "")
                            .replace("/", "")
                            .replace("!", "")
                            .replace("ä", "ae")
                            .replace("ö", "oe")
                            .replace("ü", "ue")
                            .replace(":", "")
                            .replace("-", "_")
                            .replace("'", "")
                            .replace("(", "")
                            .replace(")", "")
                            .replace("\"", "")
                }
            }
            return ""
        }

        /**
         * Collects the textContent of direct element children in document order; duplicates and
         * empty strings are kept.
         */
        fun arrayListOfChildStringNodes(superNode: Node): ArrayList<String> {
            val arrayList = ArrayList<String>()
            for (i in 0..(superNode.childNodes.length - 1)) {
                val node = superNode.childNodes.item(i)
                if (node.nodeType != Node.ELEMENT_NODE) continue
                val element = node as Element
                arrayList.add(element.textContent)
            }
            return arrayList
        }

        /**
         * Only group elements under a groups element under the root element are used; other nodes
         * at each level are skipped, and several groups sections are joined in document order.
         * doc!! relies on initializeDb having succeeded.
         */
        fun groups(context: Activity): ArrayList<Group> {
            initializeDb(context)
            val mutGroups = mutableListOf<Group>()


            for (i in 0..(doc!!.childNodes.length - 1)) {
                val node = doc!!.childNodes.item(i)
                if (node.nodeName != "root") continue
                for(n in 0..node.childNodes.length-1) {
                    val groupNode = node.childNodes.item(n)
                    if(groupNode.nodeName != "groups") continue

                    for(j in 0..groupNode.childNodes.length-1) {
                        val nGroupNode = groupNode.childNodes.item(j)
                        if(nGroupNode.nodeName != "group") continue
                        mutGroups.add(Group(nGroupNode))
                    }
                }

            }

            return ArrayList<Group>(mutGroups)


        }

        /**
         * Reads topic elements from each topics child of parentNode; the result comes from
         * parentNode alone, not from doc.
         */
        fun topics(context: Activity, parentNode: Node): ArrayList<Topic> {
            initializeDb(context)
            val mutTopics = mutableListOf<Topic>()
            for (i in 0..(parentNode.childNodes.length - 1)) {
                val node = parentNode.childNodes.item(i)
                if (node.nodeName != "topics") continue
                for(n in 0..node.childNodes.length-1) {
                    val nodeLev1 = node.childNodes.item(n)
                    if(nodeLev1.nodeName != "topic") continue
                    mutTopics.add(Topic(nodeLev1))
                }
            }
            return ArrayList<Topic>(mutTopics)
        }

        /**
         * Does not call initializeDb because it only walks the given node's children, looking for
         * pack elements inside packs.
         */
        fun packs(parentNode: Node): ArrayList<Pack> {
            val mutablePacks = mutableListOf<Pack>()
            for(i in 0..(parentNode.childNodes.length - 1)) {
                val node = parentNode.childNodes.item(i)
                if(node.nodeName != "packs") continue
                for (n in 0..node.childNodes.length-1) {
                    val nodeLev1 = node.childNodes.item(n)
                    if (nodeLev1.nodeName != "pack") continue
                    mutablePacks.add(Pack(nodeLev1))
                }
            }
            return ArrayList(mutablePacks)
        }

        /**
         * Only the first exercises/exercise node under parentNode is used. Type 1 gives a multiple
         * choice exercise, 2 and 5 give gaps, and 4 gives conjugation. Any other type, or no
         * exercise at all, returns null. A missing type attribute throws NullPointerException, and
         * a non-numeric one throws NumberFormatException.
         */
        fun exercise(context: Activity, parentNode: Node): Exercise? {
            initializeDb(context)
            val xpath = XPathFactory.newInstance().newXPath()
            val exerciseNodeSet = xpath.evaluate("./exercises/exercise", parentNode, XPathConstants.NODESET) as NodeList?
            if (exerciseNodeSet != null && exerciseNodeSet.length > 0) {
                val exerciseNode = exerciseNodeSet.item(0)
                val type = exerciseNode.attributes.getNamedItem("type").nodeValue.toInt()
                if (type == 1) return MultipleChoiceExercise(exerciseNode)
                if (type == 2 || type == 5) return GapsExercise(exerciseNode)
                if (type == 4) return ConjugationExercise(exerciseNode)
            }

            return null
        }

        /**
         * Builds one item per items/item node in document order, using the same type mapping as
         * exercise. An unsupported type leaves item null, and the !! then throws instead of
         * returning a partial array.
         */
        @Throws(XPathExpressionException::class)
        fun items(context: Activity, exerciseNode: Node): Array<Item> {
            initializeDb(context)
            val xpFactory = XPathFactory.newInstance()
            val xpath = xpFactory.newXPath()
            val exerciseType = exerciseNode.attributes.getNamedItem("type").nodeValue.toInt()
            val itemNodeSet = xpath.evaluate("./items/item", exerciseNode, XPathConstants.NODESET) as NodeList

            var items = mutableListOf<Item>()
            for (i in 0..itemNodeSet.length - 1) {
                val itemNode = itemNodeSet.item(i)
                val item: Item? = when (exerciseType) {
                    1 -> MultipleChoiceItem(itemNode, xpFactory)
                    2 -> GapsItem(itemNode)
                    4 -> ConjugationItem(itemNode)
                    5 -> GapsItem(itemNode)
                    else -> null
                }
                items.add(item!!)
            }
            return items.toTypedArray()
        }

        /**
         * Builds a deck of at most nItems. If the pack's count of unique correct answers exceeds
         * half of nItems, a share of about 15% is first filled from item ids the answer DAO
         * returns for the pack. The rest is filled with random items whose id is not yet in the
         * deck. For example, nItems=20 and n=11 gives 11 > 10, so nWeak = (3.0).toInt() = 3; with
         * nItems=10 it gives 1.
         */
        fun randomNItems(context: Activity, exerciseNode: Node, packId: String, nItems: Int): Array<Item> {
            initializeDb(context)
            val xpFactory = XPathFactory.newInstance()
            val xpath = xpFactory.newXPath()
            var items = mutableListOf<Item>()

            val exerciseType = exerciseNode.attributes.getNamedItem("type").nodeValue.toInt()
            val itemNodeSet = xpath.evaluate("./items/item", exerciseNode, XPathConstants.NODESET) as NodeList

            // Throws if the application database has not been set.
            val db = RalneTorApplication.database!!
            val n = db.userAnswerDao().getUniqueCorrectAnswerCountForPack(packId).toDouble()
            var nWeak = 0
            // Below or at the threshold nWeak stays 0, and the whole deck is random.
            if(n > 0.5*nItems) {
                nWeak = (0.15*nItems.toDouble()).toInt()
            }

            if(nWeak > 0) {
                // Shuffled so that a different subset of ids fills the reserved share on each
                // call.
                val wordIds = db.userAnswerDao().getAllDistinctWithPackId(packId, true).shuffled()
                for(wordId in wordIds) {
                    // The limit is checked before each id, not each node, so every node matching
                    // that id is added.
                    if(items.size < nWeak) {
                        for (i in  0..itemNodeSet.length-1) {
                            val itemNode = itemNodeSet.item(i)!!
                            // A node without an id attribute throws here.
                            if(itemNode.attributes.getNamedItem("id").nodeValue == wordId) {
                                val item: Item? = when (exerciseType) {
                                    1 -> MultipleChoiceItem(itemNode, xpFactory)
                                    2 -> GapsItem(itemNode)
                                    4 -> ConjugationItem(itemNode)
                                    5 -> GapsItem(itemNode)
                                    else -> null
                                }
                                items.add(item!!)
                            }
                        }

                    }
                }
            }


            // Each node index is tried at most once, in random order, and i only moves forward. An
            // exercise with fewer items than nItems gives a shorter deck.
            val indices = (0..itemNodeSet.length - 1).shuffled()
            var i = 0
            while (items.size < nItems && i < indices.size) {
                val itemNode = itemNodeSet.item(indices[i])
                val item: Item? = when (exerciseType) {
                    1 -> MultipleChoiceItem(itemNode, xpFactory)
                    2 -> GapsItem(itemNode)
                    4 -> ConjugationItem(itemNode)
                    5 -> GapsItem(itemNode)
                    else -> null
                }
                // Compares ids against everything already in the deck, including items from the
                // reserved share, so an item chosen from the database is not added a second time.
                var alreadyInDeck = false
                for(prevItem in items) {
                    if(item!!.id == prevItem.id) alreadyInDeck = true
                }
                if(!alreadyInDeck) items.add(item!!)
                i += 1
            }
            // The final shuffle spreads the reserved items, which were added first, through the
            // deck.
            return items.shuffled().toTypedArray()
        }

        fun topicWithId(id: String, context: Activity): Topic {
            initializeDb(context)

            val xpath = XPathFactory.newInstance().newXPath()
            // id is bound as an XPath variable, not concatenated into the expression
            xpath.setXPathVariableResolver { name -> if (name.localPart == "id") id else null }
            // The //topic path searches every depth, and only the first match in document order is
            // used. With no match, item(0) yields null and that null is passed to Topic.
            val expr = xpath.evaluate("//topic[@id=\$id]", doc, XPathConstants.NODESET)

            val items = expr as NodeList
            val topicNode = items.item(0)

            return Topic(topicNode)
        }

        /**
         * Same lookup as topicWithId, applied to pack elements and their id attribute.
         */
        fun packWithId(id: String, context: Activity): Pack {
            initializeDb(context)
            val xpath = XPathFactory.newInstance().newXPath()
            xpath.setXPathVariableResolver { name -> if (name.localPart == "id") id else null }
            val expr = xpath.evaluate("//pack[@id=\$id]", doc, XPathConstants.NODESET)
            val items = expr as NodeList
            val packNode = items.item(0)
            return Pack(packNode)
        }

        fun lessonWithId(id: String, context: Activity): Lesson {
            initializeDb(context)
            val xpath = XPathFactory.newInstance().newXPath()
            xpath.setXPathVariableResolver { name -> if (name.localPart == "id") id else null }
            // Lessons are matched on their lessonId attribute rather than id.
            val expr = xpath.evaluate("//lesson[@lessonId=\$id]", doc, XPathConstants.NODESET)
            val items = expr as NodeList
            val lessonNode = items.item(0)
            return Lesson(lessonNode)
        }


        /**
         * count(//item) counts item elements at every depth across the whole document. The string
         * result, such as "42", is converted with toInt, and an empty document gives "0".
         */
        fun totalItemCount(context: Activity): Int {
            initializeDb(context)
            val xpath = XPathFactory.newInstance().newXPath()
            return xpath.evaluate("count(//item)", doc).toInt()
        }

        /**
         * Reads the text of root/lessons/css and needs doc to have been loaded by an earlier call.
         * If there is no such element, the NODE result is null and the cast throws.
         */
        fun css(): String {
            val xpath = XPathFactory.newInstance().newXPath()
            val expr = xpath.evaluate("./root/lessons/css", doc, XPathConstants.NODE)
            return (expr as Node).textContent
        }


    }
}

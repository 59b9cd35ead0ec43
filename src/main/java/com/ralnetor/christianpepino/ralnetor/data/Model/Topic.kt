/*
 * Reads a topic from its XML element in init: id from the id attribute, name and image from child
 * text, description through XMLParser.keyChildOfNode, and lessonId from an id child of lessons.
 * getProgress later relates the user's stored answers to the item counts of this topic's packs.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model

import com.ralnetor.christianpepino.ralnetor.RalneTorApplication
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

import org.w3c.dom.Node

data class Topic(override var node: Node) : NodeAssociation {
    lateinit var name: String
    val id: String
    lateinit var description: String
    lateinit var imageName: String
    lateinit var lessonId: String

    init {
        id = node.attributes.getNamedItem("id").nodeValue
        for (i in 0 until node.childNodes.length) {
            if (node.childNodes.item(i).nodeName == "name") {
                name = node.childNodes.item(i).textContent
            }
            if (node.childNodes.item(i).nodeName == "image") {
                // Spaces become underscores so the value can be looked up as a resource name, e.g.
                // "past tense" becomes "past_tense".
                imageName = node.childNodes.item(i).textContent.replace(" ", "_")
            }
            if (node.childNodes.item(i).nodeName == "description") {
                description = XMLParser.keyChildOfNode(node.childNodes.item(i))
            }
            // If lessons holds several id children the last one wins; with none, lessonId stays
            // unset and reading it throws.
            if (node.childNodes.item(i).nodeName == "lessons") {
                for (j in 0 until node.childNodes.item(i).childNodes.length) {
                    if (node.childNodes.item(i).childNodes.item(j).nodeName == "id") {
                        lessonId = node.childNodes.item(i).childNodes.item(j).textContent
                    }
                }
            }
        }
    }

    /**
     * Runs one database query per pack on each call, and the adapter calls it on every bind.
     * RalneTorApplication.database must be set first or the !! throws.
     */
    fun getProgress(): Float {
        val packs = XMLParser.packs(node)
        var nItems = 0

        var totalNItems = 0
        for (pack in packs) {
            totalNItems += pack.nOfItems
            nItems += RalneTorApplication.database!!.userAnswerDao()
                    .getUniqueCorrectAnswerCountForPack(pack.id)
        }
        // With 30 unique correct answers over packs holding 60 items this returns 0.5; if the
        // packs count no items, Float division gives NaN instead of throwing.
        return nItems.toFloat() / totalNItems
    }

}

/*
 * Base parser for an exercise XML node: it reads the wording, the id attribute and an optional
 * numeric name child, and subclasses extend this in their own init blocks.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node

open class Exercise(val node: Node) {

    val wording: String
    val id: String
    var emptyGapSize: Int? = null

    init {
        val xPath = XPathFactory.newInstance().newXPath()

        val nameElement = xPath.evaluate("./name", node, XPathConstants.NODE) as? Node

        // A name child is parsed as an integer, so non-numeric text throws NumberFormatException.
        if (nameElement != null) {
            emptyGapSize = nameElement.textContent.toInt()
        }

        val wordingElement = xPath.evaluate("./wording", node, XPathConstants.NODE) as Node

        wording = XMLParser.keyChildOfNode(wordingElement)

        val idAttr = node.attributes.getNamedItem("id")
        id = idAttr.nodeValue

    }

}

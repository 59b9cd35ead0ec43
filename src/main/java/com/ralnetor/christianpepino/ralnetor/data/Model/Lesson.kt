/*
 * Wraps a lesson element and turns its html child, found with the XPath ./html, into a string map.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

import java.util.HashMap

import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

import org.w3c.dom.Node

data class Lesson(override var node:Node) : NodeAssociation {
    val html: HashMap<String,String>
    init {
        val xPath = XPathFactory.newInstance().newXPath()
        // evaluate returns null when no html child exists, so the cast throws.
        val htmlNode:Node = xPath.evaluate("./html", node, XPathConstants.NODE) as Node
         html = XMLParser.hashMapOfChildStringNodes(htmlNode)
    }
}

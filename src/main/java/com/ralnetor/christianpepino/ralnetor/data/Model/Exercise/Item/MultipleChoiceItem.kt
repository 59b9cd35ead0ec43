/*
 * Parses a multiple-choice item. Alternatives come from the item's own alternatives child or,
 * failing that, from the alternatives child two levels up. The answer is the text of the first
 * element inside the item's answer child.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node

/**
 * The XPath factory is supplied by the caller and used only for the fallback lookup.
 */
class MultipleChoiceItem(val itemNode: Node, factory: XPathFactory): Item(itemNode) {


    var alternatives: ArrayList<String>

    init {

        val xPath = factory.newXPath()

        var answerElement: Node? = null
        var alternativesContainer: ArrayList<String>? = null
        for (i in 0..itemNode.childNodes.length - 1) {

            val childNode = itemNode.childNodes.item(i)

            if(childNode.nodeName == "alternatives") {
                alternativesContainer = XMLParser.arrayListOfChildStringNodes(childNode)
            }

            if(childNode.nodeName == "answer") {
                answerElement = childNode
            }
        }

        // The fallback cast fails when the grandparent node has no alternatives child either.
        if (alternativesContainer == null){
            val exerciseNodeAlternative =
                xPath.evaluate("./alternatives",
                    itemNode.parentNode.parentNode,
                    XPathConstants.NODE) as Node
            alternativesContainer = XMLParser.arrayListOfChildStringNodes(exerciseNodeAlternative)
        }

        alternatives = alternativesContainer!!

        // Without an answer child the !! throws; with several, the last one is used.
        if (answerElement!!.nodeType == Node.ELEMENT_NODE) {
            var answer: String? = null
            for (l in 0..answerElement.childNodes.length - 1) {
                val innerChild = answerElement.childNodes.item(l)
                if (answer == null && innerChild.nodeType == Node.ELEMENT_NODE) {
                    answer = innerChild.textContent
                }
            }
            answers.add(answer!!)
        }

    }

}

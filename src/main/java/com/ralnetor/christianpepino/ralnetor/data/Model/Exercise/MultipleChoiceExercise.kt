/*
 * Adds to Exercise the exercise-level alternatives list, read with a fresh XPath from the node's
 * direct alternatives child.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory
import org.w3c.dom.Node

class MultipleChoiceExercise(val exerciseNode: Node): Exercise(exerciseNode) {

    /**
     * Stays null, rather than empty, when the node has no alternatives child.
     */
    var defaultAlternatives: ArrayList<String>? = null

    init{

        val xPath = XPathFactory.newInstance().newXPath()

        val alternativesContainer = xPath.evaluate("./alternatives", exerciseNode, XPathConstants.NODE) as? Node

        if (alternativesContainer !=null) {
            defaultAlternatives = XMLParser.arrayListOfChildStringNodes(alternativesContainer)
        }

    }

}

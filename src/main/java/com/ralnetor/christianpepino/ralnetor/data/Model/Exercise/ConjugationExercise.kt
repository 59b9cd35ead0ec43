/*
 * Reads a conjugation exercise from its XML node, on top of the parsing done in Exercise. It walks
 * each sections child, takes each section's name attribute as the title and gathers the text of
 * every element child into one flat list.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

import org.w3c.dom.Attr
import org.w3c.dom.Node

class ConjugationExercise(val exerciseNode: Node): Exercise(exerciseNode) {

    var sectionElements: ArrayList<String> = ArrayList()
    var sectionTitle: String? = null

    init {

        for (i in 0..exerciseNode.childNodes.length - 1) {

            val childNode = exerciseNode.childNodes.item(i)
            if(childNode.nodeName == "sections") {

                val sectionsNode = childNode

                for (l in 0..sectionsNode.childNodes.length - 1) {
                    val sectionNode = sectionsNode.childNodes.item(l)
                    if (sectionNode.nodeName == "section") {

                        // Each section overwrites the title, so after init it holds the last
                        // section's name. Elements from all sections share one list. A section
                        // without a name attribute makes this cast fail.
                        val titleAttr = sectionNode.attributes.getNamedItem("name") as Attr
                        sectionTitle = titleAttr.value
                        for (m in 0..sectionNode.childNodes.length - 1) {
                            val elem = sectionNode.childNodes.item(m)
                            if (elem.nodeName == "element") {
                                sectionElements.add(elem.textContent)
                            }
                        }

                    }
                }
            }
        }

    }

}

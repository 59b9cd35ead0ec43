/*
 * Parses a conjugation item on top of Item. After the base init has set content and the empty
 * answers list, this init finds the answers child and appends one string per answer element across
 * all its sections, in document order.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item

import org.w3c.dom.Node

class ConjugationItem(val itemNode: Node): Item(itemNode) {

    init {
        var answersNode: Node? = null
        for (i in 0..itemNode.childNodes.length - 1) {

            val childNode = itemNode.childNodes.item(i)

            if(childNode.nodeName == "answers"){
                answersNode = childNode
            }
        }

        // If several answers children exist, the last one is used; with none, the !! throws
        // NullPointerException.
        for (i in 0..answersNode!!.childNodes.length - 1) {

            val sectionNode = answersNode.childNodes.item(i)

            if(sectionNode.nodeName == "section") {

                for (k in 0..sectionNode.childNodes.length - 1) {
                    val childNode = sectionNode.childNodes.item(k)
                    if (childNode.nodeName == "answer" && childNode.nodeType == Node.ELEMENT_NODE) {
                        // now navigating through the solution node
                        var solution: String? = null
                        // Only the first two children are checked, which allows for one whitespace
                        // text node before the solution element in indented XML. For example, an
                        // answer holding a line break and then <solution>hablo</solution> has the
                        // solution as child 1.
                        for (l in 0..1) {
                            val solutionOrEmptyNode = childNode.childNodes.item(l)
                            if (solutionOrEmptyNode != null &&
                                solutionOrEmptyNode.nodeName == "solution" &&
                                solutionOrEmptyNode.nodeType == Node.ELEMENT_NODE) {
                                    for (m in 0..1) {
                                            val textNode = solutionOrEmptyNode.childNodes.item(m)
                                            if (textNode != null &&
                                                textNode.nodeType == Node.TEXT_NODE) {
                                                    solution = textNode.textContent
                                            }
                                    }

                            }
                        }
                        // Without a solution element, the answer's own text among its first two
                        // children is used, so <answer>hablo</answer> adds hablo.
                        if (solution != null) {
                            answers.add(solution)
                        } else {
                            for (n in 0..1) {
                                val textNode = childNode.childNodes.item(n)
                                if (textNode != null &&
                                    textNode.nodeType == Node.TEXT_NODE) {
                                        answers.add(textNode.textContent)
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}

/*
 * Parses a gaps item on top of Item in one of two ways. With an answers child, each answer element
 * gives one expected string. Without it, each answer's solution sentence is turned into word gaps,
 * shuffled word hints and one expected answer per word.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item

import org.w3c.dom.Node

class GapsItem(val itemNode: Node): Item(itemNode) {



    init {
        var answersNode: Node? = null
        for (i in 0..itemNode.childNodes.length - 1) {

            val childNode = itemNode.childNodes.item(i)

            if(childNode.nodeName == "answers"){
                answersNode = childNode
            }
        }

        // In this form, the content and guidance that Item's init read from the XML are replaced
        // by values built from the solution. A later solution replaces them again, while its words
        // keep adding to answers.
        if (answersNode == null){

            for (i in 0..itemNode.childNodes.length - 1) {

                val childNode = itemNode.childNodes.item(i)
                if(childNode.nodeName == "answer") {
                    for (l in 0..childNode.childNodes.length - 1) {
                        val solutionNode = childNode.childNodes.item(l)
                        if (solutionNode.nodeName == "solution") {
                            val sentenceSolution: String = solutionNode.textContent
                            val wordsArray = sentenceSolution.split(" ").toTypedArray()
                            val shuffledArray = wordsArray.copyOf()
                            shuffledArray.shuffle()
                            var contentString = StringBuilder()
                            var guidanceString = StringBuilder()
                            for (word in wordsArray) {
                                contentString.append("_ ")
                                // Underscores join words that form one gap: for ice_cream is, the
                                // answers are ice cream and is, while the hint still shows
                                // ice_cream.
                                answers.add(word.replace("_", " "))
                            }
                            for (word in shuffledArray) {
                                guidanceString.append(word)
                                guidanceString.append(" / ")
                            }
                            if (contentString.length > 0) {
                                contentString.setLength(contentString.length -1)
                                guidanceString.setLength(guidanceString.length -3)
                            }
                            this.guidance = guidanceString.toString()
                            this.content = contentString.toString()
                        }

                    }
                }
            }

        } else {
            for (i in 0..answersNode.childNodes.length - 1) {

                val childNode = answersNode.childNodes.item(i)
                var answer: String? = null
                if (childNode.nodeType == Node.ELEMENT_NODE) {
                    for (l in 0..childNode.childNodes.length - 1) {
                        val innerChild = childNode.childNodes.item(l)
                        // Only the first element child counts; an answer element with none makes
                        // the !! below throw.
                        if (answer == null && innerChild.nodeType == Node.ELEMENT_NODE) {
                            answer = innerChild.textContent
                        }
                    }
                    answers.add(answer!!)
                }

            }
        }

    }

}

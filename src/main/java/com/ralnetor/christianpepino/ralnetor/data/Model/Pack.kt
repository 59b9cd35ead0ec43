/*
 * Reads a pack from its XML element in init: name and description through
 * XMLParser.keyChildOfNode, id, itemsPerSession and purchasable from attributes, and nOfItems by
 * counting item elements under exercises. Topic.getProgress sums nOfItems over a topic's packs as
 * its denominator.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

import org.w3c.dom.Node

data class Pack(override var node:Node) : NodeAssociation {
    val id: String
    /**
     * Left unset, and throwing on read, when the element has no name or description child; a
     * repeated child overwrites the earlier value.
     */
    lateinit var name: String
    lateinit var description: String
    val itemsPerSession: Int
    val purchasable: Boolean
    /**
     * Declared above init, so it is already 0 when the loop below starts adding to it.
     */
    var nOfItems: Int = 0
    init {
        for (i in 0 until node.childNodes.length) {
            if (node.childNodes.item(i).nodeName == "name") {
                name = XMLParser.keyChildOfNode(node.childNodes.item(i))
            }
            if (node.childNodes.item(i).nodeName == "description") {
                description = XMLParser.keyChildOfNode(node.childNodes.item(i))
            }

            // Counts along exercises > exercise > items > item; two exercise elements each holding
            // items with three item children give nOfItems = 6. Item elements outside that path
            // are not counted.
            if (node.childNodes.item(i).nodeName == "exercises") {
                for (e in 0 until node.childNodes.item(i).childNodes.length) {
                    if (node.childNodes.item(i).childNodes.item(e).nodeName ==
                        "exercise") {
                        // count items on exercises
                        for (s in 0 until
                                node.childNodes.item(i).childNodes.item(e).childNodes.length) {
                            if (node.childNodes.item(i)
                                    .childNodes
                                    .item(e)
                                    .childNodes
                                    .item(s).nodeName == "items") {
                                for (it in 0 until node.childNodes.item(i)
                                    .childNodes
                                    .item(e)
                                    .childNodes
                                    .item(s)
                                    .childNodes.length) {
                                    // The node-type check skips whitespace text and comments
                                    // between elements before the name test.
                                    if (node.childNodes.item(i)
                                            .childNodes
                                            .item(e)
                                            .childNodes
                                            .item(s)
                                            .childNodes
                                            .item(it).nodeType == Node.ELEMENT_NODE ) {
                                            if (node.childNodes.item(i)
                                                    .childNodes
                                                    .item(e)
                                                    .childNodes
                                                    .item(s)
                                                    .childNodes
                                                    .item(it).nodeName == "item") {
                                                    nOfItems += 1
                                            }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // An absent attribute falls back to 20; a present but non-numeric one makes toInt throw
        // NumberFormatException.
        if (node.attributes.getNamedItem("itemsPerSession") != null)
            itemsPerSession = node.attributes.getNamedItem("itemsPerSession").nodeValue.toInt()
        else
            itemsPerSession = 20

        // Only the value 1 gives true, so 0 or 2 both give false; the attribute must be present
        // and numeric or this line throws.
        when(node.attributes.getNamedItem("purchasable").nodeValue.toInt()) {
            1 -> purchasable = true
            else -> purchasable = false
        }

        id = node.attributes.getNamedItem("id").nodeValue
    }

}

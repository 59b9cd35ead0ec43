/*
 * Common base for exercise items. Its init scans the item node's direct children for content,
 * guidance, tatoeba and translations text and reads the id attribute. Subclass init blocks run
 * afterwards and add answers or overwrite these fields.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item

import com.ralnetor.christianpepino.ralnetor.data.Model.NodeAssociation
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser
import org.w3c.dom.Node

abstract class Item(override var node: Node): NodeAssociation {

    var content: String = ""
    var answers: ArrayList<String> = ArrayList()
    var guidance: String? = null
    var id: String = ""
    var translations: HashMap<String, String>? = null
    var tatoebaId: String? = null

    init{

        for (i in 0..node.childNodes.length - 1) {

            val childNode = node.childNodes.item(i)

            // The id is read once per child, so a node without children keeps the empty id, and a
            // missing id attribute throws here.
            val idAttr = node.attributes.getNamedItem("id")
            id = idAttr.nodeValue

            if (childNode.nodeName == "content") {
                content = childNode.textContent
            }

            if (childNode.nodeName == "guidance") {
                guidance = childNode.textContent
            }

            if (childNode.nodeName == "tatoeba") {
                tatoebaId = childNode.textContent
            }

            if (childNode.nodeName == "translations") {
                translations = XMLParser.hashMapOfChildStringNodes(childNode)
            }

        }

    }

}

/*
 * Reads a group from its XML element: id comes from the id attribute, and the name and
 * button_image children each become a string map via XMLParser.hashMapOfChildStringNodes.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model

import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

import java.util.HashMap

import org.w3c.dom.Node

class Group(override var node:Node) : NodeAssociation{
    var id:String
    lateinit var name: HashMap<String,String>
    lateinit var imageName: HashMap<String,String>

    /**
     * A missing child leaves its lateinit map unset, so reading it throws; a repeated one
     * overwrites the earlier map.
     */
    init {
        id = node.attributes.getNamedItem("id").nodeValue
        for (i in 0 until node.childNodes.length){
            if (node.childNodes.item(i).nodeName == "name"){
                name=  XMLParser.hashMapOfChildStringNodes(node.childNodes.item(i))
            }
            if (node.childNodes.item(i).nodeName == "button_image"){
                imageName=  XMLParser.hashMapOfChildStringNodes(node.childNodes.item(i))
            }
        }    }

}

package com.ralnetor.christianpepino.ralnetor.data.Model

import org.w3c.dom.Node

/**
 * An easy way to make Topic, Pack and Lesson classes for the same mold
 */
interface NodeAssociation {
    /**
     * The source XML element, kept so models like Topic can re-read it later.
     */
    val node: Node
}

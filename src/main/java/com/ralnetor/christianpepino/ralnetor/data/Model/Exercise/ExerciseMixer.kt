/*
 * Picks items for an exercise: XMLParser supplies candidate items, which are shuffled into a new
 * list and cut to at most desiredQuantity, so fewer come back when fewer are supplied.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

import android.app.Activity
import com.ralnetor.christianpepino.ralnetor.data.Model.Exercise.Item.Item
import com.ralnetor.christianpepino.ralnetor.data.Parsing.XMLParser

class ExerciseMixer {

    companion object {

        fun itemsArrayForExercise(context: Activity, exercise: Exercise, packId: String, desiredQuantity: Int): Array<Item> {

            val items = XMLParser.randomNItems(context, exercise.node, packId, desiredQuantity)

            return items.toMutableList().shuffled().take(desiredQuantity).toTypedArray()

        }

    }

}

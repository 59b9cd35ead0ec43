/*
 * Gaps exercise model; it adds nothing to the parsing done by Exercise.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

import org.w3c.dom.Node

data class GapsExercise(var exerciseNode: Node): Exercise(exerciseNode) {



}

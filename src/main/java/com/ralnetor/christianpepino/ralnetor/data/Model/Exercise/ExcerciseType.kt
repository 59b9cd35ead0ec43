/*
 * Declares an enum with no constants, so no value of it exists.
 */
package com.ralnetor.christianpepino.ralnetor.data.Model.Exercise

enum class ExcerciseType {
}

package com.ralnetor.christianpepino.ralnetor.data.Model

import android.text.SpannableStringBuilder

/**
 * A Report object is used to communicate a question together with the result to a view
 */
class Report(val question: SpannableStringBuilder?, val correctAnswer: SpannableStringBuilder,
             val userInput: SpannableStringBuilder, val isCorrect: Boolean) {

}

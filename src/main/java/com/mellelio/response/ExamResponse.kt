/*
 * Wraps a list of exams together with a message and a status flag.
 */
package com.mellelio.response

data class ExamResponse(
    val `data`: ArrayList<Exam>,
    val message: String,
    val status: Boolean
)

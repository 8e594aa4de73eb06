/*
 * Carries five string lists: centers, courses, subjects, topics and subtopics.
 */
package com.mellelio.response

data class FilterResponse(
    val Center: ArrayList<String>,
    val Course: ArrayList<String>,
    val Subject: ArrayList<String>,
    val Topic: ArrayList<String>,
    val SubTopic: ArrayList<String>
)

/*
 * Holds one question's analysis record as Gson reads it from JSON, using the @SerializedName keys
 * so the Kotlin property names can differ from the wire names. Most values, including timings,
 * counts and correctness, are kept as strings; only totalTime is an Int and options is a list of
 * strings.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equality, hashCode and copy cover all fifteen properties. Gson can leave these
 * non-null types null when a key is missing, because it does not go through this constructor.
 */
data class Question(
    @SerializedName("question_id")
    val questionId: String,

    @SerializedName("answer")
    val answer: String,

    @SerializedName("time_taken_than_topper")
    val time_taken_than_topper: String,

    @SerializedName("average_time")
    val averageTime: String,

    @SerializedName("explanation_answer")
    val explanationAnswer: String,

    @SerializedName("question")
    val question: String,

    @SerializedName("question_level")
    val questionLevel: String,

    @SerializedName("question_subject")
    val questionSubject: String,

    @SerializedName("question_type")
    val questionType: String,

    @SerializedName("student_answer")
    val studentAnswer: String,

    @SerializedName("student_appeared")
    val studentAppeared: String,

    @SerializedName("student_attempt")
    val studentAttempt: String,

    @SerializedName("answered_correctly")
    val answered_correctly: String,

    @SerializedName("total_time")
    val totalTime: Int,

    @SerializedName("options")
    val options: List<String>
)

/*
 * Holds one exam's performance figures as Gson decodes them from a JSON object. Each JSON key is
 * fixed by its @SerializedName, so a property can be renamed without changing the key it reads.
 * Types vary by field: counts such as correct, incorrect and your_rank are Int, while average,
 * topper_mark and the right and wrong answer splits by difficulty are Float. Total_score,
 * score_total, attempted and overallPercentile stay String. As a data class it compares by value
 * and supports copy, and Serializable lets instances pass through Java object serialization.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Keys such as total_question_attempteed must keep their exact spelling, because they have to
 * match the incoming JSON key for key.
 */
data class OverallPerformance(
    @SerializedName("exam_name") val exam_name : String,
    @SerializedName("growth") val growth : String,
    @SerializedName("overall_performance") val overall_performance : String,
    @SerializedName("performance_text") val performance_text : String,
    @SerializedName("time_taken") val time_taken : String,
    @SerializedName("total_score") val total_score : String,

    @SerializedName("attempted") val attempted : String,

    @SerializedName("total_question_attempteed") val total_question_attempteed : Int,
    @SerializedName("un_question_attempteed") val un_question_attempteed : Int,
    @SerializedName("correct") val correct : Int,
    @SerializedName("incorrect") val incorrect : Int,
    @SerializedName("score_individual") val score_individual : Int,
    @SerializedName("score_total") val score_total : String,
    @SerializedName("topper") val topper : Int,
    @SerializedName("average") val average : Float,
    @SerializedName("you") val you : Int,
    @SerializedName("total_marks") val total_marks : Int,
    @SerializedName("total_student") val total_student : Int,
    @SerializedName("your_rank") val your_rank : Int,
    @SerializedName("easy") val easy : Int,
    @SerializedName("moderate") val moderate : Int,
    @SerializedName("tough") val tough : Int,
    @SerializedName("topper_mark") val topper_mark : Float,
    @SerializedName("right_answers_easy") val right_answers_easy : Float,
    @SerializedName("right_answers_moderate") val right_answers_moderate : Float,
    @SerializedName("right_answers_tough") val right_answers_tough : Float,
    @SerializedName("wrong_answers_easy") val wrong_answers_easy : Float,
    @SerializedName("wrong_answers_moderate") val wrong_answers_moderate : Float,
    @SerializedName("wrong_answers_tough") val wrong_answers_tough : Float,
    @SerializedName("overallPercentile") val overallPercentile : String
) : Serializable

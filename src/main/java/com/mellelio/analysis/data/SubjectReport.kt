/*
 * Holds one subject's exam analysis, which Gson reads from JSON. Each property is bound to a key
 * through @SerializedName. Attempts, growth and wrong answers arrive as Int, most totals and
 * scores as String, and the per-difficulty right and wrong figures as Float.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

data class SubjectReport(
    @SerializedName("attempted")
    val attempted: Int,
    @SerializedName("easy")
    val easy: String,
    @SerializedName("moderate")
    val moderate: String,
    @SerializedName("right_answers")
    val rightAnswers: String,
    @SerializedName("sub_total_mark")
    val subTotalMark: String,
    @SerializedName("subject_id")
    val subjectId: String,
    @SerializedName("subject_name")
    val subjectName: String,
    @SerializedName("subject_wise_analysis")
    val subjectWiseAnalysis: String,
    @SerializedName("performance_text")
    val performance_text: String,
    @SerializedName("total_attempted_question")
    val totalAttemptedQuestion: String,
    @SerializedName("total_growth")
    val totalGrowth: Int,
    @SerializedName("total_score")
    val totalScore: String,
    @SerializedName("total_time_taken")
    val totalTimeTaken: String,
    @SerializedName("tough")
    val tough: String,
    @SerializedName("wrong_answers")
    val wrongAnswers: Int,

    @SerializedName("sub_overall_percentile")
    val sub_overall_percentile: String,

    @SerializedName("right_easy")
    val right_answers_easy:Float,

    @SerializedName("right_moderate")
    val right_answers_moderate:Float,

    @SerializedName("right_tough")
    val right_answers_tough:Float,

    @SerializedName("wrong_easy")
    val wrong_answers_easy:Float,

    @SerializedName("wrong_moderat")
    val wrong_answers_moderate:Float,

    @SerializedName("wrong_tough")
    val wrong_answers_tough:Float






    )

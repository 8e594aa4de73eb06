/*
 * Wraps a single subject's response: the status and message, the reports under subject_data and
 * the topics under subject_topic.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class SubjectSingleRes(
    @SerializedName("status")
    val status: Boolean,

    @SerializedName("subject_data")
    val subjectReports: List<SubjectReport>,

    @SerializedName("subject_topic")
    val topics: List<Topic>,

    @SerializedName("message")
    val message: String


)

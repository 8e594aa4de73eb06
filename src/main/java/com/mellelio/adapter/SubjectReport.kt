/*
 * Gson-mapped pair of subject name and mark, both strings; the mark comes from JSON key
 * subject_mark.
 */
package com.mellelio.adapter

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SubjectReport(
    @SerializedName("subject_name")
    val subject_name: String,

    @SerializedName("subject_mark")
    val sub_total_mark: String
): Serializable

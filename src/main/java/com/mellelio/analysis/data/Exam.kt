/*
 * Holds one exam's name and total marks, both read from JSON as strings.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class Exam(
    @SerializedName("exam_name") val exam_name : String,
    @SerializedName("total_marks") val total_marks : String
)

/*
 * Wraps a JSON response that carries a status flag, a message and a list of Subject entries.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class SubjectRes(

    @SerializedName("status")
    val status: Boolean,

    @SerializedName("data")
    val data: List<Subject>,

    @SerializedName("message")
    val message: String
)

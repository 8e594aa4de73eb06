/*
 * Holds one subject's score summary, which Gson reads from JSON through the @SerializedName keys.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Being Serializable, it can pass through Java serialization, but as a plain class it has no
 * generated equals or copy.
 */
class Subject (

    @SerializedName("subject_name")
    val subject_name:String,

    @SerializedName("percentage")
    val percentage:Float,

    @SerializedName("subject_id")
    val subject_id:Int,

    @SerializedName("total_subject_question")
    val total_subject_question:Int,

    @SerializedName("sub_total_mark")
    val sub_total_mark:Int
)  : Serializable

/*
 * Holds a topic's name and description, which Gson reads from topic_name and topic_description.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class Topic(

    @SerializedName("topic_name")
    val topic_name: String,

    @SerializedName("topic_description")
    val topic_description:String
)

/*
 * Holds one name/value pair mapped by Gson, with the value read as an integer.
 */
package com.mellelio.model

import com.google.gson.annotations.SerializedName

data class Courses(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: Int
)

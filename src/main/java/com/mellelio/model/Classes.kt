/*
 * Holds one name/value pair mapped by Gson, keeping the value as a string.
 */
package com.mellelio.model

import com.google.gson.annotations.SerializedName

data class Classes(
    @SerializedName("name")
    val name: String,
    @SerializedName("value")
    val value: String
)

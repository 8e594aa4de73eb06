/*
 * Decodes a JSON reply into a status flag, a message and the Question list found under data.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class QuesRes(
    @SerializedName("status") val status : Boolean,
    @SerializedName("data") val data : List<Question>,
    @SerializedName("message") val message : String,
)

/*
 * Decodes an overall-performance reply: status, message, per-exam OverallPerformance entries under
 * data, plus two top-level floats, calculateSpeed and calculateAccuracy.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class OVerallRes(
    @SerializedName("status") val status : Boolean,
    @SerializedName("data")  val data : List<OverallPerformance>,
    @SerializedName("calculateSpeed") val calculateSpeed : Float,
    @SerializedName("calculateAccuracy") val calculateAccuracy : Float,
    @SerializedName("message") val message : String
)

/*
 * Decodes a JSON reply into a status flag, a message and the Exam list found under data.
 */
package com.mellelio.analysis.data

import com.google.gson.annotations.SerializedName

class ExamRes(
  @SerializedName("status")  val status : Boolean,
  @SerializedName("data") val data : List<Exam>,
  @SerializedName("message") val message : String
)

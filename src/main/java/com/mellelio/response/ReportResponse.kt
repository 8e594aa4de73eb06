package com.mellelio.response

/**
 * One page of reports; an empty data list means there are no more.
 */
data class ReportResponse(
    val `data`: ArrayList<Report>,
    val message: String,
    val status: Boolean
)

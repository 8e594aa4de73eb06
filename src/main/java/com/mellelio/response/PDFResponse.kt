/*
 * Carries the fields of one PDF record, all held as strings, including its status and timestamps.
 */
package com.mellelio.response

data class PDFResponse(
    val center: String,
    val course: String,
    val created_at: String,
    val file_name: String,
    val institute_pdf_s3_id: String,
    val status: String,
    val subject: String,
    val topic: String,
    val updated_at: String,
    val pdf_title: String
)

/*
 * Describes one job listing with text, links, image, status and timestamps, all as non-null
 * strings.
 */
package com.mellelio.response

data class Job(
    val category: String,
    val created_at: String,
    val date: String,
    val description: String,
    val img_url: String,
    val job_updates_id: String,
    val source: String,
    val source_url: String,
    val status: String,
    val title: String,
    val updated_at: String,
    val url: String
)

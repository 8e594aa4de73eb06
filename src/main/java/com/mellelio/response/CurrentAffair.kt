/*
 * Holds one current-affairs item; all twelve fields, including the id and dates, are plain strings
 * named in snake_case.
 */
package com.mellelio.response

data class CurrentAffair(
    val category: String,
    val created_at: String,
    val current_affairs_id: String,
    val date: String,
    val description: String,
    val img_url: String,
    val source: String,
    val source_url: String,
    val status: String,
    val title: String,
    val updated_at: String,
    val url: String
)

/*
 * Holds one video record: where it sits by center, course, subject and topic, its stored file,
 * poster, title, status and timestamps.
 */
package com.mellelio.response

data class VideoResponseEquation (
    val center: String,
    val course: String,
    val created_at: String,
    val file_name: String,
    val institute_video_s3_id: String,
    val status: String,
    val subject: String,
    val topic: String,
    val updated_at: String,
    val video_title: String,
    val file_poster: String
)

/*
 * Holds a video list response: status, message and a mutable ArrayList of Data records, each
 * carrying a YouTube URL.
 */
package com.mellelio.response

import java.util.ArrayList

data class VideoResponse(
    val `data`: ArrayList<Data>,
    val message: String,
    val status: Boolean
)
{
    data class Data(
        val course_name: String,
        val created_at: String,
        val institute_id: String,
        val video_id: String,
        val youtube_url: String
    )
}

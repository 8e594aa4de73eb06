/*
 * Wraps a list of Job entries together with a status flag and a message.
 */
package com.mellelio.response

import java.util.ArrayList

data class JobResponse(
    val `data`: ArrayList<Job>,
    val message: String,
    val status: Boolean
)

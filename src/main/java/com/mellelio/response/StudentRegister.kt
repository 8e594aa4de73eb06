package com.mellelio.response

/**
 * Answer to a sign-up; the message is shown whatever the status.
 */
data class StudentRegister(
    val message: String,
    val status: Boolean
)

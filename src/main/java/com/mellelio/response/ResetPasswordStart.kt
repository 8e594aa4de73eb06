package com.mellelio.response

/**
 * Answer to the request that sends the reset OTP; only a status flag and message.
 */
data class ResetPasswordStart(
    val message: String,
    val status: Boolean
)

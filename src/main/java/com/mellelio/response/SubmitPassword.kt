/*
 * Carries status, message, an OTP flag and a token alongside an InitHome.Data record.
 */
package com.mellelio.response

data class SubmitPassword(
    val data: InitHome.Data,
    val message: String,
    val otp: Boolean,
    val status: Boolean,
    val token: String
)

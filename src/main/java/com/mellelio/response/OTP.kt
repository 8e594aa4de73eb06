/*
 * Carries an OTP reply that holds only a status flag and a message.
 */
package com.mellelio.response

data class OTP(
    val message: String,
    val status: Boolean
)

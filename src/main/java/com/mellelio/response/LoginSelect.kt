/*
 * Pairs a status flag with a student identifier string.
 */
package com.mellelio.response

data class LoginSelect(
    val status: Boolean,
    val student_id: String
)

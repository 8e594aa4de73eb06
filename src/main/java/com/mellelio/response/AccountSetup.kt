/*
 * Holds a response's message text and its boolean status flag.
 */
package com.mellelio.response

data class AccountSetup(
    val message: String,
    val status: Boolean
)

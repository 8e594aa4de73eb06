/*
 * Wraps image strings, each in a nested Data, with a message and status.
 */
package com.mellelio.response

data class Image(
    val data: List<Data>,
    val message: String,
    val status: Boolean
) {
    data class Data(
        val image: String
    )
}

/*
 * Carries a notes reply: a status, a message and a list of Data entries.
 */
package com.mellelio.response

data class Notes(
    val data: List<Data>,
    val message: String,
    val status: Boolean
) {
    data class Data(
        val create_by: String,
        val date: String,
        val image: String,
        val sub_sub_name: String,
        val sub_subject_id: String
    )
}

/*
 * Wraps a list of current-affairs items with a message and a boolean status.
 */
package com.mellelio.response

import java.util.ArrayList

data class CurrentAffairResponse(
    val data: ArrayList<CurrentAffair>,
    val message: String,
    val status: Boolean
)

package com.mellelio.response

/**
 * Wraps a list of sectors with a status flag and message; every sector field, including id and
 * date, is held as a String.
 */
data class Sector(
        val data: List<Data>,
        val message: String,
        val status: Boolean
)
{
    data class Data(
            val create_by: String,
            val date: String,
            val image: String,
            val sector_id: String,
            val sector_name: String
    )
}

/*
 * Holds a sub-sector list response: a status flag, a message and one nested Data record per
 * sub-sector.
 */
package com.mellelio.response

data class SubSector(
        val data: List<Data>,
        val message: String,
        val status: Boolean
)
{
    data class Data(
            val create_by: String,
            val date: String,
            val image: String,
            val sub_sector_id: String,
            val sub_sector_name: String
    )
}

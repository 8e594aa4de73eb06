/*
 * Holds one app version string, with no status or message fields.
 */
package com.mellelio.response

data class VersionCheck(
    val app_version: String
)

/*
 * Holds the parsed institute-login reply: status flags, a message, a token and a Parcelable Data
 * block with the institute's name, logo and app version.
 */
package com.mellelio.response.temp

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

data class InstituteLogin(
    val data: Data,
    val message: String,
    val otp: Boolean,
    val status: Boolean,
    val token: String
) {
    @Parcelize
    data class Data(
        val app_version: String,
        val institute_logo: String,
        val institute_name: String
    ) : Parcelable
}

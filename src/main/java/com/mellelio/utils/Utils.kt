/*
 * Builds JSON request headers that carry the stored session token as Authorization, and
 * Base64-encodes trimmed strings without line breaks.
 */
package com.mellelio.utils

import android.content.Context
import android.util.Base64

object Utils {
    fun getHeaders(context: Context): HashMap<String, String> {
        val token = SessionManagement.getToken(context)
        return hashMapOf(
            "content-type" to "application/json",
            "Authorization" to token
        )
    }

    fun getEncodeString(param: String): String {
        return Base64.encodeToString(param.trim().toByteArray(), Base64.NO_WRAP)
    }
}

/*
 * Signals that no network is connected; being an IOException, it surfaces from API calls like
 * other network failures.
 */
package com.mellelio.retrofit

import java.io.IOException

class NoConnectivityException : IOException() {
    override val message: String?
        get() = "No internet connection found"
}

/*
 * Makes every request fail fast with NoConnectivityException when the device reports no connected
 * active network.
 */
package com.mellelio.retrofit

import android.content.Context
import android.net.ConnectivityManager

import okhttp3.Interceptor
import okhttp3.Response

class NetworkConnectionInterceptor(private val mContext: Context) : Interceptor {


    val isConnected: Boolean
        get() {
            val connectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = connectivityManager.activeNetworkInfo
            // No active network gives null, which counts as offline.
            return netInfo != null && netInfo.isConnected
        }

    @Throws(NoConnectivityException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isConnected) {
            throw NoConnectivityException()
        } else {
            // Rebuilds the request unchanged and passes it on down the chain.
            val request = chain.request().newBuilder().build()
            return chain.proceed(request)
        }
    }
}

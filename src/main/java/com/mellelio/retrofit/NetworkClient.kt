/*
 * Builds the Retrofit implementation of APIs on an OkHttp client that runs the connectivity check
 * first and basic logging second. The base URL comes from the portal.url system property when it
 * is set. Each create call builds a new client and Retrofit instance.
 */
package com.mellelio.retrofit

import android.content.Context

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

public object NetworkClient {
    /**
     * Retrofit requires this to end in '/'; relative endpoint paths are appended to its path,
     * while root-relative ones replace it.
     */
    val BASE_URL: String = System.getProperty("portal.url") ?: "https://portal.example/"

    fun create(context: Context): APIs {
        // Only request lines and status codes are logged, so passwords and tokens stay out of the log
        val logger =
            HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)

        val client = OkHttpClient.Builder().addInterceptor(NetworkConnectionInterceptor(context))
        client.addInterceptor(logger)
        // Retrofit asks the converter factories in the order they are added, so Gson is tried
        // first for every body type.
        val retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create())
            .addConverterFactory(ScalarsConverterFactory.create())
            .client(client.build())
            .baseUrl(BASE_URL)
            .build()
        return retrofit.create(APIs::class.java)
    }
}

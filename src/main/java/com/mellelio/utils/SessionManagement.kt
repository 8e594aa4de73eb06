/*
 * Stores and reads session values in one private SharedPreferences file: a first-run flag, the
 * auth token with its user type, and the logged-in profile as Gson JSON. Writes use commit, so
 * they finish synchronously and return whether the write succeeded. Student and institute profiles
 * share the single loginData key. Saving one overwrites the other, so the getter a caller uses
 * must match the type that was saved last.
 */
package com.mellelio.utils

import android.content.Context

import com.mellelio.response.InitHome
import com.mellelio.response.temp.InstituteLogin
import com.google.gson.Gson

object SessionManagement {
    private var PREF_NAME = "user_data"

    fun setFirstTime(context: Context, firstTime: Boolean): Boolean {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

        return sharedPref
            .edit()
            .putBoolean("first", firstTime)
            .commit()
    }

    /**
     * Returns false until setFirstTime has stored a value.
     */
    fun getFirstTime(context: Context): Boolean {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sharedPref.getBoolean("first", false)
    }

    fun getUserType(context: Context): String? {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("user_type", null)
    }

    /**
     * Token and user type are written in one commit, and a null userType removes any stored user
     * type.
     */
    fun saveToken(context: Context, token: String, userType: String?): Boolean {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sharedPref
            .edit()
            .putString("token", token)
            .putString("user_type", userType)
            .commit()
    }

    /**
     * Falls back to the literal "default" when no token is saved, and callers compare against it
     * to detect that no session exists.
     */
    fun getToken(context: Context): String {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        return sharedPref.getString("token", "default")!!
    }

    // For Student
    fun saveLoginData(context: Context, loginData: InitHome.Data): Boolean {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val jsonData = Gson().toJson(loginData)
        return sharedPref.edit()
            .putString("loginData", jsonData)
            .commit()
    }

    /**
     * Parses the loginData JSON as the student type, matching the student saveLoginData overload.
     */
    fun getStudentLoginData(context: Context): InitHome.Data {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = sharedPref.getString("loginData", "")

        return Gson().fromJson(json, InitHome.Data::class.java)
    }

    // For Institute
    fun saveLoginData(context: Context, loginData: InstituteLogin.Data): Boolean {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val jsonData = Gson().toJson(loginData)
        return sharedPref.edit()
            .putString("loginData", jsonData)
            .commit()
    }

    fun getInstituteLoginData(context: Context): InstituteLogin.Data {
        val sharedPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val json = sharedPref.getString("loginData", "")

        return Gson().fromJson(json, InstituteLogin.Data::class.java)
    }
}

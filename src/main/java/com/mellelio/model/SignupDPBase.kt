/*
 * Groups the medium, class and course option lists, each read by Gson from the JSON key of the
 * same name.
 */
package com.mellelio.model

import com.google.gson.annotations.SerializedName

data class SignupDPBase(
    @SerializedName("medium")
    val medium: List<Medium>,
    @SerializedName("classes")
    val classes: List<Classes>,
    @SerializedName("courses")
    val courses: List<Courses>
)

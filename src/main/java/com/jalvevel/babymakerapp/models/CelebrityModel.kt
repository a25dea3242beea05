/*
 * Gson-mapped celebrity record, Serializable so it can go through Java object streams.
 */
package com.jalvevel.babymakerapp.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CelebrityModel(
    val id: Int,
    val name: String,
    val gender: String,
    @SerializedName("image_path") val imgPath: String
) : Serializable {

    val absoluteImgPath: String
        get() = "http://images.example/$imgPath"

    /**
     * Exact, case-sensitive match, so any other value, such as Male, counts as not male.
     */
    fun isMale(): Boolean {
        return gender == "male"
    }
}

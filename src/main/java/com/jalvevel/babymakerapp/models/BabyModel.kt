/*
 * Gson-mapped baby result whose url value is a relative path, prefixed with a fixed image host on
 * each read.
 */
package com.jalvevel.babymakerapp.models

import com.google.gson.annotations.SerializedName

data class BabyModel(
    @SerializedName("url") val imgPath: String,
    val gender: String
) {
    val absoluteImgPath: String
        get() = "http://images.example/$imgPath"
}

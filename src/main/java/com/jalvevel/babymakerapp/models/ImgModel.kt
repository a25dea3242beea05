/*
 * Image source string plus two integer size fields, kept Serializable.
 */
package com.jalvevel.babymakerapp.models

import java.io.Serializable

data class ImgModel(
    val src: String,
    val with: Int,
    val height: Int
) : Serializable

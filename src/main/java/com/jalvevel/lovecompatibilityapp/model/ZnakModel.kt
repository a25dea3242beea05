/*
 * A zodiac entry: label and image resource ids, date text, and a lookup nickname.
 */
package com.jalvevel.lovecompatibilityapp.model

import java.io.Serializable

class ZnakModel(
    val name: Int,
    val date: String,
    val image: Int,
    val nickname: String
) : Serializable {
}

package com.jalvevel.lookalikeanimals.models

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The face found by the server, in pixels of the uploaded photo.
 */
@Keep
class FaceRect(
    val x: Int,
    val y: Int,
    val w: Int,
    val h: Int
) : Serializable

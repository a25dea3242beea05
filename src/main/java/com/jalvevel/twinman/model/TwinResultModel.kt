package com.jalvevel.twinman.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * url is relative to the image host; similarity is a percentage.
 */
@Keep
class TwinResultModel(

    val url: String,

    val name: String,

    val similarity: Int

) : Serializable

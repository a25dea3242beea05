package com.jalvevel.twinman.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The server's matches, best first. Serializable works only because TwinResultModel is
 * Serializable too.
 */
@Keep
class TwinModel(

    val result: List<TwinResultModel>

) : Serializable

/*
 * Holds only the score of a serialized result.
 */
package com.example.newface.model

import java.io.Serializable

class ResultSerializable(
    val score:Float
):Serializable

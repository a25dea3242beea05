/*
 * Groups a min, max and mean; equality compares all three.
 */
package com.example.newface.model

data class StandartModel(
    val min:Float,
    val max:Float,
    val mean:Float,
)

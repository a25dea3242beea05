/*
 * Holds a mutable name with its float probability, both Java-serializable.
 */
package com.jalvevel.lookalikeanimals.models

import java.io.Serializable

class EmotionAnimal(
    var name:String,
    var probability: Float
        ):Serializable

/*
 * Bundles the face metadata and the match result into one serializable object.
 */
package com.jalvevel.lookalikeanimals.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class AnimalLookalikeModel(

    val meta: MetaAnimalModel,

    val result: ResultAnimalModel

): Serializable

/*
 * Wraps the face rectangle, which Gson maps from the JSON key face_rect.
 */
package com.jalvevel.lookalikeanimals.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class MetaAnimalModel(

    @SerializedName("face_rect")
    val faceRect: FaceRect

):Serializable

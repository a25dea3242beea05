/*
 * Face rectangle and landmark list, mapped from the JSON keys face_rect and face_landmarks.
 */
package com.example.newface.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MetaBeautyModelSerializable(
    @SerializedName("face_rect")
    val faceRect:FaceRectSerializable,
    @SerializedName("face_landmarks")
    val faceLandmarks:ArrayList<ArrayList<Int>>
):Serializable

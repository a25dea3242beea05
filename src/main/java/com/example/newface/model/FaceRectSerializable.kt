package com.example.newface.model

import java.io.Serializable

/**
 * The detected face's box in the photo, in pixels, as the server's "face_rect".
 */
class FaceRectSerializable(
    val x:Int,
    val y:Int,
    val width:Int,
    val height:Int
):Serializable

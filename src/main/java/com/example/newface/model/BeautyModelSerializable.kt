/*
 * Pairs face metadata with a result score, and reads single landmarks as Points.
 */
package com.example.newface.model

import android.graphics.Point
import java.io.Serializable

class BeautyModelSerializable(
    val meta:MetaBeautyModelSerializable,
    val result: ResultSerializable
):Serializable{
    /**
     * Each landmark is read as [x, y]; a bad index or shorter entry throws.
     */
    fun getPoint(index:Int):Point{
        val x= meta.faceLandmarks[index][0]
        val y = meta.faceLandmarks[index][1]
        return Point(x,y)
    }
}

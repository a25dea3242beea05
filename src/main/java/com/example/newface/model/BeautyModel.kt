/*
 * Holds a face score, an image path and size, and a list of named parameters, and flattens them
 * into a Parcel so they can pass between Android components. writeToParcel writes score, path,
 * width, height, the list size and then each parameter, and Creator reads them back in that same
 * order, so the two must change together.
 */
package com.example.newface.model

import android.os.Parcel
import android.os.Parcelable

data class BeautyModel(
    var score:Float=0f,
    var pathImg:String="",
    var width:Int=0,
    var height:Int=0,
    val params :ArrayList<BeautyParamsModel> = arrayListOf()
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(score)
        parcel.writeString(pathImg)
        parcel.writeInt(width)
        parcel.writeInt(height)
        // The count tells the Creator how many parameter records follow; with 0 the rebuilt list
        // stays empty.
        parcel.writeInt(params.size)
        for (param in params){
            param.writeToParcel(parcel,0)
        }
    }

    class Creator:Parcelable.Creator<BeautyModel>{
        override fun createFromParcel(inParcel: Parcel): BeautyModel {
            val score=inParcel.readFloat()
            val path=inParcel.readString()
            val widthImg=inParcel.readInt()
            val heightImg =inParcel.readInt()
            val count =inParcel.readInt()
            val listPoints:ArrayList<BeautyParamsModel> = arrayListOf()
            repeat(count){
                listPoints.add(BeautyParamsModel.CREATOR.createFromParcel(inParcel))
            }
            // path!! throws if the parcel holds null where the path was written.
            return BeautyModel(score,path!!,widthImg,heightImg,listPoints)
        }

        override fun newArray(size: Int): Array<BeautyModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object{
        @JvmField
        val CREATOR:Parcelable.Creator<BeautyModel> = Creator()
    }
}

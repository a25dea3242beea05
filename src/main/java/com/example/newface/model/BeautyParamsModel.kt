package com.example.newface.model

import android.os.Parcel
import android.os.Parcelable

data class BeautyParamsModel(
    var name:String,
    var value:Float,
    var x:Float,
    var y:Float,
):Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written as name, value, x, y, the order createFromParcel reads. BeautyModel calls this for
     * each entry in its own parcel, so any change here shifts every field read after it.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeFloat(value)
        parcel.writeFloat(x)
        parcel.writeFloat(y)
    }

    class Creator: Parcelable.Creator<BeautyParamsModel>{
        override fun createFromParcel(inParcel: Parcel): BeautyParamsModel {
            val name=inParcel.readString()
            val value=inParcel.readFloat()
            val x=inParcel.readFloat()
            val y = inParcel.readFloat()
            return BeautyParamsModel(name!!,value,x,y)
        }

        override fun newArray(size: Int): Array<BeautyParamsModel?> {
            return arrayOfNulls(size)
        }

    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<BeautyParamsModel> = Creator()
    }
}

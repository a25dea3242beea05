/*
 * Builds CardModel arrays from JSON card lists, pairing each public array method with a per-object
 * overload of the same name. Each card gets its id, image and video paths prefixed with a fixed
 * host, and its pixel size from the nested dimentions object.
 */
package com.dalvedor.greetyfy.logick.pars

import com.dalvedor.greetyfy.models.CardModel
import org.json.JSONArray
import org.json.JSONObject

class ImgCardParser {
    companion object {
        fun pars(jsArr: JSONArray): Array<CardModel> {
            val result = ArrayList<CardModel>()
            for (i in 0 until jsArr.length()) {
                val jsObj = jsArr.optJSONObject(i)
                result.add(pars(jsObj))
            }
            return result.toTypedArray()
        }

        /**
         * Any missing key, such as image, dimentions, width or height, throws JSONException, so
         * one malformed card fails the whole array.
         */
        private fun pars(jsObj: JSONObject): CardModel {
            val image = jsObj.getJSONObject("image")
            val dim = image.getJSONObject("dimentions")
            return CardModel(
                jsObj.getInt("id"),
                "https://cards.example" + image.getString("url"),
                "https://cards.example" + image.getString("video"),
                dim.getInt("width"),
                dim.getInt("height")
            )
        }

        fun parsForHoliday(jsArr: JSONArray, holidayId: Int): Array<CardModel> {
            val result = ArrayList<CardModel>()
            for (i in 0 until jsArr.length()) {
                val jsObj = jsArr.optJSONObject(i)
                result.add(parsForHoliday(jsObj, holidayId))
            }
            return result.toTypedArray()
        }

        /**
         * Unlike pars, this reads the video path from the card object itself rather than from
         * image, while url and the dimensions still come from image.
         */
        fun parsForHoliday(jsObj: JSONObject, holidayId: Int): CardModel {

            val image = jsObj.getJSONObject("image")
            val dim = image.getJSONObject("dimentions")
            return CardModel(
                jsObj.getInt("id"),
                "https://cards.example" + image.getString("url"),
                "https://cards.example" + jsObj.getString("video"),
                dim.getInt("width"),
                dim.getInt("height")
            )
        }


    }
}

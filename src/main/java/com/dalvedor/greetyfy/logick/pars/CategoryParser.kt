/*
 * Turns JSON arrays of category entries into CategoryModel arrays for three sections: birthday,
 * lifestyle and holiday. Each public array method walks its array in order and passes every
 * element to a matching private per-object parser. That parser tags the model with its section and
 * prefixes the relative image path with a fixed host. Birthday and lifestyle entries share one
 * schema, while holiday entries use other keys and add a date.
 */
package com.dalvedor.greetyfy.logick.pars

import com.dalvedor.greetyfy.models.CategoryModel
import com.dalvedor.greetyfy.models.SectionCards
import org.json.JSONArray
import org.json.JSONObject

class CategoryParser {
    companion object {

        /**
         * The result keeps the JSON array's order, and an element that is not an object makes
         * getJSONObject throw JSONException, which aborts the whole parse.
         */
        fun parseArrayModelFromJsonBirthday(jsArr: JSONArray): Array<CategoryModel> {
            val result = ArrayList<CategoryModel>()
            for (i in 0 until jsArr.length()) {
                val jsObj = jsArr.getJSONObject(i)
                result.add(parseFromJsonBirthday(jsObj))
            }
            return result.toTypedArray()
        }

        fun parseArrayModelFromJsonLifestyle(jsArr: JSONArray): Array<CategoryModel> {
            val result = ArrayList<CategoryModel>()
            for (i in 0 until jsArr.length()) {
                val jsObj = jsArr.getJSONObject(i)
                result.add(parseFromJsonLifestyle(jsObj))
            }
            return result.toTypedArray()
        }

        fun parseArrayModelFromJsonHoliday(jsArr: JSONArray): Array<CategoryModel> {
            val result = ArrayList<CategoryModel>()
            for (i in 0 until jsArr.length()) {
                val jsObj = jsArr.getJSONObject(i)
                result.add(parseFromJsonHoliday(jsObj))
            }
            return result.toTypedArray()
        }

        private fun parseFromJsonBirthday(jsObj: JSONObject): CategoryModel {
            return CategoryModel(
                jsObj.getInt("id"),
                SectionCards.BIRTHDAY,
                jsObj.getString("name"),
                "https://cards.example" + jsObj.getJSONObject("preview_image").getString("url")
            )
        }

        private fun parseFromJsonLifestyle(jsObj: JSONObject): CategoryModel {
            return CategoryModel(
                jsObj.getInt("id"),
                SectionCards.LIFESTYLE,
                jsObj.getString("name"),
                "https://cards.example" + jsObj.getJSONObject("preview_image").getString("url")
            )
        }

        /**
         * Holiday entries take id and name from element_id and title and the image path from a
         * top-level url field. The month is passed minus one, so JSON month 1 becomes 0, and the
         * day is passed unchanged.
         */
        private fun parseFromJsonHoliday(jsObj: JSONObject): CategoryModel {
            return CategoryModel(
                jsObj.getInt("element_id"),
                SectionCards.HOLIDAY,
                jsObj.getString("title"),
                "https://cards.example" + jsObj.getString("url"),
                jsObj.getInt("month") - 1,
                jsObj.getInt("day")
            )
        }
    }
}

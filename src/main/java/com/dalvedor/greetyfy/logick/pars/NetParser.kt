/*
 * Unpacks a response envelope into NetResponseModel, keeping data untyped so it may be an object,
 * array or primitive.
 */
package com.dalvedor.greetyfy.logick.pars

import com.dalvedor.greetyfy.models.NetResponseModel
import org.json.JSONObject

class NetParser {
    companion object {
        fun pars(jsObj: JSONObject): NetResponseModel {
            return NetResponseModel(
                jsObj.getInt("status"),
                jsObj.get("data"),
                jsObj.getString("status_msg")
            )
        }
    }
}

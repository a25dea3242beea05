/*
 * Fetches the birthday category list and reduces the reply to either an error message or a JSON
 * array. The load call sends an Api request, parses the reply with NetParser and passes one of
 * three outcomes to the handler.
 */
package com.dalvedor.greetyfy.logick.managers.category

import com.dalvedor.greetyfy.logick.net.Api
import com.dalvedor.greetyfy.logick.pars.NetParser
import org.json.JSONArray

class BirthdayNetOperation {

    companion object {

        fun load(completionHandler: (String?, JSONArray?) -> Unit) {
            Api.request(Api.Command.USER_FRIEND_ADDRSISTS, hashMapOf()) { responseObject ->
                if (responseObject == null) {
                    // A missing response gives the caller neither message nor array.
                    completionHandler(null, null)
                    return@request
                }
                val netModel = NetParser.pars(responseObject)
                val status = netModel.status
                // Any status outside 200..299 (for example 404) passes the server message with no
                // data. A 2xx reply must carry a non-null JSONArray, or the cast throws.
                if (status !in 200..299) {
                    completionHandler(netModel.mes, null)
                } else {
                    completionHandler(null, netModel.data!! as JSONArray)
                }
            }
        }

    }

}

/*
 * Fetches holiday data with fixed request attributes and reduces the reply to an error message or
 * a JSON array. The reply goes through the same null, status and cast handling as the other
 * category operations.
 */
package com.dalvedor.greetyfy.logick.managers.category

import com.dalvedor.greetyfy.logick.net.Api
import com.dalvedor.greetyfy.logick.pars.NetParser
import org.json.JSONArray

class HolidayNetOperation {

    companion object {

        fun load(completionHandler: (String?, JSONArray?) -> Unit) {
            // The same offset 0, size 1000 and only[0] values go with every call, so callers
            // cannot change them.
            val attributes: HashMap<String, Any> = hashMapOf(
                Pair("offset", 0),
                Pair("size", 1000),
                Pair("only[0]", "holiday")
            )

            Api.request(Api.Command.HOLIDAYS, attributes) { responseObject ->
                if (responseObject == null) {
                    // A null response gives the handler two nulls, which CategoryManager turns
                    // into an empty holiday list with no error text.
                    completionHandler(null, null)
                    return@request
                }
                val netModel = NetParser.pars(responseObject)
                val status = netModel.status
                // Outside 200..299 only the server message is passed. Otherwise the data must be a
                // non-null JSONArray, or the cast throws.
                if (status !in 200..299) {
                    completionHandler(netModel.mes, null)
                } else {
                    completionHandler(null, netModel.data!! as JSONArray)
                }
            }
        }

    }

}

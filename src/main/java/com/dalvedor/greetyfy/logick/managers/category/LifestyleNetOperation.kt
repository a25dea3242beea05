/*
 * Fetches the lifestyle category list and hands the caller either a server message or a JSON
 * array. A single Api request is parsed by NetParser and then sorted by response presence and
 * status code.
 */
package com.dalvedor.greetyfy.logick.managers.category

import com.dalvedor.greetyfy.logick.net.Api
import com.dalvedor.greetyfy.logick.pars.NetParser
import org.json.JSONArray

class LifestyleNetOperation {

    companion object {

        fun load(completionHandler: (String?, JSONArray?) -> Unit) {
            Api.request(Api.Command.LIFESTYLE_ADDRESIST, hashMapOf()) { responseObject ->
                if (responseObject == null) {
                    // With no response there is no message and no array, so CategoryManager
                    // returns just its two fixed lifestyle entries.
                    completionHandler(null, null)
                    return@request
                }
                val netModel = NetParser.pars(responseObject)
                val status = netModel.status
                // A status such as 500 yields the message only. A 2xx status requires data to be a
                // non-null JSONArray.
                if (status !in 200..299) {
                    completionHandler(netModel.mes, null)
                } else {
                    completionHandler(null, netModel.data!! as JSONArray)
                }
            }
        }

    }

}

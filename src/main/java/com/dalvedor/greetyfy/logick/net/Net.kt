package com.dalvedor.greetyfy.logick.net

import com.android.volley.Request
import com.dalvedor.greetyfy.JalvevelConfig

class Net {
    companion object {

        /**
         * Every request runs on the one queue of JalvevelConfig; the tag lets cancelAll find it
         * again.
         */
        fun <T> addToRequestQueue(req: Request<T>, tag: String) {
            req.tag = tag
            JalvevelConfig.instance.requestQueue.add(req)
        }

        fun cancelAll(tag: String) {
            JalvevelConfig.instance.requestQueue.cancelAll(tag)
        }
    }
}

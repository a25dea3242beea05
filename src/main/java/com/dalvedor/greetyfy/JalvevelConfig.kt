/*
 * Keeps one process-wide configuration object that must receive an Application through
 * initialization before the context, resources or request-queue properties are read, because each
 * of them dereferences the stored Application with !!. Other code reads the premium flag, the
 * paywall filter name and the analytics callback from this shared instance.
 */
package com.dalvedor.greetyfy

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import java.util.HashMap

class JalvevelConfig private constructor() {
    private var mApp: Application? = null
    private var _requestQueue: RequestQueue? = null

    var isPremiumUser: Boolean = false
    /**
     * The default callback ignores every event, so analytics are dropped until a real handler is
     * assigned.
     */
    var onAnalyticsSend: (String, HashMap<String, Any>?) -> Unit = { _: String, _: HashMap<String, Any>? -> }

    var nameIntentFilterPaywall: String = ""

    val baseContext: Context get() = mApp!!.baseContext

    val requestQueue: RequestQueue
        get() {
            if (_requestQueue == null)
                // The queue is created on first access from the application context and then
                // reused by every later read.
                _requestQueue = Volley.newRequestQueue(mApp!!.applicationContext)

            return _requestQueue!!
        }

    val resources: Resources
        get() = mApp!!.resources

    val applicationContext: Context
        get() = mApp!!.applicationContext

    private object Holder {
        val INSTANCE = JalvevelConfig()
    }

    companion object {
        private const val LOG_TAG = "Config"
        val instance: JalvevelConfig by lazy { Holder.INSTANCE }

        fun initialization(
            app: Application
        ): JalvevelConfig {
            // Calling this again replaces the stored Application on the same shared instance, and
            // it returns that instance.
            instance.mApp = app
            return instance
        }
    }
}

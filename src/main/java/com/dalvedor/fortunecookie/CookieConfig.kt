/*
 * Holds one process-wide CookieConfig that exposes the Application's contexts, resources and
 * assets, plus a replaceable analytics callback. initialization must run before any getter,
 * because each getter dereferences the stored Application.
 */
package com.dalvedor.fortunecookie

import android.app.Application
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources

class CookieConfig private constructor() {
    companion object {
        private const val LOG_TAG = "Config"
        val instance: CookieConfig by lazy { Holder.INSTANCE }
        /**
         * Stores the Application on the shared instance and returns it; calling again replaces the
         * stored one.
         */
        fun initialization(app: Application): CookieConfig {
            instance.mApp = app
            return instance
        }
    }
    private object Holder { val INSTANCE = CookieConfig() }

    private var mApp: Application? = null

    var onAnalyticsSend: ((String, HashMap<String, Any>?) -> Unit)  = { _,_ -> }

    val baseContext: Context
        get() {
            // Throws NullPointerException if initialization has not run yet, as do the other
            // getters.
            return mApp!!.baseContext
        }

    val resources: Resources
        get() {
            return mApp!!.resources
        }

    val applicationContext: Context
        get() {
            return mApp!!.applicationContext
        }

    val assets: AssetManager
        get() {
            return mApp!!.assets
        }

}

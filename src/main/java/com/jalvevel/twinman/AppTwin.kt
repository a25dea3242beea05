/*
 * Builds the app-wide singleton that holds the Application, a Retrofit client for the remote API
 * and a few shared settings. Constructing an AppTwin stores it in Holder, and the lazy instance
 * reads Holder on first access. The constructor must therefore run before any use of
 * AppTwin.instance, and the lazy value keeps the first object it sees.
 */
package com.jalvevel.twinman

import android.app.Application
import com.jalvevel.twinman.logic.request.ServerTwins
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class AppTwin(mainApp: Application) {

    companion object {
        const val HOST_IMG = "https://photo-api.example/"
        const val HOST_API_V1 = HOST_IMG + "api/v1/"

        /**
         * Throws UninitializedPropertyAccessException if no AppTwin was constructed yet; once
         * read, later constructions no longer change it.
         */
        val instance: AppTwin by lazy { Holder.instance }
    }

    /**
     * Defaults to a no-op, so analytics events are dropped until a handler is assigned.
     */
    var onAnalyticsSend: (String, HashMap<String, Any>?) -> Unit = { _, _ -> run { } }

    object Holder {
        lateinit var instance: AppTwin
    }

    var serverApi: ServerTwins

    var mainApp: Application = mainApp
    var isPremiumUser = true
    var nameIntentFilterPaywall = "eywa.paywall"

    init {
        // Registered first so AppTwin.instance works as soon as the constructor returns.
        Holder.instance = this

        val logging = HttpLoggingInterceptor()
        // BODY logs full request and response bodies, headers included.
        logging.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        val gson = GsonConverterFactory.create()

        val retrofit = Retrofit.Builder()
            .baseUrl(HOST_API_V1)
            .addConverterFactory(gson)
            .client(client)
            .build()

        // Relative endpoint paths resolve against HOST_API_V1, which ends with a slash as Retrofit
        // requires.
        serverApi = retrofit.create(ServerTwins::class.java)
    }

    fun getLanguage(): String {
        // Russian, Ukrainian, Belarusian and Kazakh locales all map to "ru"; every other language
        // yields "en".
        if (mainApp.applicationContext.resources.configuration.locale.language == "ru") return "ru"
        if (mainApp.applicationContext.resources.configuration.locale.language == "uk") return "ru"
        if (mainApp.applicationContext.resources.configuration.locale.language == "be") return "ru"
        if (mainApp.applicationContext.resources.configuration.locale.language == "kk") return "ru"

        return "en"
    }
}

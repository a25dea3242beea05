/*
 * Holds one shared configuration for the animals feature: a Retrofit client for the v1 API, a
 * premium flag, an analytics callback and a mapping from device locale to language. Creating an
 * instance stores it in Holder. The companion instance reads Holder lazily, so the constructor
 * must run before the first access, or the lateinit property throws.
 */
package com.jalvevel.lookalikeanimals

import android.app.Application
import com.jalvevel.lookalikeanimals.logic_animals.ServerAnimals
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

class ConfigLookalikeAnimals(val mainApp: Application) {
    init {
        Holder.instance = this
    }
    /**
     * Every request and response body is logged, and the connect, write and read steps each wait
     * up to 30 seconds.
     */
    var serverApi: ServerAnimals = run {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()

        Retrofit.Builder()
            .baseUrl(HOST_API_V1)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build().create(ServerAnimals::class.java)
    }

    var isPremiumUser: Boolean = true
    var onAnalyticsSend: (name: String, params: HashMap<String, Any>) -> Unit = { _, _ -> }

    var nameIntentFilterPaywall: String = "eywa.paywall"

    object Holder {
        lateinit var instance: ConfigLookalikeAnimals
    }

    companion object {
        /**
         * Because of lazy, the first read keeps whatever instance Holder has then. Building a
         * second instance later updates Holder but not this value.
         */
        val instance: ConfigLookalikeAnimals by lazy { Holder.instance }
        const val HOST_API_V1 = "https://api-host.example/api/v1/"
        const val HOST_IMG = "https://api-host.example/"
    }

    // Russian for the listed locales, English for everything else
    fun getLanguage() = when (mainApp.applicationContext.resources.configuration.locale.language) {
        "ru" -> "ru"
        "uk" -> "ru"
        "be" -> "ru"
        "kk" -> "ru"
        else -> "en"
    }
}

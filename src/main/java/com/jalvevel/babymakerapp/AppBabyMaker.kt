/*
 * Holds app-wide network access and settings as a singleton. Constructing it with an Application
 * stores the object in Holder.INSTANCE and builds the Retrofit ServerApi against HOST_API_V1. The
 * constructor must run before instance is first read, or the lazy read throws. After the first
 * read, instance keeps that object even if another is constructed later.
 */
package com.jalvevel.babymakerapp

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.lorvefen.wizl3.bm.logick.ServerApi
import java.util.HashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AppBabyMaker(var mainApp: Application) {
    companion object {
        val instance by lazy { Holder.INSTANCE }
        const val HOST_API_V1 = "https://api-host.example/api/v1/"
        const val HOST_IMG = "https://api-host.example/"
    }

    lateinit var serverApi: ServerApi
    /**
     * The default does nothing; callers replace it to receive an event name and optional
     * parameters.
     */
    var onAnalyticsSend: (String, HashMap<String, Any?>?) -> Unit = { _, _ -> }

    var isPremiumUser: Boolean = true

    var nameIntentFilterPaywall: String = ""

    init {
        // This must come before anything reads instance, because the lazy delegate reads
        // Holder.INSTANCE only once.
        Holder.INSTANCE = this
        initNetworkBm()
    }

    private fun initNetworkBm() {
        val loggingInterceptor = HttpLoggingInterceptor()
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
        // Connect, write and read each time out after 30 seconds.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(loggingInterceptor)
            .build()

        serverApi = Retrofit.Builder()
            .baseUrl(HOST_API_V1)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            // Answers come back on the main thread, which Retrofit does by itself only on Dalvik.
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .build()
            .create(ServerApi::class.java)
    }

    object Holder {
        /**
         * This is lateinit, so reading it before an AppBabyMaker is constructed throws
         * UninitializedPropertyAccessException.
         */
        lateinit var INSTANCE: AppBabyMaker
    }
}

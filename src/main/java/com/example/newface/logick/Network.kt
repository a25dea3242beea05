package com.example.newface.logick

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Holds the module's Retrofit api. ConfigNewFace calls initApi from its init, so api is ready
 * once the config exists.
 */
class Network {

    companion object {
        // Retrofit requires a base URL that ends in "/"; IRequest's paths are relative to it.
        const val HOST_API_V1 = "https://api-host.example/api/v1/"

        val instance: Network by lazy { Network() }
    }

    lateinit var api: IRequest

    fun initApi() {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY

        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(logging)
            .build()

        val retrofit = Retrofit.Builder()
            .baseUrl(HOST_API_V1)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()

        api = retrofit.create(IRequest::class.java)
    }
}

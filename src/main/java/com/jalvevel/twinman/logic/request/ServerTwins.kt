package com.jalvevel.twinman.logic.request

import com.jalvevel.twinman.model.TwinModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ServerTwins {
    /**
     * The photo goes as a prebuilt MultipartBody.Part, so the caller names the form field and the
     * file; the headers carry accept-language.
     */
    @Multipart
    @POST("twins")
    fun getTwinsByPhoto(
        @HeaderMap headers: Map<String, String>,
        @Part file: MultipartBody.Part
    ): Call<TwinModel>
}

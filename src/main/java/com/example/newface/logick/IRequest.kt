/*
 * Retrofit interface with two multipart POST endpoints, each taking caller-supplied headers and
 * one file part; face swap returns raw JSON, the beauty scanner a deserialized model.
 */
package com.example.newface.logick

import com.example.newface.model.BeautyModelSerializable
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IRequest {
    /**
     * dataset and count go as named parts, while the file part carries its own name from
     * MultipartBody.Part.
     */
    @Multipart
    @POST("face_swap/batch")
    fun getFaceSwapBatch(
        @HeaderMap headers: Map<String, String>,
        @Part("dataset") dataset: RequestBody,
        @Part("count") count: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<JsonObject>

    @Multipart
    @POST("beauty_scanner/")
    fun getBeautyByPhoto(
        @HeaderMap headers: Map<String, String>,
        @Part file: MultipartBody.Part
    ): Call<BeautyModelSerializable>

    val lang: String
        get() = ""
}

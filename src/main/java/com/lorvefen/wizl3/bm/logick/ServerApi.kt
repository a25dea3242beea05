/*
 * Declares the Retrofit endpoints the app calls. Two multipart POSTs upload photos with a gender
 * form field and return a BabyModel. Two GETs fetch the celebrity list and search results. Each
 * method returns a Call, so the caller decides whether to run it synchronously or asynchronously,
 * and paths resolve against the base URL of the creating Retrofit instance.
 */
package com.lorvefen.wizl3.bm.logick

import com.jalvevel.babymakerapp.models.BabyModel
import com.jalvevel.babymakerapp.models.CelebrityModel
import com.jalvevel.babymakerapp.models.SearchResultModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface ServerApi {

    @Multipart
    @POST("match")
    fun getCelebrityBaby(
        @Part file: MultipartBody.Part,
        @Part("celeb_id") idCeleb: RequestBody,
        @Part("gender") gender: RequestBody
    ): Call<BabyModel>

    @GET("celebs")
    fun getCelebritys(): Call<List<CelebrityModel>>

    @GET("search")
    fun getSearch(@Query("q") text: String, @Query("type") type: String = "google"): Call<List<SearchResultModel>>

    @Multipart
    @POST("match2")
    fun getBabyBetweenCustomPeople(
        @Part file1: MultipartBody.Part,
        @Part file2: MultipartBody.Part,
        @Part("gender") gender: RequestBody
    ): Call<BabyModel>
}

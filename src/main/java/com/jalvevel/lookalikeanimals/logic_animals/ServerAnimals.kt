package com.jalvevel.lookalikeanimals.logic_animals

import com.jalvevel.lookalikeanimals.models.AnimalLookalikeModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ServerAnimals {
    /**
     * Posts the photo as multipart; the caller builds the file part with its form name and
     * filename, and passes the accept-language header in the map.
     */
    @Multipart
    @POST("animals")
    fun getAnimalByPhoto(
        @HeaderMap headers: HashMap<String, String>,
        @Part file: MultipartBody.Part
    ): Call<AnimalLookalikeModel>
}

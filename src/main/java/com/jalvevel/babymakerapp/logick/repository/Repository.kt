package com.jalvevel.babymakerapp.logick.repository

import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.models.BabyModel
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Repository {

    /**
     * Posts both photos and the gender to match2. A 2xx answer gives the body, any other answer
     * its HTTP code, and a transport failure calls fail.
     */
    fun getMakingNormalBaby(file1: MultipartBody.Part, file2: MultipartBody.Part, gender: RequestBody,
                            complete: (BabyModel?) -> Unit, errorCode: (Int) -> Unit, fail: () -> Unit) {
        AppBabyMaker.instance.serverApi.getBabyBetweenCustomPeople(file1, file2, gender).enqueue(object : Callback<BabyModel> {
            override fun onResponse(call: Call<BabyModel>, response: Response<BabyModel>) {
                if (response.isSuccessful) {
                    complete(response.body())
                } else {
                    errorCode(response.code())
                }
            }
            override fun onFailure(call: Call<BabyModel>, t: Throwable) {
                fail()
            }
        })
    }
}

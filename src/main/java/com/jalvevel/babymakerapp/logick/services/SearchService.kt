/*
 * Runs a text query against the server's search endpoint and hands the result back through
 * callbacks. No results are cached and no request is deduplicated, so each call starts a new
 * network request.
 */
package com.jalvevel.babymakerapp.logick.services

import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.models.SearchResultModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchService private constructor() {

    //region Singleton
    companion object {
        val instance: SearchService by lazy { Holder.instance }
    }

    private object Holder { var instance = SearchService() }
    //endregion

    //region Methode
    fun search(query: String, complete: (result: List<SearchResultModel>?, code: Int, error: String?) -> Unit, error: (t: Throwable) -> Unit) {
        AppBabyMaker.instance.serverApi.getSearch(query).enqueue(object : Callback<List<SearchResultModel>> {
            override fun onResponse(call: Call<List<SearchResultModel>>, response: Response<List<SearchResultModel>>) {
                if (response.isSuccessful) {
                    // Successful and unsuccessful replies both reach complete, so callers must
                    // check for a null result or use the code.
                    complete(response.body(), response.code(), response.errorBody()?.string())
                } else {
                    complete(response.body(), response.code(), response.errorBody()?.string())
                }
            }
            // Network or conversion failures arrive here instead of reaching complete.
            override fun onFailure(call: Call<List<SearchResultModel>>, t: Throwable) {
                error(t)
            }
        })
    }
    // endregion
}

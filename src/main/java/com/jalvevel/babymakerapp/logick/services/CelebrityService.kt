/*
 * Keeps one shared in-memory cache of celebrities fetched through the app's server API, together
 * with two derived lists split by isMale(). getAll loads the list on first use and saves it
 * through saveCelebrity, which fills the full, male and female lists. Later calls are served from
 * the cache. getMen and getWomen only read the cached lists, so they return empty arrays until a
 * getAll call has completed successfully.
 */
package com.jalvevel.babymakerapp.logick.services

import com.jalvevel.babymakerapp.AppBabyMaker
import com.jalvevel.babymakerapp.models.CelebrityModel
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CelebrityService private constructor() {

    //region Singleton
    companion object {
        /**
         * Created on first access; every caller shares this one instance and therefore the same
         * cached lists.
         */
        val instance: CelebrityService by lazy { Holder.instance }
    }

    private object Holder { var instance = CelebrityService() }
    //endregion

    private var mIsLoad = false

    /**
     * These lists are filled only by saveCelebrity, so the men and women lists always mirror the
     * full list.
     */
    private val mCelebritys = ArrayList<CelebrityModel>()
    private val mCelebritysMen = ArrayList<CelebrityModel>()
    private val mCelebritysWomen = ArrayList<CelebrityModel>()

    //region Logick
    private fun load(completion: (celebrity: List<CelebrityModel>?, code: Int, error: String?) -> Unit, error: (t: Throwable) -> Unit) {
        // While a request is in flight, a second call returns at once and neither of its callbacks
        // is ever invoked.
        if (mIsLoad) {
            return
        }

        mIsLoad = true

        AppBabyMaker.instance.serverApi.getCelebritys().enqueue(object : Callback<List<CelebrityModel>> {
            override fun onResponse(call: Call<List<CelebrityModel>>, response: Response<List<CelebrityModel>>) {
                // The flag is cleared before any callback runs, so a callback that calls load
                // again starts a new request.
                mIsLoad = false
                if (response.isSuccessful) {
                    // The body may be null on a non-2xx reply; callers treat a null body as an
                    // error and use the error-body text.
                    completion(response.body(), response.code(), response.errorBody()?.string())
                } else {
                    completion(response.body(), response.code(), response.errorBody()?.string())
                }
            }
            override fun onFailure(call: Call<List<CelebrityModel>>, t: Throwable) {
                mIsLoad = false
                error(t)
            }
        })
    }

    private fun saveCelebrity(celebritis: List<CelebrityModel>) {
        mCelebritys.clear()
        mCelebritys.addAll(celebritis)
        mCelebritysMen.clear()
        // Each model lands in exactly one of the two lists, so men plus women always equals the
        // full count.
        celebritis.forEach { if (it.isMale()) mCelebritysMen.add(it) }
        mCelebritysWomen.clear()
        celebritis.forEach { if (!it.isMale()) mCelebritysWomen.add(it) }
    }
    //endregion

    //region Methode
    fun getAll(noConnect: () -> Unit, error: (error: String?) -> Unit, completion: (celebrities: Array<CelebrityModel>) -> Unit) {
        // A successful reply with an empty list leaves the cache empty, so the next call fetches
        // again.
        if (mCelebritys.isEmpty()) {
            load({ model, _, e ->
                if (model != null) {
                    saveCelebrity(model)
                    completion(mCelebritys.toTypedArray())
                } else {
                    error(e)
                }
            }, {
                // The Throwable is dropped; only the transport-failure path reaches noConnect.
                noConnect()
            })
        } else {
            completion(mCelebritys.toTypedArray())
        }
    }

    fun getMen(completion: (celebrities: Array<CelebrityModel>) -> Unit) {
        // Returns a snapshot copy, so the caller can't modify the cache.
        completion(mCelebritysMen.toTypedArray())
    }

    fun getWomen(completion: (celebrities: Array<CelebrityModel>) -> Unit) {
        completion(mCelebritysWomen.toTypedArray())
    }
    //endregion
}

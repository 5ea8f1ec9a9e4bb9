/*
 * Retrofit endpoint definitions: two GET requests whose paths come from Constants. Each returns a
 * Call that yields MainData or FilterData when run.
 */
package com.garnedex.data.syncData.source.remote

import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData
import com.garnedex.utils.Constants

import retrofit2.Call
import retrofit2.http.GET

interface MainDataApiService {

    @GET(Constants.LOOKUPS)
    fun getData(): Call<MainData>

    @GET(Constants.SEARCH_FILTER)
    fun getFilterData(): Call<FilterData>

}

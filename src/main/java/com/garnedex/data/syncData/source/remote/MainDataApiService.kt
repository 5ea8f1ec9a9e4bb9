package com.garnedex.data.syncData.source.remote

import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData

import retrofit2.Call
import retrofit2.http.GET

interface MainDataApiService {

    @GET("lockups")
    fun getData(): Call<MainData>

    @GET("search-filter")
    fun getFilterData(): Call<FilterData>

}

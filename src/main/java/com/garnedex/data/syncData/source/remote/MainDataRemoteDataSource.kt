package com.garnedex.data.syncData.source.remote

import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData
import com.garnedex.data.syncData.source.MainDataDataSource
import com.garnedex.utils.APIUtils

class MainDataRemoteDataSource private constructor() : MainDataDataSource{


    private object Holder {
        val INSTANCE = MainDataRemoteDataSource()
    }

    companion object {
        val instance : MainDataRemoteDataSource by lazy { Holder.INSTANCE }
    }

    private val mainDataApiService = APIUtils.getInstance("http://app-backend.example/live/BackEnd/public/api/v1/").getService(MainDataApiService::class.java)

    override fun getMainData(callback: MainDataDataSource.MainDataCallback) {


        APIUtils.getInstance("http://app-backend.example/live/BackEnd/public/api/v1/").getData(mainDataApiService.getData(),
                object : APIUtils.GenericCallBack<MainData> {
                    override fun onSuccess(results: MainData?) {
                        results?.let {
                            callback.onSuccess(it)
                        }

                    }

                    override fun onServerError() {
                        callback.onServerError()
                    }

                    override fun onConnectionError() {
                        callback.onConnectionError()
                    }

                    override fun onAuthenticationError() {
                        callback.onAuthenticationError()
                    }

                    override fun onCustomError(message: String) {
                        callback.onCustomError(message)
                    }

                })
    }

    override fun getFilterData(callback: MainDataDataSource.FilterDataCallback) {
        APIUtils.getInstance("http://app-backend.example/live/BackEnd/public/api/v1/").getData(mainDataApiService.getFilterData(),
                object : APIUtils.GenericCallBack<FilterData> {
                    override fun onSuccess(results: FilterData?) {
                        results?.let {
                            callback.onSuccess(it)
                        }

                    }

                    override fun onServerError() {
                        callback.onServerError()
                    }

                    override fun onConnectionError() {
                        callback.onConnectionError()
                    }

                    override fun onAuthenticationError() {
                        callback.onAuthenticationError()
                    }

                    override fun onCustomError(message: String) {
                        callback.onCustomError(message)
                    }

                })
    }


}

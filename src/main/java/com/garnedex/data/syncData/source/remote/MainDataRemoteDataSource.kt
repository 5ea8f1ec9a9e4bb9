/*
 * Fetches MainData and FilterData from the server through APIUtils. Each APIUtils.GenericCallBack
 * outcome is adapted to the matching MainDataDataSource callback. The process holds one instance,
 * created lazily through a nested Holder object, and the Retrofit service is built once when that
 * instance is constructed. Each fetch passes a fresh Call from the service to APIUtils.getData
 * with an anonymous adapter, which forwards the four error kinds unchanged.
 */
package com.garnedex.data.syncData.source.remote

import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData
import com.garnedex.data.syncData.source.MainDataDataSource
import com.garnedex.utils.APIUtils
import com.garnedex.utils.Constants

class MainDataRemoteDataSource private constructor() : MainDataDataSource{


    /**
     * Holder.INSTANCE is created the first time Holder is touched, which happens only inside the
     * lazy block below.
     */
    private object Holder {
        val INSTANCE = MainDataRemoteDataSource()
    }

    companion object {
        /**
         * Renames the JVM getter for this property. Its default name, getInstance, would clash
         * with the explicit getInstance function declared next.
         */
        @get:JvmName("instanceValue")
        val instance : MainDataRemoteDataSource by lazy { Holder.INSTANCE }
        fun getInstance() = instance
    }

    /**
     * Built during construction, so creating the instance also calls APIUtils for API_DOMAIN. Both
     * fetch methods share this one service.
     */
    private val mainDataApiService = APIUtils.getInstance(Constants.API_DOMAIN).getService(MainDataApiService::class.java)

    override fun getMainData(callback: MainDataDataSource.MainDataCallback) {


        // Each call builds a new Call, because a Retrofit Call cannot be run twice.
        APIUtils.getInstance(Constants.API_DOMAIN).getData(mainDataApiService.getData(),
                object : APIUtils.GenericCallBack<MainData> {
                    override fun onSuccess(results: MainData?) {
                        // When results is null, neither onSuccess nor any error method of callback
                        // is invoked.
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
        APIUtils.getInstance(Constants.API_DOMAIN).getData(mainDataApiService.getFilterData(),
                object : APIUtils.GenericCallBack<FilterData> {
                    override fun onSuccess(results: FilterData?) {
                        // Same null handling as getMainData: a null FilterData invokes none of
                        // callback's methods.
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

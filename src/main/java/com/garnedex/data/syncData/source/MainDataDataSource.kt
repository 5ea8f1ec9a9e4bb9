/*
 * Declares how two server payloads, MainData and FilterData, are fetched and reported. Each result
 * goes to a callback with one success method and four error methods: server, connection,
 * authentication and a custom message.
 */
package com.garnedex.data.syncData.source

import com.garnedex.data.syncData.FilterData
import com.garnedex.data.syncData.MainData

interface MainDataDataSource {

    interface MainDataCallback {

        fun onSuccess(data: MainData)

        fun onServerError()

        fun onConnectionError()

        fun onAuthenticationError()

        fun onCustomError(message: String)

    }

    interface FilterDataCallback {

        fun onSuccess(filterData: FilterData)

        fun onServerError()

        fun onConnectionError()

        fun onAuthenticationError()

        fun onCustomError(message: String)

    }

    fun getMainData(callback: MainDataCallback)

    fun getFilterData(callback: FilterDataCallback)

}

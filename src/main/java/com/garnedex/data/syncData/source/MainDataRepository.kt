/*
 * Forwards both fetches unchanged to a MainDataRemoteDataSource, so callers see exactly the
 * callbacks that the remote source fires.
 */
package com.garnedex.data.syncData.source

import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.utils.SingletonHolder

class MainDataRepository private constructor(private val remoteMainDataSource: MainDataRemoteDataSource)
    : MainDataDataSource {

    /**
     * The constructor is private, so this companion is the only way to create a repository. It is
     * a SingletonHolder given the constructor, and callers supply the remote source through it.
     */
    companion object : SingletonHolder<MainDataRepository, MainDataRemoteDataSource>(::MainDataRepository)


    override fun getMainData(callback: MainDataDataSource.MainDataCallback) {
        remoteMainDataSource.getMainData(callback)
    }

    override fun getFilterData(callback: MainDataDataSource.FilterDataCallback) {
        remoteMainDataSource.getFilterData(callback)
    }


}

/*
 * Forwards the result of fetching the current user to a UserDataSource.UserCallBack, handing over
 * the whole UserResponse on success and mapping each error method one to one.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.UserResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class GetUserDataCallBack(private val callBack: UserDataSource.UserCallBack) : APIUtils.GenericCallBack<UserResponse> {

    override fun onSuccess(results: UserResponse?) {
        // With a null body neither onSuccess nor any error method is called.
        results?.let {
            callBack.onSuccess(it)
        }
    }

    override fun onServerError() {
        callBack.onServerError()
    }

    override fun onConnectionError() {
        callBack.onConnectionError()
    }

    override fun onAuthenticationError() {
        callBack.onAuthenticationError()
    }

    override fun onCustomError(message: String) {
        callBack.onCustomError(message)
    }
}

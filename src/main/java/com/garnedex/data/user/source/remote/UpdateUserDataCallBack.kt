/*
 * Passes the result of updating a user's data to a CustomResponseCallback, giving it the
 * CustomArrayResponse on success and forwarding each error as received.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.CustomArrayResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class UpdateUserDataCallBack(private val callback: UserDataSource.CustomResponseCallback) : APIUtils.GenericCallBack<CustomArrayResponse> {
    override fun onSuccess(results: CustomArrayResponse?) {
        // Unlike login and sign-up, a null body triggers no callback at all.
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
}

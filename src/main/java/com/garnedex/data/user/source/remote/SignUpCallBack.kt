/*
 * Maps the sign-up call's generic API callback onto SignUpCallback: a non-null SignUpResponse goes
 * to onSuccess and each error method is forwarded as is.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.SignUpResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class SignUpCallBack(private val callback: UserDataSource.SignUpCallback) : APIUtils.GenericCallBack<SignUpResponse> {
    override fun onSuccess(results: SignUpResponse?) {
        results?.let {
            callback.onSuccess(it)
            return@onSuccess
        }
        // A null body lands here and is reported as a server error, the same as in login.
        callback.onServerError()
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

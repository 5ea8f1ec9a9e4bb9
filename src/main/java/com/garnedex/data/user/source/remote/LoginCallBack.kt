/*
 * Bridges the login call's generic API callback to LoginResponseCallback, passing the full
 * LoginResponse on success and forwarding each error kind unchanged.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.LoginResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class LoginCallBack(private val callback: UserDataSource.LoginResponseCallback) : APIUtils.GenericCallBack<LoginResponse> {
    override fun onSuccess(results: LoginResponse?) {
        results?.let {
            callback.onSuccess(it)
            return@onSuccess
        }
        // Reached only for a null body, which is reported as a server error.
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

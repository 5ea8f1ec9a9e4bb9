/*
 * Relays the outcome of a forgot-password request to a UserImageUploadCallback. On success the
 * caller receives only the response's message string, and server, connection, authentication and
 * custom errors pass straight through.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.ForgotPasswordResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class ForgotPasswordCallBack(private val callback: UserDataSource.UserImageUploadCallback) : APIUtils.GenericCallBack<ForgotPasswordResponse> {
    override fun onSuccess(results: ForgotPasswordResponse?) {
        // A null body calls neither onSuccess nor any error method.
        results?.let { callback.onSuccess(it.message) }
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

/*
 * Reports the outcome of submitting a service request to a BasicCallback, which takes no payload
 * on success, while all four error methods pass through.
 */
package com.garnedex.data.user.source.remote

import com.garnedex.data.user.RequestServiceResponse
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils

class SubmitRequestCallBack(private val callback: UserDataSource.BasicCallback) : APIUtils.GenericCallBack<RequestServiceResponse> {
    override fun onSuccess(results: RequestServiceResponse?) {
        // The body is ignored, so even a null RequestServiceResponse counts as success.
        callback.onSuccess()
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

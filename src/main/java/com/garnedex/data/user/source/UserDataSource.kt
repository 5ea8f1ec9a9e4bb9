/*
 * Defines the contract shared by the remote and local user data sources. Network-style operations
 * such as login, sign-up, profile update, uploads, password reset and service requests return
 * nothing and report their outcome through a callback. Session values (token, push-notification
 * flag) are read and written synchronously. Each callback interface pairs one success method with
 * the same four failure methods: connection, server, authentication and a custom message.
 */
package com.garnedex.data.user.source

import com.garnedex.data.user.CustomArrayResponse
import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.LoginResponse
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.SignUpResponse
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.UserResponse
import java.io.File

interface UserDataSource {
    /**
     * The result arrives through callBack rather than as a return value, so callers must handle
     * each failure method as well as onSuccess.
     */
    fun getUserData(token: String, callBack: UserCallBack)
    fun updateUserData(userId: Int, token: String, updateUserDataRequest: UpdateUserDataRequest,
                       callback: CustomResponseCallback)
    fun uploadImage(token: String, imageFile: File, callback: UserImageUploadCallback)
    fun login(request: LoginRequest, callback: LoginResponseCallback)
    fun signUp(request: SignUpRequest, callback: SignUpCallback)
    fun logout()
    fun setUserToken(token: String)
    fun getUserToken(): String?
    fun setPushNotifications(isEnabled: Boolean)
    fun isNotificationsEnabled(): Boolean
    /**
     * A password reset reuses the upload callback type, so its success result is delivered as a
     * plain String.
     */
    fun forgotPassword(request: ForgotPasswordRequest, callback: UserImageUploadCallback)
    fun submitRequest(token: String, request: RequestServiceRequest, callback: BasicCallback)
    fun uploadFile(token: String, file: File, callback: UserImageUploadCallback)

    /**
     * Used where success carries no payload, such as submitRequest.
     */
    interface BasicCallback {
        fun onSuccess()
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }

    interface UserCallBack {
        /**
         * The success payload is nullable, so a success call may carry no user data.
         */
        fun onSuccess(userResponse: UserResponse?)
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }

    interface UserImageUploadCallback {
        fun onSuccess(result: String)
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }

    interface CustomResponseCallback {
        /**
         * The payload is nullable here as well, unlike the login and sign-up callbacks, whose
         * success responses are non-null.
         */
        fun onSuccess(customArrayResponse: CustomArrayResponse?)
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }

    interface LoginResponseCallback {
        fun onSuccess(response: LoginResponse)
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }

    interface SignUpCallback {
        fun onSuccess(response: SignUpResponse)
        fun onConnectionError()
        fun onServerError()
        fun onAuthenticationError()
        fun onCustomError(message: String)
    }
}

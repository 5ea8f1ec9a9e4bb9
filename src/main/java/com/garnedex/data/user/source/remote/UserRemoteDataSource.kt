/*
 * Implements UserDataSource against the remote API and exposes a shared, lazily created instance.
 * Most calls build a Retrofit Call from UserAPIService, wrap the caller's callback in one of the
 * adapter classes, and hand both to APIUtils.getData. Image and file uploads instead post a
 * multipart request through Ion and read a "url" member from the JSON reply. Network results
 * arrive through the callback that was passed in, not as return values.
 */
package com.garnedex.data.user.source.remote

import android.util.Log

import com.koushikdutta.ion.Ion
import com.garnedex.CustomApplication
import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.utils.APIUtils
import com.garnedex.utils.Constants

import java.io.File

/**
 * Base address for both the Retrofit service and the Ion upload URLs.
 */
private val WEB_URL = Constants.API_DOMAIN

class UserRemoteDataSource : UserDataSource {

    companion object {
        /**
         * JvmName renames this property's getter for Java callers, because it would otherwise
         * compile to the same getInstance() name as the function below.
         */
        @get:JvmName("instanceValue")
        val instance: UserRemoteDataSource by lazy { Holder.instance }
        fun getInstance() = instance
    }

    /**
     * Holds the shared instance, which the lazy delegate above reads the first time instance is
     * used.
     */
    private object Holder {
        val instance = UserRemoteDataSource()
    }

    private val TAG: String = "UserRemoteDataSource"

    /**
     * Created once per UserRemoteDataSource from APIUtils, while each call below asks
     * APIUtils.getInstance(WEB_URL) again for the object that runs the Call.
     */
    private val service: UserAPIService = APIUtils.getInstance(WEB_URL).getService(UserAPIService::class.java)

    override fun getUserData(token: String, callBack: UserDataSource.UserCallBack) {

        service.getUserData(token).let {
            APIUtils.getInstance(WEB_URL).getData(it, GetUserDataCallBack(callBack))
        }
    }

    override fun updateUserData(userId: Int, token: String, updateUserDataRequest: UpdateUserDataRequest, callback: UserDataSource.CustomResponseCallback) {
        service.updateUserData(userId, token, updateUserDataRequest).let {
            APIUtils.getInstance(WEB_URL).getData(it, UpdateUserDataCallBack(callback))
        }
    }

    override fun uploadImage(token: String, imageFile: File, callback: UserDataSource.UserImageUploadCallback) {
        // The upload URL is a plain concatenation of API_DOMAIN and the path constant, so any
        // separating slash must already be in one of them.
        WEB_URL.plus(Constants.UPLOAD_USER_IMAGE_URL).let {
            Log.d(TAG, "uploadImage:onCompleted $it")
            Ion.with(CustomApplication.appContext)
                    .load(it)
                    .setHeader("Authorization", token)
                    .setMultipartFile("file", "*", imageFile)
                    .asJsonObject()
                    .setCallback { e, result ->
                        Log.d(TAG, "uploadImage:onCompleted $result")
                        // Success needs a body and either no exception or an exception whose
                        // message is null or empty.
                        if (result != null && e?.message.isNullOrEmpty()) {
                            result.get("url")?.let {
                                callback.onSuccess(it.asString)
                                // This return skips the error call below. A body without a "url"
                                // member (a refused upload, e with no exception) falls through to
                                // onCustomError.
                                return@setCallback
                            }
                        }
                        // The message falls back to an empty string when there was no exception.
                        callback.onCustomError(e?.message ?: "")
                    }

        }

    }

    /**
     * Uses the same multipart flow and reply handling as uploadImage, but posts to the file upload
     * path and does not log the URL first.
     */
    override fun uploadFile(token: String, file: File, callback: UserDataSource.UserImageUploadCallback) {
        WEB_URL.plus(Constants.UPLOAD_FILE_URL).let {
            Ion.with(CustomApplication.appContext)
                    .load(it)
                    .setHeader("Authorization", token)
                    .setMultipartFile("file", "*", file)
                    .asJsonObject()
                    .setCallback { e, result ->
                        Log.d(TAG, "uploadImage:onCompleted $result")
                        if (result != null && e?.message.isNullOrEmpty()) {
                            result.get("url")?.let {
                                callback.onSuccess(it.asString)
                                return@setCallback
                            }
                        }
                        callback.onCustomError(e?.message ?: "")
                    }

        }

    }

    override fun login(request: LoginRequest, callback: UserDataSource.LoginResponseCallback) {
        service.login(request).let {
            APIUtils.getInstance(WEB_URL).getData(it, LoginCallBack(callback))
        }
    }

    override fun signUp(request: SignUpRequest, callback: UserDataSource.SignUpCallback) {
        service.signUp(request).let {
            APIUtils.getInstance(WEB_URL).getData(it, SignUpCallBack(callback))
        }
    }

    /**
     * Forgot-password uses the upload callback type because its adapter delivers the reply as a
     * single message string.
     */
    override fun forgotPassword(request: ForgotPasswordRequest, callback: UserDataSource.UserImageUploadCallback) {
        service.forgotPassword(request).let {
            APIUtils.getInstance(WEB_URL).getData(it, ForgotPasswordCallBack(callback))
        }
    }

    override fun submitRequest(token: String, request: RequestServiceRequest, callback: UserDataSource.BasicCallback) {
        service.submitRequest(token, request).let {
            APIUtils.getInstance(WEB_URL).getData(it, SubmitRequestCallBack(callback))
        }
    }

    /**
     * This source keeps no session or notification state: logout and the setters do nothing, and
     * the getters return fixed values.
     */
    override fun logout() {

    }

    override fun isNotificationsEnabled(): Boolean {
        return false
    }

    override fun setPushNotifications(isEnabled: Boolean) {

    }

    override fun setUserToken(token: String) {

    }

    override fun getUserToken(): String? {
        return null
    }

}

/*
 * Local half of the user data source. It persists the session token, ids, profile and verification
 * flags, and the notification setting through a UserPreferencesHelper. The network operations have
 * empty bodies, so callbacks passed to them here are never invoked. One shared instance is created
 * inside Holder and exposed lazily through the companion.
 */
package com.garnedex.data.user.source.local

import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.source.UserDataSource
import java.io.File

class UserLocalDataSource : UserDataSource {
    private val TAG: String = "UserLocalDataSource"
    /**
     * Constructing the helper reads CustomApplication.appContext with !!, so creating this class
     * before the application context is set throws.
     */
    private val helper: UserPreferencesHelper = UserPreferencesHelper()

    //Create Singleton
    object Holder {
        // Created once, when Holder is first accessed.
        val instance = UserLocalDataSource()
    }

    /**
     * Empty body: the callback is never called, so a caller relying on it would wait forever.
     */
    override fun getUserData(token: String, callBack: UserDataSource.UserCallBack) {}

    override fun getUserToken(): String? {
        return helper.getUserToken()
    }

    override fun updateUserData(userId: Int, token: String, updateUserDataRequest: UpdateUserDataRequest, callback: UserDataSource.CustomResponseCallback) {

    }

    override fun uploadImage(token: String, imageFile: File, callback: UserDataSource.UserImageUploadCallback) {

    }

    override fun login(request: LoginRequest, callback: UserDataSource.LoginResponseCallback) {
    }

    override fun signUp(request: SignUpRequest, callback: UserDataSource.SignUpCallback) {
    }

    override fun setUserToken(token: String) {
        helper.setUserToken(token)
    }

    override fun logout() {
        helper.logout()
    }

    var companyId: Int
        get() = helper.companyId
        set(id) {
            helper.companyId = id
        }

    fun getUserAccountId(): Int {
        return helper.getUserAccountId()
    }

    /**
     * Returns the helper's commit result, which is true when the write reached storage.
     */
    fun setUserAccountId(id: Int): Boolean {
        return helper.setUserAccountId(id)
    }

    /**
     * Read-only here; writes go through setUserId, which reports whether the commit succeeded.
     */
    val userId: Int
        get() = helper.getUserId()

    fun setUserId(id: Int): Boolean {
        return helper.setUserId(id)
    }

    /**
     * Delegates to the helper's getProfileCompleted and setProfileCompleted.
     */
    var profileCompleted: Boolean
        get() = helper.getProfileCompleted()
        set(state) {
            helper.setProfileCompleted(state)
        }

    var companyVerified: Boolean
        get() = helper.companyVerified
        set(state) {
            helper.companyVerified = state
        }

    override fun setPushNotifications(isEnabled: Boolean) {
        helper.setPushNotifications(isEnabled)
    }

    override fun isNotificationsEnabled(): Boolean {
        return helper.isNotificationsEnabled()
    }

    override fun forgotPassword(request: ForgotPasswordRequest, callback: UserDataSource.UserImageUploadCallback) {

    }

    companion object {

        @get:JvmName("instanceValue")
        val instance: UserLocalDataSource by lazy { Holder.instance }
        fun getInstance() = instance
    }

    override fun submitRequest(token: String, request: RequestServiceRequest, callback: UserDataSource.BasicCallback) {

    }

    override fun uploadFile(token: String, file: File, callback: UserDataSource.UserImageUploadCallback) {

    }
}

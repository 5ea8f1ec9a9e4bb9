/*
 * Exposes one UserDataSource that sends every network operation to the remote source and every
 * session value to the local source. The repository keeps no state of its own. Its properties read
 * and write straight through to local storage, and isLogin combines four stored values into one
 * check. A single instance is obtained through the companion SingletonHolder, which is given the
 * private constructor.
 */
package com.garnedex.data.user.source

import android.util.Log
import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.RequestServiceRequest
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.UpdateUserDataRequest
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.utils.SingletonHolder
import java.io.File

class UserRepository private constructor(userDataSource: Pair<UserDataSource, UserDataSource>) : UserDataSource {
    private val TAG: String = "UserRepository"
    /**
     * The pair must be ordered remote first, then local; any other concrete types make these casts
     * throw ClassCastException during construction.
     */
    private val remote: UserRemoteDataSource = userDataSource.first as UserRemoteDataSource
    private val local: UserLocalDataSource = userDataSource.second as UserLocalDataSource

    override fun getUserData(token: String, callBack: UserDataSource.UserCallBack) {
        remote.getUserData(token, callBack)
    }

    override fun updateUserData(userId: Int, token: String, updateUserDataRequest: UpdateUserDataRequest, callback: UserDataSource.CustomResponseCallback) {
        remote.updateUserData(userId, token, updateUserDataRequest, callback)
    }

    override fun uploadImage(token: String, imageFile: File, callback: UserDataSource.UserImageUploadCallback) {
        remote.uploadImage(token, imageFile, callback)
    }

    override fun login(request: LoginRequest, callback: UserDataSource.LoginResponseCallback) {
        remote.login(request, callback)
    }

    override fun signUp(request: SignUpRequest, callback: UserDataSource.SignUpCallback) {
        remote.signUp(request, callback)
    }

    override fun logout() {
        local.logout()
    }

    override fun setUserToken(token: String) {
        local.setUserToken(token)
    }

    override fun getUserToken(): String? {
        return local.getUserToken()
    }

    /**
     * The setter applies !! to its argument, so assigning null throws NullPointerException instead
     * of clearing the token. The JvmName annotations keep these accessors from clashing with the
     * getUserToken/setUserToken overrides on the JVM.
     */
    @get:JvmName("userTokenValue") @set:JvmName("setUserTokenValue")
    var userToken: String?
        get() = getUserToken()
        set(token) = setUserToken(token!!)

    /**
     * The accessors are renamed because the explicit getCompanyId and setCompanyId functions below
     * would otherwise have the same JVM signatures.
     */
    @get:JvmName("companyIdValue") @set:JvmName("setCompanyIdValue")
    var companyId: Int
        get() = local.companyId
        set(id) {
            local.companyId = id
        }

    fun getCompanyId(): Int = companyId

    fun setCompanyId(id: Int) {
        companyId = id
    }

    /**
     * Only the getter is renamed, since getUserAccountId() exists below and no explicit setter
     * does.
     */
    @get:JvmName("userAccountIdValue")
    var userAccountId: Int
        get() = local.getUserAccountId()
        set(id) {
            Log.d(TAG, "setUserAccountId: $id")
            local.setUserAccountId(id)
        }

    fun getUserAccountId(): Int = userAccountId

    /**
     * Only the setter is renamed, to avoid clashing with setProfileCompleted(Boolean) below.
     */
    @set:JvmName("setProfileCompletedValue")
    var profileCompleted: Boolean
        get() = local.profileCompleted
        set(state) {
            local.profileCompleted = state
        }

    fun setProfileCompleted(state: Boolean) {
        profileCompleted = state
    }

    var companyVerified: Boolean
        get() = local.companyVerified
        set(state) {
            local.companyVerified = state
        }

    @set:JvmName("setUserIdValue")
    var userId: Int
        get() = local.userId
        set(id) {
            // The Boolean commit result returned by setUserId is discarded here, so a failed write
            // is silent through this property.
            setUserId(id)
        }

    fun setUserId(id: Int): Boolean {
        return local.setUserId(id)
    }

    override fun setPushNotifications(isEnabled: Boolean) {
        local.setPushNotifications(isEnabled)
    }

    override fun isNotificationsEnabled(): Boolean {
        return local.isNotificationsEnabled()
    }

    override fun forgotPassword(request: ForgotPasswordRequest, callback: UserDataSource.UserImageUploadCallback) {
        remote.forgotPassword(request, callback)
    }

    override fun submitRequest(token: String, request: RequestServiceRequest, callback: UserDataSource.BasicCallback) {
        remote.submitRequest(token, request, callback)
    }

    override fun uploadFile(token: String, file: File, callback: UserDataSource.UserImageUploadCallback) {
        remote.uploadFile(token, file, callback)
    }

    fun isLogin(): Boolean {
        // All four conditions must hold. After logout every key is gone, so the token is null and
        // this returns false. With a token and a completed profile but no stored account id, the
        // id reads as -1, which also gives false.
        return getUserToken() != null && profileCompleted && userAccountId != -1 && companyVerified
    }

    /**
     * The getter is renamed because a Boolean property named isLogin would otherwise compile to
     * the same JVM method as isLogin().
     */
    @get:JvmName("isLoginValue")
    val isLogin: Boolean
        get() = isLogin()

    companion object :
            SingletonHolder<UserRepository, Pair<UserDataSource, UserDataSource>>(::UserRepository)
}

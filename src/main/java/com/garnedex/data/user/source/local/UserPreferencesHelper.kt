/*
 * Stores the user session in a SharedPreferences file obtained through PreferencesUtils with the
 * application context. One editor, created at construction, is reused for every write, and each
 * setter commits immediately, so no edit is left pending. Getters fall back to -1 for ids and
 * false for flags when a key is missing. logout clears all session keys in one commit.
 */
package com.garnedex.data.user.source.local

import android.content.SharedPreferences
import android.util.Log
import com.garnedex.CustomApplication
import com.garnedex.data.user.UserAccountType
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.COMPANY_ID
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.COMPANY_VERIFIED
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.PROFILE_COMPLETED
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.PUSH_NOTIFICATIONS
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.USER_ACCOUNT_ID
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.USER_ID
import com.garnedex.data.user.source.local.UserPersistenceContract.UserEntry.Companion.USER_TOKEN
import com.garnedex.utils.PreferencesUtils

class UserPreferencesHelper {
    private val TAG: String = "UserPreferencesHelper"
    
    companion object {
        /**
         * This is a mutable var read when each helper is constructed, so changing it affects only
         * helpers created afterwards.
         */
        var PREFERENCES_NAME = "user"
    }

    /**
     * Both !! operators throw NullPointerException if the application context or the preferences
     * object is null.
     */
    private val preferences: SharedPreferences = PreferencesUtils.getInstance(CustomApplication.appContext!!, PREFERENCES_NAME).preferences!!
    private val editor: SharedPreferences.Editor = preferences.edit()
    
    fun setUserToken(token: String) {
        // commit writes synchronously; its Boolean result is ignored here.
        editor.putString(USER_TOKEN, token).commit()
    }

    fun getUserToken(): String? {
        // Returns null when no token has been saved, or after logout.
        return preferences.getString(USER_TOKEN, null)
    }

    fun setPushNotifications(isEnabled: Boolean) {
        editor.putBoolean(PUSH_NOTIFICATIONS, isEnabled)
        editor.commit()
    }

    fun isNotificationsEnabled(): Boolean {
        // Defaults to false, so notifications count as off until explicitly enabled.
        return preferences.getBoolean(PUSH_NOTIFICATIONS, false)
    }

    var companyId: Int
        get() = preferences.getInt(COMPANY_ID, -1)
        set(id) {
            Log.d(TAG, "setCompanyId: $id ")
            editor.putInt(COMPANY_ID, id).commit()
        }

    fun getUserAccountId(): Int {
        // The account id doubles as the account type code read by companyVerified.
        return preferences.getInt(USER_ACCOUNT_ID, -1)
    }

    fun setUserAccountId(id: Int): Boolean {
        return editor.putInt(USER_ACCOUNT_ID, id).commit()
    }

    fun getUserId(): Int {
        return preferences.getInt(USER_ID, -1)
    }

    fun setUserId(id: Int): Boolean {
        return editor.putInt(USER_ID, id).commit()
    }

    fun setProfileCompleted(state: Boolean) {
        editor.putBoolean(PROFILE_COMPLETED, state).commit()
    }

    fun getProfileCompleted(): Boolean {
        return preferences.getBoolean(PROFILE_COMPLETED, false)
    }

    // Personal accounts always count as verified; business accounts use the stored flag
    var companyVerified: Boolean
        get() {
            // The type comes from the stored account id, which reads as -1 when unset.
            val type = UserAccountType.fromInt(getUserAccountId())

            if (type != null)
                when (type) {
                    UserAccountType.PERSONAL -> {
                        return true
                    }
                    UserAccountType.BUSINESS -> {
                        return preferences.getBoolean(COMPANY_VERIFIED, false)
                    }
                }

            // Reached only when fromInt returns null, so an unknown or missing account type counts
            // as unverified.
            return false
        }
        set(state) {
            editor.putBoolean(COMPANY_VERIFIED, state).commit()
        }

    /**
     * Seven keys are removed and written in a single commit. Because the token is removed,
     * getUserToken returns null afterwards.
     */
    fun logout() {
        editor.remove(USER_TOKEN)
        editor.remove(COMPANY_ID)
        editor.remove(PUSH_NOTIFICATIONS)
        editor.remove(PROFILE_COMPLETED)
        editor.remove(USER_ID)
        editor.remove(USER_ACCOUNT_ID)
        editor.remove(COMPANY_VERIFIED)
        editor.commit()
    }


}

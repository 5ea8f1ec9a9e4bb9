/*
 * Holds the preference file name and the key strings under which the helper stores user session
 * values; renaming a key makes values already saved under the old key unreachable.
 */
package com.garnedex.data.user.source.local

class UserPersistenceContract {
    class UserEntry {
        companion object {
            /**
             * UserPreferencesHelper opens its file using its own PREFERENCES_NAME field, not this
             * constant.
             */
            const val USER_PREF_NAME = "user"

            const val USER_TOKEN = "user_token"
            const val COMPANY_ID = "company_id"

            const val PUSH_NOTIFICATIONS = "push_notifications"

            const val USER_ACCOUNT_ID = "user_account_id"
            const val PROFILE_COMPLETED = "profile_completed"
            const val USER_ID = "user_id"

            const val COMPANY_VERIFIED = "company_verified"

        }


    }
}

/*
 * Maps numeric account type ids to enum constants through a lookup map built once.
 */
package com.garnedex.data.user

enum class UserAccountType(val id: Int) {
    BUSINESS(id = 1),
    PERSONAL(id = 2);

    companion object {
        private val map = UserAccountType.values().associateBy(UserAccountType::id)
        /**
         * Returns null for any id other than 1 or 2.
         */
        fun fromInt(type: Int) = map[type]
    }
}

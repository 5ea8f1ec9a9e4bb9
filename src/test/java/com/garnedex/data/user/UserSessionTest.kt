/*
 * Checks the session rules on the shared users object. companyVerified reads true for account type
 * 2 whatever is stored, follows the stored flag for type 1, and reads false before any type is
 * set. isLogin is true only with a token, a completed profile and a true companyVerified. Each
 * test starts logged out.
 */
package com.garnedex.data.user

import com.garnedex.AppTestRunner
import com.garnedex.users
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The session rules the login, My Account and Settings screens rest on.
 */
@RunWith(AppTestRunner::class)
class UserSessionTest {

    @Before
    fun setUp() = users.logout()

    @Test
    fun companyVerifiedHoldsForPersonalAccountsAndFollowsTheFlagForBusiness() {
        users.companyVerified = true
        // Just after logout no account type is set, so a stored true still reads false.
        assertEquals(false, users.companyVerified)

        users.userAccountId = 2
        users.companyVerified = false
        // For account type 2 a stored false still reads true.
        assertEquals(true, users.companyVerified)

        users.userAccountId = 1
        assertEquals(false, users.companyVerified)
        users.companyVerified = true
        assertEquals(true, users.companyVerified)
    }

    @Test
    fun isLoginNeedsTokenCompletedProfileAccountTypeAndVerifiedCompany() {
        users.userAccountId = 1
        users.profileCompleted = true
        users.companyVerified = true
        // Every other condition holds here, so the missing token alone makes this false.
        assertEquals(false, users.isLogin())

        users.userToken = "Bearer token"
        assertEquals(true, users.isLogin())

        users.companyVerified = false
        assertEquals(false, users.isLogin())

        users.companyVerified = true
        users.profileCompleted = false
        assertEquals(false, users.isLogin())
    }
}

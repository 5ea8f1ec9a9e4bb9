package com.garnedex.data.user

import com.garnedex.AppTestRunner
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The session rules the login, My Account and Settings screens rest on.
 */
@RunWith(AppTestRunner::class)
class UserSessionTest {

    private val repository: UserRepository
        get() = UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance()))

    @Before
    fun setUp() = repository.logout()

    @Test
    fun companyVerifiedHoldsForPersonalAccountsAndFollowsTheFlagForBusiness() {
        repository.companyVerified = true
        assertEquals(false, repository.companyVerified)

        repository.userAccountId = 2
        repository.companyVerified = false
        assertEquals(true, repository.companyVerified)

        repository.userAccountId = 1
        assertEquals(false, repository.companyVerified)
        repository.companyVerified = true
        assertEquals(true, repository.companyVerified)
    }

    @Test
    fun isLoginNeedsTokenCompletedProfileAccountTypeAndVerifiedCompany() {
        repository.userAccountId = 1
        repository.profileCompleted = true
        repository.companyVerified = true
        assertEquals(false, repository.isLogin())

        repository.userToken = "Bearer token"
        assertEquals(true, repository.isLogin())

        repository.companyVerified = false
        assertEquals(false, repository.isLogin())

        repository.companyVerified = true
        repository.profileCompleted = false
        assertEquals(false, repository.isLogin())
    }
}

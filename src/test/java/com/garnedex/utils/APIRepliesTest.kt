/*
 * Each call gets a callback built by a dynamic proxy, which appends the method name, plus ":" and
 * its first String argument, to calls. reached waits for the oldest entry and removes it, so the
 * calls are checked one at a time in order. The first test uses the seeded server. The second
 * stops it, serves fixed statuses and bodies from MockWebServer on the same port, and finally
 * checks the connection failure once nothing listens there.
 */
package com.garnedex.utils

import com.garnedex.AppTestRunner
import com.garnedex.data.company.ClaimVerificationRequest
import com.garnedex.data.company.source.CompanyDataSource
import com.garnedex.data.company.source.remote.CompanyRemoteDataSource
import com.garnedex.data.syncData.source.MainDataDataSource
import com.garnedex.data.syncData.source.remote.MainDataRemoteDataSource
import com.garnedex.data.user.ForgotPasswordRequest
import com.garnedex.data.user.LoginRequest
import com.garnedex.data.user.SignUpRequest
import com.garnedex.data.user.source.UserDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.stub.TestServer
import com.garnedex.waitFor
import java.lang.reflect.Proxy
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

/**
 * How APIUtils maps the server's replies to the data sources' callbacks: against the server
 * stand-in where it gives that reply, else against MockWebServer on the same address.
 */
@RunWith(AppTestRunner::class)
class APIRepliesTest {

    private val calls = mutableListOf<String>()

    /** A callback of any data source that records the method reached, with its message. */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += method.name + (args?.filterIsInstance<String>()?.firstOrNull()?.let { ":$it" } ?: "")
            // Returning null suits only callback methods that return void or an object; one
            // returning a primitive would throw here.
            null
        } as T

    private fun reached(): String {
        waitFor { calls.isNotEmpty() }
        // Removing the oldest entry keeps a late or duplicate callback from being mistaken for the
        // next call's.
        return calls.removeAt(0)
    }

    @Test
    fun standInRepliesReachTheirCallbacks() {
        TestServer.restart()
        // TestServer was just restarted, so these calls meet the seed state.
        val users = UserRemoteDataSource.getInstance()

        MainDataRemoteDataSource.getInstance().getMainData(recorder<MainDataDataSource.MainDataCallback>())
        assertEquals("onSuccess", reached())

        // The server answers a wrong password with 401, which must reach onAuthenticationError.
        users.login(LoginRequest("business@user.example", "wrong", "token"), recorder<UserDataSource.LoginResponseCallback>())
        assertEquals("onAuthenticationError", reached())

        // 400 with "error": the email is taken.
        users.signUp(SignUpRequest("business@user.example", "password1", 1, "token"), recorder<UserDataSource.SignUpCallback>())
        // The email and account type 1 are valid, so the server gets as far as the existing seeded
        // user and refuses with 400 and an "error" key.
        assertEquals(true, reached().startsWith("onCustomError:"))

        // 400 with "message": a missing field.
        users.forgotPassword(ForgotPasswordRequest(""), recorder<UserDataSource.UserImageUploadCallback>())
        // An empty username fails the server's required-field check with 400 and a "message" key,
        // which must also reach onCustomError.
        assertEquals(true, reached().startsWith("onCustomError:"))

        // No claim code was ever requested for company 2, so the server answers 404 "Invalid
        // Code". This holds only while the seed leaves company 2 unclaimed; otherwise the server
        // refuses with a different message.
        CompanyRemoteDataSource.getInstance().verifyClaimCompany(null, ClaimVerificationRequest(2, "ZZZZ", "password1"),
                recorder<UserDataSource.BasicCallback>())
        assertEquals("onCustomError:Invalid Code", reached())
    }

    @Test
    fun otherRepliesAndFailuresReachTheirCallbacks() {
        TestServer.stop()
        val server = MockWebServer()
        server.start(InetAddress.getLoopbackAddress(), TestServer.port)
        val mainData = MainDataRemoteDataSource.getInstance()
        try {
            server.enqueue(MockResponse().setResponseCode(500))
            mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
            // 500 must map to onServerError.
            assertEquals("onServerError", reached())

            server.enqueue(MockResponse().setResponseCode(400).setBody("{\"error\": [\"first\", \"second\"]}"))
            mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
            // With an "error" array, only its first entry is passed on.
            assertEquals("onCustomError:first", reached())

            server.enqueue(MockResponse().setResponseCode(400).setBody("{}"))
            mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
            // A 400 with neither "error" nor "message" falls to onAuthenticationError.
            assertEquals("onAuthenticationError", reached())

            server.enqueue(MockResponse().setResponseCode(400).setBody("<html>Bad Request</html>"))
            mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
            // A body that is not JSON at all takes the same path as the empty object.
            assertEquals("onAuthenticationError", reached())

            server.enqueue(MockResponse().setResponseCode(503))
            mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
            // 503 maps to onConnectionError rather than onServerError.
            assertEquals("onConnectionError", reached())
        } finally {
            server.shutdown()
        }

        // The MockWebServer is shut down and TestServer stays stopped, so nothing listens on the
        // port. TestServer is left stopped after this test, and each test that needs it restarts
        // it first.
        mainData.getMainData(recorder<MainDataDataSource.MainDataCallback>())
        assertEquals("onConnectionError", reached())
    }
}

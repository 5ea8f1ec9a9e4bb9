package com.garnedex

import android.os.Looper
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.login.signin.LoginContract
import com.garnedex.login.signin.LoginPresenter
import java.lang.reflect.Proxy
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until [done] holds, so the stand-in's replies, which arrive on other
 * threads, reach the app's callbacks. Fails after ten seconds.
 */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/** The app's own user repository, as its screens get it. */
val users: UserRepository
    get() = UserRepository.getInstance(Pair(UserRemoteDataSource.getInstance(), UserLocalDataSource.getInstance()))

/**
 * Logs in through the app's own LoginPresenter against the stand-in (every seed password is
 * "password1") and waits until the session is stored.
 */
fun logIn(email: String) {
    users.logout()
    val view = Proxy.newProxyInstance(LoginContract.View::class.java.classLoader, arrayOf(LoginContract.View::class.java)) { _, method, _ ->
        if (method.name == "toString") "view" else null
    }
    LoginPresenter(view as LoginContract.View, users).login(email, "password1", "fcm-token")
    waitFor { users.getUserToken() != null }
}

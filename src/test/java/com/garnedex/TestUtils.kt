package com.garnedex

import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import com.garnedex.data.user.source.UserRepository
import com.garnedex.data.user.source.local.UserLocalDataSource
import com.garnedex.data.user.source.remote.UserRemoteDataSource
import com.garnedex.login.signin.LoginContract
import com.garnedex.login.signin.LoginPresenter
import com.garnedex.utils.APIUtils
import com.garnedex.utils.Constants
import java.awt.image.BufferedImage
import java.io.File
import java.lang.reflect.Proxy
import javax.imageio.ImageIO
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit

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

/**
 * Waits until the app's HTTP client has no call left running, so every reply has been handed to
 * the main thread, then runs the callbacks of those replies.
 */
fun waitForReplies() {
    val retrofit = APIUtils::class.java.getDeclaredField("retrofit").apply { isAccessible = true }
        .get(APIUtils.getInstance(Constants.API_DOMAIN)) as Retrofit
    val dispatcher = (retrofit.callFactory() as OkHttpClient).dispatcher()
    waitFor { dispatcher.runningCallsCount() == 0 }
    shadowOf(Looper.getMainLooper()).idle()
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

/** The text of a TextView on the screen, or "" when there is none. */
fun text(activity: Activity, id: Int): String =
    activity.findViewById<TextView>(id)?.text?.toString() ?: ""

/** Writes a small PNG to [file], making its folder, and returns the file. */
fun writeImage(file: File): File {
    file.parentFile!!.mkdirs()
    ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
    return file
}

/** Installs a camera app for ACTION_IMAGE_CAPTURE and the media scanner it needs. */
fun installCamera() {
    val camera = ComponentName("camera.app", "camera.app.Capture")
    val packageManager = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    packageManager.addActivityIfNotPresent(camera)
    packageManager.addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
}

/**
 * MediaStore stand-in: for an app targeting SDK 28 the platform has the camera's file:// output
 * scanned before the camera starts and uses the Uri the scan gives back; this one gives back
 * the file's own.
 */
class MediaScanner : ContentProvider() {
    override fun call(method: String, arg: String?, extras: Bundle?) =
        Bundle().apply { putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(File(arg!!))) }
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

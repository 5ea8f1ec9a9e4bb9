package com.garnedex.userProfile

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.logIn
import com.garnedex.stub.TestServer
import com.garnedex.users
import com.garnedex.utils.Constants
import com.garnedex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import java.net.URL
import javax.imageio.ImageIO

@RunWith(AppTestRunner::class)
class UserProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.restart()
        logIn("personal@user.example")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun aPhotoFromTheGalleryIsShownAndSavedWithTheNameAndJobTitle() {
        val activity = open()
        assertEquals(listOf("Pat Personal", "personal@user.example", "Importer"),
            listOf(R.id.edit_text_user_name, R.id.text_email, R.id.edit_text_job_title).map { text(activity, it) })

        val picker = choosePhoto(activity, R.id.gallery_btn)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image(File(app.filesDir, "me.png")))))
        waitForPhotoShown(activity)

        activity.findViewById<EditText>(R.id.edit_text_user_name).setText("Pat P.")
        activity.findViewById<EditText>(R.id.edit_text_job_title).setText("Buyer")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { activity.isFinishing }

        val user = serverUser()
        assertTrue(user, user.contains("\"name\":\"Pat P.\"") && user.contains("\"job_title\":\"Buyer\""))
        assertTrue(user, user.contains("\"original_image_url\":\"uploads/users-images/"))
    }

    @Test
    fun aPhotoFromTheCameraIsShownAndSaved() {
        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        Robolectric.setupContentProvider(MediaScanner::class.java, MediaStore.AUTHORITY)
        val activity = open()

        val capture = choosePhoto(activity, R.id.camera_btn)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(output.path!!).parentFile!!.mkdirs()
        image(File(output.path!!))
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        waitForPhotoShown(activity)

        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { activity.isFinishing }
        assertTrue(serverUser().contains("\"original_image_url\":\"uploads/users-images/"))
    }

    @Test
    fun savingWithoutAPhotoSendsNameAndJobTitle() {
        val activity = open()
        val name = activity.findViewById<EditText>(R.id.edit_text_user_name).text.toString()

        // An empty name is refused on the field and nothing is sent.
        activity.findViewById<EditText>(R.id.edit_text_user_name).setText(" ")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        assertEquals(activity.getString(R.string.empty_username_field_message),
                activity.findViewById<TextInputLayout>(R.id.layout_user_name).error.toString())
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.edit_text_user_name).setText(name)
        activity.findViewById<EditText>(R.id.edit_text_job_title).setText("Buyer")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { activity.isFinishing }

        val user = serverUser()
        assertTrue(user, user.contains("\"name\":\"Pat Personal\",") && user.contains("\"job_title\":\"Buyer\""))
        assertTrue(user, !user.contains("profile_image"))
    }

    private fun open(): Activity {
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        waitFor { text(activity, R.id.text_email).isNotEmpty() }
        return activity
    }

    /** Taps the photo button, then gallery or camera in the dialog; returns the intent started for a result. */
    private fun choosePhoto(activity: Activity, button: Int): Intent {
        activity.findViewById<ImageView>(R.id.btn_edit_image).performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(button).performClick()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun waitForPhotoShown(activity: Activity) {
        val photo = activity.findViewById<ImageView>(R.id.image_profile_user)
        val placeholder = photo.drawable
        waitFor { photo.drawable != null && photo.drawable !== placeholder }
    }

    private fun image(file: File): File {
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file)
        return file
    }

    private fun text(activity: Activity, id: Int): String =
        activity.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** The user as the server now holds it. */
    private fun serverUser(): String {
        val connection = URL(Constants.API_DOMAIN + "authenticate/user").openConnection()
        connection.setRequestProperty("Authorization", users.getUserToken())
        return connection.getInputStream().reader().readText()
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
}

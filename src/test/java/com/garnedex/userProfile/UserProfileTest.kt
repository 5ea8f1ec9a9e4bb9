/*
 * Drives UserProfileActivity against the seeded server as a logged-in personal user. A photo comes
 * from the gallery or the camera, the name and job title are edited, and the save is read back
 * from the server's authenticate/user reply. setUp restarts the server, logs in and grants storage
 * permissions before each test, and open waits until the profile has loaded. Photo results are
 * handed back through Robolectric's shadow, then the test waits until the image view's drawable
 * changes.
 */
package com.garnedex.userProfile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.support.design.widget.TextInputLayout
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.installCamera
import com.garnedex.logIn
import com.garnedex.stub.TestServer
import com.garnedex.text
import com.garnedex.users
import com.garnedex.utils.Constants
import com.garnedex.waitFor
import com.garnedex.writeImage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(AppTestRunner::class)
class UserProfileTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestServer.restart()
        logIn("personal@user.example")
        // Granted up front; the last test denies them again to reach the permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun aPhotoFromTheGalleryIsShownAndSavedWithTheNameAndJobTitle() {
        val activity = open()
        // The expected values are the seeded user's; the email is the one logged in with.
        assertEquals(listOf("Pat Personal", "personal@user.example", "Importer"),
            listOf(R.id.edit_text_user_name, R.id.text_email, R.id.edit_text_job_title).map { text(activity, it) })

        val picker = choosePhoto(activity, R.id.gallery_btn)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The picked image is a PNG written under filesDir and handed back as the result's data
        // Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(writeImage(File(app.filesDir, "me.png")))))
        // The photo is shown only after the result has been handled, so waiting here keeps the
        // save below from running before it.
        waitForPhotoShown(activity)

        activity.findViewById<EditText>(R.id.edit_text_user_name).setText("Pat P.")
        activity.findViewById<EditText>(R.id.edit_text_job_title).setText("Buyer")
        activity.findViewById<TextView>(R.id.btn_submit).performClick()
        waitFor { activity.isFinishing }

        val user = serverUser()
        // The JSON is passed as the assertion message, so a failure shows what the server holds.
        assertTrue(user, user.contains("\"name\":\"Pat P.\"") && user.contains("\"job_title\":\"Buyer\""))
        // The server stores uploads under "uploads/" plus the cleaned path query and echoes
        // original_image_url back from the saved profile_image. This prefix therefore shows that
        // the photo was uploaded with path users-images and then saved on the user.
        assertTrue(user, user.contains("\"original_image_url\":\"uploads/users-images/"))
    }

    @Test
    fun aPhotoFromTheCameraIsShownAndSaved() {
        installCamera()
        val activity = open()

        val capture = choosePhoto(activity, R.id.camera_btn)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The camera writes to the EXTRA_OUTPUT Uri and returns no data, so the test writes the
        // image at that path itself and passes null as the result intent.
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        writeImage(File(output.path!!))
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
        // The trailing comma pins the whole value, since the server's JSON puts email right after
        // name; "Pat Personal" followed by more text would fail.
        assertTrue(user, user.contains("\"name\":\"Pat Personal\",") && user.contains("\"job_title\":\"Buyer\""))
        // The server adds profile_image only when the user has an image, so its absence shows that
        // no photo was set by the seed or by this save.
        assertTrue(user, !user.contains("profile_image"))
    }

    @Test
    fun anInterruptedPermissionRequestOpensNothing() {
        // Denied, so the click below makes the activity request permissions instead of opening the
        // photo dialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open()
        activity.findViewById<ImageView>(R.id.btn_edit_image).performClick()

        // The system answers an interrupted request with empty arrays.
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, arrayOf(), intArrayOf())

        // Neither the gallery/camera dialog nor any other may appear on empty result arrays.
        assertNull(ShadowDialog.getLatestDialog())
    }

    private fun open(): Activity {
        val activity = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The email field fills only once the profile has loaded, so tests interact with a loaded
        // screen.
        waitFor { text(activity, R.id.text_email).isNotEmpty() }
        return activity
    }

    /** Taps the photo button, then gallery or camera in the dialog; returns the intent started for a result. */
    private fun choosePhoto(activity: Activity, button: Int): Intent {
        activity.findViewById<ImageView>(R.id.btn_edit_image).performClick()
        // The latest dialog is the one the photo button just opened; button is gallery_btn or
        // camera_btn.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(button).performClick()
        return shadowOf(activity).nextStartedActivityForResult.intent
    }

    private fun waitForPhotoShown(activity: Activity) {
        val photo = activity.findViewById<ImageView>(R.id.image_profile_user)
        // The drawable is captured before the result arrives; the wait compares by identity, so it
        // ends only when a different, non-null drawable is set.
        val placeholder = photo.drawable
        waitFor { photo.drawable != null && photo.drawable !== placeholder }
    }


    /** The user as the server now holds it. */
    private fun serverUser(): String {
        // The server takes the token with or without a "Bearer " prefix and answers {"user": ...}
        // for its owner, so this reads the state the app just saved.
        val connection = URL(Constants.API_DOMAIN + "authenticate/user").openConnection()
        connection.setRequestProperty("Authorization", users.getUserToken())
        return connection.getInputStream().reader().readText()
    }
}

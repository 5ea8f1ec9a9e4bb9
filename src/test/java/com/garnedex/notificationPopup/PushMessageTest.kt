/*
 * Follows a push message from the messaging service to the popup. The service is started and
 * handed a message, and the intent it asks the application to start is captured. That same intent
 * then builds the popup, whose title, body and OK button are checked.
 */
package com.garnedex.notificationPopup

import android.content.Intent
import android.widget.TextView
import com.garnedex.AppTestRunner
import com.garnedex.R
import com.garnedex.utils.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A push message received by the messaging service opens the popup with its title and body.
 */
@RunWith(AppTestRunner::class)
class PushMessageTest {

    @Test
    fun messageOpensThePopupShowingTitleAndBody() {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage("sender", mapOf("kind" to "request"),
            RemoteMessage.Notification("New request", "A company sent you a request")))

        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(NotificationPopupActivity::class.java.name, intent.component!!.className)
        // Starting an activity from a service needs the new-task flag. The bitwise and keeps only
        // that bit, so other flags on the intent do not change the result.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        val popup = Robolectric.buildActivity(NotificationPopupActivity::class.java, intent).setup().get()
        assertEquals("New request", popup.findViewById<TextView>(R.id.text_notification_title).text.toString())
        assertEquals("A company sent you a request", popup.findViewById<TextView>(R.id.text_notification_body).text.toString())
        popup.findViewById<TextView>(R.id.btn_ok).performClick()
        assertTrue(popup.isFinishing)
    }
}

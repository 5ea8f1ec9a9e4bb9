/*
 * Turns each received push message into a popup screen. The notification's title and body go into
 * extras on an intent that starts the popup activity directly from the service. A token refresh is
 * only logged.
 */
package com.garnedex.utils

import android.content.Intent
import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.garnedex.notificationPopup.NotificationPopupActivity
import com.garnedex.notificationPopup.NotificationPopupFragment

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        private var TAG = "MyFirebaseMessagingServ"
    }

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        Log.d(TAG, "Refreshed token")
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "onMessageReceived: " + remoteMessage.notification)
        Log.d(TAG, "onMessageReceived: " + remoteMessage.data)

        val intent = Intent(this, NotificationPopupActivity::class.java)
        // The service has no task of its own, so NEW_TASK is needed to start an activity;
        // CLEAR_TOP clears activities above an existing popup in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // For a message without a notification part, both extras are null.
        intent.putExtra(NotificationPopupFragment.NOTIFICATION_BODY, remoteMessage.notification?.body)
        intent.putExtra(NotificationPopupFragment.NOTIFICATION_TITLE, remoteMessage.notification?.title)
        startActivity(intent)
    }
}

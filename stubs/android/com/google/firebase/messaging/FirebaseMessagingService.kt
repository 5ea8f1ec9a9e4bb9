// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): no registry here serves a
// version that works with the support library. Nothing delivers messages to it; a test calls the
// callbacks directly.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * Service whose callbacks receive push messages and token refreshes. The defaults do nothing.
 */
open class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    open fun onNewToken(token: String?) {
    }

    override fun onBind(intent: Intent?): IBinder? = null
}

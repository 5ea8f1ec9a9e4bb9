// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging): no registry here serves a
// version that works with the support library. A plain holder of a received message.
package com.google.firebase.messaging

/**
 * A push message: its sender, data payload and optional notification part.
 */
class RemoteMessage(
    val from: String?,
    val data: Map<String, String> = emptyMap(),
    val notification: Notification? = null
) {

    /**
     * The notification part of a message.
     */
    class Notification(val title: String?, val body: String?) {
        override fun toString(): String = "Notification(title=$title, body=$body)"
    }
}

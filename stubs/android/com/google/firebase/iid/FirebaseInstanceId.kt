// Stand-in for Firebase Instance ID (com.google.firebase.iid): no registry here serves a version
// that works with the support library. Ids and tokens are made on this device; nothing is sent
// over the network.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException
import java.util.UUID

/**
 * One process-wide instance. The id and token are random UUIDs made on first use and kept until
 * [deleteInstanceId] drops them; the next [instanceId] then makes new ones.
 */
class FirebaseInstanceId private constructor() {

    companion object {
        private val INSTANCE = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = INSTANCE
    }

    private var current: InstanceIdResult? = null

    /**
     * A task already completed with the current id and token (made now if there are none).
     */
    val instanceId: Task<InstanceIdResult>
        @Synchronized get() {
            val result = current ?: InstanceIdResult(UUID.randomUUID().toString(), UUID.randomUUID().toString())
            current = result
            return Tasks.forResult(result)
        }

    /**
     * Drops the current id and token. Declared to throw IOException as callers expect; this
     * stand-in never does.
     */
    @Synchronized
    @Throws(IOException::class)
    fun deleteInstanceId() {
        current = null
    }
}

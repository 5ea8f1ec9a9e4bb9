// Stand-in for Fabric (io.fabric.sdk.android, the Crashlytics host library): the artifact is not
// served by any package registry here. It only keeps the kits it is started with.
package io.fabric.sdk.android

import android.content.Context

/**
 * Holds the kits handed to [with]; nothing is reported anywhere.
 */
class Fabric private constructor(val kits: List<Any>) {

    companion object {
        /** The instance made by the last [with] call, or null before any. */
        @JvmStatic
        var instance: Fabric? = null
            private set

        @JvmStatic
        fun with(context: Context, vararg kits: Any): Fabric {
            val fabric = Fabric(kits.toList())
            instance = fabric
            return fabric
        }
    }
}

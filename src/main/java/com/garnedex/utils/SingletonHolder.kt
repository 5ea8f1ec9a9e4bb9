/*
 * A generic lazy singleton for types that need one constructor argument; a subclass supplies the
 * creator, and getInstance builds the instance once.
 */
package com.garnedex.utils

open class SingletonHolder<out T: Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    // Double-checked locking; the creator is released once the instance exists.
    fun getInstance(arg: A): T{
        // The fast path reads the volatile field without locking.
        val existing = instance
        if (existing != null) {
            return existing
        }

        return synchronized(this) {
            val existingInLock = instance
            if (existingInLock != null) {
                existingInLock
            } else {
                // The argument only matters on this first call; later arguments are ignored.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}

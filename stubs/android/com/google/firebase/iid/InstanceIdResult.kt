// Stand-in for Firebase Instance ID (com.google.firebase.iid): no registry here serves a version
// that works with the support library. Carries the id and token made by FirebaseInstanceId.
package com.google.firebase.iid

/**
 * Result of [FirebaseInstanceId.instanceId]: the current instance id and its token.
 */
class InstanceIdResult(val id: String, val token: String)
